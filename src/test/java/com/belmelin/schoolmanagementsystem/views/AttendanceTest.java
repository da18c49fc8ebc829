/*
 * Exercises the attendance screens under Robolectric: marking a day, sending SMS notices, viewing
 * and changing a class's day, and one student's history. setUp stores class Five with four
 * students, Ali, Bara, Cara and Dan, roll numbers 1 to 4. Screens are reached by tapping cards on
 * MainActivity. Helpers tap and long-press rows by adapter position, click menu items and confirm
 * the dialog that follows, set dates on the picker fragment and read row texts after laying out
 * the list. Stored attendance is read back through AttendanceController as sorted "name:isPresent"
 * strings.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.SMSSendService;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Classes five;
    private Students ali, bara, cara, dan;

    @Before
    public void setUp() {
        // The screens load their lists in AsyncTasks; running them in place lets each idle see the
        // results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        five = new Classes("Five", "");
        new ClassesController(app).addClass(five);
        ali = student(five, "1", "Ali", "0300111");
        bara = student(five, "2", "Bara", "0300222");
        cara = student(five, "3", "Cara", "0300333");
        dan = student(five, "4", "Dan", "0300444");
    }

    @Test
    public void marksAbsentAndPresentWithNoMessage() {
        // Card 5 on the main screen opens the marking screen; card 6, used below, opens the view
        // screen.
        MarkAttendanceActivity mark = open(MarkAttendanceActivity.class, fromMain(5));
        String today = AppUtils.dateToString(new Date());
        assertEquals(today, ((TextView) mark.findViewById(R.id.et_date)).getText().toString());
        assertEquals(Arrays.asList("Ali", "Bara", "Cara", "Dan"), rows(mark, R.id.tvStdName));

        // Tapped rows are stored as absent and the rest as present: rows 0 and 2 give Ali and Cara
        // false.
        tapRow(mark, 0);
        tapRow(mark, 2);
        // Choice 3 of the send list stores the marks without texting anyone, so no service starts.
        accept(mark, 3);

        assertEquals("Ali:false Bara:true Cara:false Dan:true", stored(today));
        // A day already marked lists no one and shows the message instead.
        assertEquals(0, rows(mark, R.id.tvStdName).size());
        assertEquals(View.VISIBLE, mark.findViewById(R.id.tv_attendance_message).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());

        // Month 2 is March; 6 March has no marks yet, so all four rows come back.
        pickDate(mark, R.id.et_date, 2024, 2, 6);
        assertEquals(4, rows(mark, R.id.tvStdName).size());
        // a selection made before the date changes is not saved for the new date
        tapRow(mark, 0);
        pickDate(mark, R.id.et_date, 2024, 2, 7);
        accept(mark, 3);
        assertEquals("Ali:true Bara:true Cara:true Dan:true", stored("07-Mar-2024"));
    }

    @Test
    public void sendsAttendanceMessages() {
        // Stored before the screen opens; its value ends every message.
        new MySharedPreferences(app).setStringPrefs(AppConstants.PREFS_INSTITUTION_NAME, "City School");
        MarkAttendanceActivity mark = open(MarkAttendanceActivity.class, fromMain(5));

        pickDate(mark, R.id.et_date, 2024, 2, 5);
        tapRow(mark, 2);
        // Choice 0 texts the absent students, here only Cara, so the progress reads 0 of 1 and the
        // last SMS goes to her number.
        accept(mark, 0);
        assertSent("0/1", "0300333", "Cara is ABSENT on 05-Mar-2024\nCity School");

        pickDate(mark, R.id.et_date, 2024, 2, 6);
        tapRow(mark, 0);
        // Choice 1 texts the present ones, Bara, Cara and Dan, so 0 of 3 with Dan last.
        accept(mark, 1);
        assertSent("0/3", "0300444", "Dan is PRESENT on 06-Mar-2024\nCity School");

        // another class marked the same day is not texted again
        Classes six = new Classes("Six", "");
        new ClassesController(app).addClass(six);
        Students eve = student(six, "1", "Eve", "0300555");
        // Eve's 7 March row is in another class, so choice 2, texting everyone, counts only the
        // four in Five: 0 of 4 with Dan last.
        new AttendanceController(app).addAttendance(new Attendance(eve, AppUtils.stringToDate("07-Mar-2024"), true));
        mark = open(MarkAttendanceActivity.class, fromMain(5));
        pickDate(mark, R.id.et_date, 2024, 2, 7);
        tapRow(mark, 3);
        accept(mark, 2);
        assertSent("0/4", "0300444", "Dan is ABSENT on 07-Mar-2024\nCity School");
    }

    @Test
    public void viewsShufflesDeletesAndExportsClassAttendance() {
        // Ali present, Bara absent, Cara and Dan present.
        mark("05-Mar-2024", true, false, true, true);
        ViewUpdateAttendanceActivity view = open(ViewUpdateAttendanceActivity.class, fromMain(6));
        pickDate(view, R.id.et_date, 2024, 2, 5);
        assertEquals(Arrays.asList("Present", "Absent", "Present", "Present"), rows(view, R.id.tvAttendance));

        // The long press starts the selection and the tap adds row 1; shuffle flips each picked
        // student, Ali to absent and Bara to present, on screen and in the store.
        longPressRow(view, 0);
        tapRow(view, 1);
        menu(view, R.id.action_shuffle);
        assertEquals(Arrays.asList("Absent", "Present", "Present", "Present"), rows(view, R.id.tvAttendance));
        assertEquals("Ali:false Bara:true Cara:true Dan:true", stored("05-Mar-2024"));

        longPressRow(view, 2);
        // Cara's record leaves the store, not just the list.
        menu(view, R.id.action_delete);
        assertEquals(Arrays.asList("Ali", "Bara", "Dan"), rows(view, R.id.tvStdName));
        assertEquals("Ali:false Bara:true Dan:true", stored("05-Mar-2024"));

        view.findViewById(R.id.fab_export_attendance).performClick();
        yes();
        // The file is named after the class's printed form and the date.
        assertPdf(view, "reports/Attendances/Attendance " + five + " 05-Mar-2024.pdf");

        // a date with fewer rows replaces the list and drops the selection
        new AttendanceController(app).addAttendance(new Attendance(ali, AppUtils.stringToDate("06-Mar-2024"), true));
        // Selecting and then moving to a date with a single row leaves one row and hides the
        // delete item.
        longPressRow(view, 0);
        pickDate(view, R.id.et_date, 2024, 2, 6);
        assertEquals(Arrays.asList("Ali"), rows(view, R.id.tvStdName));
        assertFalse(shadowOf(view).getOptionsMenu().findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void showsNarrowsChangesAndExportsStudentHistory() throws InterruptedException {
        mark("04-Mar-2024", true, true, true, true);
        // Bara over the four dates: present, absent, present, absent.
        mark("05-Mar-2024", true, false, true, true);
        mark("07-Mar-2024", true, true, true, true);
        mark("08-Mar-2024", true, false, true, true);
        ViewUpdateAttendanceActivity view = open(ViewUpdateAttendanceActivity.class, fromMain(6));
        pickDate(view, R.id.et_date, 2024, 2, 5);
        // The lower-case query still finds "Bara"; search waits for the filter's thread.
        search(view, "bara");
        assertEquals(Arrays.asList("Bara"), rows(view, R.id.tvStdName));
        tapRow(view, 0);
        AttendanceDetailActivity detail = open(AttendanceDetailActivity.class, shadowOf(view).getNextStartedActivity());

        // The history lists newest first.
        assertEquals(Arrays.asList("08-Mar-2024 Absent", "07-Mar-2024 Present", "05-Mar-2024 Absent",
                "04-Mar-2024 Present"), history(detail));
        // In the history screen a plain tap starts the selection.
        tapRow(detail, 0);
        pickDate(detail, R.id.tv_from_date, 2024, 2, 5);
        // The range includes both ends: 5 to 7 March keeps 07 and 05, as 6 March has no record.
        pickDate(detail, R.id.tv_to_date, 2024, 2, 7);
        assertEquals(Arrays.asList("07-Mar-2024 Present", "05-Mar-2024 Absent"), history(detail));
        // the range drops the selection, and the present day's row is not left red
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.action_delete).isVisible());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) layout(detail).getChildAt(0)
                .findViewById(R.id.tv_attendance_date).getBackground()).getColor());

        // Row 1 is 05 March; shuffle makes Bara present that day.
        tapRow(detail, 1);
        menu(detail, R.id.action_shuffle);
        assertEquals(Arrays.asList("07-Mar-2024 Present", "05-Mar-2024 Present"), history(detail));
        tapRow(detail, 0);
        // Deleting row 0 removes Bara's 07 March record, as stored() then shows.
        menu(detail, R.id.action_delete);
        assertEquals(Arrays.asList("05-Mar-2024 Present"), history(detail));
        assertEquals("Ali:true Bara:true Cara:true Dan:true", stored("05-Mar-2024"));
        assertEquals("Ali:true Cara:true Dan:true", stored("07-Mar-2024"));

        detail.findViewById(R.id.fab_export_attendance_detail).performClick();
        yes();
        assertPdf(detail, "reports/Attendance History/" + bara + " Attendance History.pdf");
    }

    private Students student(Classes c, String roll, String name, String cell) {
        Students s = new Students();
        s.setRollNo(roll);
        s.setStdName(name);
        // Derived from the name, so every student gets a father's name without more arguments.
        s.setStdFatherName("F" + name);
        s.setStdCell(cell);
        s.setClasses(c);
        new StudentsController(app).addStudent(s);
        return s;
    }

    /** Stores the class's attendance for date, in the order Ali, Bara, Cara, Dan. */
    private void mark(String date, boolean... present) {
        Students[] all = {ali, bara, cara, dan};
        for (int i = 0; i < all.length; i++) {
            // present[i] belongs to all[i], so the flags follow the order Ali, Bara, Cara, Dan.
            new AttendanceController(app).addAttendance(new Attendance(all[i], AppUtils.stringToDate(date), present[i]));
        }
    }

    /** The stored attendance of date, as "name:isPresent" sorted by name. */
    private String stored(String date) {
        List<String> parts = new ArrayList<>();
        for (Attendance a : new AttendanceController(app).getAttendanceDetailOnEqual("date", date, true)) {
            parts.add(a.getStudent().getStdName() + ":" + a.isPresent());
        }
        // Sorting makes the result independent of the order the rows come back in.
        Collections.sort(parts);
        return String.join(" ", parts);
    }

    /** Taps the card at pos on the main screen and returns the intent it starts. */
    private static Intent fromMain(int pos) {
        // A fresh MainActivity on each call; its cards are laid out and tapped like any other
        // list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(main, pos);
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles so the screen's first load has finished before the test reads it.
        idle();
        return activity;
    }

    /** Taps the date field and sets the date on the picker it shows (month from 0). */
    private static void pickDate(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        // The click only queues the fragment; running pending transactions makes it findable by
        // tag.
        a.getFragmentManager().executePendingTransactions();
        DatePickerDialog dpd = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePicker");
        // Calls the screen's own listener, as a user's pick would, before the fragment is
        // dismissed.
        dpd.getOnDateSetListener().onDateSet(dpd, year, month, day);
        dpd.dismiss();
        idle();
    }

    /** Accepts the marking, confirms and picks the send choice. */
    private static void accept(Activity a, int choice) {
        menu(a, R.id.action_accept);
        // menu() has already pressed Yes on the confirm dialog, so the newest dialog is the
        // send-choice list.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, choice, choice);
        idle();
    }

    /** Types query into the toolbar's search box and waits for the filter's own thread. */
    private static void search(Activity a, String query) throws InterruptedException {
        // The count before the query, to tell when the filter has published its result.
        int before = layout(a).getAdapter().getItemCount();
        ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Polls up to 200 times 10 ms, about two seconds; each layout call idles the main looper,
        // which delivers the filter result. If the count never changes, the loop just ends.
        for (int i = 0; i < 200 && layout(a).getAdapter().getItemCount() == before; i++) {
            Thread.sleep(10);
        }
    }

    private static void menu(Activity a, int id) {
        // Each menu item used here opens a confirm dialog, which yes() then accepts.
        shadowOf(a).clickMenuItem(id);
        yes();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the service the screen started; checks its progress text ("sent/recipients") and last SMS. */
    private void assertSent(String progress, String number, String text) {
        // The screen only starts the service; the test creates it and calls onStartCommand itself.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SMSSendService.class, intent).create().get().onStartCommand(intent, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 100 holds the progress text.
        assertEquals(progress, shadowOf(nm).getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(number, sms.getDestinationAddress());
        assertEquals(text, sms.getText());
    }

    private void assertPdf(Activity a, String path) {
        // Reports are written under the app folder in external storage.
        File file = new File(Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER_NAME + path);
        assertTrue(file.length() > 0);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(file.getAbsolutePath(), viewer.getData().getPath());
    }

    private static RecyclerView layout(Activity a) {
        idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        // Tall enough, 1080 by 5000, for every row of these lists to be laid out as a child.
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** The text of view id in each row, joined with that of id2 when given. */
    private static List<String> rows(Activity a, int id, int... id2) {
        RecyclerView rv = layout(a);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            String t = ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
            // With id2 the two texts are joined by a space, as in "05-Mar-2024 Absent".
            texts.add(id2.length == 0 ? t : t + " " + ((TextView) rv.getChildAt(i).findViewById(id2[0])).getText());
        }
        return texts;
    }

    private static List<String> history(Activity a) {
        return rows(a, R.id.tv_attendance_date, R.id.tv_attendance);
    }

    private static void tapRow(Activity a, int pos) {
        // Looks the row up by adapter position, the same numbering the screens use.
        layout(a).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static void longPressRow(Activity a, int pos) {
        layout(a).findViewHolderForAdapterPosition(pos).itemView.performLongClick();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
