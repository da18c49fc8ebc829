/*
 * Opens the app's SQLite database through ORMLite and builds its five tables on a fresh install.
 * It brings older schemas up to version 3 step by step, and turns on foreign key enforcement each
 * time a writable database is opened. Callers get table DAOs from lazily filled fields: each
 * getter builds its DAO on first use and returns the same one afterwards. close() shuts the
 * connection and clears the student, class and fee DAO fields.
 */
package com.belmelin.schoolmanagementsystem.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    //Define DB Version
    private static final int DB_VERSION = 3;

    //Dao Initialization

    private Dao<Students, Integer> studentsDao = null;
    /**
     * Each entity has a checked Dao field and a RuntimeExceptionDao field; both start null and are
     * filled by the first call to their getter.
     */
    private RuntimeExceptionDao<Students, Integer> studentsRuntimeDao = null;

    private Dao<Classes, Integer> classesDao = null;
    private RuntimeExceptionDao<Classes, Integer> classesRuntimeDao = null;

    private Dao<Fee, Integer> feeDao = null;
    private RuntimeExceptionDao<Fee, Integer> feeRuntimeDao = null;

    private Dao<Attendance, Integer> attendanceDao = null;
    private RuntimeExceptionDao<Attendance, Integer> attendanceRuntimeExceptionDao = null;

    private Dao<Test, Integer> testDao = null;
    private RuntimeExceptionDao<Test, Integer> testRuntimeExceptionDao = null;

    public DatabaseHelper(Context context) {
        // DB_VERSION is the schema version handed to the open helper; raising it makes Android
        // call onUpgrade with the stored version as oldVersion, so each raise needs a matching
        // step there.
        super(context, "SchoolManagementDB", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {

            // Runs only when no database exists yet, so every table is built at the current schema
            // and onUpgrade is not called on that install; createTableIfNotExists leaves an
            // existing table untouched.
            TableUtils.createTableIfNotExists(connectionSource, Fee.class);
            TableUtils.createTableIfNotExists(connectionSource, Classes.class);
            TableUtils.createTableIfNotExists(connectionSource, Students.class);
            TableUtils.createTableIfNotExists(connectionSource, Attendance.class);
            TableUtils.createTableIfNotExists(connectionSource, Test.class);

        } catch (SQLException e) {
            // An SQLException is printed, not rethrown, so the open still completes even when a
            // table was not created.
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The steps add up: each block runs for every oldVersion below its target, so
            // upgrading from version 1 runs both blocks and from version 2 only the second.
            if (oldVersion < 2){
                TableUtils.createTableIfNotExists(connectionSource, Attendance.class);

                Dao<Students,Integer> stdDao = getStudentsDao();

                // SQLite's ADD COLUMN fills the new column with NULL for existing student rows; if
                // one statement throws, control jumps to the catch and the statements after it,
                // including the version 3 block, are skipped.
                stdDao.executeRaw("ALTER TABLE `students` ADD COLUMN stdGuardianPId String;");
                stdDao.executeRaw("ALTER TABLE `students` ADD COLUMN stdPId String;");
                stdDao.executeRaw("ALTER TABLE `students` ADD COLUMN stdSecondImage byte[];");
                stdDao.executeRaw("ALTER TABLE `students` ADD COLUMN stdThirdImage byte[];");
                stdDao.executeRaw("ALTER TABLE `students` ADD COLUMN stdDob Date;");


            }

            if (oldVersion <3){
                TableUtils.createTableIfNotExists(connectionSource,Test.class);
            }
        } catch (java.sql.SQLException e) {
            // Printed and not rethrown, so Android stores newVersion even when a step above did
            // not run.
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign key enforcement off by default and per connection, so it is
        // switched on at every open; read-only databases are left as they are.
        if(!db.isReadOnly()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                db.setForeignKeyConstraintsEnabled(true);
            }else{
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }

    }

    //WARNING: By calling this method, you are closing the connection of the database which means that
    //you will not be able to use it any further and after calling this method, the database helper will become not available.
    //So call this method only when you're not using the database after this call.
    @Override
    public void close() {
        // Nulling the cached DAO fields after super.close() makes the student, class and fee
        // getters ask ORMLite for new DAOs if they are called again.
        super.close();

        studentsDao = null;
        studentsRuntimeDao = null;

        classesDao = null;
        classesRuntimeDao = null;

        feeDao = null;
        feeRuntimeDao = null;
    }

    //Getters of Dao
    public Dao<Students, Integer> getStudentsDao() throws SQLException {
        // Lazy cache: the first call asks ORMLite for the DAO and later calls return the stored
        // one; every getter below follows this pattern.
        if (studentsDao == null) {
            studentsDao = getDao(Students.class);
        }
        return studentsDao;
    }

    /**
     * The runtime variant rethrows SQLExceptions from its table operations as unchecked
     * RuntimeExceptions, so its create, update, delete and query methods declare no checked
     * exception.
     */
    public RuntimeExceptionDao<Students, Integer> getStudentsRuntimeDao() throws SQLException {
        if (studentsRuntimeDao == null) {
            studentsRuntimeDao = getRuntimeExceptionDao(Students.class);
        }
        return studentsRuntimeDao;
    }

    public Dao<Classes, Integer> getClassesDao() throws SQLException {
        if (classesDao == null) {
            classesDao = getDao(Classes.class);
        }
        return classesDao;
    }

    public RuntimeExceptionDao<Classes, Integer> getClassesRuntimeDao() throws SQLException {
        if (classesRuntimeDao == null) {
            classesRuntimeDao = getRuntimeExceptionDao(Classes.class);
        }
        return classesRuntimeDao;
    }

    public RuntimeExceptionDao<Fee, Integer> getFeeRuntimeDao() throws SQLException {
        if (feeRuntimeDao == null) {
            feeRuntimeDao = getRuntimeExceptionDao(Fee.class);
        }
        return feeRuntimeDao;
    }

    public Dao<Fee, Integer> getFeeDao() throws SQLException {
        if (feeDao == null) {
            feeDao = getDao(Fee.class);
        }
        return feeDao;
    }

    public Dao<Attendance,Integer> getAttendanceDao() throws SQLException{
        if (attendanceDao == null){
            attendanceDao = getDao(Attendance.class);
        }
        return attendanceDao;
    }

    public RuntimeExceptionDao<Attendance, Integer> getAttendanceRuntimeExceptionDao() throws SQLException{
        if (attendanceRuntimeExceptionDao == null){
            attendanceRuntimeExceptionDao = getRuntimeExceptionDao(Attendance.class);
        }

        return attendanceRuntimeExceptionDao;
    }

    public Dao<Test,Integer> getTestDao() throws SQLException{
        if (testDao == null){
            testDao = getDao(Test.class);
        }

        return testDao;
    }

    public RuntimeExceptionDao<Test,Integer> getTestRuntimeExceptionDao() throws SQLException{
        if (testRuntimeExceptionDao == null){
            testRuntimeExceptionDao = getRuntimeExceptionDao(Test.class);
        }

        return testRuntimeExceptionDao;
    }
}
