/*
 * Stores and fetches Classes rows through ORMLite, opening a new DatabaseHelper for each call and
 * closing it at the end of the try-with-resources block. Each method returns the DAO's result, or
 * 0 or null when a SQLException is caught and printed. getClasses sorts by ascending id, and
 * getClass and deleteClass work by primary key.
 */
package com.belmelin.schoolmanagementsystem.models;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ClassesModel {
    private Context context;

    public ClassesModel(Context context) {
        this.context = context;
    }

    /**
     * create returns the count of rows inserted, 1 on success and 0 if a SQLException was caught.
     */
    public int addClass(Classes classes) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        int res = 0;
        try (databaseHelper) {
            RuntimeExceptionDao<Classes, Integer> dao = databaseHelper.getClassesRuntimeDao();
            res = dao.create(classes);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * deleteById removes by primary key alone, so no Classes object is needed; the result is 0
     * when no row has that id.
     */
    public long deleteClass(int id) {
        long records = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Classes, Integer> simpleDao = helper.getClassesRuntimeDao();
            records = simpleDao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return records;
    }

    public int updateClass(Classes classes) {
        int res = 0;
        DatabaseHelper helper = new DatabaseHelper(context);

        try (helper) {
            RuntimeExceptionDao<Classes, Integer> simpleDao = helper.getClassesRuntimeDao();
            res = simpleDao.update(classes);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * queryForId returns null when no class has that id. The same null is returned after a caught
     * SQLException, so callers cannot tell the two apart.
     */
    public Classes getClass(int id) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        Classes classes = null;
        try (databaseHelper) {
            RuntimeExceptionDao<Classes, Integer> simpleDao = databaseHelper.getClassesRuntimeDao();
            classes = simpleDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return classes;
    }

    /**
     * Returns every class in ascending id order; a null result rather than a list means the query
     * failed with a caught SQLException.
     */
    public List<Classes> getClasses() {
        List<Classes> retList = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        try (helper) {
            RuntimeExceptionDao<Classes, Integer> simpleDao = helper.getClassesRuntimeDao();
            QueryBuilder<Classes, Integer> db = simpleDao.queryBuilder();
            db.orderBy("id", true);
            retList = db.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retList;
    }

}
