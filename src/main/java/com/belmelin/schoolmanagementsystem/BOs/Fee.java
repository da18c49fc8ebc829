/*
 * Holds one fee payment as an ORMLite table row: an amount, a payment date and a month label, tied
 * to one student by a foreign key. Reading a fee also fills in its student, and a selection flag
 * is kept only in memory.
 */
package com.belmelin.schoolmanagementsystem.BOs;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Fee implements Serializable,RecyclerViewItems{

    /**
     * Column names for queries; a field with no columnName takes its own name as the column, so
     * these strings match the fields below.
     */
    public static final String FEE_DATE_FIELD_NAME = "feeDate";
    public static final String FEE_AMOUNT_FIELD_NAME = "feeAmount";
    public static final String FEE_ID_FIELD_NAME="id";
    public static final String FEE_STD_FOREIGN_FIELD_NAME="stdId";
    public static final String FEE_MONTH_FIELD_NAME="feeMonth";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private Date feeDate;

    @DatabaseField
    private long feeAmount;

    @DatabaseField
    private String feeMonth;

    /**
     * Only the student's id is stored, in column stdId, declared with a cascading delete on the
     * student row; foreignAutoRefresh loads the rest of the student when a fee is read.
     */
    @DatabaseField(columnName = FEE_STD_FOREIGN_FIELD_NAME,foreign = true,columnDefinition = "integer references Students(id) on delete cascade",foreignAutoRefresh = true)
    private Students std;

    /**
     * Not annotated, so this flag is never stored and is false on every fee read from the table.
     */
    private boolean isSelected;

    public Fee() {
    }

    public Fee(Students std, String feeMonth,Date date,long amount) {
        setStd(std);
        setFeeMonth(feeMonth);
        setFeeAmount(amount);
        setFeeDate(date);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getFeeDate() {
        return feeDate;
    }

    public void setFeeDate(Date feeDate) {
        this.feeDate = feeDate;
    }

    public long getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(long feeAmount) {
        this.feeAmount = feeAmount;
    }

    public Students getStd() {
        return std;
    }

    public void setStd(Students std) {
        this.std = std;
    }

    public String getFeeMonth() {
        return feeMonth;
    }

    public void setFeeMonth(String feeMonth) {
        this.feeMonth = feeMonth;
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
        return true;
    }
}
