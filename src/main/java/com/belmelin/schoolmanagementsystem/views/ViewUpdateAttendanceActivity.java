/*
 * Shows the attendance records of one class on one date in a filterable list, opens a tapped
 * record in AttendanceDetailActivity, and lets the user multi-select rows to delete them or flip
 * their present/absent status, or export the list as a PDF on the pro version. Choosing a class,
 * picking a date, and resuming with the static isUpdate flag set each start FillListAsyncTask,
 * which loads rows off the UI thread and swaps them into the items list that the adapter shows.
 * selectedItemsPosition holds indices into items, so every reload and every finished delete or
 * flip task clears the selection. Delete, flip and export each go through a confirm dialog whose
 * Handler starts the matching AsyncTask only on ALERT_OK.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.PDFReport;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own search-text listener and as the click listener for both the date field and the
 * export button, so onClick branches on the view id.
 */
public class ViewUpdateAttendanceActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener
{

    /**
     * Static, so it can be set without a reference to this activity; onResume reloads the list
     * once while it is true and then clears it.
     */
    public static boolean isUpdate = false;

    private EditText et_date = null;

    private TextView tv_message = null;

    private RecyclerView recyclerView = null;
    private CustomRecyclerViewAdapter adapter = null;
    private List<RecyclerViewItems> items = null;
    private SearchView searchView = null;
    private Spinner class_spinner = null;
    private List<Classes> classesList = null;
    /**
     * Read only while exporting, to put the institution name at the top of the PDF.
     */
    private MySharedPreferences prefs = null;

    /**
     * Both action items are assigned in onCreateOptionsMenu, shown when multi-selection starts and
     * hidden on every path that ends it.
     */
    private MenuItem actionDelete;
    private MenuItem actionShuffle;
    /**
     * Indices into items of the marked rows, added and removed together with selectedStudents;
     * they stay meaningful only until items is replaced, which is why a reload clears them.
     */
    private ArrayList<Integer> selectedItemsPosition;
    private ArrayList<RecyclerViewItems> selectedStudents;
    private boolean isMultiSelection = false;
    private FloatingActionButton btn_export = null;
    /**
     * Stays null on the pro version because initViews looks it up only for non-pro users, hence
     * the null checks in onResume, onPause and onDestroy.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_update_attendance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow shown here is handled in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Clears any value left in the static flag, so the first onResume after creation does not
        // start a reload by itself.
        isUpdate = false;
        // initViews must come first: initListeners attaches to the views, the spinner and the
        // adapter that initViews creates.
        initViews();
        initListeners();

    }


    @Override
    public void onBackPressed()
    {
        // Back first ends an active multi-selection and only leaves the screen when no selection
        // is active.
        if (isMultiSelection)
        {
            isMultiSelection = false;
            actionDelete.setVisible(false);
            actionShuffle.setVisible(false);

            // Each marked row is unmarked and redrawn individually; the whole list is not
            // reloaded.
            for (int i : selectedItemsPosition)
            {
                ((Attendance) items.get(i)).setSelected(false);
                adapter.notifyItemChanged(i);
            }

            selectedItemsPosition.clear();
            selectedStudents.clear();
        }
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // The same listener serves the date field and the export button, so the view id picks the
        // action.
        switch (v.getId())
        {
            case R.id.et_date:
                datePicker();
                break;
            case R.id.fab_export_attendance:
                //calling method for export
                if (!AppUtils.isPro())
                {
                    // Non-pro users get an upgrade prompt instead of the export.
                    AppUtils.getProVer(this, "Do you want to get Pro Version to generate Attendance Report?");
                }
                else
                {
                    // The dialog's answer comes back to this Handler as a Message; the export task
                    // starts only after the user confirms.
                    AppUtils.showConfirmAlertDialog(this, "This will generate Attendance Report", new Handler(new Handler.Callback()
                    {
                        @Override
                        public boolean handleMessage(Message msg)
                        {
                            // Only a message with what == ALERT_OK starts the export. Any other value
                            // does nothing.
                            if (msg.what == AppConstants.ALERT_OK)
                            {
                                new AttendanceExportListAsyncTask().execute();
                            }
                            return false;
                        }
                    }),Color.BLUE, Color.BLUE);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_view_attendance, menu);

        actionDelete = menu.findItem(R.id.action_delete);
        actionShuffle = menu.findItem(R.id.action_shuffle);

        // The search field is the action view of the search menu item, and its text changes drive
        // adapter filtering through onQueryTextChange.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                // The count in the message is the number of rows currently marked, read when the
                // dialog is built.
                AppUtils.showConfirmAlertDialog(this, "Are you sure you want to delete attendances?"
                        + "\n" + selectedItemsPosition.size() + " attendances will be deleted.", new Handler(new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        // Only what == ALERT_OK runs the deletes. The count shown is the number of
                        // selected positions.
                        if (msg.what == AppConstants.ALERT_OK)
                        {
                            new MultiDeletesAsyncTask().execute();
                        }
                        return false;
                    }
                }),Color.RED, Color.BLUE);
                break;
            case R.id.action_shuffle:
                // "Shuffle" here means flipping each marked attendance between present and absent,
                // as ShuffleAttendancesAsyncTask does.
                AppUtils.showConfirmAlertDialog(this, "Are you sure you want to shuffle attendances?"
                        + "\n" + selectedItemsPosition.size() + " attendances will be shuffled.", new Handler(new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        // Only what == ALERT_OK runs the flip for every selected attendance.
                        if (msg.what == AppConstants.ALERT_OK)
                        {
                            new ShuffleAttendancesAsyncTask().execute();
                        }
                        return false;
                    }
                }),Color.RED, Color.BLUE);
                break;
        }
        // Every case breaks to this call, so the superclass still sees each item selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A true flag triggers one reload, and clearing it afterwards keeps later resumes from
        // reloading again.
        if (isUpdate)
        {
            new FillListAsyncTask().execute();
            isUpdate = false;
        }
        if (mAdView != null) mAdView.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mAdView != null) mAdView.pause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mAdView != null) mAdView.destroy();
    }

    //FOR SEARCH VIEW RELATED METHODS
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Each keystroke refilters the adapter's rows; the items list itself is not changed.
        adapter.getFilter().filter(newText);
        return false;
    }

    private void initViews()
    {
        btn_export = (FloatingActionButton) findViewById(R.id.fab_export_attendance);
        et_date = (EditText) findViewById(R.id.et_date);
        tv_message = (TextView) findViewById(R.id.tv_attendance_message);

        // The date lives only as text in this field; loading and export parse it back with
        // AppUtils.stringToDate, so that call must accept what dateToString produces.
        et_date.setText(AppUtils.dateToString(Calendar.getInstance().getTime()));

        selectedItemsPosition = new ArrayList<>();
        prefs = new MySharedPreferences(this);

        items = new ArrayList<>();
        selectedStudents = new ArrayList<>();
        // The adapter is given the same items list that the tasks later clear and refill, so a
        // notify call is enough to show new rows.
        adapter = new CustomRecyclerViewAdapter(this, items);
        adapter.setViewType(CustomRecyclerViewAdapter.ATTENDANCE_VIEW_TYPE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        class_spinner = (Spinner) findViewById(R.id.sp_classes);
        ClassesController classSectionsController = new ClassesController(this);
        classesList = new ArrayList<>();
        // Classes are read once on the UI thread; the spinner shows classesList in order, so the
        // selected position is also an index into classesList.
        classesList.addAll(classSectionsController.getClasses());
        ArrayAdapter<Classes> classesArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, classesList);
        class_spinner.setAdapter(classesArrayAdapter);

        // Ads are set up only on the free version; on pro mAdView stays null.
        if(!AppUtils.isPro())
        {
            //load ad
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void initListeners()
    {
        et_date.setOnClickListener(this);
        btn_export.setOnClickListener(this);

        // The spinner reports its initial selection once laid out, which fills the list for the
        // first class; every later change reloads for the chosen class.
        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                new FillListAsyncTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        adapter.setListener(new RecyclerViewClickListener()
        {
            @Override
            public void onItemClicked(View v, int position)
            {
                // Outside multi-selection a tap opens the detail screen, passing the attendance in
                // a Bundle under the "attendance" key.
                if (!isMultiSelection)
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("attendance", (Attendance) adapter.getItem(position));

                    Intent intent = new Intent(ViewUpdateAttendanceActivity.this, AttendanceDetailActivity.class);
                    intent.putExtra("attendance", bundle);

                    startActivity(intent);
                }
                else
                {
                    ((Attendance) items.get(position)).setSelected(!((Attendance) items.get(position)).isSelected());

                    if (((Attendance) items.get(position)).isSelected())
                    {
                        v.setBackgroundResource(R.color.colorAccentTrans);
                        // A boxed Integer is stored so the later remove matches by value.
                        selectedItemsPosition.add(new Integer(position));
                        selectedStudents.add(items.get(position));
                    }
                    else
                    {
                        v.setBackgroundResource(R.drawable.recycler_item_selector);
                        // remove(Object) deletes the entry equal to position, not the entry at
                        // that index; with marks [3, 7], untapping row 7 leaves [3], while
                        // remove(7) as an int would be out of range.
                        selectedItemsPosition.remove(new Integer(position));
                        selectedStudents.remove(items.get(position));
                    }
                    // Unmarking the last row ends multi-selection and hides both actions.
                    if (selectedItemsPosition.isEmpty())
                    {
                        isMultiSelection = false;
                        actionDelete.setVisible(false);
                        actionShuffle.setVisible(false);
                    }
                }
            }

            @Override
            public void onItemLongClicked(View v, int position)
            {
                // Multi-selection starts only while the search text is empty and no selection is
                // active; a long click during a selection does nothing.
                if (searchView.getQuery().toString().isEmpty() && !isMultiSelection)
                {
                    isMultiSelection = true;
                    ((Attendance) items.get(position)).setSelected(true);
                    adapter.notifyItemChanged(position);
                    selectedItemsPosition.add(new Integer(position));
                    selectedStudents.add(items.get(position));
                    actionDelete.setVisible(true);
                    actionShuffle.setVisible(true);
                }
            }
        });
    }

    private void datePicker()
    {
        final Calendar calendar = Calendar.getInstance();
        final Calendar selected = Calendar.getInstance();

        // The dialog opens on the date already in the field rather than on today.
        calendar.setTime(AppUtils.stringToDate(et_date.getText().toString()));

        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
            {
                // Month values are zero-based on both sides, so March arrives as 2 and goes
                // unchanged into Calendar.set.
                selected.set(year, monthOfYear, dayOfMonth);
                et_date.setText(AppUtils.dateToString(selected.getTime()));
                // A new date reloads the list for the class that is currently selected.
                new FillListAsyncTask().execute();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.show(getFragmentManager(), "DatePicker");
    }


    //UTILITY METHODS
    private Classes getClassFromSpinner()
    {
        return (Classes) class_spinner.getSelectedItem();
    }

    private String getDateFromTextView()
    {
        return et_date.getText().toString();
    }


    //AsyncTasks
    private class FillListAsyncTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Captured on the UI thread in onPreExecute, so the background work does not read the
         * spinner.
         */
        int classPosition;
        List<RecyclerViewItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            // An empty spinner gives position -1; classesList.get then throws in doInBackground,
            // the exception is caught, and the list ends empty with the message shown.
            classPosition = class_spinner.getSelectedItemPosition();

            AppUtils.showProgress(ViewUpdateAttendanceActivity.this, "Please wait...", "List is Loading...");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                AttendanceController attendanceController = new AttendanceController(ViewUpdateAttendanceActivity.this);
                // Rows are collected in a task-local list and only reach items in onPostExecute.
                loaded.addAll(attendanceController.getMarkedStudents(AppUtils.stringToDate(getDateFromTextView()), classesList.get(classPosition).getId()));
            }
            catch (Exception ex)
            {
                // A failed load is only printed; the screen then shows an empty list and the
                // no-attendance message.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            AppUtils.hideProgress();
            // items is replaced here, on the UI thread, together with notifying the adapter.
            items.clear();
            items.addAll(loaded);
            // A selection made on the old rows does not carry over to the new ones.
            if (isMultiSelection)
            {
                isMultiSelection = false;
                selectedItemsPosition.clear();
                selectedStudents.clear();
                actionDelete.setVisible(false);
                actionShuffle.setVisible(false);
            }
            adapter.notifyDataSetChanged();
            // The current search text is applied again so a reload keeps the visible rows
            // filtered.
            if (searchView != null) adapter.getFilter().filter(searchView.getQuery());

            // The message view shows when the loaded list is empty and hides otherwise.
            if (items.isEmpty()) tv_message.setVisibility(View.VISIBLE);
            else tv_message.setVisibility(View.GONE);
        }
    }

    private class MultiDeletesAsyncTask extends AsyncTask<Void, Void, Void>
    {
        boolean failed = false;
        List<Integer> deletedPositions = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            AppUtils.showProgress(ViewUpdateAttendanceActivity.this, "Please wait...", "Attendances are deleting...");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                AttendanceController attendanceController = new AttendanceController(ViewUpdateAttendanceActivity.this);
                Collections.sort(selectedItemsPosition, Collections.reverseOrder());     //sort to delete from last so that indices of the elements that are to be deleted won't change

                // Marks [1, 4, 2] become [4, 2, 1] after the sort, so deletedPositions is also
                // built highest first.
                for (int position : selectedItemsPosition)
                {
                    Attendance attendance = (Attendance) items.get(position);

                    // The row is removed in onPostExecute, on the UI thread. A row whose delete
                    // returns 0 stays in the list and only sets failed.
                    if (attendanceController.deleteAttendance(attendance) > 0) deletedPositions.add(position);
                    else failed = true;
                }
            }
            catch (Exception ex)
            {
                // An exception stops the loop; rows deleted before it are still in
                // deletedPositions and are removed from the list.
                failed = true;
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            AppUtils.hideProgress();
            // position is an unboxed int, so remove(int) deletes by index. Deleting from the
            // highest index down keeps the lower indices still in the list valid.
            for (int position : deletedPositions) items.remove(position);
            // Marked rows that failed to delete stay in the list with their selection flag still
            // set.
            adapter.notifyDataSetChanged();
            if (failed) AppUtils.showToast(ViewUpdateAttendanceActivity.this, "Some delete failed!!!");
            else AppUtils.showToast(ViewUpdateAttendanceActivity.this, "Delete Success...");
            // Success or failure, the selection ends and both actions are hidden.
            isMultiSelection = false;
            selectedItemsPosition.clear();
            selectedStudents.clear();
            actionDelete.setVisible(false);
            actionShuffle.setVisible(false);
        }
    }

    private class ShuffleAttendancesAsyncTask extends AsyncTask<Void, Void, Void>
    {
        boolean failed = false;

        @Override
        protected void onPreExecute()
        {
            AppUtils.showProgress(ViewUpdateAttendanceActivity.this, "Please wait...", "Attendances are updating...");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                AttendanceController attendanceController = new AttendanceController(ViewUpdateAttendanceActivity.this);

                // Positions are used unsorted here, since rows are only changed in place and none
                // are removed.
                for (int position : selectedItemsPosition)
                {
                    Attendance attendance = (Attendance) items.get(position);
                    // The present flag is flipped in memory before the database update, and a
                    // failed update flips it back and sets failed.
                    attendance.setPresent(!attendance.isPresent());

                    // A count above zero is taken as a saved row.
                    if (attendanceController.updateAttendance(attendance) > 0)
                    {
                        // The attendance is the object shown at this index, so clearing its
                        // selection mark here updates the row; order and size stay as they are.
                        attendance.setSelected(false);
                    }
                    else
                    {
                        // Not saved, so the shown status goes back to the stored one.
                        attendance.setPresent(!attendance.isPresent());
                        attendance.setSelected(false);
                        failed = true;
                    }
                }
            }
            catch (Exception ex)
            {
                // An exception stops the loop; rows flipped before it keep their new status.
                failed = true;
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            AppUtils.hideProgress();
            // The whole list is redrawn, which shows the new statuses and the cleared selection
            // marks.
            adapter.notifyDataSetChanged();
            if (failed) AppUtils.showToast(ViewUpdateAttendanceActivity.this, "Some shuffling failed!!!");
            else AppUtils.showToast(ViewUpdateAttendanceActivity.this, "Shuffled Success...");
            isMultiSelection = false;
            selectedItemsPosition.clear();
            selectedStudents.clear();
            actionDelete.setVisible(false);
            actionShuffle.setVisible(false);
        }
    }

    private class AttendanceExportListAsyncTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            AppUtils.showProgress(ViewUpdateAttendanceActivity.this, "Please wait...", "List is generating...");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                //Getting instance for report
                if (!items.isEmpty())
                {
                    // For class "Grade 5" the file name is "Attendance Grade 5 " followed by the
                    // date text, with ".pdf" added when the file is created.
                    String fileName = "Attendance " + getClassFromSpinner().toString() + " " + getDateFromTextView();

                    PDFReport pdfReport = new PDFReport(ViewUpdateAttendanceActivity.this, "Attendances", fileName + ".pdf");

                    //Adding Report Name
                    Paragraph reportName = new Paragraph(getClassFromSpinner().toString() + " "
                            + "Attendance Report (" + getDateFromTextView() + ")", AppConstants.mBoldItalic);

                    //Creating page 1 content
                    Paragraph preface = new Paragraph();

                    //creating blank lines
                    pdfReport.addEmptyLine(preface, 1);

                    //adding inst name
                    Paragraph instName = new Paragraph(prefs.checkStringPrefs("instName",
                            "No INSTITUTION Name Set"), AppConstants.catFont);
                    // checkStringPrefs supplies the placeholder text when no institution name has
                    // been saved.
                    instName.setAlignment(Paragraph.ALIGN_CENTER);
                    preface.add(instName);

                    //blank line
                    pdfReport.addEmptyLine(preface, 1);

                    //adding report name
                    reportName.setAlignment(Paragraph.ALIGN_CENTER);
                    preface.add(reportName);

                    //blank line
                    pdfReport.addEmptyLine(preface, 1);

                    //adding Date
                    preface.add(new Paragraph(Calendar.getInstance().getTime() + "", AppConstants.smallBold));

                    //inserting blank line
                    pdfReport.addEmptyLine(preface, 1);

                    //adding preface to the document
                    pdfReport.addPreface(preface);

                    //setting column number
                    PdfPTable table = new PdfPTable(5);

                    //setting other properties of table
                    table.setTotalWidth(PageSize.A4.getWidth() - 24);
                    //setting relative column widths
                    float[] columnWidths = new float[]{1f, 3f, 3f, 2f, 2f};
                    // Relative widths 1:3:3:2:2 split the 571-point table (A4's 595 points minus
                    // 24): about 52 for roll number, 156 each for the two names, 104 each for cell
                    // number and status.
                    table.setWidths(columnWidths);
                    // Locking the width keeps the table at the total width set above rather than a
                    // percentage of the page.
                    table.setLockedWidth(true);

                    //setting wordings for headings
                    String[] headings = {"Roll No.", "Student Name", "Guardian Name", "Cell No.", "Attendance"};

                    //adding headings
                    pdfReport.addTableHeadings(table, headings);

                    // The same five-slot array is refilled for every row and passed to
                    // addTableCells after each fill.
                    Phrase[] cells = new Phrase[5];

                    // Rows go into the table in list order, which is the order the last load
                    // returned.
                    for (int i = 0; i < items.size(); i++)
                    {
                        Attendance attendance = ((Attendance) items.get(i));
                        //adding table cells
                        cells[0] = new Phrase(attendance.getStudent().getRollNo());
                        cells[1] = new Phrase(attendance.getStudent().getStdName());
                        cells[2] = new Phrase(attendance.getStudent().getStdFatherName());
                        cells[3] = new Phrase(attendance.getStudent().getStdCell());
                        // The isPresent flag becomes the Present or Absent text of the last
                        // column.
                        if (attendance.isPresent()) cells[4] = new Phrase("Present");
                        else cells[4] = new Phrase("Absent");

                        //inserting cells to the table
                        pdfReport.addTableCells(table, cells);
                    }

                    //inserting table
                    pdfReport.addTable(table);

                    //Closing content page/page1
                    Paragraph emptyLine = new Paragraph();
                    // A trailing blank line is added after the table as a separate block.
                    pdfReport.addEmptyLine(emptyLine, 1);
                    pdfReport.addPreface(emptyLine);

                    //open and close pdf file
                    pdfReport.openFile("Attendances", fileName + ".pdf");
                    // The document is closed only after openFile has been called with the same
                    // folder and file name used for the PDFReport.
                    pdfReport.closeDocument();
                }
            }
            catch (Exception ex)
            {
                // Any failure in building the PDF leads here and skips the remaining steps.
                AppUtils.showToast(ViewUpdateAttendanceActivity.this, "Failed!!!");
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // items is checked again here because doInBackground made no file when it was empty.
            if (items.isEmpty()) AppUtils.showToast(ViewUpdateAttendanceActivity.this, "There is no Attendance to export...");
            AppUtils.hideProgress();
        }
    }

    private void loadAd()
    {
        // The ads SDK is initialised with an id taken from a string resource before the request is
        // built.
        MobileAds.initialize(this, getResources().getString(R.string.ad_view_attendance_activity));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad view is made visible only after an ad actually loads.
        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        // The request is sent once per activity creation; pause, resume and destroy are forwarded
        // from the lifecycle methods.
        mAdView.loadAd(adRequest);
    }
}
