/*
 * Wraps a FeeModel built from the given Context and returns its fee records, counts and sums. The
 * two list methods, getFees and getOnEqual, null out the third and second image of each fee's
 * student, reached through getStd(), before returning. A null list passes through as null. getFee
 * and the write methods return the model's value unchanged, so a single fee keeps its student's
 * images.
 */
package com.belmelin.schoolmanagementsystem.controllers;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.models.FeeModel;

import java.util.List;

public class FeeController {
    private Context context = null;
    private FeeModel model = null;

    public FeeController(Context c) {
        context = c;
        model = new FeeModel(context);
    }

    public List<Fee> getFees() {
        List<Fee> feeList = model.getFees();

        if(feeList != null)
        {
            // Every Fee in the list must have a student attached, since getStd() is dereferenced
            // for each element without a null check.
            for(int i=0; i<feeList.size(); i++)
            {
                feeList.get(i).getStd().setStdThirdImage(null);
                feeList.get(i).getStd().setStdSecondImg(null);
            }
        }
        return feeList;
    }

    public Fee getFee(int id) {
        return model.getFee(id);
    }

    public long deleteFee(Fee fee) {
        return model.deleteFee(fee);
    }

    public int updateFee(Fee fee) {
        return model.updateFee(fee);
    }

    public int addFee(Fee fee) {
        return model.addFee(fee);
    }

    public List<Fee> getOnEqual(String columnName, String data) {
        List<Fee> feeList = model.getOnEqual(columnName, data);

        if(feeList != null)
        {
            for(int i=0; i<feeList.size(); i++)
            {
                feeList.get(i).getStd().setStdThirdImage(null);
                feeList.get(i).getStd().setStdSecondImg(null);
            }
        }

        return feeList;
    }

    /**
     * All three arguments go to the model unchanged and its long result is returned as is.
     */
    public long getColumnSum(String sumColumn, String whereColumn, String data)
    {
        return model.getColumnSum(sumColumn, whereColumn, data);
    }
}
