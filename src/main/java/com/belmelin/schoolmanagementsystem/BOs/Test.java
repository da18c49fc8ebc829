/*
 * Holds one test result as an ORMLite table row: date, subject, total, passing and obtained marks,
 * a free text note, and a foreign key to the student who sat it. Reading a test also loads its
 * student, while a status string and a selection flag live only in memory. It answers false to
 * every list item flag, and its label is the subject name.
 */
package com.belmelin.schoolmanagementsystem.BOs;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Test implements RecyclerViewItems,Serializable {

    /**
     * Column name constants for queries, each equal to the columnName set on a field below;
     * "stdId" is also the student column name Fee uses.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String DATE_FIELD_NAME = "testDate";
    public static final String SUBJECT_NAME_FIELD_NAME = "subjectName";
    public static final String TOTAL_MARKS_FIELD_NAME = "totalMarks";
    public static final String PASSING_MARKS_FIELD_NAME = "passingMarks";
    public static final String OTHER_DES_FIELD_NAME = "otherDes";
    public static final String OBTAINED_MARKS_FIELD_NAME= "obtainedMarks";
    public static final String STUDENT_ID_FOREIGN_KEY= "stdId";

    @DatabaseField(generatedId = true,columnName = ID_FIELD_NAME)
    private int id;

    @DatabaseField(columnName = DATE_FIELD_NAME)
    private Date testDate;

    @DatabaseField(columnName = SUBJECT_NAME_FIELD_NAME)
    private String subjectName;

    /**
     * Marks are floats, so a value such as 7.5 keeps its fraction.
     */
    @DatabaseField(columnName = TOTAL_MARKS_FIELD_NAME)
    private float totalMarks;

    @DatabaseField(columnName = PASSING_MARKS_FIELD_NAME)
    private float passingMarks;

    @DatabaseField(columnName = OTHER_DES_FIELD_NAME)
    private String otherDes;

    @DatabaseField(columnName = OBTAINED_MARKS_FIELD_NAME)
    private float obtainedMarks;

    /**
     * Only the student id is stored, declared with a cascading delete on the student row;
     * foreignAutoRefresh loads the student on read, and maxForeignAutoRefreshLevel sets to three
     * how many nested foreign objects ORMLite refreshes in one read.
     */
    @DatabaseField(columnName = STUDENT_ID_FOREIGN_KEY,foreign = true,columnDefinition = "integer references Students(id) on delete cascade",maxForeignAutoRefreshLevel = 3,foreignAutoRefresh = true)
    private Students students;

    /**
     * Neither status nor isSelected is annotated, so both are lost on reload: status comes back
     * null and isSelected false.
     */
    private String status;

    private boolean isSelected;

    /**
     * obtainedMarks comes before passingMarks here, the reverse of the field order, so callers
     * must pass them in that order; the id stays 0 until the row is created.
     */
    public Test(Date date, String subjectName, float totalMarks, float obtainedMarks, float passingMarks, String otherDes, Students students) {
        setTestDate(date);
        setStudents(students);
        setObtainedMarks(obtainedMarks);
        setTotalMarks(totalMarks);
        setPassingMarks(passingMarks);
        setOtherDes(otherDes);
        setSubjectName(subjectName);

    }

    public Test() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getTestDate() {
        return testDate;
    }

    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public float getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(float totalMarks) {
        this.totalMarks = totalMarks;
    }

    public float getPassingMarks() {
        return passingMarks;
    }

    public void setPassingMarks(float passingMarks) {
        this.passingMarks = passingMarks;
    }

    public float getObtainedMarks() {
        return obtainedMarks;
    }

    public void setObtainedMarks(float obtainedMarks) {
        this.obtainedMarks = obtainedMarks;
    }

    public String getOtherDes() {
        return otherDes;
    }

    public void setOtherDes(String otherDes) {
        this.otherDes = otherDes;
    }

    public Students getStudents() {
        return students;
    }

    public void setStudents(Students students) {
        this.students = students;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean isSimpleText() {
        return false;
    }

    @Override
    public boolean isStdListRow() {
        return false;
    }

    @Override
    public boolean isFeeDetailList() {
        return false;
    }

    @Override
    public String toString() {
        // Returns the subject name alone, which is null if none was set.
        return getSubjectName();
    }
}
