/*
 * Drives the classes list screen end to end under Robolectric. One test adds classes through the
 * floating button's dialog and checks that a blank name is refused. It then filters the list
 * through the toolbar search view, renames the filtered row, and deletes a class that has a
 * student. The save and rows helpers share the activity and recycler view fields, so the activity
 * must be built before either runs. rows also pumps the main looper so the results the filter
 * posts reach the view.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassesListTest {

    /**
     * Assigned at the start of the test, and read by both helpers.
     */
    private ClassesList activity;
    private RecyclerView rv;

    @Test
    public void addSearchRenameDeleteClasses() throws Exception {
        activity = Robolectric.buildActivity(ClassesList.class).setup().get();
        // Runs the work queued on the main looper during setup before any view is read.
        idle();
        rv = (RecyclerView) activity.findViewById(R.id.recycler_view);

        save("Five", "A");
        save("Six", "");
        // Each row is id, then the upper-cased name, then the section in parentheses only when it
        // is non-empty. So the class saved with an empty section shows no parentheses.
        assertEquals(Arrays.asList("1 - FIVE (A)", "2 - SIX"), rows(2));
        // Read back through a new controller, the empty section is stored as an empty string.
        assertEquals("", new ClassesController(activity).getClass(2).getSectionName());

        // empty name: refused, dialog stays open with the field's error
        AlertDialog dialog = save("  ", "B");
        assertTrue(dialog.isShowing());
        // The error sits on the TextInputLayout around the name field, not on the EditText.
        assertEquals("Class name should not be empty",
                ((TextInputLayout) dialog.findViewById(R.id.input_layout_class_name)).getError().toString());
        dialog.dismiss();
        // A fresh controller still counts two classes, so the two-space name was not stored.
        assertEquals(2, new ClassesController(activity).getClasses().size());

        // The search view is the action view of the toolbar's search item. Passing false to
        // setQuery filters without submitting.
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery("six", false);
        // The lower-case query matches the stored name "Six", so the filter ignores case. rows(1)
        // waits until one item remains.
        assertEquals(Arrays.asList("2 - SIX"), rows(1));

        // tap the filtered row to rename it
        rv.getChildAt(0).performClick();
        // The rename dialog is prefilled with the stored name, not the upper-cased row text.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Six", ((EditText) dialog.findViewById(R.id.et_class_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_class_name)).setText("Sixth");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The class keeps id 2 and stays in the filtered list because the new name still contains
        // the query.
        assertEquals(Arrays.asList("2 - SIXTH"), rows(1));

        searchView.setQuery("", false);
        assertEquals(Arrays.asList("1 - FIVE (A)", "2 - SIXTH"), rows(2));

        Students student = new Students();
        student.setRollNo("1");
        student.setStdName("Ali");
        // The student is linked to class 1, which is deleted below, so its removal can be checked.
        student.setClasses(new ClassesController(activity).getClass(1));
        new StudentsController(activity).addStudent(student);
        assertEquals(1, new StudentsController(activity).getStudents().size());

        // With the query cleared, child 0 is class 1. The long press selects it for the activity's
        // delete menu item.
        rv.getChildAt(0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("2 - SIXTH"), rows(1));
        // The student of the deleted class is gone too, so deleting a class also deletes its
        // students.
        assertEquals(0, new StudentsController(activity).getStudents().size());
    }

    /**
     * Fills and confirms the add dialog, then returns it so the caller can check whether it stayed
     * open on a validation error.
     */
    private AlertDialog save(String name, String section) {
        activity.findViewById(R.id.fab_add_class).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_class_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_section_name)).setText(section);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Waits for the adapter's filter (its own thread) to publish, then reads the rows. */
    private List<String> rows(int count) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, until the count matches. On a timeout
        // the loop falls through and the caller's assertion reports the mismatch.
        for (int i = 0; i < 200 && rv.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        // Robolectric runs no layout pass of its own. Measuring and laying out in a tall fixed
        // frame makes the recycler view bind its rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row's item view is itself a TextView.
            texts.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void idle() {
        // Runs every task queued so far on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
