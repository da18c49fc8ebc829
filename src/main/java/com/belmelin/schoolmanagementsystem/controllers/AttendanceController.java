/*
 * Passes attendance operations from callers to an AttendanceModel created for the given Context,
 * returning the model's results unchanged except for list queries. Each list-returning method asks
 * the model for the records, walks them, and sets the second and third image of every attached
 * student to null before handing the list back. A null list from the model is returned as null.
 * Single-record lookup, add, update and delete return the model's value directly, so getAttendance
 * applies no such image clearing.
 */
package com.belmelin.schoolmanagementsystem.controllers;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.models.AttendanceModel;

import java.util.Date;
import java.util.List;

public class AttendanceController {
    private Context context = null;

    private AttendanceModel model = null;

    /**
     * The model is built once here and reused by every later call, so a controller stays tied to
     * the Context it was created with.
     */
    public AttendanceController(Context c) {
        context = c;
        model = new AttendanceModel(context);
    }


    public int addAttendance(Attendance attendance) {
        return model.addAttendance(attendance);
    }

    /**
     * Each Attendance in the returned list must carry a student object, because getStudent() is
     * called on every element without a check before the images are cleared.
     */
    public List<Attendance> getMarkedStudents(Date date, int classId){
        List<Attendance> attendanceList = model.getMarkedStudents(date, classId);

        if(attendanceList != null)
        {
            for (int i=0; i< attendanceList.size(); i++)
            {
                attendanceList.get(i).getStudent().setStdSecondImg(null);
                attendanceList.get(i).getStudent().setStdThirdImage(null);
            }
        }

        return attendanceList;
    }

    public int updateAttendance(Attendance attendance) {
        return model.updateAttendance(attendance);
    }

    public long deleteAttendance(Attendance attendance) {
        return model.deleteAttendance(attendance);
    }

    public List<Attendance> getAttendanceDetailOnEqual(String columnName, String data, boolean dataIsDate) {

        List<Attendance> attendanceList = model.getAttendanceDetailOnEqual(columnName, data, dataIsDate);

        if(attendanceList != null)
        {
            for (int i=0; i< attendanceList.size(); i++)
            {
                attendanceList.get(i).getStudent().setStdSecondImg(null);
                attendanceList.get(i).getStudent().setStdThirdImage(null);
            }
        }

        return attendanceList;
    }

    /**
     * Both dates pass through unchanged; the model keeps rows whose date lies between them
     * inclusive, so fromDate equal to toDate selects rows with exactly that date value.
     */
    public List<Attendance> getOnRange(String columnName, String data, Date fromDate, Date toDate) {

        List<Attendance> attendanceList = model.getOnRange(columnName, data, fromDate, toDate);

        if(attendanceList != null)
        {
            for (int i=0; i< attendanceList.size(); i++)
            {
                attendanceList.get(i).getStudent().setStdSecondImg(null);
                attendanceList.get(i).getStudent().setStdThirdImage(null);
            }
        }

        return attendanceList;
    }

    /**
     * With isPresent true the model returns the present rows for classId on date, and with false
     * the absent ones; images are then cleared as in the other list methods.
     */
    public List<Attendance> getPresentOrAbsent(int classId, Date date, boolean isPresent) {
        List<Attendance> attendanceList = model.getPresentOrAbsent(classId, date, isPresent);

        if(attendanceList != null)
        {
            for (int i=0; i< attendanceList.size(); i++)
            {
                attendanceList.get(i).getStudent().setStdSecondImg(null);
                attendanceList.get(i).getStudent().setStdThirdImage(null);
            }
        }

        return attendanceList;
    }

    public Attendance getAttendance(int id) {
        return model.getAttendance(id);
    }
}
