/*
 * Generates ORMLite's table configuration file for the app's entity classes, run as a standalone
 * program outside the app.
 */
package com.belmelin.schoolmanagementsystem.models;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfig {

    /**
     * Each entity class must be listed here, and main rerun after its persisted fields change, for
     * the written file to describe it.
     */
    private static final Class<?>[] classes = new Class[]{Classes.class, Students.class, Fee.class, Attendance.class, Test.class};

    public static void main(String[] args) throws IOException, SQLException {
        OrmLiteConfigUtil.writeConfigFile("ormlite_config.txt", classes);
    }
}
