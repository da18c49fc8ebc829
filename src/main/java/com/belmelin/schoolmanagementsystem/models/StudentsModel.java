/*
 * Gives screens their student queries: single-row create, read, update and delete, lists filtered
 * by a column, and the latest student of a class. It also splits students by whether they have a
 * fee row for a month or an attendance row for a date. Every method opens its own DatabaseHelper
 * in try-with-resources, so the connection is closed before the result returns; a caught exception
 * is printed and gives 0 or null. Fee and attendance conditions are built in a second
 * QueryBuilder, which is either used as a NOT IN subquery or joined to the student query.
 */
package com.belmelin.schoolmanagementsystem.models;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class StudentsModel {

    /**
     * Kept for building a new DatabaseHelper inside each method.
     */
    private Context context;

    public StudentsModel(Context context) {
        this.context = context;
    }

    public int addStudent(Students students) {

        int res = 0;

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try (databaseHelper) {
            RuntimeExceptionDao<Students, Integer> dao = databaseHelper.getStudentsRuntimeDao();
            // create returns the count of inserted rows; 0 also comes back when an exception was
            // caught.
            res = dao.create(students);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public long deleteStudent(Students students) {

        long records = 0;

        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> simpleDao = helper.getStudentsRuntimeDao();
            // delete removes the row with this student's id and returns how many rows were
            // removed; only SQLException is caught, so unchecked errors from the runtime DAO reach
            // the caller.
            records = simpleDao.delete(students);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return records;
    }

    public int updateStudent(Students students){
        int res = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> simpleDao = helper.getStudentsRuntimeDao();
            // update rewrites the row that has this student's id and returns 0 when no such row
            // exists.
            res = simpleDao.update(students);
        }catch (Exception e){
            e.printStackTrace();
        }

        return res;
    }

    public Students getStudent(int id ){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        Students students = null;
        try (databaseHelper) {
            RuntimeExceptionDao<Students,Integer> simpleDao = databaseHelper.getStudentsRuntimeDao();
            // Gives null both when the id is absent and when an exception was caught.
            students = simpleDao.queryForId(id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return students;
    }

    public List<Students> getStudents(){
        List<Students> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> simpleDao = helper.getStudentsRuntimeDao();
            QueryBuilder<Students,Integer> db = simpleDao.queryBuilder();
            // true sorts ascending, so the lowest id comes first, the opposite of the fee lists in
            // FeeModel.
            db.orderBy("id",true);
            retList = db.query();
        }catch (Exception e){
            e.printStackTrace();
        }
        return retList;
    }

    public List<Students> getOnEqual(String columnName, String data) {
        List<Students> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students, Integer> simpleDao = helper.getStudentsRuntimeDao();
            QueryBuilder<Students, Integer> db = simpleDao.queryBuilder();
            db.orderBy("id", true);
            // Compares columnName with data; an unknown column name makes ORMLite throw, which is
            // printed and leaves null.
            retList = db.where().eq(columnName, data).query();
        }catch (Exception e){
            e.printStackTrace();
        }

        return retList;
    }

    public Students getLastStudent(int classId){
        Students student = null;

        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> simpleDao = helper.getStudentsRuntimeDao();
            QueryBuilder<Students,Integer> queryBuilder = simpleDao.queryBuilder();
            // Filters the class, sorts by highest id first and keeps only the first row, giving
            // the student with the largest id in classId, or null if the class has none; for
            // example ids 4, 9 and 12 in class 3 give 12.
            queryBuilder.where().eq("classId",classId);
            queryBuilder.orderBy("id",false);
            student = simpleDao.queryForFirst(queryBuilder.prepare());

        }catch (SQLException e){
            e.printStackTrace();
        }
        return student;
    }


    public List<Students> getStudentsWithNoFee(String feeMonth){
        List<Students> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> studentsDao = helper.getStudentsRuntimeDao();
            RuntimeExceptionDao<Fee,Integer> feeDao = helper.getFeeRuntimeDao();

            QueryBuilder<Students,Integer> studentsQb = studentsDao.queryBuilder();
            QueryBuilder<Fee,Integer> feeQb = feeDao.queryBuilder();

            // Subquery of the stdId values that have a fee row for feeMonth; feeMonth must equal
            // the stored value exactly.
            feeQb.selectColumns("stdId").where().eq("feeMonth", feeMonth);

            // NOT IN keeps students whose id is not among those stdIds; for example fee rows for
            // stdId 2 and 5 with students 1 to 5 give 1, 3 and 4. If any matching fee row has a
            // NULL stdId, SQL NOT IN matches no student and the list is empty.
            studentsQb.orderBy("id",true).where().notIn("id",feeQb);
            retList = studentsQb.query();

        }catch (SQLException e){
            e.printStackTrace();
        }
        return retList;
    }

    public List<Students> getStudentsWithNoFee(String columnName, String data, String feeMonth){
        List<Students> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> studentsDao = helper.getStudentsRuntimeDao();
            RuntimeExceptionDao<Fee,Integer> feeDao = helper.getFeeRuntimeDao();

            QueryBuilder<Students,Integer> studentsQb = studentsDao.queryBuilder();
            QueryBuilder<Fee,Integer> feeQb = feeDao.queryBuilder();
            feeQb.selectColumns("stdId").where().eq("feeMonth",feeMonth);

            // Same as the one-argument form, but the student must also have columnName equal to
            // data; and() ties the two conditions together.
            studentsQb.orderBy("id",true).where().eq(columnName,data).and().notIn("id",feeQb);

            retList = studentsQb.query();

        }catch (SQLException e){
            e.printStackTrace();
        }
        return retList;
    }


    /**
     * Returns the students that have at least one fee row for feeMonth, each once.
     */
    public List<Students> getStudentsWithFee(String feeMonth){
        List<Students> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> studentsDao = helper.getStudentsRuntimeDao();
            RuntimeExceptionDao<Fee,Integer> feeDao = helper.getFeeRuntimeDao();

            QueryBuilder<Students,Integer> studentsQb = studentsDao.queryBuilder();
            QueryBuilder<Fee,Integer> feeQb = feeDao.queryBuilder();
            feeQb.where().eq("feeMonth",feeMonth);
            // The join links students to fee rows through the foreign field ORMLite finds between
            // the two entities and applies feeQb's month condition; without distinct() a student
            // with several fee rows that month would appear once per row.
            studentsQb.distinct().orderBy("id",true).join(feeQb);
            retList = studentsQb.query();

        }catch (SQLException e){
            e.printStackTrace();
        }
        return retList;
    }

    public List<Students> getStudentsWithFee(String columnName, String data, String feeMonth){
        List<Students> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> studentsDao = helper.getStudentsRuntimeDao();
            RuntimeExceptionDao<Fee,Integer> feeDao = helper.getFeeRuntimeDao();

            QueryBuilder<Students,Integer> studentsQb = studentsDao.queryBuilder();
            QueryBuilder<Fee,Integer> feeQb = feeDao.queryBuilder();
            feeQb.where().eq("feeMonth",feeMonth);
            // The student where clause is added after join(); ORMLite ANDs it with the joined fee
            // condition, so only students matching both are returned.
            studentsQb.distinct().join(feeQb).orderBy("id",true).where().eq(columnName,data);

            retList = studentsQb.query();

        }catch (SQLException e){
            e.printStackTrace();
        }
        return retList;
    }

    public List<Students> getStudentsForAttendance(String classId,Date date){
        List<Students> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students,Integer> studentsDao = helper.getStudentsRuntimeDao();
            RuntimeExceptionDao<Attendance,Integer> attendanceRuntimeExceptionDao = helper.getAttendanceRuntimeExceptionDao();

            QueryBuilder<Students,Integer> studentsQb = studentsDao.queryBuilder();
            QueryBuilder<Attendance,Integer> attendanceQb = attendanceRuntimeExceptionDao.queryBuilder();

            // Subquery of stdIds already recorded for this date; eq compares the stored Date
            // exactly, so a value with another time of day does not match.
            attendanceQb.selectColumns("stdId").where().eq("date",date);

            // Returns the students of classId that have no attendance row on date, ordered by id;
            // a student drops out of this list once a row for that date is saved.
            studentsQb.orderBy("id",true).where().eq("classId",classId).and().notIn("id",attendanceQb);

            retList = studentsQb.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return retList;
    }
}
