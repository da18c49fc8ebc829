/*
 * Stores and reads test results, with queries by column, by class, and by student with an optional
 * date or subject, plus lists of subjects and test dates. Each method creates a DatabaseHelper and
 * uses its test DAO, and for class filters its student DAO as well; try-with-resources closes the
 * helper before the method returns. Class-wise queries join test rows to students whose classId
 * matches, while the student-wise query filters stdId directly. Caught exceptions are printed and
 * give 0, null, or an empty list.
 */
package com.belmelin.schoolmanagementsystem.models;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestModel {

    /**
     * Passed to each DatabaseHelper created in the methods below.
     */
    private Context context;

    public TestModel(Context context) {
        this.context = context;
    }

    public int addTest(Test test){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        int res = 0;
        try (databaseHelper) {
            RuntimeExceptionDao<Test,Integer> dao = databaseHelper.getTestRuntimeExceptionDao();
            // Returns the number of rows inserted, or 0 after a caught exception.
            res = dao.create(test);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return res;
    }

    public long deleteTest(Test test){

        long records = 0;

        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Test,Integer> simpleDao = helper.getTestRuntimeExceptionDao();
            // Deletes by test's id; only SQLException is caught, so unchecked errors from the
            // runtime DAO reach the caller.
            records = simpleDao.delete(test);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return records;
    }

    public int updateTest(Test test){
        int res = 0;
        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Test,Integer> simpleDao = helper.getTestRuntimeExceptionDao();
            // Returns 0 when no row has test's id.
            res = simpleDao.update(test);
        }catch (Exception e){
            e.printStackTrace();
        }

        return res;
    }

    public Test getTest(int id){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        Test test = null;
        try (databaseHelper) {
            RuntimeExceptionDao<Test,Integer> simpleDao = databaseHelper.getTestRuntimeExceptionDao();
            // null when the id is absent or after a caught exception.
            test = simpleDao.queryForId(id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return test;
    }

    public List<Test> getTests(){
        List<Test> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Test,Integer> simpleDao = helper.getTestRuntimeExceptionDao();
            QueryBuilder<Test,Integer> db = simpleDao.queryBuilder();
            db.orderBy("id",true);
            retList = db.query();
        }catch (Exception e){
            e.printStackTrace();
        }

        return retList;
    }

    public List<Test> getTestOnEqual(String columnName, String data, boolean dataIsDate){
        // Starts as an empty list, so a caught SQLException returns an empty list rather than
        // null, unlike the other list queries here.
        List<Test> retList = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Test,Integer> simpleDao = helper.getTestRuntimeExceptionDao();
            QueryBuilder<Test,Integer> db = simpleDao.queryBuilder();
            db.orderBy("testDate", false);
            // When dataIsDate is set, data is converted by AppUtils.stringToDate and compared as a
            // Date; otherwise it is compared as text. The newest testDate comes first.
            if (dataIsDate){
                retList = db.where().eq(columnName, AppUtils.stringToDate(data)).query();
            }else{
                retList = db.where().eq(columnName, data).query();
            }

        }catch (SQLException e){
            e.printStackTrace();
        }
        return retList;
    }

    public List<Test> getTestsClassWise(String classId, Date date,String subject){
        List<Test> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Test,Integer> testDao = helper.getTestRuntimeExceptionDao();
            QueryBuilder<Test,Integer> testQb = testDao.queryBuilder();

            RuntimeExceptionDao<Students,Integer> studentDao = helper.getStudentsRuntimeDao();
            QueryBuilder<Students,Integer> studentsQb = studentDao.queryBuilder();
            // Student filter for the join: only tests whose linked student has this classId are
            // kept.
            studentsQb.where().eq("classId",classId);

            Where<Test,Integer> testWhere = testQb.where();
            testWhere.eq("testDate",date);
            // An empty subject means every subject; a null subject throws a NullPointerException
            // on isEmpty, which this catch does not handle, so it reaches the caller.
            if (!subject.isEmpty()){
                testWhere.and();
                testWhere.eq("subjectName",subject);
            }

            // join links each Test to its student through the foreign field ORMLite finds between
            // the two entities and ANDs the class filter with the test conditions; for example
            // date D, an empty subject and class 3 give every test on D taken by a class 3
            // student, in test id order.
            testQb.join(studentsQb).orderBy("id",true);

            retList = testQb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retList;
    }


    public List<Test> getTestsStudentWise(String studentId, Date date,String subject){
        List<Test> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Test,Integer> testDao = helper.getTestRuntimeExceptionDao();
            QueryBuilder<Test,Integer> testQb = testDao.queryBuilder();

            Where<Test,Integer> testWhere = testQb.where();
            // The and() follows the date condition only when that condition exists, because stdId
            // is always added next; a null date searches all dates. For example a null date with
            // subject "Math" builds stdId = ? AND subjectName = ?.
            if (date != null){
                testWhere.eq("testDate",date);
                testWhere.and();
            }
            testWhere.eq("stdId",studentId);

            if (!subject.isEmpty()){
                testWhere.and();
                testWhere.eq("subjectName",subject);
            }
            // Latest testDate first, so with no date filter this lists the student's results from
            // newest to oldest.
            testQb.orderBy("testDate",false);
            retList = testQb.query();
        }catch (Exception e){
            e.printStackTrace();
        }

        return retList;
    }

    public List<String> getSubjects(){
        List<String> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            // retList stays null only when getting the DAO or builder fails; a failing query after
            // that point returns the empty list created below.
            RuntimeExceptionDao<Test,Integer> simpleDao = helper.getTestRuntimeExceptionDao();
            QueryBuilder<Test,Integer> db = simpleDao.queryBuilder();
            // distinct() gives one row per distinct subjectName, and each row gives its name.
            retList = new ArrayList<>();
            for (Test test : db.selectColumns("subjectName").distinct().query()) {
                retList.add(test.getSubjectName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return retList;

    }


    public List<Date> getTestDates(int classId,String subjectName){
        List<Date> retList = null;

        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Test,Integer> testDao = helper.getTestRuntimeExceptionDao();
            QueryBuilder<Test,Integer> testQb = testDao.queryBuilder();

            RuntimeExceptionDao<Students,Integer> studentDao = helper.getStudentsRuntimeDao();
            QueryBuilder<Students,Integer> studentsQb = studentDao.queryBuilder();
            studentsQb.where().eq("classId",classId);

            // Filter by subject only when a specific one is chosen
            if (!subjectName.isEmpty() && !subjectName.equals("All")){
                testQb.where().eq("subjectName",subjectName);
            }

            testQb.join(studentsQb).orderBy("id",true);

            retList = new ArrayList<>();
            // Only testDate is selected, so the other fields of these Test objects are left unset;
            // with no distinct() a date appears once per matching test row, e.g. three students
            // tested on one day give that date three times, in test id order.
            for (Test test : testQb.selectColumns("testDate").query()) {
                retList.add(test.getTestDate());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return retList;
    }
}
