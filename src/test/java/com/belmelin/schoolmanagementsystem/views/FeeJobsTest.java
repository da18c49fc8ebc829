/*
 * Exercises the fee screens end to end under Robolectric against shared seed data: two classes and
 * three students, only one of them with a cell number. Most tests open the dashboard and click a
 * card by adapter position, just as a user would. They then drive the started activity's
 * autocomplete fields, date picker, dialogs and recycler rows. AsyncTasks run inline, and the main
 * looper is idled after each action, so lists, toasts and saved PDFs exist before the next
 * assertion. Stored fees are read back through a new FeeController, and reports are checked as
 * files under the app's external reports folder.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.FeeController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeeJobsTest {

    /**
     * The zero-based current month, read once when the class loads. The tests expect the submit
     * form and the two student lists to default to this month.
     */
    private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH);
    /**
     * Set in setUp. The tests compare their getId values with the fees that were stored.
     */
    private Students ali, bilal, chand;

    @Before
    public void setUp() {
        // Makes AsyncTasks run on the calling thread, so lists and reports finish inside the click
        // that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flag is static and would outlive a test, so it is reset to false before each one.
        FeeHistoryActivity.update = false;
        // Five has section A and Six has an empty section. The dropdown and spinner positions used
        // below depend on this setup.
        Classes five = new Classes("Five", "A"), six = new Classes("Six", "");
        ClassesController classes = new ClassesController(RuntimeEnvironment.getApplication());
        classes.addClass(five);
        classes.addClass(six);
        // Only this student has a cell number, and that decides whether a submit also offers the
        // message dialog.
        ali = addStudent("1", "Ali", "0300", five);
        bilal = addStudent("2", "Bilal", "", five);
        chand = addStudent("3", "Chand", "", six);
    }

    @Test
    public void submitFee() {
        // Dashboard card 12 opens the submit form, as the dashboard test in the login tests also
        // expects.
        FeeSubmitActivity form = open(FeeSubmitActivity.class, fromMain(12));
        pick(form, R.id.aet_std_class_fee, 0);
        // Position 0 of the roll/name dropdown for class Five is the roll-1 student.
        pick(form, R.id.aet_std_rollno_name, 0);
        type(form, R.id.et_fee_amount, "500");
        setDate(form, 2025, Calendar.MARCH, 5);
        click(form, R.id.btn_ok);
        assertEquals("Fee Submitted...", ShadowToast.getTextOfLatestToast());

        List<Fee> fees = new FeeController(form).getFees();
        Fee fee = fees.get(0);
        // Exactly one fee is stored: the picked student, the amount 500 as a long, the current
        // month, and the chosen day as formatted by AppUtils.
        assertEquals(Arrays.asList(1, ali.getId(), 500L, month(MONTH), "05-Mar-2025"), Arrays.asList(fees.size(),
                fee.getStd().getId(), fee.getFeeAmount(), fee.getFeeMonth(), AppUtils.dateToString(fee.getFeeDate())));
        // A successful submit clears the amount field for the next entry.
        assertEquals("", text(form, R.id.et_fee_amount));

        // the student has a cell number: message offered, then the voucher
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Counting from the end picks the two dialogs opened by this submit, no matter how many
        // earlier tests or steps showed.
        Dialog sendSms = dialogs.get(dialogs.size() - 2);
        assertEquals("Do you want to send Message?", message(sendSms));
        // Confirming the voucher writes a PDF named roll - name class (section) month into the
        // Vouchers folder.
        yes(dialogs.get(dialogs.size() - 1));
        assertTrue(report("Vouchers", "1 - Ali Five (A) " + month(MONTH) + ".pdf").length() > 0);
        // Confirming the message starts an intent with an smsto: URI for the stored cell number.
        // The text goes in the sms_body extra.
        yes(sendSms);
        Intent sms = shadowOf(form).getNextStartedActivity();
        assertEquals("smsto:0300", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Dear Ali\nYour dues 500 for the month of " + month(MONTH)));
    }

    @Test
    public void submitFeeRefusesEmptyFieldsAndUnpickedText() {
        FeeSubmitActivity form = open(FeeSubmitActivity.class, fromMain(12));
        pick(form, R.id.aet_std_class_fee, 0);
        // Position 1 is the roll-2 student of class Five.
        pick(form, R.id.aet_std_rollno_name, 1);
        // Each click stops at the first empty field, so the amount error comes before the date
        // error.
        click(form, R.id.btn_ok);
        assertEquals("Amount should not be empty", error(form, R.id.input_layout_fee_amount));
        type(form, R.id.et_fee_amount, "300");
        click(form, R.id.btn_ok);
        assertEquals("Date should not be empty", error(form, R.id.input_layout_date));
        setDate(form, 2025, Calendar.MARCH, 5);
        // Typing text that matches a dropdown entry is not enough. After the field is edited, the
        // form needs a pick from the list.
        type(form, R.id.aet_std_rollno_name, "2 - Bilal");
        click(form, R.id.btn_ok);
        assertEquals("Please select Student/Class from list only when typing..", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached storage.
        assertEquals(0, new FeeController(form).getFees().size());

        // picked again: stored; no cell number, so only the voucher is asked
        pick(form, R.id.aet_std_rollno_name, 0);
        // Counted before the click so the dialogs this submit opens can be told apart.
        int shown = ShadowDialog.getShownDialogs().size();
        click(form, R.id.btn_ok);
        assertEquals(bilal.getId(), new FeeController(form).getFees().get(0).getStd().getId());
        // The count grows by exactly one dialog.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Do you want to generate Voucher?", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void feeHistoryEditVoucherDeleteExport() {
        // The two fees for the roll-1 student should appear in the history. The 900 fee belongs to
        // another student and must not.
        addFee(ali, 0, 500);
        addFee(ali, 1, 700);
        addFee(bilal, 0, 900);
        // Card 13 opens the student picker for fee history.
        SelectStudentActivity select = open(SelectStudentActivity.class, fromMain(13));
        pick(select, R.id.aet_std_class, 0);
        pick(select, R.id.aet_std_rollno_name, 0);
        click(select, R.id.btn_ok);
        // Built from the intent the picker started and kept as a controller, so the screen can be
        // paused and resumed later.
        ActivityController<FeeHistoryActivity> screen = Robolectric.buildActivity(FeeHistoryActivity.class,
                shadowOf(select).getNextStartedActivity()).setup();
        FeeHistoryActivity history = screen.get();
        idle();
        // Month 1 is listed above month 0, and the total is 700 + 500 = 1200.
        assertEquals(Arrays.asList(month(1) + " 700", month(0) + " 500"), feeRows(history));
        assertEquals("Total Submitted: 1200", text(history, R.id.stdTotalFee));

        // tap -> Edit: the fee opens in update mode, the new amount is stored and shown on return
        row(history, 0).performClick();
        // Option 0 of the row's list dialog opens the edit form for that fee.
        choose(0);
        FeeSubmitActivity edit = open(FeeSubmitActivity.class, shadowOf(history).getNextStartedActivity());
        assertEquals("700", text(edit, R.id.et_fee_amount));
        type(edit, R.id.et_fee_amount, "800");
        click(edit, R.id.btn_ok);
        assertEquals("Fee Updated...", ShadowToast.getTextOfLatestToast());
        // The test expects the rows to refresh on resume, as after returning from the edit screen.
        // The total becomes 800 + 500 = 1300.
        screen.pause().resume();
        idle();
        assertEquals(Arrays.asList(month(1) + " 800", month(0) + " 500"), feeRows(history));
        assertEquals("Total Submitted: 1300", text(history, R.id.stdTotalFee));

        // tap -> Generate Voucher
        row(history, 1).performClick();
        choose(1);
        // Row 1 holds the month-0 fee, so the voucher is named for month 0.
        assertTrue(report("Vouchers", "1 - Ali Five (A) " + month(0) + ".pdf").length() > 0);

        // long press + delete
        row(history, 1).performLongClick();
        shadowOf(history).clickMenuItem(R.id.action_delete);
        yes(ShadowDialog.getLatestDialog());
        // Only the month-0 row is removed, and the total drops to 800.
        assertEquals(Arrays.asList(month(1) + " 800"), feeRows(history));
        assertEquals("Total Submitted: 800", text(history, R.id.stdTotalFee));
        // Storage keeps the edited fee and the other student's 900, so the delete touched only the
        // chosen row.
        assertEquals(2, new FeeController(history).getFees().size());

        click(history, R.id.fab_fee_export);
        yes(ShadowDialog.getLatestDialog());
        // The export confirmation writes the history PDF named roll - name Fee History into its
        // own report folder.
        assertTrue(report("Fee History", "1 - Ali Fee History.pdf").length() > 0);
    }

    @Test
    public void studentsWithNoFeeAndWithFee() throws InterruptedException {
        // Wraps from the last month to the first: index 11 gives 0.
        int other = (MONTH + 1) % 12;
        // Two fees in the current month for one student. The history below must list both.
        addFee(ali, MONTH, 500);
        addFee(ali, MONTH, 200);
        addFee(chand, other, 400);
        StudentsList noFee = open(StudentsList.class, fromMain(14));
        // Before any spinner change, only the roll-2 student of Five is listed.
        assertEquals(Arrays.asList("Bilal"), names(noFee));
        select(noFee, R.id.sp_classes, 0);
        // Class position 0 lists the students of both classes who have no fee for the current
        // month.
        assertEquals(Arrays.asList("Bilal", "Chand"), names(noFee));
        select(noFee, R.id.sp_fee_month, other);
        // For the other month the third student has paid and the first two have not.
        assertEquals(Arrays.asList("Ali", "Bilal"), names(noFee));
        row(noFee, 0).performClick();
        FeeHistoryActivity history = open(FeeHistoryActivity.class, shadowOf(noFee).getNextStartedActivity());
        // The app bar reads roll - name, followed by class and section in parentheses.
        assertEquals("1 - Ali (Five (A))", text(history, R.id.stdAppbarName));
        // Both current-month fees are listed, with 200 above 500.
        assertEquals(Arrays.asList(month(MONTH) + " 200", month(MONTH) + " 500"), feeRows(history));
        // a row found by search opens that student's history
        ((SearchView) ((Toolbar) noFee.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("bilal", false);
        // The search filter publishes on its own thread, so the test polls up to about two seconds
        // for the single match.
        for (int i = 0; i < 200 && !names(noFee).equals(Arrays.asList("Bilal")); i++) {
            Thread.sleep(10);
        }
        row(noFee, 0).performClick();
        history = open(FeeHistoryActivity.class, shadowOf(noFee).getNextStartedActivity());
        assertEquals("2 - Bilal (Five (A))", text(history, R.id.stdAppbarName));
        click(noFee, R.id.fab_export_std_fee);
        // After this export the folder should hold exactly one file. Its name is not checked.
        assertEquals(1, report("No Fee Students", "").list().length);

        // Card 15 opens the same list activity in its with-fee mode.
        StudentsList withFee = open(StudentsList.class, fromMain(15));
        assertEquals(Arrays.asList("Ali"), names(withFee));
        select(withFee, R.id.sp_classes, 0);
        assertEquals(Arrays.asList("Ali"), names(withFee));
        select(withFee, R.id.sp_fee_month, other);
        // For the other month, only the third student has a fee.
        assertEquals(Arrays.asList("Chand"), names(withFee));
        click(withFee, R.id.fab_export_std_fee);
        assertEquals(1, report("Students with Fee", "").list().length);
    }

    // ---- helpers ----

    private void addFee(Students s, int month, long amount) {
        // Stores a fee dated now under the given month index, through a fresh controller on the
        // application context.
        new FeeController(RuntimeEnvironment.getApplication()).addFee(new Fee(s, month(month), new Date(), amount));
    }

    /**
     * Maps a zero-based month index to the app's month name.
     */
    private static String month(int m) {
        return AppConstants.MONTHS[m];
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String error(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError().toString();
    }

    private String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles first so the list dialog is showing, then clicks the item at that position with that
     * id.
     */
    private void choose(int option) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        idle();
    }

    /**
     * Idling lets the selection listener's posted work run, so the list is reloaded before it is
     * read.
     */
    private void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Lays the list out in a frame 5000 pixels tall so every row here gets bound and can be read
     * as a child.
     */
    private RecyclerView rows(Activity a) {
        idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private View row(Activity a, int position) {
        return rows(a).getChildAt(position);
    }

    /**
     * Makes one string per row by joining the given child TextViews' texts with spaces. For
     * example, month and amount give the month name, a space, then 700.
     */
    private List<String> rowTexts(Activity a, int... ids) {
        RecyclerView rv = rows(a);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            String row = "";
            for (int id : ids) row += " " + ((TextView) rv.getChildAt(i).findViewById(id)).getText();
            texts.add(row.trim());
        }
        return texts;
    }

    private List<String> feeRows(Activity a) {
        return rowTexts(a, R.id.tv_month, R.id.tv_amount);
    }

    private List<String> names(Activity a) {
        return rowTexts(a, R.id.tvStdName);
    }

    /**
     * Saves the student through a fresh controller and returns the same object for the tests to
     * reuse.
     */
    private Students addStudent(String roll, String name, String cell, Classes c) {
        Students s = new Students();
        s.setRollNo(roll);
        s.setStdName(name);
        s.setStdCell(cell);
        s.setClasses(c);
        new StudentsController(RuntimeEnvironment.getApplication()).addStudent(s);
        return s;
    }

    /**
     * Opens the dashboard with an empty intent, clicks the card at the given position, and returns
     * the intent that click started. The next screen is then built with the extras the dashboard
     * gives it.
     */
    private Intent fromMain(int card) {
        MainActivity main = open(MainActivity.class, new Intent());
        rows(main).findViewHolderForAdapterPosition(card).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Shows the dropdown, highlights the entry at the position and completes with it, which runs
     * the form's item-selected path. Idling between the steps lets the adapter's filter publish.
     */
    private void pick(Activity a, int id, int position) {
        AutoCompleteTextView aet = (AutoCompleteTextView) a.findViewById(id);
        aet.showDropDown();
        idle();
        aet.setListSelection(position);
        aet.performCompletion();
        idle();
    }

    /**
     * Opens the picker through the date field and finds its fragment by the DatePicker tag. It
     * then sets the day, notifies the form's listener and dismisses the picker. The month is
     * zero-based, as in Calendar.
     */
    private void setDate(Activity a, int y, int m, int d) {
        click(a, R.id.et_fee_date);
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePicker");
        picker.onDayOfMonthSelected(y, m, d);
        picker.notifyOnDateListener();
        picker.dismiss();
    }

    /**
     * Presses the positive button, then idles so the work it posts runs.
     */
    private void yes(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Builds the path external storage, app folder, reports, folder, name. An empty name gives the
     * folder itself, whose files the tests count.
     */
    private File report(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER_NAME + "reports/" + folder + "/" + name);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Idles after the click so the handlers the click posts have run before the caller asserts.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
