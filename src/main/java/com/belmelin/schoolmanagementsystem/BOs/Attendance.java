/*
 * Attendance is one database row saying whether one student was present on one date. ORMLite maps
 * each annotated field to the column named by its matching constant. When it reads a row, it
 * builds the object through the no-argument constructor and then refreshes the linked student.
 * isSelected lives only in memory and holds list selection. All three RecyclerViewItems flags
 * return false, so this item never takes the simple-text, student-row or fee-detail layouts.
 */
package com.belmelin.schoolmanagementsystem.BOs;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Attendance implements Serializable, RecyclerViewItems {

    /**
     * The annotations use these names, so changing one changes the column name in the database
     * schema.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String DATE_FIELD_NAME = "date";
    public static final String IS_PRESENT_FIELD_NAME = "isPresent";
    public static final String STUDENT_ID_FOREIGN_KEY = "stdId";

    /**
     * The id is zero until the row is created, when the database assigns it.
     */
    @DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
    private int id;

    @DatabaseField(columnName = DATE_FIELD_NAME)
    private Date date;

    @DatabaseField(columnName = IS_PRESENT_FIELD_NAME)
    private boolean isPresent;

    /**
     * Deleting the student cascades to its attendance. Level 3 lets auto-refresh reach attendance,
     * then student, then class.
     */
    @DatabaseField(columnName = STUDENT_ID_FOREIGN_KEY, foreign = true, columnDefinition = "integer references Students(id) on delete cascade", maxForeignAutoRefreshLevel = 3, foreignAutoRefresh = true)
    private Students student;

    /**
     * This is not a column, so it is false after every load.
     */
    private boolean isSelected;

    public Attendance() {
    }

    /**
     * id stays zero here, so creating the row generates it.
     */
    public Attendance(Students student, Date date, boolean isPresent) {
        this.student = student;
        this.date = date;
        this.isPresent = isPresent;
    }

    public int getId() {
        return id;
    }

    public Students getStudent() {
        return student;
    }

    public Date getDate() {
        return date;
    }

    public boolean isPresent() {
        return isPresent;
    }

    public void setPresent(boolean present) {
        isPresent = present;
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
        // Lists of attendance show the student, e.g. "12 - A".
        return getStudent().toString();
    }
}
