/*
 * Passes test-result operations to a TestModel built for the given Context and labels the results.
 * Every read that returns Test objects sets the status to "Fail" when obtained marks are below
 * passing marks and "Pass" otherwise, so the label is computed on each read from the two mark
 * fields. The filtered list queries (getTestOnEqual, getTestsClassWise, getTestsStudentWise) also
 * clear each linked student's third and second image, while getTests and getTest only set the
 * status. Date and subject lookups and all writes go straight to the model.
 */
package com.belmelin.schoolmanagementsystem.controllers;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.belmelin.schoolmanagementsystem.models.TestModel;

import java.util.Date;
import java.util.List;

public class TestController {
    private Context context = null;
    private TestModel model = null;

    public TestController(Context c) {
        context = c;
        model = new TestModel(context);
    }

    public List<Test> getTests() {
        List<Test> tests = model.getTests();

        if(tests != null)
        {
            for (int i=0; i< tests.size(); i++)
            {
                // The comparison is strict: obtained 39 with passing 40 gives "Fail", while 40
                // with passing 40 gives "Pass", so equal marks count as a pass.
                if(tests.get(i).getObtainedMarks() < tests.get(i).getPassingMarks())
                {
                    tests.get(i).setStatus("Fail");
                }
                else
                {
                    tests.get(i).setStatus("Pass");
                }
            }
        }

        return tests;
    }

    /**
     * A null from the model is returned as null with no status set; otherwise the same strict
     * comparison decides the label.
     */
    public Test getTest(int id) {
        Test test =  model.getTest(id);

        if(test != null)
        {
            if(test.getObtainedMarks() < test.getPassingMarks())
            {
                test.setStatus("Fail");
            }
            else
            {
                test.setStatus("Pass");
            }
        }

        return test;
    }

    public long deleteTest(Test test) {
        return model.deleteTest(test);
    }

    public int updateTest(Test test) {
        return model.updateTest(test);
    }

    public int addTest(Test test) {
        return model.addTest(test);
    }

    /**
     * Each Test must have a student attached, because getStudents() is dereferenced for every
     * element before the status is set. dataIsDate is forwarded so the model knows how to treat
     * data.
     */
    public List<Test> getTestOnEqual(String columnName, String data, boolean dataIsDate) {
        List<Test> retList = model.getTestOnEqual(columnName, data, dataIsDate);

        if(retList != null)
        {
            for (int i=0; i< retList.size(); i++)
            {
                retList.get(i).getStudents().setStdThirdImage(null);
                retList.get(i).getStudents().setStdSecondImg(null);

                if(retList.get(i).getObtainedMarks() < retList.get(i).getPassingMarks())
                {
                    retList.get(i).setStatus("Fail");
                }
                else
                {
                    retList.get(i).setStatus("Pass");
                }
            }
        }

        return retList;
    }

    /**
     * classId is a String and is passed with date and subject to the model unchanged; each result
     * then gets image clearing and a Pass or Fail status.
     */
    public List<Test> getTestsClassWise(String classId, Date date, String subject) {
        List<Test> retList = model.getTestsClassWise(classId, date, subject);

        if(retList != null)
        {
            for (int i=0; i< retList.size(); i++)
            {
                retList.get(i).getStudents().setStdThirdImage(null);
                retList.get(i).getStudents().setStdSecondImg(null);

                if(retList.get(i).getObtainedMarks() < retList.get(i).getPassingMarks())
                {
                    retList.get(i).setStatus("Fail");
                }
                else
                {
                    retList.get(i).setStatus("Pass");
                }
            }
        }

        return retList;
    }

    /**
     * Processing is identical to getTestsClassWise, keyed by a student id string instead of a
     * class id.
     */
    public List<Test> getTestsStudentWise(String studentId, Date date, String subject) {
        List<Test> retList = model.getTestsStudentWise(studentId, date, subject);

        if(retList != null)
        {
            for (int i=0; i< retList.size(); i++)
            {
                retList.get(i).getStudents().setStdThirdImage(null);
                retList.get(i).getStudents().setStdSecondImg(null);

                if(retList.get(i).getObtainedMarks() < retList.get(i).getPassingMarks())
                {
                    retList.get(i).setStatus("Fail");
                }
                else
                {
                    retList.get(i).setStatus("Pass");
                }
            }
        }

        return retList;
    }

    /**
     * Returns the model's lists with no status or image handling, since these hold dates and
     * subject strings rather than Test objects.
     */
    public List<Date> getTestDates(int classId, String subjectName) {
        return model.getTestDates(classId, subjectName);
    }

    public List<String> getSubjects() {
        return model.getSubjects();
    }
}
