/*
 * Forwards class listing, lookup, add, update and delete to a ClassesModel built from the given
 * Context, returning the model's results unchanged, including its null or 0 after a failure.
 */
package com.belmelin.schoolmanagementsystem.controllers;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.models.ClassesModel;

import java.util.List;

public class ClassesController {
    private Context context = null;
    private ClassesModel model = null;

    public ClassesController(Context c) {
        context = c;
        model = new ClassesModel(context);
    }

    public List<Classes> getClasses() {
        return model.getClasses();
    }

    public Classes getClass(int id) {
        return model.getClass(id);
    }

    /**
     * Deletes by id rather than by object; the returned count is 0 when no row had that id or the
     * delete failed.
     */
    public long deleteClass(int id) {
        return model.deleteClass(id);
    }

    public int updateClass(Classes classes) {
        return model.updateClass(classes);
    }

    public int addClass(Classes classes) {
        return model.addClass(classes);
    }
}
