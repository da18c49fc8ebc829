/*
 * Robolectric tests of the test-marks screens, each reached by tapping a main-screen card. The
 * form records marks against a student's attendance for the chosen day, validates the marks and
 * offers an SMS. The class-wise list filters by date and subject and supports editing, deleting
 * and PDF export. The student history is reached through a student picker. setUp seeds classes
 * Five and Six and three students. Each test adds attendance or tests through the controllers
 * before opening a screen. Helpers idle the main looper and poll in 10 ms steps, because adapters
 * and autocomplete filters publish from their own threads.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.controllers.TestController;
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
import org.robolectric.shadows.ShadowListPopupWindow;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestJobsTest {

    /**
     * Both dates are in March 2024 in the form AppUtils.stringToDate reads, so pickDate(…, 5)
     * selects DAY.
     */
    private static final String DAY = "05-Mar-2024", LATER = "12-Mar-2024";
    /**
     * View ids whose texts rows() joins with spaces into one string per row.
     */
    private static final int[] CLASS_ROW = {R.id.tvStdName, R.id.tv_subject_name, R.id.tv_test_status};
    private static final int[] HISTORY_ROW = {R.id.tv_date, R.id.tv_subject, R.id.tv_obt_marks};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Students ali, bara, cyrus;

    @Before
    public void setUp() {
        // AsyncTask bodies run inline at execute(), while their results still wait for the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Classes five = new Classes("Five", ""), six = new Classes("Six", "");
        new ClassesController(ctx).addClass(five);
        new ClassesController(ctx).addClass(six);
        ali = student(five, "1", "Ali", "03001234567");
        bara = student(five, "2", "Bara", "");
        // Cyrus shares Ali's roll number but is in class Six, so lists keyed to class Five must
        // leave him out.
        cyrus = student(six, "1", "Cyrus", "");
    }

    @Test
    public void marksTestsForAttendedStudents() throws Exception {
        // Ali is present and Bara absent on DAY, Cyrus is in the other class, and Ali's LATER
        // attendance falls on another date.
        attend(ali, DAY, true);
        attend(bara, DAY, false);
        attend(cyrus, DAY, true);
        attend(ali, LATER, true);
        // Card 8 on the main screen starts MarkTestActivity.
        MarkTestActivity form = open(MarkTestActivity.class, fromMain(8));
        pickDate(form, 5);
        // Ali and Bara (class Five, that day)
        assertEquals(2, ((AutoCompleteTextView) form.findViewById(R.id.atv_std_name)).getAdapter().getCount());
        pick(form, R.id.atv_std_name, "Al");
        assertEquals("Present", text(form, R.id.tvStdAttendance));
        type(form, R.id.et_test_subject, "Math");
        type(form, R.id.et_total_marks, "50");
        type(form, R.id.et_passing_marks, "20");
        // A lone "." and 60 against a total of 50 are both rejected, and save then stores nothing.
        type(form, R.id.et_obtained_marks, ".");
        assertEquals("Invalid Marks", error(form, R.id.input_layout_obtained_marks));
        type(form, R.id.et_obtained_marks, "60");
        assertEquals("Invalid Marks", error(form, R.id.input_layout_obtained_marks));
        click(form, R.id.btn_save);
        assertEquals(0, tests().size());
        type(form, R.id.et_obtained_marks, "45");
        // A passing mark of 55 above the total of 50 is flagged as well.
        type(form, R.id.et_passing_marks, "55");
        assertEquals("Invalid Marks", error(form, R.id.input_layout_passing_marks));
        type(form, R.id.et_passing_marks, "20");
        // With 45 obtained and 20 to pass, the status field shows Pass.
        assertEquals("Pass", text(form, R.id.et_status));
        type(form, R.id.et_other_description, "Unit 1");
        click(form, R.id.btn_save);
        // After the confirmation, the form starts an SMS to Ali's number. The marks print as
        // floats, followed by the subject and the description.
        yes();
        assertEquals("Add Success...", ShadowToast.getTextOfLatestToast());
        Intent sms = shadowOf(form).getNextStartedActivity();
        assertEquals("smsto:03001234567", sms.getDataString());
        assertEquals("Ali got 45.0 marks out of 50.0 marks in test Math Unit 1\n", sms.getStringExtra("sms_body"));

        // absent: asked first, then saved
        pick(form, R.id.atv_std_name, "Ba");
        assertEquals("Absent", text(form, R.id.tvStdAttendance));
        type(form, R.id.et_obtained_marks, "10");
        assertEquals("Fail", text(form, R.id.et_status));
        // For an absent student the save waits on a dialog, so the count stays at one until it is
        // confirmed.
        click(form, R.id.btn_save);
        assertEquals(1, tests().size());
        yes();
        assertEquals(2, tests().size());
        // The stored test carries the date picked in the form.
        assertEquals(AppUtils.stringToDate(DAY), tests().get(1).getTestDate());

        MarkTestActivity next = open(MarkTestActivity.class, fromMain(8));
        assertEquals("Math", ((AutoCompleteTextView) next.findViewById(R.id.et_test_subject)).getAdapter().getItem(0).toString());
        // Two Math tests give a single subject, and the reopened form offers it in its subject
        // autocomplete.
        assertEquals(Arrays.asList("Math"), new TestController(ctx).getSubjects());
    }

    @Test
    public void listsUpdatesDeletesAndExportsClassTests() throws Exception {
        // Four of the five tests belong to class Five; Cyrus's is in Six and is left out of the
        // class's dates below.
        addTest(ali, DAY, "Math", 45);
        addTest(bara, DAY, "Math", 10);
        addTest(ali, DAY, "English", 20);
        addTest(cyrus, DAY, "Math", 40);
        addTest(ali, LATER, "Math", 30);
        Date day = AppUtils.stringToDate(DAY);
        assertEquals(Arrays.asList(day, day, day, AppUtils.stringToDate(LATER)),
                new TestController(ctx).getTestDates(ali.getClasses().getId(), "All"));
        // The controller is kept so pause and resume can reload the list after an edit.
        ActivityController<TestDetailsClassWise> screen = Robolectric.buildActivity(TestDetailsClassWise.class, fromMain(9)).setup();
        TestDetailsClassWise list = screen.get();
        idle();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        pickDate(list, 5);
        // Only DAY's class-Five tests are shown, with every subject included; Ali's LATER test and
        // Cyrus's test are absent.
        rows(rv, CLASS_ROW, "Ali Math Pass", "Bara Math Fail", "Ali English Pass");
        rv.getChildAt(0).performLongClick();
        select(list, "English");   // a reload drops the selection
        rows(rv, CLASS_ROW, "Ali English Pass");
        assertFalse(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible());
        select(list, "Math");
        rows(rv, CLASS_ROW, "Ali Math Pass", "Bara Math Fail");

        // Tapping Bara's row opens the form for that test; fab_edit makes it editable, and 25
        // against a pass mark of 20 turns her Fail into Pass.
        rv.getChildAt(1).performClick();
        MarkTestActivity form = open(MarkTestActivity.class, shadowOf(list).getNextStartedActivity());
        click(form, R.id.fab_edit);
        type(form, R.id.et_obtained_marks, "25");
        click(form, R.id.btn_save);
        assertEquals("Update Success...", ShadowToast.getTextOfLatestToast());
        // The list reloads on resume, which is how the saved edit reaches it.
        screen.pause().resume();
        rows(rv, CLASS_ROW, "Ali Math Pass", "Bara Math Pass");
        assertEquals(25f, new TestController(ctx).getTest(2).getObtainedMarks(), 0);

        // Deleting Ali's Math test on DAY leaves four of the five tests stored.
        rv.getChildAt(0).performLongClick();
        shadowOf(list).clickMenuItem(R.id.action_delete);
        yes();
        rows(rv, CLASS_ROW, "Bara Math Pass");
        assertEquals(4, tests().size());

        // The export confirmation writes a PDF whose name begins with the date and the class.
        click(list, R.id.fab_export_class_test);
        yes();
        assertPdf(list, "Test Report " + DAY + " Five");
    }

    @Test
    public void showsUpdatesDeletesAndExportsStudentHistory() throws Exception {
        addTest(ali, DAY, "Math", 45);
        addTest(ali, LATER, "English", 10);
        addTest(bara, LATER, "Math", 30);
        // Card 10 starts SelectStudentActivity.
        SelectStudentActivity select = open(SelectStudentActivity.class, fromMain(10));
        pick(select, R.id.aet_std_class, "Fi");
        // Typed text that was not chosen from the dropdown is refused with a toast, and nothing is
        // started.
        type(select, R.id.aet_std_rollno_name, "1 - Ali");
        click(select, R.id.btn_ok);
        assertEquals("Please select Student/Class from list only when typing..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        pick(select, R.id.aet_std_rollno_name, "Al");
        click(select, R.id.btn_ok);

        // the loads started by the screen and by its spinner overlap
        List<Runnable> background = new ArrayList<>();
        // Queued loads are released only after setup and the first idle. The executor is restored
        // to inline first, so tasks they start also run at once.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<TestHistoryActivity> screen = Robolectric.buildActivity(TestHistoryActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        TestHistoryActivity history = screen.get();
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.recycler_view);
        // The history lists Ali's tests across dates, the later one first.
        rows(rv, HISTORY_ROW, LATER + " English 10.0", DAY + " Math 45.0");
        select(history, "Math");
        rows(rv, HISTORY_ROW, DAY + " Math 45.0");
        select(history, "All");

        // a row found by search opens that test
        SearchView search = (SearchView) ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("math", false);
        rows(rv, HISTORY_ROW, DAY + " Math 45.0");
        // the passed test is shown in the row that showed the failed one, without its red
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rv.getChildAt(0).findViewById(R.id.tv_date).getBackground()).getColor());
        // Tapping the filtered row opens the Math test, not the row's original position.
        rv.getChildAt(0).performClick();
        MarkTestActivity form = open(MarkTestActivity.class, shadowOf(history).getNextStartedActivity());
        assertEquals("Math", text(form, R.id.et_test_subject));
        click(form, R.id.fab_edit);
        type(form, R.id.et_obtained_marks, "35");
        click(form, R.id.btn_save);
        // Resuming reloads the history; clearing the search then shows both tests, Math now with
        // 35.
        screen.pause().resume();
        search.setQuery("", false);
        rows(rv, HISTORY_ROW, LATER + " English 10.0", DAY + " Math 35.0");

        // Deleting Ali's Math test leaves his English test and Bara's Math test.
        rv.getChildAt(1).performLongClick();
        shadowOf(history).clickMenuItem(R.id.action_delete);
        yes();
        rows(rv, HISTORY_ROW, LATER + " English 10.0");
        assertEquals(2, tests().size());

        click(history, R.id.fab_export_test_history);
        yes();
        assertPdf(history, "Test Report Ali Five");
    }

    private Students student(Classes classes, String roll, String name, String cell) {
        // Father is "F" plus name, and the ID, GID and admission date are left empty or null.
        Students s = new Students(roll, "", name, null, null, "", "F" + name, null, null, cell, "", classes, null);
        new StudentsController(ctx).addStudent(s);
        return s;
    }

    private void attend(Students s, String date, boolean present) {
        new AttendanceController(ctx).addAttendance(new Attendance(s, AppUtils.stringToDate(date), present));
    }

    private void addTest(Students s, String date, String subject, float obtained) {
        // Every seeded test is out of 50 with a pass mark of 20 and the description "Unit 1", so
        // 20 and above reads Pass.
        new TestController(ctx).addTest(new com.belmelin.schoolmanagementsystem.BOs.Test(
                AppUtils.stringToDate(date), subject, 50, obtained, 20, "Unit 1", s));
    }

    private List<com.belmelin.schoolmanagementsystem.BOs.Test> tests() {
        return new TestController(ctx).getTests();
    }

    /** Taps the card at pos on the main screen and returns the intent it starts. */
    private static Intent fromMain(int pos) {
        // Tests use card positions 8, 9 and 10; the fixed layout makes the view holder at pos
        // exist so it can be tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume; the idle then lets its first
        // loads deliver.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks the given day of March 2024 in the screen's date picker. */
    private static void pickDate(Activity a, int day) {
        click(a, R.id.et_test_date);
        // Tapping the date field shows the picker fragment under the tag "DatePicker". Selecting a
        // day and notifying its listener delivers the date to the activity.
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePicker");
        picker.onDayOfMonthSelected(2024, Calendar.MARCH, day);
        picker.notifyOnDateListener();
        idle();
    }

    /** Types prefix, waits for the dropdown to narrow to one item, then taps it. */
    private static void pick(Activity a, int id, String prefix) throws InterruptedException {
        AutoCompleteTextView atv = (AutoCompleteTextView) a.findViewById(id);
        atv.requestFocus();
        atv.setText(prefix);
        // Waits up to 200 steps of 10 ms until the adapter holds one item containing prefix, then
        // asserts that count.
        for (int i = 0; i < 200 && !(atv.getAdapter().getCount() == 1 && atv.getAdapter().getItem(0).toString().contains(prefix)); i++) {
            sleep();
        }
        assertEquals(1, atv.getAdapter().getCount());
        atv.showDropDown();
        // The popup's list is laid out by hand so child 0 exists to be clicked.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
    }

    private static void select(Activity a, String subject) {
        Spinner spinner = (Spinner) a.findViewById(R.id.sp_subjects);
        // Selects by shown text; an unknown subject leaves the current selection as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(subject)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /** Asserts the row texts, once the adapter's filter (its own thread) has published. */
    private static void rows(RecyclerView rv, int[] ids, String... expected) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        // Re-reads the rows each round until they equal the expected texts, giving up after 200
        // rounds and letting the assertion show the last read.
        for (int n = 0; n < 200 && !rows.equals(Arrays.asList(expected)); n++) {
            sleep();
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 5000);
            rows.clear();
            for (int i = 0; i < rv.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                for (int id : ids) {
                    row.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
                }
                rows.add(String.join(" ", row));
            }
        }
        assertEquals(Arrays.asList(expected), rows);
    }

    /** The export wrote the PDF under reports/Test Reports and offered it to a viewer. */
    private static void assertPdf(Activity a, String prefix) {
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        // Reports land under the School Management System folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "School Management System/reports/Test Reports"), pdf.getParentFile());
        assertTrue(pdf.getName(), pdf.getName().startsWith(prefix) && pdf.length() > 0);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a cleared error into "null" instead of throwing.
        return String.valueOf(((TextInputLayout) a.findViewById(id)).getError());
    }

    private static void sleep() throws InterruptedException {
        // One poll step sleeps 10 ms and then idles, so filter results posted from another thread
        // get delivered.
        Thread.sleep(10);
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(getMainLooper()).idle();
    }
}
