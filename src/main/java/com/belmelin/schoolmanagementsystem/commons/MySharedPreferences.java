package com.belmelin.schoolmanagementsystem.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * set prefencences by using the functions and check its values
 * stored in private mode so only this app can read and change them
 *
 */
public class MySharedPreferences {

    Context context = null;
    SharedPreferences prefs = null;

    public MySharedPreferences(Context context) {
        this.context = context;
        // One file named by APP_ID, in MODE_PRIVATE, holds every key set through this class.
        this.prefs = context.getSharedPreferences(AppConstants.APP_ID, Context.MODE_PRIVATE);
    }

    /**
     * Fetch the saved Shared Preferences
     */
    public boolean checkPrefs(String flag, boolean status) {
        // The second argument is returned when the key was never saved.
        return prefs.getBoolean(flag, status);
    }

    /**
     * Save the Shared Preferences
     */
    public void setPrefs(String flag, boolean status) {
        // commit writes synchronously, so the value is on disk before this returns; the result is
        // not checked.
        prefs.edit().putBoolean(flag, status).commit();
    }

    /**
     * Fetch the saved Shared Preferences
     */
    public String checkStringPrefs(String flag, String status) {
        return prefs.getString(flag, status);
    }

    /**
     * Save the Shared Preferences
     */
    public void setStringPrefs(String flag, String status) {
        prefs.edit().putString(flag, status).commit();
    }

    /**
     * Fetch the saved Shared Preferences
     */
    public int checkIntPrefs(String flag, int status) {
        return prefs.getInt(flag, status);
    }

    /**
     * Save the Shared Preferences
     */
    public void setIntPrefs(String flag, int status) {
        prefs.edit().putInt(flag, status).commit();
    }

    /**
     * Remove the saved Shared Preferences
     */
    public void removePrefs(String flag) {
        // Removing a key that is not present leaves the file unchanged.
        prefs.edit().remove(flag).commit();
    }

}
