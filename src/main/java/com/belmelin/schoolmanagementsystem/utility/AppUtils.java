/*
 * Static helpers the screens call for store and share intents, dialogs, a shared progress dialog,
 * date formatting and age, and database backup and restore on external storage. Dialog choices
 * come back as Handler messages whose what is AppConstants.ALERT_OK, ALERT_CANCEL or an item
 * index, so callers handle them in their own Handler. showProgress and hideProgress share one
 * static dialog and are meant to be called as a pair. Backup and restore both go through copyFile,
 * between the app's database file and the DB_BACKUP folder.
 */
package com.belmelin.schoolmanagementsystem.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.belmelin.schoolmanagementsystem.BuildConfig;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the screens: store links, dialogs, toasts, dates and files.
 */
public class AppUtils {

    /**
     * Prefix of the store app's details link; the application id is appended to it.
     */
    private static final String STORE_LINK = "market://details?id=";

    /**
     * Holds only the dialog from the latest showProgress, which is the one hideProgress closes.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Both versions build from the same code; only the application id set at build time decides
     * the result.
     */
    public static boolean isPro() {
        return BuildConfig.APPLICATION_ID.equals(AppConstants.PRO_APP_ID);
    }

    public static void getProVer(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK + AppConstants.PRO_APP_ID)));
    }

    /**
     * Asks with the message first; Yes opens the store page of the pro version.
     */
    public static void getProVer(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getProVer(context);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public static void shareProVer(Context context) {
        shareLink(context, AppConstants.PRO_APP_ID);
    }

    public static void shareFreeVer(Context context) {
        shareLink(context, AppConstants.APP_ID);
    }

    private static void shareLink(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the store link built from STORE_LINK and the given id.
        intent.putExtra(Intent.EXTRA_TEXT, "School Management System: " + STORE_LINK + appId);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void otherApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample%20Studio")));
    }

    public static void launchEmailApp(Context context) {
        // A bare mailto: with no address opens an email app with the recipient left empty and only
        // the subject filled.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: School Management System");
        context.startActivity(intent);
    }

    public static void launchBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void launchPDF(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        context.startActivity(intent);
    }

    public static void startMessagesActivity(Context context, String text, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // sms_body is the extra that messaging apps read as the prefilled text.
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }

    /**
     * Posted to the main thread, so it may be called from doInBackground too.
     */
    public static void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showProgress(Context context, String title, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // The dialog can't be cancelled, so the back key cannot close it; only hideProgress
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        // Does nothing when no dialog has been shown yet or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends AppConstants.ALERT_OK or ALERT_CANCEL; the colours tint the Yes and No buttons.
     */
    public static void showConfirmAlertDialog(Context context, String message, final Handler handler,
                                              int positiveColor, int negativeColor) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(AppConstants.ALERT_OK);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(AppConstants.ALERT_CANCEL);
                    }
                })
                .create();
        // getButton returns the buttons only once the dialog is shown, so the colours are set
        // after show.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeColor);
    }

    /**
     * Sends the chosen index as what, or -1 when the list is cancelled.
     */
    public static void showListAlertDialog(Context context, String[] items, String title, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, listClickListener(handler))
                .setOnCancelListener(listCancelListener(handler))
                .show();
    }

    public static void showListAlertDialog(Context context, ArrayAdapter<String> adapter, String title, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, listClickListener(handler))
                .setOnCancelListener(listCancelListener(handler))
                .show();
    }

    private static DialogInterface.OnClickListener listClickListener(final Handler handler) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item in items or in the adapter.
                handler.sendEmptyMessage(which);
            }
        };
    }

    private static DialogInterface.OnCancelListener listCancelListener(final Handler handler) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // -1 can never equal an item index, which starts at 0, so the handler can tell a
                // cancel from a choice.
                handler.sendEmptyMessage(-1);
            }
        };
    }

    /**
     * OK sends what = AppConstants.ALERT_OK with the typed text as obj.
     */
    public static void showInputDialog(Context context, String title, String hint, String text, String message,
                                       int inputType, final Handler handler) {
        final EditText editText = new EditText(context);
        editText.setInputType(inputType);
        editText.setHint(hint);
        editText.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // obtainMessage puts the text in obj, and the handler reads it back as a
                        // String.
                        handler.sendMessage(handler.obtainMessage(AppConstants.ALERT_OK, editText.getText().toString()));
                    }
                })
                .setNegativeButton("Cancel", null);
        // message must not be null; an empty one leaves only the title and the text field.
        if (!message.isEmpty()) {
            builder.setMessage(message);
        }
        builder.show();
    }

    public static String dateToString(Date date) {
        // A new SimpleDateFormat is made per call, since one instance must not be shared across
        // threads.
        return new SimpleDateFormat(AppConstants.DATE_FORMATTER).format(date);
    }

    /**
     * Returns null when the text does not parse.
     */
    public static Date stringToDate(String date) {
        try {
            // Text that does not match DATE_FORMATTER throws ParseException and ends as null, so
            // callers must check the result.
            return new SimpleDateFormat(AppConstants.DATE_FORMATTER).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String dateTimeToString(Date date) {
        return new SimpleDateFormat(AppConstants.DATE_TIME_FORMATTER).format(date);
    }

    /**
     * Whole years from first to last, e.g. the age from the date of birth.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(last);
        // Subtract the years, then take one off if last falls before the anniversary of first in
        // its year. For example, first 15 Aug 2010 and last 14 Aug 2024 give 14; the month is the
        // same and 15 > 14, so the result is 13.
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        // Returns null when the bytes are not an image BitmapFactory can decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Makes (if needed) and returns the folder under the app folder on external storage.
     */
    public static File createDirectory(String name) {
        // APP_FOLDER_NAME and name are joined with no separator added, so the folder path is the
        // two strings run together.
        File directory = new File(Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER_NAME + name);
        // mkdirs does nothing for a folder that already exists, and the folder is returned either
        // way.
        directory.mkdirs();
        return directory;
    }

    public static File getFile(String folder, String fileName) {
        // Builds the same path as createDirectory but creates nothing, so the file may not exist.
        return new File(new File(Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER_NAME + folder), fileName);
    }

    /**
     * Names of the files in the folder; empty when it cannot be listed.
     */
    public static ArrayList<String> listFilesForFolder(File folder) {
        ArrayList<String> fileNames = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped; only plain files are listed.
                if (file.isFile()) {
                    fileNames.add(file.getName());
                }
            }
        }
        return fileNames;
    }

    public static void copyDatabase(Context context, String fileName) {
        File backup = new File(createDirectory("DB_BACKUP"), fileName);
        // The live database file is copied into DB_BACKUP under the given name, replacing any file
        // with that name.
        if (copyFile(context.getDatabasePath(AppConstants.DATABASE_NAME), backup)) {
            showToast(context, "Backup Success...");
        } else {
            showToast(context, "Backup Failed!!!");
        }
    }

    public static void restoreDataBase(Context context, String fileName) {
        // The reverse direction: the backup file overwrites the app's database file in place.
        if (copyFile(getFile("DB_BACKUP", fileName), context.getDatabasePath(AppConstants.DATABASE_NAME))) {
            showToast(context, "Restore Success...");
        } else {
            showToast(context, "Restore Failed!!!");
        }
    }

    /**
     * Returns true once every byte is written and both streams are closed; any exception, such as
     * a missing source, gives false.
     */
    private static boolean copyFile(File source, File destination) {
        try {
            FileInputStream in = new FileInputStream(source);
            FileOutputStream out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of file, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
