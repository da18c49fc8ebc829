/*
 * Shows a school's students in a list, filtered by a class spinner, and runs in one of three modes
 * picked by the intent extras stdNoFee, stdWithFee or neither. In the two fee modes a month
 * spinner also narrows the list, a tap opens that student's fee history, and a button exports a
 * PDF. In the default mode the list supports long-press multi-selection with deletion, CSV import
 * into the chosen class, PDF export, group SMS and adding a student. Every reload goes through
 * FillListAsyncTask, which queries StudentsController off the UI thread, then swaps the contents
 * of the shared items list and notifies the adapter. The background tasks for import, export and
 * delete read and update the same items, selectedItemsPosition and isMultiSelection state.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.commons.SMSSendService;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.MyCSVReader;
import com.belmelin.schoolmanagementsystem.utility.MyInterstitialAd;
import com.belmelin.schoolmanagementsystem.utility.PDFReport;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Each mode check reads the intent extras again where it is needed, so the mode is fixed for the
 * life of the activity.
 */
public class StudentsList extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private RecyclerView recyclerView = null;
    private CustomRecyclerViewAdapter adapter = null;
    /**
     * Never reassigned after initViews. The load and delete tasks change it in place and then
     * notify the adapter, and selection positions are indexes into this list.
     */
    private List<RecyclerViewItems> items = null;
    private SearchView searchView = null;
    /**
     * sp_month is only found and shown in the two fee modes, so code that reads it is reached only
     * in those modes.
     */
    private Spinner class_spinner = null, sp_month;
    /**
     * Index 0 is the "All" placeholder, so spinner position p maps to classesList.get(p), and
     * position 0 means no class filter.
     */
    private List<Classes> classesList = null;
    private MySharedPreferences prefs = null;
    /**
     * Created only in the default mode. It holds indexes into items, boxed so that removal is by
     * value.
     */
    private ArrayList<Integer> selectedItemsPosition;
    /**
     * Visible only while a multi-selection is in progress.
     */
    private MenuItem actionDelete;
    private boolean isMultiSelection = false;
    FloatingActionMenu fab_menu;
    FloatingActionButton fab_export, fab_message, fab_new;
    private android.support.design.widget.FloatingActionButton fab_export_std_fee;
    /**
     * Created in loadAd, so it is only set for non-pro users.
     */
    private MyInterstitialAd ad = null;
    private TextView tv_no_students;
    /**
     * Static, so it is shared by every instance of this activity. When it is true at onResume, the
     * list is reloaded and the flag is cleared.
     */
    public static boolean update = false;
    /**
     * Stays null for pro users, which is why each lifecycle method checks it before use.
     */
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // stdNoFee is tested first, so if both extras are true the no-fee title is used.
        if (getIntent().getBooleanExtra("stdNoFee", false)) {
            getSupportActionBar().setTitle("NO FEE Students");
        } else if (getIntent().getBooleanExtra("stdWithFee", false)) {
            getSupportActionBar().setTitle("Students with Fee");
        }

        // initViews must run before initListeners, because the listeners are attached to views and
        // fields that initViews assigns. A failure in either is only printed.
        try {
            initViews();
            initListeners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_delete, menu);
        // Kept so that the selection code can show and hide the delete action later.
        actionDelete = menu.findItem(R.id.action_delete);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Query text changes are sent to onQueryTextChange on this activity, which filters the
        // adapter.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_delete:
                // Confirmation arrives as a Handler message; what == ALERT_OK means the user accepted,
                // and anything else leaves the selection untouched.
                AppUtils.showConfirmAlertDialog(StudentsList.this, "Are you sure you want to delete? " + selectedItemsPosition.size() + " Students? All linked records with these Students will also deleted!!!", new Handler(new Handler.Callback() {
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

        // The superclass call still runs after the home and delete cases are handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared only after the load task has been started, so one reload runs for
        // each time the flag is set.
        if (update) {
            new FillListAsyncTask().execute();
            update = false;
        }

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

        // The interstitial prepared in loadAd is shown when the activity pauses, but only once it
        // has finished loading.
        if (!AppUtils.isPro() && ad.isLoad()) {
            ad.showAd();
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
        // While rows are selected, back cancels the selection instead of leaving the screen.
        if (isMultiSelection) {
            isMultiSelection = false;
            actionDelete.setVisible(false);
            // Each selected row is unmarked and redrawn individually before the position list is
            // emptied.
            for (int i : selectedItemsPosition) {
                ((Students) items.get(i)).setSelected(false);
                adapter.notifyItemChanged(i);
            }
            selectedItemsPosition.clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Nothing is done on submit, because filtering already runs on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Runs on each keystroke. The same filter is applied again after every reload, so new data
        // matches the typed query.
        adapter.getFilter().filter(newText);

        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fab_import_export_std:
                // The dialog reports the chosen index in msg.what: 0 is Import and 1 is Export.
                String[] options = {"Import", "Export"};
                AppUtils.showListAlertDialog(StudentsList.this, options, "Select Option", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        if (msg.what == 1) {
                            // Export is limited to pro users. Others are offered the pro version
                            // instead.
                            if (!AppUtils.isPro()) {
                                AppUtils.getProVer(StudentsList.this, "Do you want to get Pro Version to generate Reports?");
                            } else {
                                AppUtils.showConfirmAlertDialog(StudentsList.this, "This will generate Students List.", new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (msg.what == AppConstants.ALERT_OK) {
                                            new StudentsExportListAsyncTask().execute();
                                        }
                                        return false;
                                    }
                                }), Color.BLUE, Color.BLUE);

                            }
                        } else if (msg.what == 0) {
                            // Import goes ahead only after the user confirms the guidelines
                            // dialog.
                            AppUtils.showConfirmAlertDialog(StudentsList.this, "Are you read guidelines to import data in this Application? Please read carefully and follow these guidelines before import, insert files in App folder and choose correct file from list.", new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {

                                    if (msg.what == AppConstants.ALERT_OK) {
                                        importStudents();
                                    }
                                    return false;
                                }
                            }), Color.BLUE, Color.RED);
                        }
                        return false;
                    }
                }));
                break;

            case R.id.fab_message:
                sendSms();
                break;

            case R.id.fab_new:
                // The insert extra opens the add screen in create mode. That screen may set update
                // so the list reloads on return.
                Intent intent = new Intent(StudentsList.this, AddViewStudent.class);
                intent.putExtra("insert", true);
                startActivity(intent);
                break;

            case R.id.fab_export_std_fee:
                // The fee-mode export button applies the same pro check but skips the confirmation
                // dialog.
                if (!AppUtils.isPro()) {
                    AppUtils.getProVer(StudentsList.this, "Do you want to get Pro Version to generate Reports?");
                } else {
                    new StudentsExportListAsyncTask().execute();
                }
                break;

        }
    }

    private void initViews() {
        tv_no_students = (TextView) findViewById(R.id.tv_no_students);

        // In the fee modes the month spinner and the export button are shown. In the default mode
        // the FAB menu is shown and selectedItemsPosition is created.
        if (getIntent().getBooleanExtra("stdNoFee", false) || getIntent().getBooleanExtra("stdWithFee", false)) {
            fab_export_std_fee = (android.support.design.widget.FloatingActionButton) findViewById(R.id.fab_export_std_fee);
            sp_month = (Spinner) findViewById(R.id.sp_fee_month);
            fab_export_std_fee.setVisibility(View.VISIBLE);
            sp_month.setVisibility(View.VISIBLE);

            ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, AppConstants.MONTHS);
            sp_month.setAdapter(sp_adapter);
            // Calendar.MONTH is zero-based, so the current month's index selects the matching
            // spinner entry, for example position 2 in March.
            sp_month.setSelection(Calendar.getInstance().get(Calendar.MONTH));

        } else {
            selectedItemsPosition = new ArrayList<>();
            fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu_std_list);
            fab_menu.setVisibility(View.VISIBLE);
            fab_export = (FloatingActionButton) findViewById(R.id.fab_import_export_std);
            fab_message = (FloatingActionButton) findViewById(R.id.fab_message);
            fab_new = (FloatingActionButton) findViewById(R.id.fab_new);
        }

        // Read later by the export task to get the institution name for the report header.
        prefs = new MySharedPreferences(this);

        items = new ArrayList<>();
        adapter = new CustomRecyclerViewAdapter(StudentsList.this, items);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(StudentsList.this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        class_spinner = (Spinner) findViewById(R.id.sp_classes);
        ClassesController classSectionsController = new ClassesController(StudentsList.this);
        classesList = new ArrayList<>();
        // The "All" entry is placed at index 0, ahead of the stored classes.
        classesList.add(new Classes("All", "All Sections"));
        classesList.addAll(classSectionsController.getClasses());
        ArrayAdapter<Classes> classesArrayAdapter = new ArrayAdapter<Classes>(StudentsList.this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, classesList);
        class_spinner.setAdapter(classesArrayAdapter);

        // If any class exists, the first real class is preselected. For example, with two stored
        // classes the list has three entries and position 1 is chosen. With none, "All" stays
        // selected.
        if (classesList.size() > 1) {
            class_spinner.setSelection(1);
        }

        if (!AppUtils.isPro()) {
            // Set up an AdView in the app.
            mAdView = (AdView) findViewById(R.id.adView);
            // Ads are loaded only for non-pro users, so mAdView and ad stay null for pro users.
            loadAd();
        }
    }

    private void initListeners() {
        // Only the views that initViews found for the current mode get listeners here.
        if (getIntent().getBooleanExtra("stdNoFee", false) || getIntent().getBooleanExtra("stdWithFee", false)) {
            fab_export_std_fee.setOnClickListener(this);

            sp_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Skips the initial selection callback
                int count = 0;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Month changes after the initial callback reload the list for the new month.
                    if (count > 0) {
                        new FillListAsyncTask().execute();
                    }
                    count++;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            fab_export.setOnClickListener(this);
            fab_new.setOnClickListener(this);
            fab_message.setOnClickListener(this);
        }

        // The initial selection callback is not skipped here, so it also triggers the first load
        // of the list.
        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new FillListAsyncTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v, int position) {

                // In the fee modes a tap opens the fee history. The student is passed as a
                // Serializable inside a Bundle, with both keys named "student".
                if (getIntent().getBooleanExtra("stdNoFee", false) || getIntent().getBooleanExtra("stdWithFee", false)) {
                    Intent intent = new Intent(StudentsList.this, FeeHistoryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("student", (Students) adapter.getItem(position));
                    intent.putExtra("student", bundle);
                    startActivity(intent);
                } else {
                    if (!isMultiSelection) {
                        // The tapped student is taken from adapter.getItem, and only its id is
                        // passed, with view set to open it read-only.
                        Intent intent = new Intent(StudentsList.this, AddViewStudent.class);
                        intent.putExtra("studentId", ((Students) adapter.getItem(position)).getId());
                        intent.putExtra("view", true);
                        startActivity(intent);
                    } else {
                        ((Students) items.get(position)).setSelected(!((Students) items.get(position)).isSelected());

                        if (((Students) items.get(position)).isSelected()) {
                            v.setBackgroundResource(R.color.colorAccentTrans);
                            // Boxing the position makes the remove below remove by value.
                            // remove(int) would instead remove by index and drop the wrong entry.
                            selectedItemsPosition.add(new Integer(position));
                        } else {
                            v.setBackgroundResource(R.drawable.recycler_item_selector);
                            selectedItemsPosition.remove(new Integer(position));
                        }

                        // Deselecting the last row ends selection mode and hides the delete
                        // action.
                        if (selectedItemsPosition.isEmpty()) {
                            isMultiSelection = false;
                            actionDelete.setVisible(false);
                        }

                    }
                }
            }

            @Override
            public void onItemLongClicked(View v, int position) {

                // Selection can start only in the default mode and only while the search box is
                // empty, because the stored positions are used as indexes into items.
                if (!getIntent().getBooleanExtra("stdNoFee", false) && !getIntent().getBooleanExtra("stdWithFee", false) && searchView.getQuery().toString().isEmpty()) {
                    // Only the first long press starts selection. Rows after that are added by
                    // plain taps.
                    if (!isMultiSelection) {
                        isMultiSelection = true;
                        ((Students) items.get(position)).setSelected(true);
                        adapter.notifyItemChanged(position);
                        selectedItemsPosition.add(new Integer(position));
                        actionDelete.setVisible(true);

                    }
                }
            }
        });
    }

    private Classes getClassFromSpinner() {
        // At position 0 this returns the "All" placeholder, whose text then appears in export file
        // names and titles.
        return (Classes) class_spinner.getSelectedItem();
    }

    private void loadAd() {
        ad = new MyInterstitialAd(StudentsList.this);
        // The interstitial is loaded here and shown later in onPause.
        ad.loadAd();

        MobileAds.initialize(StudentsList.this, getResources().getString(R.string.ad_students_list_activity));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only after an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
    }

    private String getMonthFromSpinner() {
        // Only valid in the fee modes, where sp_month has been set up.
        return (String) sp_month.getSelectedItem();
    }

    private void importStudents() {
        // A specific class is required, because every imported student is assigned the class
        // selected in the spinner.
        if (class_spinner.getSelectedItemPosition() == 0) {
            AppUtils.showToast(StudentsList.this, "Please select a Class from Classes List to import Students...");
        } else {
            // Candidate files are listed from the "Files to Import" folder that AppUtils creates.
            File directory = AppUtils.createDirectory("Files to Import");
            final ArrayList<String> fileNames = AppUtils.listFilesForFolder(directory);
            if (!fileNames.isEmpty()) {
                AppUtils.showListAlertDialog(StudentsList.this, new ArrayAdapter<String>(StudentsList.this, R.layout.select_dialog_item_material, fileNames), "Select proper CSV File to Import", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // message.what is taken as an index into fileNames. Values below 0 mean no
                        // file was picked.
                        if (message.what > -1) {
                            new StudentsImportListAsyncTask().execute(fileNames.get(message.what));
                        }
                        return false;
                    }
                }));
            } else {
                AppUtils.showToast(getApplicationContext(), "No File found to Import!!!");
            }
        }
    }

    private void sendSms() {
        // Checks the loaded list, so an empty class or filter blocks sending before any dialog
        // opens.
        if (items.isEmpty()) {
            AppUtils.showToast(StudentsList.this, "There is no Student to send Message!!!");
        } else {
            AppUtils.showInputDialog(StudentsList.this, "Message will send to multiple Students", "Type Your Message", "", "", InputType.TYPE_CLASS_TEXT, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    if (msg.what == AppConstants.ALERT_OK) {
                        // msg.obj carries the text typed into the input dialog.
                        String sms = msg.obj.toString();

                        Intent intent = new Intent(StudentsList.this, SMSSendService.class);
                        intent.putExtra("msg", sms);

                        // The service gets a class id rather than a list of students. 0 is sent
                        // when "All" is selected, otherwise the selected class's id.
                        if (class_spinner.getSelectedItemPosition() == 0) {
                            intent.putExtra("classId", 0);
                        } else {
                            intent.putExtra("classId", classesList.get(class_spinner.getSelectedItemPosition()).getId());
                        }

                        startService(intent);
                    }
                    return false;
                }
            }));

        }
    }

    /**
     * The argument is the chosen file name. The task parses it as CSV and adds one student per
     * valid row, then reloads the list.
     */
    private class StudentsImportListAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(StudentsList.this, "Please wait...", "List is generating...");
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                String fileName = params[0];

                // An empty name, or a file that AppUtils cannot find, ends the task without
                // importing anything.
                if (!fileName.equals("")) {
                    File file = AppUtils.getFile("Files to Import", fileName);
                    if (file != null) {
                        StudentsController studentsController = new StudentsController(StudentsList.this);
                        FileReader fr = new FileReader(file);

                        MyCSVReader csvReader = new MyCSVReader(fr);
                        List<String[]> data = csvReader.read();

                        for (String[] stdData : data) {
                            // Only rows with exactly nine columns are imported. The column order
                            // is roll number, student id, name, date of birth, father name,
                            // guardian id, cell, address and admission date, and other rows are
                            // skipped.
                            if (stdData.length == 9) {
                                Students students = new Students();
                                students.setClasses(getClassFromSpinner());
                                students.setRollNo(stdData[0]);
                                students.setStdPId(stdData[1]);
                                students.setStdName(stdData[2]);
                                // Both date columns are parsed with AppUtils.stringToDate, so
                                // their text must suit that parser.
                                students.setStdDob(AppUtils.stringToDate(stdData[3]));
                                students.setStdFatherName(stdData[4]);
                                students.setStdGuardianPId(stdData[5]);
                                students.setStdCell(stdData[6]);
                                students.setStdAddress(stdData[7]);
                                students.setStdAdmissionDate(AppUtils.stringToDate(stdData[8]));
                                // Each row is added on its own. A failure part-way stops the loop,
                                // and rows already passed to addStudent are not undone here.
                                studentsController.addStudent(students);
                            }
                        }

                    }
                }
            } catch (Exception ex) {
                AppUtils.showToast(StudentsList.this, "Failed!!! Please check you CSV file...");
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // The list is reloaded after every import attempt, whether or not it succeeded.
            new FillListAsyncTask().execute();
        }
    }

    private class StudentsExportListAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set in the background and read in onPostExecute, so the empty-list toast is shown from
         * the UI thread.
         */
        boolean isItems = true;

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(StudentsList.this, "Please wait...", "List is generating...");
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // The report is built from the rows in items, that is, the result of the last load
                // for the chosen class and month.
                if (items.isEmpty()) {
                    isItems = false;
                } else {
                    String fileName;
                    PDFReport pdfReport;
                    Paragraph reportName;

                    if (getIntent().getBooleanExtra("stdNoFee", false)) {
                        // The file name joins the month, the mode, the class text and a timestamp,
                        // e.g. month + " No Fee " + class + " " + time. The title string given to
                        // PDFReport is passed again to openFile below, so the two must stay in
                        // step.
                        fileName = getMonthFromSpinner() + " No Fee " + getClassFromSpinner().toString() + " " + AppUtils.dateTimeToString(Calendar.getInstance().getTime());
                        pdfReport = new PDFReport(StudentsList.this, "No Fee Students", fileName + ".pdf");
                        reportName = new Paragraph(getClassFromSpinner().toString() + " NO FEE STUDENTS (MONTH " + getMonthFromSpinner() + ")", AppConstants.mBoldItalic);
                    } else if (getIntent().getBooleanExtra("stdWithFee", false)) {
                        fileName = getMonthFromSpinner() + " With Fee " + getClassFromSpinner().toString() + " " + AppUtils.dateTimeToString(Calendar.getInstance().getTime());
                        pdfReport = new PDFReport(StudentsList.this, "Students with Fee", fileName + ".pdf");
                        reportName = new Paragraph(getClassFromSpinner().toString() + " STUDENTS with Fee (MONTH " + getMonthFromSpinner() + ")", AppConstants.mBoldItalic);
                    } else {
                        fileName = "Students List " + getClassFromSpinner().toString() + " " + AppUtils.dateTimeToString(Calendar.getInstance().getTime());
                        pdfReport = new PDFReport(StudentsList.this, "Student List", fileName + ".pdf");
                        reportName = new Paragraph(getClassFromSpinner().toString() + " Students List", AppConstants.mBoldItalic);
                    }


                    // We add a paragraph to the document
                    Paragraph preface = new Paragraph();
                    // We add one empty line
                    pdfReport.addEmptyLine(preface, 1);
                    // Lets write a big header
                    Paragraph title = new Paragraph(prefs.checkStringPrefs("instName", "No INSTITUTION Name Set"), AppConstants.catFont);
                    title.setAlignment(Element.ALIGN_CENTER);
                    preface.add(title);

                    pdfReport.addEmptyLine(preface, 1);

                    reportName.setAlignment(Element.ALIGN_CENTER);
                    preface.add(reportName);
                    pdfReport.addEmptyLine(preface, 1);
                    preface.add(new Paragraph(Calendar.getInstance().getTime() + "", AppConstants.smallBold));

                    pdfReport.addEmptyLine(preface, 1);

                    pdfReport.addPreface(preface);

                    // The seven columns match the seven headings and the seven phrases per row.
                    PdfPTable table = new PdfPTable(7);
                    // A4 is 595 points wide, so the locked total width is 571. The relative widths
                    // sum to 18, which makes Roll# 571/18, about 32 points, and Class about 63.
                    table.setTotalWidth(PageSize.A4.getWidth() - 24);
                    table.setWidths(new float[]{1, 3, 3, 3, 3, 3, 2});
                    table.setLockedWidth(true);

                    // Heading order must match the phrase indexes below. The Guardian Name column
                    // is filled from getStdFatherName.
                    String[] headings = new String[]{"Roll#", "Student Name", "Student ID#", "Guardian Name", "Guardian ID#", "Cell#", "Class"};
                    pdfReport.addTableHeadings(table, headings);

                    // One array is reused for every row, and each of its seven slots is
                    // overwritten before addTableCells is called.
                    Phrase[] phrases = new Phrase[7];
                    for (int i = 0; i < items.size(); i++) {
                        Students students = (Students) items.get(i);
                        // Concatenating with an empty string turns the roll number into text
                        // whatever its type.
                        phrases[0] = new Phrase(students.getRollNo() + "");
                        phrases[1] = new Phrase(students.getStdName());
                        phrases[2] = new Phrase(students.getStdPId());
                        phrases[3] = new Phrase(students.getStdFatherName());
                        phrases[4] = new Phrase(students.getStdGuardianPId());
                        phrases[5] = new Phrase(students.getStdCell());
                        phrases[6] = new Phrase(students.getClasses().toString());

                        pdfReport.addTableCells(table, phrases);
                    }

                    pdfReport.addTable(table);
                    Paragraph emptyLine = new Paragraph();
                    pdfReport.addEmptyLine(emptyLine, 1);
                    pdfReport.addPreface(emptyLine);

                    // The same title and file name chosen at the top are used to open the
                    // generated file for the current mode.
                    if (getIntent().getBooleanExtra("stdNoFee", false)) {
                        pdfReport.openFile("No Fee Students", fileName + ".pdf");
                    } else if (getIntent().getBooleanExtra("stdWithFee", false)) {
                        pdfReport.openFile("Students with Fee", fileName + ".pdf");
                    } else {
                        pdfReport.openFile("Student List", fileName + ".pdf");
                    }
                    pdfReport.closeDocument();
                }
            } catch (Exception ex) {
                AppUtils.showToast(StudentsList.this, "Failed!!!");
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isItems) {
                // This toast appears only when the list was empty. Failures are reported inside
                // doInBackground.
                AppUtils.showToast(StudentsList.this, "There is no Student to export list...");
            }
            AppUtils.hideProgress();
        }
    }

    private class MultiDeleteAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Holds only the positions whose delete call reported at least one affected row, in the
         * same descending order as the selection.
         */
        List<Integer> deletedPositions = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(StudentsList.this, "Please wait...", "Deleting...");
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                StudentsController studentsController = new StudentsController(StudentsList.this);

                // Remove from the highest position down so earlier removals don't shift later indexes
                Collections.sort(selectedItemsPosition, Collections.<Integer>reverseOrder());

                // The rows are removed in onPostExecute, on the UI thread, in the same descending
                // order, so each remaining index stays valid.
                for (int i : selectedItemsPosition) {
                    Students students = (Students) items.get(i);
                    // deleteStudent returning more than zero counts as success. Rows that fail
                    // stay in the list and are not retried.
                    if (studentsController.deleteStudent(students) > 0) {
                        deletedPositions.add(i);
                    }
                }

            } catch (Exception ex) {
                AppUtils.showToast(StudentsList.this, "Failed!!!");
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // i is a primitive int, so items.remove(i) removes by index. Several positions may
            // have been removed, so the whole list is refreshed rather than single items.
            for (int i : deletedPositions) {
                items.remove(i);
            }
            adapter.notifyDataSetChanged();
            // Selection mode is ended even if some deletions failed, so the user must select those
            // rows again.
            isMultiSelection = false;
            selectedItemsPosition.clear();
            actionDelete.setVisible(false);
        }
    }

    private class FillListAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Spinner position 0 means all classes, and any other value indexes classesList.
         */
        int classPosition;
        /**
         * A fresh list for each task, filled off the UI thread.
         */
        List<RecyclerViewItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(StudentsList.this, "Please wait...", "List is Loading...");
            // The class position is read on the UI thread before the background query runs. The
            // query fills loaded, and items is replaced with it in onPostExecute.
            classPosition = class_spinner.getSelectedItemPosition();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                StudentsController studentsController = new StudentsController(StudentsList.this);
                // Each mode has a query for all classes and one filtered by classId. For example,
                // position 2 with a class id of 7 passes "7" as the filter value.
                if (getIntent().getBooleanExtra("stdNoFee", false)) {
                    if (classPosition == 0) {
                        loaded.addAll(studentsController.getStudentsWithNoFee(getMonthFromSpinner()));
                    } else {
                        loaded.addAll(studentsController.getStudentsWithNoFee("classId", classesList.get(classPosition).getId() + "", getMonthFromSpinner()));
                    }
                } else if (getIntent().getBooleanExtra("stdWithFee", false)) {
                    if (classPosition == 0) {
                        loaded.addAll(studentsController.getStudentsWithFee(getMonthFromSpinner()));
                    } else {
                        loaded.addAll(studentsController.getStudentsWithFee("classId", classesList.get(classPosition).getId() + "", getMonthFromSpinner()));
                    }
                } else {
                    if (classPosition == 0) {
                        loaded.addAll(studentsController.getStudents());
                    } else {
                        loaded.addAll(studentsController.getOnEqual("classId", classesList.get(classPosition).getId() + ""));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            items.clear();
            items.addAll(loaded);
            // A selection made on the old rows does not carry over to the new ones.
            if (isMultiSelection) {
                isMultiSelection = false;
                selectedItemsPosition.clear();
                actionDelete.setVisible(false);
            }
            // The empty-state text is shown only when the reload returned no rows.
            if (items.isEmpty()) {
                tv_no_students.setVisibility(View.VISIBLE);
            } else {
                tv_no_students.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // searchView is null until the options menu is created, so an early load skips
            // reapplying the query.
            if (searchView != null) {
                adapter.getFilter().filter(searchView.getQuery());
            }
        }
    }
}
