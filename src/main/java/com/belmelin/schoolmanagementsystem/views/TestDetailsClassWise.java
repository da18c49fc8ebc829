/*
 * Lists the tests of one class on one date, optionally narrowed to one subject, in a RecyclerView
 * with live search filtering, multi-select deletion and PDF export. onCreate runs initViews, which
 * fills the subject and class spinners and binds the adapter to the shared items list, and then
 * initListeners, which wires the spinners, the date field, the export button and row clicks. Each
 * reload goes through FillListAsyncTask: it reads the widgets on the UI thread, queries
 * TestController in the background and swaps the result into items. A long click starts selection
 * mode, tracked in selectedItemsPosition, which MultiDeleteAsyncTask consumes.
 * TestExportListAsyncTask writes the loaded rows to a PDF.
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
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.TestController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.PDFReport;
import com.itextpdf.text.Element;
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
 * Acts as its own search listener and its own click listener for the date field and the export
 * button, so onClick dispatches on the view id.
 */
public class TestDetailsClassWise extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener {
    private EditText et_test_date = null;
    private TextView tv_message = null;

    private RecyclerView recyclerView = null;
    private CustomRecyclerViewAdapter adapter = null;
    private List<RecyclerViewItems> items = null;
    private SearchView searchView = null;
    private Spinner class_spinner = null;
    private List<Classes> classesList = null;
    private FloatingActionButton fab_export;
    private MySharedPreferences prefs = null;

    /**
     * Static, so it is shared by every instance. If it is true when this screen resumes, onResume
     * reloads the list once and resets it to false.
     */
    public static boolean update = false;

    /**
     * True while rows are being picked for deletion. In this mode a row click toggles selection
     * instead of opening the test.
     */
    private boolean isMultiSelection = false;
    /**
     * Holds positions into items, not test ids, so it is cleared whenever items is replaced or
     * rows are removed.
     */
    private ArrayList<Integer> selectedItemsPosition;
    private MenuItem actionDelete;
    private Spinner spSubjects = null;
    /**
     * Suppresses the subject spinner's initial selection callback so opening the screen loads
     * once, through the class spinner. The first FillListAsyncTask to finish sets it to false.
     */
    private boolean isFirstOpen = true;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details_class_wise);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A new instance loads through the class spinner's initial selection, so a pending reload
        // request is dropped here.
        update = false;
        // initViews must run first because initListeners attaches listeners to the adapter and
        // spinners it creates.
        initViews();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_delete, menu);
        // Kept so selection code can show the delete action only while rows are selected.
        actionDelete = menu.findItem(R.id.action_delete);
        // The search view exists only after the menu is created, so FillListAsyncTask checks it
        // for null before reapplying the query.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                // The count comes from the current selection. Deletion starts only when the dialog
                // reports ALERT_OK through the Handler callback.
                AppUtils.showConfirmAlertDialog(TestDetailsClassWise.this, "Are you sure you want to delete " + selectedItemsPosition.size() + " tests?", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == AppConstants.ALERT_OK) {
                            new MultiDeleteAsyncTask().execute();
                        }
                        return false;
                    }
                }), Color.RED, Color.BLUE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets a reload requested through the static flag happen after returning to this screen,
        // and only once per request.
        if (update) {
            new FillListAsyncTask().execute();
            update = false;
        }

        // mAdView is assigned only in the non-Pro build path of initViews, so in Pro these ad
        // lifecycle calls are skipped.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, clearing the highlight on each selected row, and
        // finishes the activity only on a second press.
        if (isMultiSelection) {
            isMultiSelection = false;
            actionDelete.setVisible(false);
            for (int i : selectedItemsPosition) {
                ((Test) items.get(i)).setSelected(false);
                adapter.notifyItemChanged(i);
            }
            selectedItemsPosition.clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_test_date:
                datePicker();
                break;
            case R.id.fab_export_class_test:
                // Export is available only in the Pro version. Otherwise the user is offered the
                // upgrade and nothing is generated.
                if (!AppUtils.isPro()) {
                    AppUtils.getProVer(this, "Do you want to get Pro Version to generate Attendance History?");
                    return;
                }
                // The PDF is built only after the user confirms with OK.
                AppUtils.showConfirmAlertDialog(TestDetailsClassWise.this, "This will generate Test Report", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == AppConstants.ALERT_OK) {
                            new TestExportListAsyncTask().execute();
                        }
                        return false;
                    }
                }), Color.BLUE, Color.BLUE);
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Nothing happens on submit because filtering already follows each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the adapter's view of items on every keystroke. The underlying items list is not
        // changed.
        adapter.getFilter().filter(newText);
        return false;
    }

    private void initViews() {
        spSubjects = (Spinner) findViewById(R.id.sp_subjects);
        // Subjects are loaded before any listener exists, so filling the spinner does not trigger
        // a reload.
        loadSubjects();
        fab_export = (FloatingActionButton) findViewById(R.id.fab_export_class_test);
        et_test_date = (EditText) findViewById(R.id.et_test_date);
        tv_message = (TextView) findViewById(R.id.tv_test_message);
        // The date field starts at today, and the first load queries that date.
        et_test_date.setText(AppUtils.dateToString(Calendar.getInstance().getTime()));
        selectedItemsPosition = new ArrayList<>();
        prefs = new MySharedPreferences(this);

        items = new ArrayList<>();
        // The adapter wraps the same items list that the tasks mutate, so each change is followed
        // by a notify call.
        adapter = new CustomRecyclerViewAdapter(this, items);
        adapter.setViewType(CustomRecyclerViewAdapter.TEST_CLASS_WISE_VIEW_TYPE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        class_spinner = (Spinner) findViewById(R.id.sp_classes);
        ClassesController classSectionsController = new ClassesController(this);
        classesList = new ArrayList<>();
        // Spinner positions match indices in classesList, and FillListAsyncTask relies on that to
        // pick the class id.
        classesList.addAll(classSectionsController.getClasses());
        ArrayAdapter<Classes> classesArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, classesList);
        class_spinner.setAdapter(classesArrayAdapter);

        // Ads are set up only for the non-Pro version, which leaves mAdView null in Pro.
        if (!AppUtils.isPro()) {
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void initListeners() {
        et_test_date.setOnClickListener(this);
        fab_export.setOnClickListener(this);
        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for the initial selection as well as user changes, so it provides the
                // screen's first load.
                new FillListAsyncTask().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                // Outside selection mode, a click opens the test read-only. adapter.getItem is
                // used because the position refers to the possibly filtered adapter.
                if (!isMultiSelection) {
                    Intent intent = new Intent(TestDetailsClassWise.this, MarkTestActivity.class);
                    intent.putExtra("view", true);
                    Bundle bundle = new Bundle();
                    // The Test is nested in a Bundle under "test", which is itself added to the
                    // intent under "test".
                    bundle.putSerializable("test", (Test) adapter.getItem(position));
                    intent.putExtra("test", bundle);
                    startActivity(intent);
                } else {
                    ((Test) items.get(position)).setSelected(!((Test) items.get(position)).isSelected());
                    if (((Test) items.get(position)).isSelected()) {
                        v.setBackgroundResource(R.color.colorAccentTrans);
                        // Boxing the position makes remove below use remove(Object), which removes
                        // by value. A plain int would call remove(int) and remove by index
                        // instead. For example, with [2, 5] selected, deselecting row 5 must
                        // remove the value 5 and not look up index 5.
                        selectedItemsPosition.add(new Integer(position));
                    } else {
                        v.setBackgroundResource(R.drawable.recycler_item_selector);
                        selectedItemsPosition.remove(new Integer(position));
                    }
                    // Deselecting the last selected row leaves selection mode and hides delete.
                    if (selectedItemsPosition.isEmpty()) {
                        isMultiSelection = false;
                        actionDelete.setVisible(false);
                    }
                }
            }

            @Override
            public void onItemLongClicked(View v, int position) {
                // Selection starts only while the search query is empty, keeping positions equal
                // to indices in items. It also starts only once, and later rows are added through
                // the click handler.
                if (searchView.getQuery().toString().isEmpty() && !isMultiSelection) {
                    isMultiSelection = true;
                    ((Test) items.get(position)).setSelected(true);
                    adapter.notifyItemChanged(position);
                    selectedItemsPosition.add(new Integer(position));
                    actionDelete.setVisible(true);
                }
            }
        });

        spSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignored until the first load finishes. After that, a subject change reloads the
                // list.
                if(!isFirstOpen)
                    new FillListAsyncTask().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reloads the list for the selected class, subject and date, replacing items and cancelling
     * any selection.
     */
    private class FillListAsyncTask extends AsyncTask<String, Void, Void> {
        int classPosition;
        String subject, date;
        /**
         * Results go into a private list so items is changed only on the UI thread in
         * onPostExecute.
         */
        List<RecyclerViewItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(TestDetailsClassWise.this, "Please wait...", "List is Loading...");
            // Widget values are read here on the UI thread because doInBackground runs off it.
            classPosition = class_spinner.getSelectedItemPosition();
            subject = spSubjects.getSelectedItem().toString();
            date = et_test_date.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                TestController testController = new TestController(TestDetailsClassWise.this);
                // "All" is sent as an empty subject argument, and any other choice is sent by
                // name. An exception leaves loaded empty.
                if(subject.equals("All"))
                    loaded.addAll(testController.getTestsClassWise("" + classesList.get(classPosition).getId(), AppUtils.stringToDate(date), ""));
                else
                    loaded.addAll(testController.getTestsClassWise("" + classesList.get(classPosition).getId(), AppUtils.stringToDate(date), subject));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // items is replaced here, on the UI thread. If the query threw, the list is empty and
            // the "no tests" message is shown.
            items.clear();
            items.addAll(loaded);
            // A selection made on the old rows does not carry over to the new ones.
            if (isMultiSelection) {
                isMultiSelection = false;
                selectedItemsPosition.clear();
                actionDelete.setVisible(false);
            }
            adapter.notifyDataSetChanged();
            // Reapplies the current search text to the new data, which is needed once the search
            // view exists.
            if (searchView != null) {
                adapter.getFilter().filter(searchView.getQuery());
            }
            // The message depends on the unfiltered items, so a search that matches nothing still
            // hides it.
            if (items.isEmpty()) {
                tv_message.setVisibility(View.VISIBLE);
            } else {
                tv_message.setVisibility(View.GONE);
            }
            // After the first completed load, subject spinner changes start triggering reloads.
            isFirstOpen = false;
        }
    }

    private void loadSubjects(){
        TestController testController = new TestController(this);
        List<String> subjects = new ArrayList<>();
        // "All" sits at index 0 so it is the default choice. The tasks compare the selected text
        // to "All" to decide whether to filter by subject.
        subjects.add(0,"All");
        subjects.addAll(testController.getSubjects());
        ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<>(this,R.layout.support_simple_spinner_dropdown_item,subjects);
        spSubjects.setAdapter(subjectsAdapter);
    }

    /**
     * Opens a date picker on the date currently in the field, capped at today, and reloads the
     * list when a date is chosen.
     */
    private void datePicker() {
        Calendar calendar = Calendar.getInstance();
        final Calendar selected = Calendar.getInstance();
        // The dialog opens on the field's current date, not always on today.
        calendar.setTime(AppUtils.stringToDate(et_test_date.getText().toString()));
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, matching Calendar.MONTH. selected keeps the current time
                // of day.
                selected.set(year, monthOfYear, dayOfMonth);
                et_test_date.setText(AppUtils.dateToString(selected.getTime()));
                // Choosing a date reloads the list at once.
                new FillListAsyncTask().execute();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Future dates cannot be picked.
        datePickerDialog.setMaxDate(Calendar.getInstance());
        datePickerDialog.show(getFragmentManager(), "DatePicker");
    }

    /**
     * Deletes each selected test through TestController and removes from the list only the rows
     * whose deletion succeeded.
     */
    private class MultiDeleteAsyncTask extends AsyncTask<String, Void, Void> {
        List<Integer> deletedPositions = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(TestDetailsClassWise.this, "Please wait...", "Deleting...");
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                TestController testController = new TestController(TestDetailsClassWise.this);
                // Remove from the highest position down so lower indices stay valid
                Collections.sort(selectedItemsPosition, Collections.reverseOrder());
                // For example, with selection [2, 5] sorted to [5, 2], row 5 is removed before row
                // 2. Removing row 2 first would shift old row 5 to index 4.
                for (int position : selectedItemsPosition) {
                    Test test = (Test) items.get(position);
                    // A row is treated as deleted only when deleteTest returns a count above zero.
                    // Rows that fail stay in the list, but the selection is still cleared
                    // afterwards.
                    if (testController.deleteTest(test) > 0) {
                        // deletedPositions keeps the descending order, which onPostExecute depends
                        // on when removing rows.
                        deletedPositions.add(position);
                    }
                }
            } catch (Exception ex) {
                AppUtils.showToast(TestDetailsClassWise.this, "Failed!!!");
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // The rows are removed here, on the UI thread, highest position first.
            for (int position : deletedPositions) {
                items.remove(position);
            }
            // Removals change positions, so the whole list is refreshed and selection mode ends,
            // whether or not every delete succeeded.
            adapter.notifyDataSetChanged();
            isMultiSelection = false;
            selectedItemsPosition.clear();
            actionDelete.setVisible(false);
        }
    }

    /**
     * Builds a PDF of the currently loaded tests, with the institution title, the report name, an
     * optional subject line, a timestamp and a table with one row per test.
     */
    private class TestExportListAsyncTask extends AsyncTask<Void, Void, Void> {
        boolean failed = false;
        String subject;

        @Override
        protected void onPreExecute() {
            // The subject is read on the UI thread and decides both the header line and the table
            // layout.
            subject = spSubjects.getSelectedItem().toString();
            AppUtils.showProgress(TestDetailsClassWise.this, "Please wait...", "List is generating...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // With nothing loaded, no file is written. onPostExecute reports the empty list
                // instead.
                if (!items.isEmpty()) {
                    // The report date and class come from the first row, because each load is for
                    // one class and one date.
                    Test test = (Test) items.get(0);
                    // Appending the current date-time to the file name separates exports of the
                    // same test date and class by when they were made.
                    String fileName = "Test Report " + AppUtils.dateToString(test.getTestDate()) + " " + test.getStudents().getClasses().toString() + AppUtils.dateTimeToString(Calendar.getInstance().getTime());
                    PDFReport pdfReport = new PDFReport(TestDetailsClassWise.this, "Test Reports", fileName + ".pdf");
                    Paragraph reportName = new Paragraph("Test Report " + AppUtils.dateToString(test.getTestDate()) + " (" + test.getStudents().getClasses().toString() + ")", AppConstants.mBoldItalic);
                    Paragraph preface = new Paragraph();
                    pdfReport.addEmptyLine(preface, 1);

                    // Uses the saved institution name, or a fixed placeholder when none is stored.
                    Paragraph title = new Paragraph(prefs.checkStringPrefs("instName", "No INSTITUTION Name Set"), AppConstants.catFont);
                    title.setAlignment(Element.ALIGN_CENTER);
                    preface.add(title);
                    pdfReport.addEmptyLine(preface, 1);

                    reportName.setAlignment(Element.ALIGN_CENTER);
                    preface.add(reportName);

                    // The subject is named in the header only when one subject is chosen.
                    if(!subject.equals("All")){
                        Paragraph subjectParagraph = new Paragraph("Subject: " + subject);
                        subjectParagraph.setAlignment(Element.ALIGN_CENTER);
                        preface.add(subjectParagraph);
                    }
                    pdfReport.addEmptyLine(preface, 1);
                    Paragraph sub_title = new Paragraph("" + Calendar.getInstance().getTime(), AppConstants.smallBold);
                    preface.add(sub_title);
                    pdfReport.addEmptyLine(preface, 1);

                    pdfReport.addPreface(preface);

                    PdfPTable table;
                    // With "All" selected, rows can span subjects, so a Subject column is added.
                    // With a single subject, the subject appears once in the header.
                    if(subject.equals("All")){
                        table = new PdfPTable(7);
                        // The table is locked to the A4 width minus 24 points. The relative widths
                        // give Name, Subject and Des twice the width of each other column.
                        table.setTotalWidth(PageSize.A4.getWidth() - 24);
                        table.setWidths(new float[]{1, 2, 2, 2, 1, 1, 1});
                        table.setLockedWidth(true);
                        String[] headings = {"Roll#", "Name","Subject", "Des", "Total Marks","Obt. Marks", "Status"};
                        pdfReport.addTableHeadings(table, headings);
                        Phrase[] phrases = new Phrase[7];
                        // Rows come from items, not the adapter, so the export includes every
                        // loaded test even while a search filter hides some of them.
                        for (int i = 0; i < items.size(); i++) {
                            Test record = (Test) items.get(i);
                            phrases[0] = new Phrase("" + record.getStudents().getRollNo());
                            phrases[1] = new Phrase(record.getStudents().getStdName());
                            phrases[2] = new Phrase(record.getSubjectName());
                            phrases[3] = new Phrase(record.getOtherDes());
                            phrases[4] = new Phrase("" + record.getTotalMarks());
                            phrases[5] = new Phrase("" + record.getObtainedMarks());
                            phrases[6] = new Phrase(record.getStatus());
                            pdfReport.addTableCells(table, phrases);
                        }
                    } else {
                        table = new PdfPTable(6);
                        table.setTotalWidth(PageSize.A4.getWidth() - 24);
                        // Same layout without the Subject column: the six widths line up with the
                        // six headings below.
                        table.setWidths(new float[]{1, 2, 2, 1, 1, 1});
                        table.setLockedWidth(true);
                        String[] headings = {"Roll#", "Name", "Des", "Total Marks","Obt. Marks", "Status"};
                        pdfReport.addTableHeadings(table, headings);
                        Phrase[] phrases = new Phrase[6];
                        for (int i = 0; i < items.size(); i++) {
                            Test record = (Test) items.get(i);
                            phrases[0] = new Phrase("" + record.getStudents().getRollNo());
                            phrases[1] = new Phrase(record.getStudents().getStdName());
                            phrases[2] = new Phrase(record.getOtherDes());
                            phrases[3] = new Phrase("" + record.getTotalMarks());
                            phrases[4] = new Phrase("" + record.getObtainedMarks());
                            phrases[5] = new Phrase(record.getStatus());
                            pdfReport.addTableCells(table, phrases);
                        }
                    }
                    pdfReport.addTable(table);

                    Paragraph emptyLine = new Paragraph();
                    pdfReport.addEmptyLine(emptyLine, 1);
                    pdfReport.addPreface(emptyLine);
                    // The file is opened by folder and file name, and then the document is closed.
                    pdfReport.openFile("Test Reports", fileName + ".pdf");
                    pdfReport.closeDocument();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // An empty list raises no exception in the background step, so only this message
            // appears in that case.
            if (items.isEmpty()) {
                AppUtils.showToast(TestDetailsClassWise.this, "There is no Test to export list...");
            }
            if (failed) {
                AppUtils.showToast(TestDetailsClassWise.this, "Failed!!!");
            }
        }
    }

    /**
     * Initializes Mobile Ads with the id from this screen's string resource and requests a banner.
     * The banner view is made visible only after an ad has loaded.
     */
    private void loadAd() {
        MobileAds.initialize(this, getResources().getString(R.string.ad_test_detail_class_activity));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
    }

}
