/*
 * Runs a screen for taking one class's attendance on one date. Choosing a class in the spinner or
 * picking a date starts FillListAsyncTask, which loads that class's students for the date into
 * items, the list the adapter shows. Tapping a row toggles it as absent. The mark is stored both
 * as the row's position in selectedItemsPosition and as the student object in absentStudents, and
 * both are cleared whenever the rows are reloaded. The accept action asks for confirmation and
 * then for a message choice that sets the send flags. MarkAttendanceAsyncTask then writes one
 * record per student, may start SMS sending, and reloads the list.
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
import android.support.design.widget.Snackbar;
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
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.commons.SMSSendService;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.MyInterstitialAd;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Listens for the search box's text changes and for clicks on the date field.
 */
public class MarkAttendanceActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, View.OnClickListener {

    private EditText et_date = null;
    private TextView tv_message = null;
    private RecyclerView recyclerView = null;
    private CustomRecyclerViewAdapter adapter = null;

    /**
     * The adapter is built on this same list, so it is only cleared and refilled in place and is
     * never reassigned. A new list object would leave the adapter showing the old rows.
     */
    private List<RecyclerViewItems> items = null;
    /**
     * Student objects marked absent, kept in step with selectedItemsPosition. They are the same
     * objects held in items, which MarkAttendanceAsyncTask relies on when it removes them from its
     * copy.
     */
    private ArrayList<RecyclerViewItems> absentStudents;
    /**
     * Positions in items of the rows marked absent. Its size is the absent count in the
     * confirmation dialog.
     */
    private ArrayList<Integer> selectedItemsPosition;

    private SearchView searchView = null;
    private Spinner class_spinner = null;
    private List<Classes> classesList = null;
    private MySharedPreferences prefs = null;

    private boolean isMultiSelection = false;
    /**
     * Chooses who gets a message after saving. confirmMessageAlert sets at most one of the three
     * to true, and MarkAttendanceAsyncTask resets all of them once it finishes.
     */
    private boolean sendPresent = false;
    private boolean sendAbsent = false;
    private boolean sendAll = false;

    /**
     * Created only in loadAd, which runs only when the app is not pro. onPause checks isPro before
     * touching it, so a null value is never used.
     */
    private MyInterstitialAd ad = null;

    private MenuItem actionAccept;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_attendance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);

        // Typing in the search view refilters the adapter through this activity's
        // onQueryTextChange.
        actionAccept = menu.findItem(R.id.action_accept);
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
            case R.id.action_accept:
                // With no rows there is nothing to save, so the action returns false without a
                // dialog. For example, 30 rows with 4 marked show Total:30, Present:26, Absent:4.
                if (!items.isEmpty()) {
                    AppUtils.showConfirmAlertDialog(MarkAttendanceActivity.this,
                            "Are you sure you want to mark Attendance now?"
                                    + "\nTotal:" + items.size()
                                    + "\nPresent:" + (items.size() - selectedItemsPosition.size())
                                    + "\nAbsent:" + selectedItemsPosition.size()
                            , new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    // Only a message with what == ALERT_OK moves on to the send-message
                                    // choice. Any other value leaves attendance unsaved.
                                    if (msg.what == AppConstants.ALERT_OK) {
                                        confirmMessageAlert();
                                    }
                                    return false;
                                }
                            }), Color.BLUE, Color.BLUE);
                } else {
                    return false;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the date field is registered with this listener.
        switch (v.getId()) {
            case R.id.et_date:
                datePicker();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // An interstitial is shown on leaving the screen, but only in a non-pro app whose ad has
        // finished loading.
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
        // When rows are marked absent, Back first clears every mark and redraws those rows. Only a
        // Back press with nothing marked leaves the screen.
        if (!selectedItemsPosition.isEmpty()) {
            for (int pos : selectedItemsPosition) {
                ((Students) items.get(pos)).setSelected(false);
                adapter.notifyItemChanged(pos);
            }
            selectedItemsPosition.clear();
            absentStudents.clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change of the query refilters the adapter. Returning false lets the search view run
        // its default handling.
        adapter.getFilter().filter(newText);
        return false;
    }

    private void initViews() {
        et_date = (EditText) findViewById(R.id.et_date);
        tv_message = (TextView) findViewById(R.id.tv_attendance_message);
        // The field starts at today's date in AppUtils' text form. Both tasks parse this text back
        // with stringToDate, so the field is the one record of the chosen date.
        et_date.setText(AppUtils.dateToString(Calendar.getInstance().getTime()));

        selectedItemsPosition = new ArrayList<>();

        prefs = new MySharedPreferences(this);

        items = new ArrayList<>();
        absentStudents = new ArrayList<>();
        adapter = new CustomRecyclerViewAdapter(this, items);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        class_spinner = (Spinner) findViewById(R.id.sp_classes);
        ClassesController classSectionsController = new ClassesController(this);

        classesList = new ArrayList<>();
        // The spinner's positions index this list, so classesList.get of the spinner position
        // gives the selected class in both tasks.
        classesList.addAll(classSectionsController.getClasses());

        ArrayAdapter<Classes> classesArrayAdapter =
                new ArrayAdapter<Classes>(this, R.layout
                        .support_simple_spinner_dropdown_item, classesList);

        class_spinner.setAdapter(classesArrayAdapter);

        AppUtils.showToast(this, "Select Absent Students, Un-Select will mark Present...");
        // The banner and the interstitial are set up only for a non-pro app. Otherwise mAdView
        // stays null, which the lifecycle methods check.
        if (!AppUtils.isPro()) {
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void initListeners() {

        et_date.setOnClickListener(this);

        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each class selection reloads the rows for the date in the date field.
                new FillListAsyncTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                // Selection is only allowed on the unfiltered list, so positions match items
                if (searchView.getQuery().toString().isEmpty()) {
                    ((Students) items.get(position)).setSelected(!((Students) items.get(position)).isSelected());
                    // A tap toggles the row. A newly selected row is tinted and added to both
                    // absent-tracking lists, and a deselected row gets its normal background and
                    // is removed from both.
                    if (((Students) items.get(position)).isSelected()) {
                        v.setBackgroundResource(R.color.colorAccentTrans);
                        selectedItemsPosition.add(new Integer(position));
                        absentStudents.add(items.get(position));
                    } else {
                        v.setBackgroundResource(R.drawable.recycler_item_selector);
                        // Wrapping the position in an Integer makes this call remove(Object),
                        // which deletes that value. A bare int would call remove(int) and delete
                        // by index instead. For example, with [5, 2], removing Integer 2 leaves
                        // [5], while remove(2) would throw for a list of size 2.
                        selectedItemsPosition.remove(new Integer(position));
                        absentStudents.remove(items.get(position));
                    }
                }
            }

            @Override
            public void onItemLongClicked(View v, int position) {
            }
        });
    }


    private void datePicker() {
        final Calendar c = Calendar.getInstance();
        // The dialog opens at the date already shown in the field.
        c.setTime(AppUtils.stringToDate(et_date.getText().toString()));

        final Calendar selected = Calendar.getInstance();

        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                selected.set(year, monthOfYear, dayOfMonth);
                et_date.setText(AppUtils.dateToString(selected.getTime()));

                // Choosing a date reloads the rows for the selected class on that date.
                new FillListAsyncTask().execute();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The dialog does not let dates after today be picked.
        dpd.setMaxDate(Calendar.getInstance());
        dpd.show(getFragmentManager(), "DatePicker");
    }

    private class FillListAsyncTask extends AsyncTask<String, Void, Void> {

        int classPosition;
        String date;
        /**
         * A new task starts with an empty list. If the query throws before returning, loaded stays
         * empty and the screen shows the empty-list message.
         */
        List<RecyclerViewItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(MarkAttendanceActivity.this, "Please wait...", "List is Loading...");
            // The class position and the date are read here on the UI thread so that the
            // background step does not touch views. The background step fills loaded, and items
            // is replaced with it in onPostExecute, on the UI thread.
            classPosition = class_spinner.getSelectedItemPosition();
            date = et_date.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                StudentsController studentsController = new StudentsController(MarkAttendanceActivity.this);
                // The class is found by the position read in onPreExecute, and the date text is
                // parsed back into a date for the query.
                loaded.addAll(studentsController.getStudentsForAttendance("" +
                                classesList.get(classPosition).getId(),
                        AppUtils.stringToDate(date)));
            } catch (Exception ex) {
                AppUtils.showToast(MarkAttendanceActivity.this, "Failed!!!");
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // A new class or date gives new rows, so a selection made on the old rows is dropped.
            items.clear();
            items.addAll(loaded);
            selectedItemsPosition.clear();
            absentStudents.clear();
            adapter.notifyDataSetChanged();
            if (searchView != null) {
                // The current query is applied again, so a search that is still typed keeps
                // filtering the new rows.
                adapter.getFilter().filter(searchView.getQuery());
            }
            // The message appears only when the load gave no students.
            if (items.isEmpty()) {
                tv_message.setVisibility(View.VISIBLE);
            } else {
                tv_message.setVisibility(View.GONE);
            }
        }
    }

    private class MarkAttendanceAsyncTask extends AsyncTask<String, Void, Void> {

        String date;
        /**
         * Set when any single insert returns zero or less. The loops keep going, so the remaining
         * students are still written.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(MarkAttendanceActivity.this, "Please wait...", "Attendance in Progress...");
            date = et_date.getText().toString();
        }

        @Override
        protected Void doInBackground(String... params) {

            // This leaves only the present students in a copy of items, so the shown list is not
            // changed off the UI thread. It relies on absentStudents holding the same objects that
            // items holds.
            List<RecyclerViewItems> presentStudents = new ArrayList<>(items);
            if (!absentStudents.isEmpty())
                presentStudents.removeAll(absentStudents);
            AttendanceController attendanceController = new AttendanceController(MarkAttendanceActivity.this);
            Students student;
            Attendance attendance;

            int i;
            // Each present student gets a record with true, and each absent student in the next
            // loop gets one with false, all for the same parsed date. A class of 30 with 4 absent
            // makes 26 plus 4 inserts.
            for (i = 0; i < presentStudents.size(); i++) {
                student = (Students) presentStudents.get(i);
                attendance = new Attendance(student,
                        AppUtils.stringToDate(date), true);
                if (attendanceController.addAttendance(attendance) <= 0) {
                    failed = true;
                }
            }

            for (i = 0; i < absentStudents.size(); i++) {
                student = (Students) absentStudents.get(i);
                attendance = new Attendance(student,
                        AppUtils.stringToDate(date), false);
                if (attendanceController.addAttendance(attendance) <= 0) {
                    failed = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // Messaging starts only when every insert succeeded. After any failure only the
            // failure toast is shown.
            if (failed) {
                AppUtils.showToast(MarkAttendanceActivity.this, "Some attendance failed!!!");
            } else {
                AppUtils.showToast(MarkAttendanceActivity.this, "Success...");
                if (sendAbsent || sendPresent || sendAll) {
                    Intent intent = new Intent(MarkAttendanceActivity.this, SMSSendService.class);
                    intent.putExtra("serviceForAttendance", true);
                    intent.putExtra("date", et_date.getText().toString());
                    intent.putExtra("classId",
                            classesList.get(class_spinner.getSelectedItemPosition()).getId());
                    // Because of the else-if, at most one of present and absent goes into the
                    // extras. The all extra is added on its own.
                    if (sendPresent) {
                        intent.putExtra("present", true);
                    } else if (sendAbsent) {
                        intent.putExtra("absent", true);
                    }
                    if (sendAll) {
                        intent.putExtra("all", true);
                    }
                    MarkAttendanceActivity.this.startService(intent);
                }
            }
            // Flags and marks are reset whether or not saving failed, and the rows are read again
            // for the same class and date.
            sendAll = sendAbsent = sendPresent = false;
            selectedItemsPosition.clear();
            absentStudents.clear();
            new FillListAsyncTask().execute();
        }
    }

    private void confirmMessageAlert() {
        // The switch below treats msg.what as the index into these titles. So 0 sends to absent
        // students, 1 to present students, 2 to all, and 3 sends no message.
        String listTitles[] = new String[]{"To Absent Only", "To Present Only", "To All Students", "No Message"};

        AppUtils.showListAlertDialog(MarkAttendanceActivity.this,
                listTitles, "Send Message?", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0:
                                sendAbsent = true;
                                sendPresent = sendAll = false;
                                new MarkAttendanceAsyncTask().execute();
                                break;

                            case 1:
                                sendAbsent = sendAll = false;
                                sendPresent = true;
                                new MarkAttendanceAsyncTask().execute();
                                break;

                            case 2:
                                sendAbsent = sendPresent = false;
                                sendAll = true;
                                new MarkAttendanceAsyncTask().execute();
                                break;

                            // Attendance is still saved with this choice; only the messaging is
                            // skipped.
                            case 3:
                                sendAbsent = sendPresent = sendAll = false;
                                new MarkAttendanceAsyncTask().execute();
                                break;
                        }
                        return false;
                    }
                }));
    }


    private void loadAd() {
        // The interstitial starts loading here so it may be ready when onPause checks isLoad.
        ad = new MyInterstitialAd( MarkAttendanceActivity.this);
        ad.loadAd();
        MobileAds.initialize(this,
                getResources().getString(R.string.ad_attendance_activity));

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only after an ad has loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        mAdView.loadAd(adRequest);
    }


    private void showSnackBar() {
        // Shows an indefinite snackbar with the same hint as the toast in initViews. Its MARK
        // action only shows a toast.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_attendance), "Select Absent Students, Un-Select will mark Present...", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("MARK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showToast(MarkAttendanceActivity.this, "Snack Button Clicked");
            }
        });
        snackbar.show();
    }

}
