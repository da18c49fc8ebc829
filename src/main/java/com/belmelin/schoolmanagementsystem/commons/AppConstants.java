/*
 * Holds the app-wide values that other classes read: package identifiers, database and file names,
 * date patterns, preference keys, intent-extra and string tags, iText PDF fonts, request codes and
 * mode names. The only computed values are the month labels. Their year is read from the calendar
 * once, when the class is first loaded, and does not change for the rest of the process.
 */
package com.belmelin.schoolmanagementsystem.commons;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;

import java.util.Calendar;

/**
 * Constants shared across the app
 */
public class AppConstants {
    /**
     * MySharedPreferences uses this as the name of its private preferences file, so every
     * preference key below is stored in that one file.
     */
    public static final String APP_ID = "com.belmelin.schoolmanagementsystem";
    public static final String PRO_APP_ID = "com.belmelin.schoolmanagementsystem.pro";

    public static final boolean isAd = true;
    public static final boolean isManualPaid = false;

    public static final String DATABASE_NAME = "SchoolManagementDB";
    /**
     * The value starts with a slash, so it is meant to be appended to a directory path that has no
     * trailing separator.
     */
    public static final String TEMP_IMAGE_FILE_NAME = "/tempImageFile.jpg";
    /**
     * The date pattern is a two-digit day, an abbreviated month name and a four-digit year, joined
     * by hyphens. The date-time pattern below adds a 24-hour clock with seconds.
     */
    public static final String DATE_FORMATTER = "dd-MMM-yyyy";
    public static final String DATE_TIME_FORMATTER = "dd-MMM-yyyy HH:mm:ss";
    // use to check if app is running for the first time
    public static final String PREFS_APP_FIRST_RUN = "isAppFirstRun";
    // use to check if institution name is saved by user in preferences
    public static final String PREFS_INSTITUTION_NAME = "instName";
    // key of the saved app password
    public static final String PREFS_APP_PASSWORD = "pAssWorD";
    // use to check if user password is recovery status is saved or not
    public static final String PREFS_APP_PASS_RECOVERY = "pAssRec";
    // use to check if password has to be changed
    public static final String PREFS_CHANGE_PASSWORD = "changePass";

    public static final String MARK_TEST_TAG = "markTest";
    public static final String VOUCHER_REPORT_TAG = "generateVoucher";
    /**
     * SMSSendService reads this as a boolean intent extra. True selects attendance messages; false
     * or missing selects a free-text message to students.
     */
    public static final String SERVICE_FOR_ATTENDANCE_TAG = "serviceForAttendance";

    //Encryption/Decryption
    public static final String EN_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    // pdf fonts
    public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 26,
            Font.BOLD);
    /**
     * These Font fields are public, static and not final, and each object is shared by every PDF
     * that uses it. Changing a font's size, style or colour here therefore affects all later
     * documents.
     */
    public static Font mCatFont = new Font(Font.FontFamily.TIMES_ROMAN, 22,
            Font.BOLD);
    public static Font mBold = new Font(Font.FontFamily.TIMES_ROMAN, 14,
            Font.BOLD);
    public static Font mBoldItalic = new Font(Font.FontFamily.TIMES_ROMAN, 14,
            Font.BOLDITALIC);
    public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    public static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);
    public static Font smallWhiteBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD, BaseColor.WHITE);

    // alert result flags
    public static final int ALERT_OK = 1;
    /**
     * This code is paired with ALERT_OK. The two values only need to differ, so callers should
     * compare against these names rather than the numbers.
     */
    public static final int ALERT_CANCEL = 2;

    // month names with the current year
    public static final String[] MONTHS = {"January - " + Calendar.getInstance().get(Calendar.YEAR),
            "February - " + Calendar.getInstance().get(Calendar.YEAR),
            "March - " + Calendar.getInstance().get(Calendar.YEAR),
            "April - " + Calendar.getInstance().get(Calendar.YEAR),
            "May - " + Calendar.getInstance().get(Calendar.YEAR),
            "June - " + Calendar.getInstance().get(Calendar.YEAR),
            "July - " + Calendar.getInstance().get(Calendar.YEAR),
            "August - " + Calendar.getInstance().get(Calendar.YEAR),
            "September - " + Calendar.getInstance().get(Calendar.YEAR),
            "October - " + Calendar.getInstance().get(Calendar.YEAR),
            "November - " + Calendar.getInstance().get(Calendar.YEAR),
            "December - " + Calendar.getInstance().get(Calendar.YEAR)};

    //Photo Holder Flags
    public static final String[] ADD_IMAGE_VIEWS_MENU_LIST = new String[]{"Gallery", "Camera", "Remove"};
    /**
     * These are the request codes for gallery, camera and crop results. Each is distinct, so a
     * result handler can tell which request returned.
     */
    public static final int PICK_GALLERY_IMAGE = 1;
    public static final int TAKE_CAMERA_PIC_REQUEST = 2;
    public static final int CROP_CAMERA_REQUEST = 3;

    public static final String INSERT_FLAG_NAME = "insert";
    public static final String UPDATE_FLAG_NAME = "update";
    public static final String VIEW_FLAG_NAME = "view";

    public static final String STUDENT_WITH_FEE_FLAG_NAME = "stdWithFee";
    public static final String STUDENT_WITH_NO_FEE_FLAG_NAME = "stdNoFee";
    public static final String FEE_SUBMIT_FLAG_NAME = "feeSubmit";
    public static final String FEE_DETAIL_FLAG_NAME = "feeDetail";
    public static final String TEST_HISTORY_FLAG_NAME = "testHistory";
    // App Folder Name in Directory
    public static final String APP_FOLDER_NAME = "School Management System/";
}
