/*
 * Drives the student form under Robolectric: adding students with a date of birth and a photo, the
 * errors for an empty name or a taken roll number, and viewing then editing a stored student.
 * setUp makes AsyncTasks run at once, clears StudentsList.update and stores one class for the
 * students. Helpers open the form with an intent, type into fields and press save, idling the main
 * looper. They also lay out the students list so its rows exist as child views.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class AddViewStudentTest {

    private Classes classes;

    @Before
    public void setUp() {
        // the lists load in AsyncTasks: run them in place
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static, so it would carry over between tests; cleared so the asserts see only this
        // test's saves.
        StudentsList.update = false;
        classes = new Classes("Five", "A");
        new ClassesController(RuntimeEnvironment.getApplication()).addClass(classes);
    }

    @Test
    public void addsStudentsAndRefusesEmptyNameAndRepeatedRollNo() {
        AddViewStudent form = open(new Intent().putExtra("insert", true));
        type(form, R.id.et_roll_no, "1");
        type(form, R.id.et_std_name, "Ali");
        type(form, R.id.et_father_name, "Ahmed");
        // The date field shows a DatePickerDialog fragment tagged "DatePicker"; idling lets it be
        // added before the lookup.
        form.findViewById(R.id.et_dob).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("DatePicker");
        // Months count from 0, so MARCH and day 5 give the shown "05-Mar-2010".
        picker.onDayOfMonthSelected(2010, Calendar.MARCH, 5);
        picker.notifyOnDateListener();
        assertEquals("05-Mar-2010", text(form, R.id.et_dob));

        // photo: Gallery from the image menu, then the picked picture comes back
        form.findViewById(R.id.img_std).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver hands out a real 40 by 40 PNG for this Uri, so the form gets a
        // decodable picture back.
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        save(form);
        assertEquals("Student Added...", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // Set by a successful save, telling the students list to reload.
        assertTrue(StudentsList.update);

        AddViewStudent second = open(new Intent().putExtra("insert", true));
        type(second, R.id.et_roll_no, "2");
        type(second, R.id.et_std_name, "Sara");
        save(second);
        assertTrue(second.isFinishing());

        AddViewStudent noName = open(new Intent().putExtra("insert", true));
        type(noName, R.id.et_roll_no, "3");
        save(noName);
        assertEquals("Name should not be empty",
                ((TextInputLayout) noName.findViewById(R.id.input_layout_std_name)).getError().toString());
        assertFalse(noName.isFinishing());

        // Roll number 1 is already Ali's in this class, so the save is refused and the form stays
        // open.
        AddViewStudent repeated = open(new Intent().putExtra("insert", true));
        type(repeated, R.id.et_roll_no, "1");
        type(repeated, R.id.et_std_name, "Bilal");
        save(repeated);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Add Failed!!!"));
        assertFalse(repeated.isFinishing());

        RecyclerView rows = listRows();
        // Only Ali and Sara were stored; the two refused forms left no rows behind.
        assertEquals(Arrays.asList("Ali", "Sara"), names(rows));
        assertEquals("Roll Number: 1", ((TextView) rows.getChildAt(0).findViewById(R.id.tvStdRollNo)).getText().toString());
        // The picked photo was stored with the first student.
        assertNotNull(new StudentsController(form).getStudents().get(0).getStdImage());
    }

    @Test
    public void viewsAndEditsAStudent() {
        Calendar dob = Calendar.getInstance();
        // Twelve years and one day back, so the shown age is 12 whatever day the test runs, clear
        // of the birthday itself.
        dob.add(Calendar.YEAR, -12);
        dob.add(Calendar.DATE, -1);
        new StudentsController(RuntimeEnvironment.getApplication()).addStudent(new Students("7", "S-7", "Zara", dob.getTime(),
                null, "G-7", "Karim", null, null, "0300111", "Main Road", classes, null));

        // a tap on the row opens the form in view mode
        StudentsList list = Robolectric.buildActivity(StudentsList.class).setup().get();
        RecyclerView rows = layout((RecyclerView) list.findViewById(R.id.recycler_view));
        // Tapping the row starts the form; its intent is kept to open the saved student again at
        // the end.
        rows.getChildAt(0).performClick();
        Intent viewIntent = shadowOf(list).getNextStartedActivity();
        AddViewStudent form = open(viewIntent);
        assertEquals("Zara", text(form, R.id.et_std_name));
        assertEquals("Karim", text(form, R.id.et_father_name));
        assertEquals("0300111", text(form, R.id.et_cell));
        assertEquals("Age: 12 years", text(form, R.id.tv_age));
        // View mode keeps the fields disabled until fab_edit is pressed.
        assertFalse(form.findViewById(R.id.et_cell).isEnabled());

        form.findViewById(R.id.fab_edit).performClick();
        type(form, R.id.et_cell, "0333999");
        save(form);
        assertEquals("Student Updated...", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertTrue(StudentsList.update);

        // A fresh form from the same intent reads the stored, edited cell number.
        assertEquals("0333999", text(open(viewIntent), R.id.et_cell));
    }

    private AddViewStudent open(Intent intent) {
        // Pointing the intent at AddViewStudent also makes the bare insert intents launchable.
        intent.setClass(RuntimeEnvironment.getApplication(), AddViewStudent.class);
        return Robolectric.buildActivity(AddViewStudent.class, intent).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void save(Activity activity) {
        activity.findViewById(R.id.btn_save).performClick();
        // Idling runs the work the click posted, and the toast or finish that follows it.
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView listRows() {
        StudentsList list = Robolectric.buildActivity(StudentsList.class).setup().get();
        return layout((RecyclerView) list.findViewById(R.id.recycler_view));
    }

    private RecyclerView layout(RecyclerView rv) {
        // Lets posted list results reach the adapter; the fixed 1000 by 2000 layout then makes the
        // RecyclerView create child views for its rows.
        shadowOf(getMainLooper()).idle();
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Children come in screen order, so the names are read top to bottom.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvStdName)).getText().toString());
        }
        return names;
    }

    private byte[] png() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compressed to PNG so the bytes form an image file, not raw pixels.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
