/*
 * Reads and writes Attendance rows through ORMLite, opening a fresh DatabaseHelper for every call
 * and closing it when the call ends via try-with-resources. Writes return a row count, and lookups
 * return entities or lists. When an exception is caught, the method prints the stack trace and
 * returns its initial value, 0 or null. The class-specific queries join Attendance with Students,
 * so a class id filter on the student side narrows the attendance rows. No connection or DAO is
 * kept between calls; only the Context is stored.
 */
package com.belmelin.schoolmanagementsystem.models;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AttendanceModel {
    private Context context;

    public AttendanceModel(Context context) {
        this.context = context;
    }

    /**
     * dao.create returns the number of rows inserted, so 1 means success and 0 remains after a
     * caught exception. Catching Exception also covers the unchecked exceptions that
     * RuntimeExceptionDao throws in place of SQLException.
     */
    public int addAttendance(Attendance attendance) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        int res = 0;
        try (databaseHelper) {
            RuntimeExceptionDao<Attendance, Integer> dao = databaseHelper.getAttendanceRuntimeExceptionDao();
            res = dao.create(attendance);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * update matches the row by the entity's id and returns the number of rows changed, which is 0
     * when none matched or an exception was caught.
     */
    public int updateAttendance(Attendance attendance) {
        int res = 0;
        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Attendance, Integer> simpleDao = helper.getAttendanceRuntimeExceptionDao();
            res = simpleDao.update(attendance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public List<Attendance> getMarkedStudents(Date date, int classId) {

        List<Attendance> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Students, Integer> studentsDao = helper.getStudentsRuntimeDao();
            RuntimeExceptionDao<Attendance, Integer> attendanceRuntimeExceptionDao = helper.getAttendanceRuntimeExceptionDao();

            QueryBuilder<Students, Integer> studentsQb = studentsDao.queryBuilder();
            QueryBuilder<Attendance, Integer> attendanceQb = attendanceRuntimeExceptionDao.queryBuilder();

            // The class filter sits on the student query and the date filter on the attendance
            // query. Joining them combines both, so a row is kept only when its date equals date
            // and its student has classId. Results come in ascending id order.
            studentsQb.where().eq("classId", classId);
            attendanceQb.orderBy("id", true).where().eq("date", date);

            attendanceQb.join(studentsQb);

            retList = attendanceQb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retList;
    }

    /**
     * delete matches on the entity's id and returns how many rows were removed, 0 if none matched.
     */
    public long deleteAttendance(Attendance attendance) {
        long records = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Attendance, Integer> simpleDao = helper.getAttendanceRuntimeExceptionDao();
            records = simpleDao.delete(attendance);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return records;
    }

    public Attendance getAttendance(int id) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        Attendance attendance = null;
        try (databaseHelper) {
            RuntimeExceptionDao<Attendance, Integer> simpleDao = databaseHelper.getAttendanceRuntimeExceptionDao();
            // queryForId yields null when no row has that id, which matches the null left after a
            // caught exception.
            attendance = simpleDao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attendance;
    }

    /**
     * columnName is placed into the query as a column name, so it must name an Attendance column.
     * When dataIsDate is true, the string is first converted with AppUtils.stringToDate so it is
     * compared as a Date. Otherwise it is compared as a plain string. Newest dates come first.
     */
    public List<Attendance> getAttendanceDetailOnEqual(String columnName, String data, boolean dataIsDate) {
        List<Attendance> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Attendance, Integer> simpleDao = helper.getAttendanceRuntimeExceptionDao();
            QueryBuilder<Attendance, Integer> db = simpleDao.queryBuilder();
            db.orderBy("date", false);

            if (dataIsDate)
                retList = db.where().eq(columnName, AppUtils.stringToDate(data)).query();
            else
                retList = db.where().eq(columnName, data).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retList;
    }

    public List<Attendance> getOnRange(String columnName, String data, Date fromDate, Date toDate) {
        List<Attendance> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Attendance, Integer> simpleDao = helper.getAttendanceRuntimeExceptionDao();
            QueryBuilder<Attendance, Integer> db = simpleDao.queryBuilder();

            db.orderBy("date", false);

            // ge and le make both bounds inclusive, so rows on fromDate and on toDate are both
            // returned; a fromDate later than toDate matches nothing.
            retList = db.where().eq(columnName, data).and().ge("date", fromDate).and().le("date", toDate).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retList;
    }

    public List<Attendance> getPresentOrAbsent(int classId, Date date, boolean isPresent) {
        List<Attendance> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);


        try (helper) {
            RuntimeExceptionDao<Attendance, Integer> simpleDao = helper.getAttendanceRuntimeExceptionDao();
            RuntimeExceptionDao<Students, Integer> stdDao = helper.getStudentsRuntimeDao();

            QueryBuilder<Attendance, Integer> db = simpleDao.queryBuilder();
            QueryBuilder<Students, Integer> stdDb = stdDao.queryBuilder();

            // As in getMarkedStudents, the class filter on Students reaches the attendance rows
            // through the join. The isPresent condition then picks either the present or the
            // absent records for that date.
            stdDb.where().eq("classId", classId);

            db.orderBy("date", false);

            retList = db.join(stdDb).where().eq("date", date).and().eq("isPresent", isPresent).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retList;
    }
}
