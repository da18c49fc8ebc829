/*
 * Covers the login screen and the dashboard under Robolectric. On the password side it tests the
 * first run's register form, login, reset through the recovery keyword, and a change started from
 * the main menu. On the dashboard side it tests the cards, the menu links, the institution name in
 * a PDF report, and database backup and restore. Helpers build a fresh LoginActivity for each
 * attempt and submit by filling the fields and pressing its single button. openMain chains
 * register, a correct login and the intent that login starts into a built MainActivity.
 * Permissions are granted and AsyncTasks run inline before every test.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void grantPermissions() {
        // granted at the first run's prompt: the next started activities are then the app's own
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.INTERNET);
        // the screens' lists and reports are AsyncTasks: run them in place
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void firstRunOpensRegisterForm() {
        // Robolectric gives each test fresh app storage, so no password exists yet and the form
        // shows its register variant.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("REGISTER", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout_re_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout_keyword).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_forgot_pass).getVisibility());
    }

    @Test
    public void firstRunSetsPasswordAndTurnsIntoLogin() {
        LoginActivity activity = login();
        // Checked in order: an empty password first, then a mismatch with the repeat field.
        submit(activity, "", "", "school");
        assertEquals("Password should not be empty", error(activity, R.id.input_layout_password));
        submit(activity, "pass1", "pass2", "school");
        assertEquals("Password not matched", error(activity, R.id.input_layout_re_password));
        // The refused attempts only set field errors and show no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        submit(activity, "pass1", "pass1", "school");
        assertEquals("Password Set!!!", ShadowToast.getTextOfLatestToast());
        // The same activity switches to login mode in place, without restarting.
        assertEquals("LOGIN", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.input_layout_re_password).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.input_layout_keyword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_forgot_pass).getVisibility());
    }

    @Test
    public void loginOpensMainOnlyWithRightPassword() {
        register();
        LoginActivity activity = login();
        // Null repeat and keyword leave those hidden fields untouched.
        submit(activity, "wrong", null, null);
        assertEquals("Invalid Password!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A wrong password starts nothing and keeps the screen open. The right one below starts
        // MainActivity and finishes the login screen.
        assertFalse(activity.isFinishing());

        submit(activity, "pass1", null, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPasswordResetsWithRecoveryKeyword() {
        register();
        LoginActivity activity = login();
        // Switches the form to take a new password, its repeat and the recovery keyword.
        activity.findViewById(R.id.btn_forgot_pass).performClick();
        submit(activity, "pass2", "pass2", "wrong");
        assertEquals("Recovery Text Invalid!!!", ShadowToast.getTextOfLatestToast());
        // After a wrong keyword the old password still works.
        assertTrue(logsIn("pass1"));

        activity.findViewById(R.id.btn_forgot_pass).performClick();
        submit(activity, "pass2", "pass2", "school");
        assertEquals("Password Reset!!!", ShadowToast.getTextOfLatestToast());
        // Each logsIn call builds a new LoginActivity, so the check runs against stored state, not
        // the open form.
        assertFalse(logsIn("pass1"));
        assertTrue(logsIn("pass2"));
    }

    @Test
    public void changePasswordFromMainMenu() {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The menu's intent opens login in change mode, where the button reads CHANGE.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("CHANGE", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());

        submit(activity, "pass3", "pass3", "school");
        assertEquals("Password Set!!!", ShadowToast.getTextOfLatestToast());
        // Unlike the first-run set, change mode finishes the screen after saving.
        assertTrue(activity.isFinishing());
        assertFalse(logsIn("pass1"));
        assertTrue(logsIn("pass3"));
    }

    @Test
    public void dashboardCardsOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        RecyclerView rv = cards(main);
        // Each entry is the card text, then >, the started activity's bare class name, and each
        // extra key. A key is prefixed with ! when its boolean is false. Header cards start
        // nothing, so they have no > part.
        String[] expected = {"STUDENTS", "STUDENTS LIST>StudentsList", "CLASSES", "CLASSES LIST>ClassesList",
                "ATTENDANCES", "MARK ATTENDANCE>MarkAttendanceActivity", "VIEW/UPDATE ATTENDANCE>ViewUpdateAttendanceActivity",
                "TESTS", "MARK TEST>MarkTestActivity", "VIEW/UPDATE CLASS WISE TEST>TestDetailsClassWise",
                "STUDENT TEST HISTORY>SelectStudentActivity testHistory", "FEE", "SUBMIT FEE>FeeSubmitActivity feeSubmit",
                "FEE HISTORY>SelectStudentActivity feeDetail", "STUDENTS WITH NO FEE>StudentsList stdNoFee",
                "STUDENTS WITH FEE>StudentsList stdWithFee"};
        // Fails early if the dashboard gains or loses a card.
        assertEquals(expected.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Header rows are bare TextViews. Cards keep their label in a child with id txt.
            TextView txt = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.txt));
            row.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            String opened = txt.getText().toString();
            if (intent != null) {
                // The short class name is relative to the package, so removing .views. leaves
                // names such as StudentsList.
                opened += ">" + intent.getComponent().getShortClassName().replace(".views.", "");
                // Every extra is read as a boolean that defaults to false.
                for (String key : intent.getExtras() == null ? new String[0] : intent.getExtras().keySet().toArray(new String[0]))
                    opened += intent.getBooleanExtra(key, false) ? " " + key : " !" + key;
                // the screen opens with that intent
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            }
            // Compared after the screen has been built, so a screen that throws on its extras
            // fails before the text check.
            assertEquals(expected[i], opened);
        }
    }

    @Test
    public void institutionNameShowsInNextPdfReport() throws Exception {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_set_ins_name);
        // Types the name into the latest dialog and presses OK.
        inputDialog("Green Hill School");
        assertEquals("New Institution Name set...", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.action_set_ins_name);
        // Reopening shows the saved name prefilled. Passing null cancels without changing it.
        assertEquals("Green Hill School", inputDialog(null));

        Classes classes = new Classes("Five", "A");
        new ClassesController(main).addClass(classes);
        Students student = new Students();
        student.setRollNo("1");
        student.setStdName("Ali");
        student.setClasses(classes);
        new StudentsController(main).addStudent(student);

        // Card 1 opens the students list.
        cards(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        StudentsList list = Robolectric.buildActivity(StudentsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Option 1 of the import/export list is Export. The dialog that follows writes the PDF
        // when confirmed.
        list.findViewById(R.id.fab_import_export_std).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Export
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The export ends by starting a viewer intent for the PDF.
        Intent pdf = shadowOf(list).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The viewer intent carries a file URI, so its path opens the PDF directly for text
        // extraction. The first page must start with the institution name on its own line.
        PdfReader reader = new PdfReader(pdf.getData().getPath());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).trim().startsWith("Green Hill School\n"));
    }

    @Test
    public void backupAndRestoreDatabase() {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_db_restore);
        idle();
        // Before any backup is made, restore only reports that there is nothing to restore.
        assertEquals("No Database Backup found!!!", ShadowToast.getTextOfLatestToast());

        new ClassesController(main).addClass(new Classes("Five", "A"));
        shadowOf(main).clickMenuItem(R.id.action_db_backup);
        // The typed text names the backup, and the file is looked up under DB_BACKUP by that name.
        inputDialog("before");
        assertEquals("Backup Success...", ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtils.getFile("DB_BACKUP", "before").isFile());
        // This class is added after the backup, so the restore must remove it.
        new ClassesController(main).addClass(new Classes("Six", "B"));
        assertEquals(2, new ClassesController(main).getClasses().size());

        shadowOf(main).clickMenuItem(R.id.action_db_restore);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The restore list shows backup names, and item 0 is the backup just made.
        assertEquals("before", dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Restore Success...", ShadowToast.getTextOfLatestToast());
        // read through a new helper, as every screen does
        List<Classes> left = new ClassesController(main).getClasses();
        assertEquals(1, left.size());
        // Only the class saved before the backup is left.
        assertEquals("Five", left.get(0).getClassName());
    }

    @Test
    public void menuLinksStartTheirIntents() {
        MainActivity main = openMain();
        // The get-pro menu item is hidden in this build's menu.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_get_pro).isVisible());
        // Each entry is the action without its android.intent.action prefix, then the data URI if
        // there is one, then the text and subject extras when present.
        String[] expected = {"SEND School Management System: market://details?id=com.belmelin.schoolmanagementsystem.pro",
                "VIEW market://search?q=pub:Sample%20Studio", "SENDTO mailto: Feedback: School Management System",
                "VIEW https://docs.example/user-guide", "VIEW https://docs.example/privacy-policy"};
        int[] ids = {R.id.action_share_app, R.id.action_other_apps, R.id.action_feedback, R.id.action_user_guide, R.id.action_privacy_policy};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(main).clickMenuItem(ids[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Share uses a chooser, so the intent it wraps is unwrapped and checked instead.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            String seen = intent.getAction().replace("android.intent.action.", "") + (intent.getData() == null ? "" : " " + intent.getData());
            for (String extra : new String[]{Intent.EXTRA_TEXT, Intent.EXTRA_SUBJECT})
                seen += intent.hasExtra(extra) ? " " + intent.getStringExtra(extra) : "";
            assertEquals(expected[i], seen);
        }
    }

    // first run: sets "pass1" with recovery keyword "school"
    private void register() {
        // Every later login in a test depends on this first-run call having stored the password
        // and keyword.
        submit(login(), "pass1", "pass1", "school");
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * True only when the attempt started an activity, which in these tests means the password was
     * accepted.
     */
    private boolean logsIn(String password) {
        LoginActivity activity = login();
        submit(activity, password, null, null);
        return shadowOf(activity).getNextStartedActivity() != null;
    }

    private MainActivity openMain() {
        register();
        LoginActivity activity = login();
        submit(activity, "pass1", null, null);
        // The MainActivity is built from the intent the accepted login started, just as the real
        // flow would open it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /**
     * A null repeat or keyword leaves that field as it is, so login attempts only touch the
     * password.
     */
    private void submit(LoginActivity activity, String password, String repeat, String keyword) {
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        if (repeat != null) ((EditText) activity.findViewById(R.id.et_re_password)).setText(repeat);
        if (keyword != null) ((EditText) activity.findViewById(R.id.et_keyword)).setText(keyword);
        activity.findViewById(R.id.btn_login).performClick();
        // Idling runs the toast, field changes and activity start that the click posts.
        idle();
    }

    private String error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError().toString();
    }

    /**
     * Lays the dashboard out 5000 pixels tall so every card has a view holder for
     * findViewHolderForAdapterPosition.
     */
    private RecyclerView cards(MainActivity main) {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    // types the text into AppUtils' input dialog and presses OK; null: only reads the field and cancels
    private String inputDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // AppUtils' input dialog uses a custom view. Its EditText is the first child of
        // appcompat's custom frame.
        FrameLayout custom = (FrameLayout) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        EditText field = (EditText) custom.getChildAt(0);
        // Read before any typing, so a cancel-only call returns the prefilled value.
        String shown = field.getText().toString();
        if (text != null) field.setText(text);
        dialog.getButton(text != null ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return shown;
    }

    private void idle() {
        // Runs every task queued so far on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
