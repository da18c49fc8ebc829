/*
 * Gives the app create, read, update, delete and summing operations on fee rows, each going
 * through the runtime fee DAO of a short-lived DatabaseHelper. Lists come back ordered by id,
 * highest first.
 */
package com.belmelin.schoolmanagementsystem.models;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Each method builds a new DatabaseHelper and closes it when done. Failures are printed and turn
 * into a default result: 0 for counts, null for objects and lists.
 */
public class FeeModel {

    /**
     * Kept for the life of the model and handed to every new DatabaseHelper.
     */
    private Context context;

    public FeeModel(Context context) {
        this.context = context;
    }


    public int addFee(Fee fee) {

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        int res = 0;
        // A DAO taken from this helper must not be kept past the block, because close() runs on
        // leaving it whether the call returned or threw.
        try (databaseHelper) {
            RuntimeExceptionDao<Fee, Integer> dao = databaseHelper.getFeeRuntimeDao();
            // create returns the number of rows inserted, 1 on success.
            res = dao.create(fee);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public long deleteFee(Fee fee) {

        long records = 0;

        DatabaseHelper helper = new DatabaseHelper(context);
        // Only SQLException is caught here; unchecked exceptions from the runtime DAO pass to the
        // caller, though the helper is still closed.
        try (helper) {
            RuntimeExceptionDao<Fee, Integer> simpleDao = helper.getFeeRuntimeDao();
            // delete matches the row by fee's id and returns how many rows were removed, 0 when no
            // row had that id.
            records = simpleDao.delete(fee);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return records;
    }

    public int updateFee(Fee fee) {
        int res = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Fee, Integer> simpleDao = helper.getFeeRuntimeDao();
            // update writes fee's fields to the row with the same id and returns the rows changed,
            // 0 if that id is absent.
            res = simpleDao.update(fee);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public Fee getFee(int id){

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        Fee fee = null;
        try (databaseHelper) {
            RuntimeExceptionDao<Fee,Integer> simpleDao = databaseHelper.getFeeRuntimeDao();
            // queryForId returns null when no row has this id.
            fee = simpleDao.queryForId(id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fee;
    }

    public List<Fee> getFees(){
        List<Fee> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Fee, Integer> simpleDao = helper.getFeeRuntimeDao();
            QueryBuilder<Fee, Integer> db = simpleDao.queryBuilder();
            // false sorts descending, so the highest ids come first.
            db.orderBy("id", false);
            retList = db.query();
        }catch (SQLException e){
            e.printStackTrace();
        }

        return retList;
    }

    public List<Fee> getOnEqual(String columnName, String data) {
        List<Fee> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Fee, Integer> simpleDao = helper.getFeeRuntimeDao();
            QueryBuilder<Fee, Integer> db = simpleDao.queryBuilder();
            db.orderBy("id", false);
            // columnName names the column to compare and data is its value; a query that matches
            // nothing gives an empty list, not null.
            retList = db.where().eq(columnName, data).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return retList;
    }

    public long getColumnSum(String sumColumn, String whereColumn, String data){
        long sum = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Fee,Integer> simpleDao = helper.getFeeRuntimeDao();
            QueryBuilder<Fee,Integer> qb = simpleDao.queryBuilder();
            // SQLite's TOTAL adds sumColumn over the matching rows and gives 0.0 rather than NULL
            // when none match; for example two rows holding 500 and 300 for data yield 800.
            String query = "TOTAL("+sumColumn+")";
            qb.where().eq(whereColumn,data);
            qb.selectRaw(query);
            // The built statement string runs as a raw query, and the first column of its first
            // row is returned as a long.
            sum = simpleDao.queryRawValue(qb.prepareStatementString());

        }catch (SQLException e){
            e.printStackTrace();
        }
        return sum;
    }
}
