/*
 * Holds one student as an ORMLite table row: personal and contact details, dates, a roll number,
 * up to three images as byte arrays, and a foreign key to the student's class. The roll number and
 * the class together must be unique, and reading a student also loads its class. Age and a
 * selection flag are plain fields kept only in memory, and toString gives the label shown for the
 * student.
 */
package com.belmelin.schoolmanagementsystem.BOs;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Students implements Serializable,RecyclerViewItems {

    /**
     * Column name constants for queries; each one is the columnName given to a field below, so
     * changing one renames that column.
     */
    public static final String STD_ID_FIELD_NAME = "id";
    public static final String STD_NAME_FIELD_NAME = "stdName";
    public static final String GUARDIAN_ID_FIELD_NAME = "stdGuardianPId";
    public static final String STD_IMAGE_FIELD_NAME = "stdImage";
    public static final String STD_SECOND_IMG_FIELD_NAME = "stdSecondImage";
    public static final String STD_PERSONAL_ID_FIELD_NAME = "stdPId";
    public static final String STD_CLASS_ID_FOREIGN_KEY = "classId";
    public static final String STD_FATHER_NAME_FIELD_NAME = "stdFatherName";
    public static final String STD_CELL_FIELD_NAME = "stdCellNo";
    public static final String STD_ADDRESS_FIELD_NAME = "stdAddress";
    public static final String STD_ADMISSION_DATE_FIELD_NAME = "stdAdmissionDate";
    public static final String STD_ROLL_NO_FIELD = "rollNo";
    public static final String STD_DOB_FIELD_NAME = "stdDob";
    public static final String STD_THIRD_IMG_FIELD_NAME = "stdThirdImage";


    @DatabaseField(columnName = STD_ID_FIELD_NAME,generatedId = true)
    private int id;

    @DatabaseField(columnName = STD_NAME_FIELD_NAME)
    private String stdName;

    @DatabaseField(columnName = STD_FATHER_NAME_FIELD_NAME)
    private String stdFatherName;

    @DatabaseField(columnName = STD_CELL_FIELD_NAME)
    private String stdCell;

    @DatabaseField(columnName = STD_ADDRESS_FIELD_NAME)
    private String stdAddress;

    @DatabaseField(columnName = STD_ADMISSION_DATE_FIELD_NAME)
    private Date stdAdmissionDate;

    /**
     * uniqueCombo on both this field and the class column makes the pair unique: the same roll
     * number may repeat across classes but not within one.
     */
    @DatabaseField(columnName = STD_ROLL_NO_FIELD,uniqueCombo = true)
    private String rollNo;

    @DatabaseField(columnName = STD_PERSONAL_ID_FIELD_NAME)
    private String stdPId;

    @DatabaseField(columnName = GUARDIAN_ID_FIELD_NAME)
    private String stdGuardianPId;

    /**
     * Stored as raw bytes through DataType.BYTE_ARRAY; the second and third image fields work the
     * same way.
     */
    @DatabaseField(columnName = STD_IMAGE_FIELD_NAME,dataType = DataType.BYTE_ARRAY )
    private byte[] stdImage;

    @DatabaseField(columnName = STD_SECOND_IMG_FIELD_NAME,dataType = DataType.BYTE_ARRAY )
    private byte[] stdSecondImg;

    @DatabaseField(columnName = STD_THIRD_IMG_FIELD_NAME,dataType = DataType.BYTE_ARRAY)
    private byte[] stdThirdImage;

    /**
     * Only the class id is stored, declared with a cascading delete on the class row;
     * foreignAutoRefresh fills in the class when a student is read.
     */
    @DatabaseField(columnName = STD_CLASS_ID_FOREIGN_KEY,foreign = true,foreignAutoRefresh = true,
            columnDefinition = "integer references Classes(id) on delete cascade",uniqueCombo = true)
    Classes classes;

    /**
     * Not annotated, so age is never stored; it reads 0 after a query until setStdAge is called.
     */
    private int stdAge;

    @DatabaseField(columnName = STD_DOB_FIELD_NAME)
    private Date stdDob;

    /**
     * In-memory selection flag, false on every student read from the table.
     */
    private boolean isSelected;

    /**
     * Parameter order differs from field order: stdId goes to stdPId, not to the generated id,
     * which stays 0 until the row is created, and age is left unset.
     */
    public Students(String rollNo,String stdId, String name, Date dob, byte[] stdImage, String stdGuardianPId, String fName, byte[] stdSecondImg, byte[] stdThirdImage, String cellNo, String stdAddress, Classes classes, Date admissionDate) {
        setStdName(name);
        setStdAddress(stdAddress);
        setStdAdmissionDate(admissionDate);
        setStdCell(cellNo);
        setStdFatherName(fName);
        setRollNo(rollNo);
        setStdImage(stdImage);
        setClasses(classes);
        setStdGuardianPId(stdGuardianPId);
        setStdPId(stdId);
        setStdSecondImg(stdSecondImg);
        setStdThirdImage(stdThirdImage);
        setStdDob(dob);
    }

    /**
     * Creates a student holding only an id, with every other field null or zero.
     */
    public Students(int id) {
        setId(id);
    }

    public Students() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStdName() {
        return stdName;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public String getStdFatherName() {
        return stdFatherName;
    }

    public void setStdFatherName(String stdFatherName) {
        this.stdFatherName = stdFatherName;
    }

    public String getStdCell() {
        return stdCell;
    }

    public void setStdCell(String stdCell) {
        this.stdCell = stdCell;
    }

    public String getStdAddress() {
        return stdAddress;
    }

    public void setStdAddress(String stdAddress) {
        this.stdAddress = stdAddress;
    }

    public Date getStdAdmissionDate() {
        return stdAdmissionDate;
    }

    public void setStdAdmissionDate(Date stdAdmissionDate) {
        this.stdAdmissionDate = stdAdmissionDate;
    }

    public String getRollNo() {
        return rollNo;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public String getStdPId() {
        return stdPId;
    }

    public void setStdPId(String stdPId) {
        this.stdPId = stdPId;
    }

    public String getStdGuardianPId() {
        return stdGuardianPId;
    }

    public void setStdGuardianPId(String stdGuardianPId) {
        this.stdGuardianPId = stdGuardianPId;
    }

    public byte[] getStdSecondImg() {
        return stdSecondImg;
    }

    public byte[] getStdThirdImage() {
        return stdThirdImage;
    }

    public void setStdThirdImage(byte[] stdThirdImage) {
        this.stdThirdImage = stdThirdImage;
    }

    public void setStdSecondImg(byte[] stdSecondImg) {
        this.stdSecondImg = stdSecondImg;
    }

    public byte[] getStdImage() {
        return stdImage;
    }

    public void setStdImage(byte[] stdImage) {
        this.stdImage = stdImage;
    }

    public Classes getClasses() {
        return classes;
    }

    public void setClasses(Classes classes) {
        this.classes = classes;
    }

    public int getStdAge() {
        return stdAge;
    }

    public void setStdAge(int stdAge) {
        this.stdAge = stdAge;
    }

    public Date getStdDob() {
        return stdDob;
    }

    public void setStdDob(Date stdDob) {
        this.stdDob = stdDob;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        // Joins roll number and name, e.g. roll "12" and name "Name" give "12 - Name"; a null part
        // prints as "null".
        return getRollNo()+" - "+getStdName();
    }


    @Override
    public boolean isSimpleText() {
        return false;
    }

    @Override
    public boolean isStdListRow() {
        return true;
    }

    @Override
    public boolean isFeeDetailList() {
        return false;
    }
}
