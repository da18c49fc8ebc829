/*
 * Serves student records from a StudentsModel built for the given Context and adds two kinds of
 * post-processing. getStudent fills in the student's age from the stored date of birth and the
 * current time. The fee and attendance list queries clear each student's second and third image
 * before returning. getStudents, getOnEqual and getLastStudent return the model's results
 * untouched, so their students keep both images and get no computed age.
 */
package com.belmelin.schoolmanagementsystem.controllers;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.models.StudentsModel;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StudentsController {
    private Context context = null;
    private StudentsModel model = null;

    public StudentsController(Context c) {
        context = c;
        model = new StudentsModel(context);
    }

    public List<Students> getStudents() {
        return model.getStudents();
    }

    /**
     * A null from the model, or a student without a date of birth, comes back with no age set.
     * Otherwise the age is the year difference that AppUtils.getDiffYears gives between the date
     * of birth and now. It is recomputed on every call and overwrites any age already on the
     * object.
     */
    public Students getStudent(int id) {

        Students std = model.getStudent(id);

        if(std != null) {
            if (std.getStdDob() != null) {
                std.setStdAge(AppUtils.getDiffYears(std.getStdDob(), Calendar.getInstance().getTime()));
            }
        }

        return std;
    }

    public long deleteStudent(Students student) {
        return model.deleteStudent(student);
    }

    public int updateStudent(Students student) {
        return model.updateStudent(student);
    }

    public int addStudent(Students student) {
        return model.addStudent(student);
    }

    public List<Students> getOnEqual(String columnName, String data) {
        return model.getOnEqual(columnName, data);
    }

    /**
     * Delegates directly; classId is passed as is, and the model decides which student is returned
     * as the last one.
     */
    public Students getLastStudent(int classId) { return model.getLastStudent(classId); };

    /**
     * In the single-argument form only the fee month reaches the model, with no column filter; a
     * null list is returned as null.
     */
    public List<Students> getStudentsWithNoFee(String feeMonth)
    {
        List<Students> students =  model.getStudentsWithNoFee(feeMonth);

        if(students != null) {
            for (int cnt = 0; cnt < students.size(); cnt++) {
                students.get(cnt).setStdSecondImg(null);
                students.get(cnt).setStdThirdImage(null);
            }
        }

        return students;
    }
    /**
     * columnName and data add a filter alongside the fee month; the model receives all three
     * unchanged and image clearing follows as above.
     */
    public List<Students> getStudentsWithNoFee(String columnName, String data, String feeMonth)
    {
        List<Students> students =  model.getStudentsWithNoFee(columnName, data, feeMonth);

        if(students != null) {
            for (int cnt = 0; cnt < students.size(); cnt++) {
                students.get(cnt).setStdSecondImg(null);
                students.get(cnt).setStdThirdImage(null);
            }
        }

        return students;
    }

    /**
     * Mirrors getStudentsWithNoFee in structure; the only difference is which model query supplies
     * the students.
     */
    public List<Students> getStudentsWithFee(String feeMonth)
    {
        List<Students> students =  model.getStudentsWithFee(feeMonth);

        if(students != null) {
            for (int cnt = 0; cnt < students.size(); cnt++) {
                students.get(cnt).setStdSecondImg(null);
                students.get(cnt).setStdThirdImage(null);
            }
        }

        return students;
    }

    public List<Students> getStudentsWithFee(String columnName, String data, String feeMonth)
    {
        List<Students> students =  model.getStudentsWithFee(columnName, data, feeMonth);

        if(students != null) {
            for (int cnt = 0; cnt < students.size(); cnt++) {
                students.get(cnt).setStdSecondImg(null);
                students.get(cnt).setStdThirdImage(null);
            }
        }

        return students;
    }

    /**
     * classId is a String here, unlike the int classId used by the attendance queries, and it is
     * passed to the model untouched together with the date.
     */
    public List<Students> getStudentsForAttendance(String classId, Date date)
    {
        List<Students> students = model.getStudentsForAttendance(classId, date);

        if(students != null) {
            for (int cnt = 0; cnt < students.size(); cnt++) {
                students.get(cnt).setStdSecondImg(null);
                students.get(cnt).setStdThirdImage(null);
            }
        }

        return students;
    }
}
