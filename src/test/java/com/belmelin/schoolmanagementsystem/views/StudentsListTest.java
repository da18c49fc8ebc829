/*
 * Robolectric tests that drive the student list screen the way a user would, through the main
 * screen. The screen is reached from a main-screen card. The tests cover class switching, search,
 * selection and deletion with its cascade, CSV import, PDF export and bulk SMS. setUp seeds three
 * classes and four students through the controllers. Each test then calls open() and works through
 * small helpers that tap dialogs, spinners and menus, idling the main looper after each step.
 * AsyncTask bodies run inline, but the adapter filter publishes from its own thread, so rows()
 * polls before reading the shown names.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.SMSSendService;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.FeeController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.controllers.TestController;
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
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentsListTest {

    private Context ctx;
    private StudentsList activity;
    private RecyclerView rv;
    private Students ali, sara, bilal, omar;

    @Before
    public void setUp() {
        // The application context feeds every controller here and is where the SMS pending intents
        // and notifications are looked up.
        ctx = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run at execute(); their results still wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Five (A) holds Ali, Sara and Bilal, Six holds Omar, and Seven stays empty so it can
        // serve as the empty-class case at spinner position 3.
        Classes five = addClass("Five", "A"), six = addClass("Six", "");
        addClass("Seven", "");
        ali = addStudent("1", "Ali", five, "0300111");
        // Sara has no cell number, which is what makes her count under "No Numbers" in the
        // messaging test.
        sara = addStudent("2", "Sara", five, "");
        bilal = addStudent("3", "Bilal", five, "0300333");
        omar = addStudent("7", "Omar", six, "0300777");
    }

    @Test
    public void listShowsFirstClassAllEmptyClassAndSearch() throws Exception {
        open(null);
        // With no selection made, the screen opens on class Five (A), not on the all-students
        // entry at position 0.
        assertEquals(Arrays.asList("Ali", "Sara", "Bilal"), rows(3));
        select(0);
        assertEquals(Arrays.asList("Ali", "Sara", "Bilal", "Omar"), rows(4));
        // "six" finds Omar through his class name, "2" finds Sara by roll number and "ALI" finds
        // Ali, so search covers class and roll as well as name, ignoring case.
        search("six");
        assertEquals(Arrays.asList("Omar"), rows(1));
        search("2");
        assertEquals(Arrays.asList("Sara"), rows(1));
        search("ALI");
        assertEquals(Arrays.asList("Ali"), rows(1));
        select(2);   // class Six with the search still open: none of its students matches
        assertEquals(new ArrayList<String>(), rows(0));
        // The query is cleared before picking Seven, so the empty list there comes from the class
        // and not from the search.
        search("");
        select(3);
        assertEquals(new ArrayList<String>(), rows(0));
        TextView none = (TextView) activity.findViewById(R.id.tv_no_students);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Students found", none.getText().toString());
    }

    @Test
    public void deleteSelectedCascadesAndBackOnlyLeavesSelection() throws Exception {
        // A fee and a test for Ali and an attendance for Sara are seeded so the delete below can
        // be checked for cascading into those tables.
        new FeeController(ctx).addFee(new Fee(ali, "May", new Date(), 500));
        new AttendanceController(ctx).addAttendance(new Attendance(sara, new Date(), true));
        new TestController(ctx).addTest(new com.belmelin.schoolmanagementsystem.BOs.Test(
                new Date(), "Math", 100, 50, 40, "", ali));
        open(null);
        rows(3);

        // A long press enters selection mode and shows the delete item; back then only leaves that
        // mode rather than finishing the activity.
        rv.getChildAt(0).performLongClick();
        assertTrue(deleteItemVisible());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(deleteItemVisible());
        // Outside selection mode a tap on Sara's row starts AddViewStudent instead of toggling a
        // selection.
        rv.getChildAt(1).performClick();   // a plain tap again: opens the student
        assertEquals(AddViewStudent.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, new StudentsController(ctx).getStudents().size());

        // The long press selects Ali and the tap adds Sara, so the confirmed delete removes both
        // and leaves Bilal in class Five.
        rv.getChildAt(0).performLongClick();
        rv.getChildAt(1).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        yes();
        assertEquals(Arrays.asList("Bilal"), rows(1));
        // Students print as "roll - name"; only Bilal and Omar remain.
        assertEquals("[3 - Bilal, 7 - Omar]", new StudentsController(ctx).getStudents().toString());
        assertEquals(0, new FeeController(ctx).getFees().size());
        assertEquals(0, new TestController(ctx).getTests().size());
        assertEquals(0, new AttendanceController(ctx)
                .getAttendanceDetailOnEqual("stdId", sara.getId() + "", false).size());
    }

    @Test
    public void importCsvAddsNineFieldRowsToSelectedClass() throws Exception {
        open(null);
        rows(3);
        // The import folder holds no file yet, so the import stops at a toast.
        importOption();
        assertEquals("No File found to Import!!!", ShadowToast.getTextOfLatestToast());

        // The header and Zara's row both have nine fields and the last row only three. Only Zara
        // ends up added, so neither the header nor the short row becomes a student.
        FileWriter csv = new FileWriter(new File(AppUtils.createDirectory("Files to Import"), "five.csv"));
        csv.write("Roll,ID,Name,DOB,Father,GID,Cell,Address,Admission\n"
                + "4,S-4,Zara,05-Jan-2010,Karim,G-4,0300444,Street 1,01-Apr-2020\n"
                + "5,S-5,Too Short\n");
        csv.close();
        importOption();
        pick(0);
        assertEquals(Arrays.asList("Ali", "Sara", "Bilal", "Zara"), rows(4));
        Students zara = new StudentsController(ctx).getOnEqual("stdName", "Zara").get(0);
        // Zara joins the selected class Five (A), and both her dates survive the dd-MMM-yyyy round
        // trip.
        assertEquals("Five (A) Karim 05-Jan-2010 01-Apr-2020", zara.getClasses() + " " + zara.getStdFatherName()
                + " " + AppUtils.dateToString(zara.getStdDob()) + " " + AppUtils.dateToString(zara.getStdAdmissionDate()));

        // Position 0 lists every class, and importing from there is refused with a toast.
        select(0);
        importOption();
        assertEquals("Please select a Class from Classes List to import Students...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesPdfOfShownStudentsAndOpensIt() throws Exception {
        // The institution name set through the main screen's menu becomes the first heading of the
        // PDF.
        open("Green School");
        rows(3);
        activity.findViewById(R.id.fab_import_export_std).performClick();
        // The import/export list dialog has export at index 1, followed by a confirmation.
        pick(1);
        yes();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File pdf = new File(viewer.getData().getPath());
        assertEquals(AppUtils.createDirectory("reports/Student List"), pdf.getParentFile());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // Each PDF row reads roll, name, ID, father, GID, cell and class; Sara's row has no cell,
        // and Omar is absent because only the shown class is exported.
        assertTrue(text, text.contains("Green School\n") && text.contains("Five (A) Students List\n")
                && text.contains("\n1 Ali S-1 F-Ali G-1 0300111 Five (A)\n2 Sara S-2 F-Sara G-2 Five (A)\n"
                + "3 Bilal S-3 F-Bilal G-3 0300333 Five (A)\n") && !text.contains("Omar"));
    }

    @Test
    public void messageGoesToShownClassNumbersAndCountsNoNumbers() throws Exception {
        open("Green School");
        rows(3);
        // The OK on the message dialog only starts SMSSendService, so the test builds that service
        // from the started intent and runs its command by hand.
        activity.findViewById(R.id.fab_message).performClick();
        typeAndOk("Holiday tomorrow");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SMSSendService.class, start).create().startCommand(0, 1);

        // Bilal is the last one sent to, and the text carries the institution name on a second
        // line.
        TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0300333", last.getDestinationAddress());
        assertEquals("Holiday tomorrow\nGreen School", last.getText());
        // one sent report per message: Ali's and Bilal's; none for Sara (no number) or Omar (class Six)
        assertNull(smsReport("SMS_SENT", sara));
        assertNull(smsReport("SMS_SENT", omar));
        // Notification 100 is read as title and text joined by ": ".
        assertEquals("Sending Message: 1/3", notification());
        // Both the sent and the delivered report of Ali and Bilal are fired, with the looper idled
        // after each pair so the receivers run.
        for (String report : new String[]{"SMS_SENT", "SMS_DELIVERED"}) {
            smsReport(report, ali).send();
            smsReport(report, bilal).send();
            idle();
        }
        // Sara, who has no number, is counted under "No Numbers" in the final notification.
        assertEquals("Sending Complete: Failed 1\n No Numbers 1", notification());
    }

    @Test
    public void classChangeReplacesTheRowsAndDropsTheSelection() throws Exception {
        open(null);
        select(0);
        assertEquals(4, rows(4).size());
        // The selection made under all classes is dropped when class Five's rows replace the list.
        rv.getChildAt(0).performLongClick();
        select(1);
        assertFalse(deleteItemVisible());
        assertEquals(Arrays.asList("Ali", "Sara", "Bilal"), rows(3));
    }

    /**
     * Builds MainActivity and, given an institution name, sets it through the menu dialog. It then
     * taps the main-screen card at adapter position 1 and builds StudentsList from the intent that
     * card starts.
     */
    private void open(String institution) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (institution != null) {
            shadowOf(main).clickMenuItem(R.id.action_set_ins_name);
            typeAndOk(institution);
        }
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Robolectric does not lay views out by itself; without this measure and layout the card's
        // view holder would be null.
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 5000);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();   // "Students List"
        activity = Robolectric.buildActivity(StudentsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the first load and the spinner's selection callback finish before rv is
        // read.
        idle();
        rv = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private void importOption() {
        // Import is item 0 of the fab's list dialog, followed by a confirmation.
        activity.findViewById(R.id.fab_import_export_std).performClick();
        pick(0);
        yes();
    }

    private void typeAndOk(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pick(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    private void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void select(int position) {
        ((Spinner) activity.findViewById(R.id.sp_classes)).setSelection(position);
        idle();
    }

    private void search(String query) {
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    private boolean deleteItemVisible() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible();
    }

    private PendingIntent smsReport(String action, Students student) {
        // FLAG_NO_CREATE returns null when no matching broadcast exists. The request code is the
        // student id, so null means no report was set up for that student.
        return PendingIntent.getBroadcast(ctx, student.getId(), new Intent(action), PendingIntent.FLAG_NO_CREATE);
    }

    private String notification() {
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** Waits for the adapter's filter (its own thread) to publish, then reads the shown names. */
    private List<String> rows(int count) throws InterruptedException {
        // Polls up to 200 times with 10 ms naps, about two seconds, until the adapter reports the
        // expected count; on timeout it carries on and the caller's assertion reports the
        // mismatch.
        for (int i = 0; i < 200 && rv.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        rv.measure(0, 0);
        // A tall fixed layout makes every row a child, so getChildAt covers the whole list.
        rv.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvStdName)).getText().toString());
        }
        return names;
    }

    private Classes addClass(String name, String section) {
        Classes c = new Classes(name, section);
        new ClassesController(ctx).addClass(c);
        return c;
    }

    private Students addStudent(String roll, String name, Classes c, String cell) {
        // ID is "S-" plus roll, GID "G-" plus roll and father "F-" plus name, which is what the
        // exported PDF rows are checked against.
        Students s = new Students(roll, "S-" + roll, name, null, null, "G-" + roll, "F-" + name,
                null, null, cell, "", c, new Date());
        new StudentsController(ctx).addStudent(s);
        return s;
    }

    private void idle() {
        // Runs every task queued on the main looper, such as dialog callbacks, spinner listeners
        // and AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
