/*
 * Holds one permission name string as a constant in a nested permission class.
 */
package com.belmelin.schoolmanagementsystem;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belmelin.schoolmanagementsystem.pro.permission.C2D_MESSAGE";
    }
}
