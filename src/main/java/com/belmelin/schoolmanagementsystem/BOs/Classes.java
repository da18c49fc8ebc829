/*
 * Stores one class-and-section record as an ORMLite table row, with an id the database generates,
 * and marks it as a plain text list item. Its toString builds the label shown for it.
 */
package com.belmelin.schoolmanagementsystem.BOs;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Classes  implements Serializable,RecyclerViewItems{

    public static final String CLASS_NAME_FIELD_NAME = "className";
    public static final String CLASS_ID_FIELD_NAME = "id";

    /**
     * generatedId makes the database assign the id on insert, so a new instance holds 0 until it
     * is created.
     */
    @DatabaseField(columnName = CLASS_ID_FIELD_NAME,generatedId = true)
    private int id;
    @DatabaseField(columnName = CLASS_NAME_FIELD_NAME)
    private String className;
    @DatabaseField
    private String sectionName;

    public Classes(String className, String sectionName) {
        setClassName(className);
        setSectionName(sectionName);
    }

    public Classes() {
    }

    /**
     * Builds an instance holding only the id; className and sectionName stay null.
     */
    public Classes(int id) {
        setId(id);
    }

    public Classes(String className) {
        setClassName(className);
    }

    public Classes(int id, String className) {
        setId(id);
        setClassName(className);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @Override
    public String toString() {
        // Leaves out the parentheses when there is no section: class "5" with section "A" gives "5
        // (A)", while a null or empty section gives just "5".
        return getSectionName() == null || getSectionName().isEmpty()?getClassName():getClassName()+" ("+getSectionName()+")";
    }

    @Override
    public boolean isSimpleText() {
        return true;
    }

    @Override
    public boolean isStdListRow() {
        return false;
    }

    @Override
    public boolean isFeeDetailList() {
        return false;
    }
}
