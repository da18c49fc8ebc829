/*
 * Shows one student's attendance records in a searchable list, lets the user narrow them to a date
 * range, flip or delete selected records, and export them to a PDF. The student comes from the
 * Serializable "attendance" entry of the launching intent's "attendance" bundle. Every load,
 * delete, update and export runs in an AsyncTask that shows a progress dialog before the work and
 * hides it afterwards. The shared list items backs the adapter. Taps toggle a record's selected
 * flag and store its index in selectedItemsPosition, and whether that list is empty decides if the
 * delete and shuffle menu items are visible. Delete and shuffle read those indices against items,
 * so each task that changes items clears the selection and hides both menu items when it finishes.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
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
 * Acts as its own click listener for the two date fields and the export button, and as the search
 * box's query listener.
 */
public class AttendanceDetailActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    private RecyclerView recyclerView = null;
    private CustomRecyclerViewAdapter adapter = null;
    /**
     * Rows given to the adapter. Background tasks read it by index, and rows are added or removed
     * only in onPostExecute methods.
     */
    private List<RecyclerViewItems> items = null;
    private FloatingActionButton btn_export = null;
    private ImageView imageView = null;
    private SearchView searchView = null;
    private TextView tvName = null;
    private MySharedPreferences prefs = null;
    /**
     * The record passed in by the launching intent. Only its student is used: for the header and
     * as the stdId in every load.
     */
    private Attendance attendance = null;
    /**
     * The text of these two fields, parsed with AppUtils.stringToDate, gives the range ends. An
     * empty field means that end has not been picked.
     */
    private TextView tv_to_date = null;
    private TextView tv_from_date = null;

    /**
     * Found and loaded only for non-Pro users in initViews, so it stays null for Pro users, which
     * is why the lifecycle methods check it.
     */
    private AdView mAdView;
    /**
     * Set in onCreateOptionsMenu, so both are null until the menu exists. They are shown together
     * only while at least one row is selected.
     */
    private MenuItem actionDelete;
    private MenuItem actionShuffle;
    /**
     * Indices into items of the selected rows, in tap order. Delete sorts it in place, and every
     * task clears it when done.
     */
    private ArrayList<Integer> selectedItemsPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initCollapsingToolbar();

        // Has to run before initViews, which reads the student from this record for the header and
        // the first load.
        attendance = (Attendance) getIntent().getBundleExtra("attendance").getSerializable("attendance");
        initViews();
        // Runs after initViews because it uses the adapter and the views that initViews creates.
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_attendance, menu);

        actionDelete = menu.findItem(R.id.action_delete);
        actionShuffle = menu.findItem(R.id.action_shuffle);

        final MenuItem item = menu.findItem(R.id.action_search);
        // searchView is assigned only here, after onCreate. The row click listener and
        // FillListAsyncTask read its query.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation just finishes this activity.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_delete:
                // The message reports how many rows are selected. The delete starts only when the
                // dialog's handler receives ALERT_OK.
                String msg = "Are you sure you want to delete attendances?\n" + selectedItemsPosition.size()
                        + " attendances will be deleted.";
                AppUtils.showConfirmAlertDialog(this, msg, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only what == ALERT_OK starts the delete. Any other message does nothing.
                        if (msg.what == AppConstants.ALERT_OK) {
                            new MultiDeletesAsyncTask().execute();
                        }
                        return false;
                    }
                }), Color.RED, Color.BLUE);
                break;

            case R.id.action_shuffle:
                // The confirmed action flips each selected record between present and absent.
                // Nothing is reordered.
                msg = "Are you sure you want to shuffle attendances?\n" + selectedItemsPosition.size()
                        + " attendances will be shuffled.";
                AppUtils.showConfirmAlertDialog(AttendanceDetailActivity.this, msg, new Handler(
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // Only what == ALERT_OK starts the flip. Any other message does nothing.
                                if (msg.what == AppConstants.ALERT_OK) {
                                    new ShuffleAttendancesAsyncTask().execute();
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
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_date:
                fromDatePicker();
                break;

            case R.id.tv_to_date:
                toDatePicker();
                break;

            case R.id.fab_export_attendance_detail:
                // Non-Pro users get the upgrade prompt and no export. The break leaves the switch
                // before the confirm dialog is shown.
                if (!AppUtils.isPro()){
                    AppUtils.getProVer(this, "Do you want to get Pro Version to generate Attendance History?");
                    break;
                }
                AppUtils.showConfirmAlertDialog(this, "This will generate Attendance History", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == AppConstants.ALERT_OK) {
                            new AttendanceDetailExportAsyncTask().execute();
                        }
                        return false;
                    }
                }), Color.BLUE, Color.BLUE);
                break;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change refilters the adapter with the whole current query text.
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happened as the text changed.
        return false;
    }


    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, on the first offset change. verticalOffset goes
                // from 0 when fully expanded down to minus the range when fully collapsed, so the
                // sum is zero only when collapsed. For a range of 300, an offset of -300 shows the
                // title.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.view_attendance_detail_activity_title));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    private void initViews() {
        tv_to_date = (TextView) findViewById(R.id.tv_to_date);
        tv_from_date = (TextView) findViewById(R.id.tv_from_date);

        selectedItemsPosition = new ArrayList<>();
        btn_export = (FloatingActionButton) findViewById(R.id.fab_export_attendance_detail);

        prefs = new MySharedPreferences(this);
        tvName = (TextView) findViewById(R.id.stdAppbarName);
        imageView = (ImageView) findViewById(R.id.stdAppBarImg);
        // The header shows the student and class as their toString forms. The photo is replaced
        // only when stored image bytes exist.
        tvName.setText(attendance.getStudent().toString() + " (" + attendance.getStudent().getClasses().toString() + ")");
        if (attendance.getStudent().getStdImage() != null) {
            imageView.setImageBitmap(AppUtils.byteArrayToBitmap(attendance.getStudent().getStdImage()));
        }

        items = new ArrayList<>();
        adapter = new CustomRecyclerViewAdapter(this, items);
        adapter.setViewType(CustomRecyclerViewAdapter.ATTENDANCE_DETAIL_VIEW_TYPE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Starts the first load, which reads the current text of the two date fields.
        new FillListAsyncTask().execute();

        // Ads are requested only for non-Pro users.
        if (!AppUtils.isPro())
        {
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void initListeners() {
        btn_export.setOnClickListener(this);
        tv_from_date.setOnClickListener(this);
        tv_to_date.setOnClickListener(this);
        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                // Selection changes only while the search box is empty. While a query is typed,
                // taps do nothing.
                if (searchView.getQuery().toString().isEmpty()) {
                    ((Attendance) items.get(position)).setSelected(!((Attendance) items.get(position)).isSelected());
                    if (((Attendance) items.get(position)).isSelected()) {
                        v.setBackgroundResource(R.color.colorAccentTrans);
                        selectedItemsPosition.add(new Integer(position));
                    } else {
                        v.setBackgroundResource(R.drawable.recycler_item_selector);
                        // The boxed Integer makes this call List.remove(Object), which removes
                        // that value wherever it sits, not the entry at that index. For a
                        // selection [5, 2], untapping row 2 leaves [5].
                        selectedItemsPosition.remove(new Integer(position));
                    }
                    // Both menu items are toggled together, and only when the selection goes from
                    // empty to non-empty or back.
                    if (!selectedItemsPosition.isEmpty()) {
                        if (!actionDelete.isVisible()) {
                            actionDelete.setVisible(true);
                            actionShuffle.setVisible(true);
                        }
                    } else {
                        if (actionDelete.isVisible()) {
                            actionDelete.setVisible(false);
                            actionShuffle.setVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClicked(View v, int position) {
            }
        });
    }

    private void toDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // The dialog opens on the date already in the field, or on today when the field is empty.
        // setMaxDate below blocks any date after today.
        if (!tv_to_date.getText().toString().isEmpty()) {
            calendar.setTime(AppUtils.stringToDate(tv_to_date.getText().toString()));
        }
        final Calendar selected = Calendar.getInstance();
        DatePickerDialog mDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                selected.set(year, monthOfYear, dayOfMonth);
                tv_to_date.setText(AppUtils.dateToString(selected.getTime()));
                // The list reloads only once both ends are picked. Picking this end alone just
                // fills its field.
                if (!tv_from_date.getText().toString().isEmpty()) {
                    new FillListAsyncTask().execute();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        mDatePicker.setMaxDate(Calendar.getInstance());
        mDatePicker.show(getFragmentManager(), "DatePicker");
    }

    /**
     * Same as toDatePicker with the two fields swapped.
     */
    private void fromDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        if (!tv_from_date.getText().toString().isEmpty()) {
            calendar.setTime(AppUtils.stringToDate(tv_from_date.getText().toString()));
        }
        final Calendar selected = Calendar.getInstance();
        DatePickerDialog mDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                selected.set(year, monthOfYear, dayOfMonth);
                tv_from_date.setText(AppUtils.dateToString(selected.getTime()));
                if (!tv_to_date.getText().toString().isEmpty()) {
                    new FillListAsyncTask().execute();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        mDatePicker.setMaxDate(Calendar.getInstance());
        mDatePicker.show(getFragmentManager(), "DatePicker");
    }

    private void loadAd() {
        // The SDK is initialised with the id string from resources before the first request.
        MobileAds.initialize(this, getResources().getString(R.string.ad_view_attendance_detail_activity));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view becomes visible only after an ad has loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
    }


// INNER CLASSES-----------------------------------------------------------------------------------
    private class AttendanceDetailExportAsyncTask extends AsyncTask<Void, Void, Void>{
    @Override
    protected void onPreExecute() {
        AppUtils.showProgress(AttendanceDetailActivity.this, "Please wait...", "Attendance Detail generating...");
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // With no rows, nothing is written, and onPostExecute shows the empty-list toast
            // instead.
            if (!items.isEmpty()) {
                // Header details come from the first row's student. Each load filters on stdId
                // with this activity's student id.
                Attendance attendance = (Attendance) items.get(0);
                String fileName = "Attendance History";
                // The file name is the student's toString followed by " Attendance History.pdf".
                // The same name is passed again to openFile at the end.
                PDFReport pdfReport = new PDFReport(AttendanceDetailActivity.this, fileName, attendance.getStudent().toString() + " " + fileName + ".pdf");
                Paragraph preface = new Paragraph();
                pdfReport.addEmptyLine(preface, 1);
                // The institution name is read from the "instName" preference key.
                Paragraph title = new Paragraph(prefs.checkStringPrefs("instName", "No INSTITUTION Name Set"), AppConstants.catFont);
                title.setAlignment(Paragraph.ALIGN_CENTER);
                preface.add(title);

                pdfReport.addEmptyLine(preface, 1);
                preface.add(new Paragraph("Roll Number: " + attendance.getStudent().getRollNo(), AppConstants.smallBold));
                preface.add(new Paragraph("Name: " + attendance.getStudent().getStdName(), AppConstants.smallBold));
                preface.add(new Paragraph("Guardian Name: " + attendance.getStudent().getStdFatherName(), AppConstants.smallBold));
                preface.add(new Paragraph("Class: " + attendance.getStudent().getClasses().toString(), AppConstants.smallBold));

                Paragraph reportName = new Paragraph("Attendance History", AppConstants.mBoldItalic);
                reportName.setAlignment(Paragraph.ALIGN_CENTER);
                preface.add(reportName);

                pdfReport.addEmptyLine(preface, 1);
                // The generation time is printed with Date.toString, not in the AppUtils format
                // used for the row dates.
                preface.add(new Paragraph(Calendar.getInstance().getTime() + "", AppConstants.smallBold));
                pdfReport.addEmptyLine(preface, 1);
                pdfReport.addPreface(preface);
                // One column per heading, with the width locked to the A4 page width minus 24
                // points.
                PdfPTable table = new PdfPTable(2);
                table.setTotalWidth(PageSize.A4.getWidth() - 24);
                table.setLockedWidth(true);
                String[] headings = {"Attendance Date", "Attendance Status"};
                pdfReport.addTableHeadings(table, headings);
                Phrase[] phrases = new Phrase[2];
                Attendance record = null;
                // Rows follow list order. Each row is a date in AppUtils format and either
                // "Present" or "Absent" from isPresent.
                for (int i = 0; i < items.size(); i++) {
                    record = (Attendance) items.get(i);
                    phrases[0] = new Phrase(AppUtils.dateToString(record.getDate()));
                    if (record.isPresent())
                        phrases[1] = new Phrase("Present");
                    else
                        phrases[1] = new Phrase("Absent");

                    pdfReport.addTableCells(table, phrases);
                }
                pdfReport.addTable(table);

                preface = new Paragraph();
                pdfReport.addEmptyLine(preface, 1);
                pdfReport.addPreface(preface);
                pdfReport.openFile("Attendance History", attendance.getStudent().toString() + " " + fileName + ".pdf");
                pdfReport.closeDocument();
            }
        } catch (Exception ex) {
            // Any failure while building the PDF is caught here, so onPostExecute still runs and
            // hides the progress dialog.
            AppUtils.showToast(AttendanceDetailActivity.this, "Failed!!!");
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        AppUtils.hideProgress();
        // Checks items on the UI thread to report the case doInBackground skipped.
        if (items.isEmpty()) {
            AppUtils.showToast(AttendanceDetailActivity.this, "There is no Attendance to export...");
        }
    }
}

    private class FillListAsyncTask extends AsyncTask<Void, Void, Void>{
        /**
         * These initialisers run when the task is constructed on the UI thread. That captures the
         * date texts before execute, so later edits to the fields don't affect this load. Results
         * go into loaded off the UI thread, and items is touched only in onPostExecute.
         */
        String toDate = tv_to_date.getText().toString();
        String fromDate = tv_from_date.getText().toString();
        List<RecyclerViewItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(AttendanceDetailActivity.this, "Please wait...", "List is Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            AttendanceController controller = new AttendanceController(AttendanceDetailActivity.this);
            // A range query needs both ends. If either is empty, an equality match on stdId is
            // used instead, with no date bounds.
            if (!toDate.isEmpty() && !fromDate.isEmpty()) {
                loaded.addAll(controller.getOnRange("stdId", attendance.getStudent().getId() + "", AppUtils.stringToDate(fromDate), AppUtils.stringToDate(toDate)));
            } else {
                loaded.addAll(controller.getAttendanceDetailOnEqual("stdId", attendance.getStudent().getId() + "", false));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // items is replaced on the UI thread. Positions selected on the old rows would point
            // at other records now, so the selection is dropped.
            items.clear();
            items.addAll(loaded);
            selectedItemsPosition.clear();
            // The first load starts from onCreate and can finish before onCreateOptionsMenu has
            // run, so the menu items may still be null here.
            if (actionDelete != null) {
                actionDelete.setVisible(false);
                actionShuffle.setVisible(false);
            }
            adapter.notifyDataSetChanged();
            if (searchView != null) {
                // The current search text is applied again so the refreshed rows stay filtered the
                // same way.
                adapter.getFilter().filter(searchView.getQuery());
            }
            if (items.isEmpty()) {
                AppUtils.showToast(AttendanceDetailActivity.this, "There is no Attendance Details...");
            }
        }
    }

    private class MultiDeletesAsyncTask extends AsyncTask<Void, Void, Void>{
        /**
         * failed marks any delete that affected no rows or threw. deletedPositions keeps only rows
         * that were actually deleted, so rows whose delete failed stay in the list.
         */
        boolean failed = false;
        List<Integer> deletedPositions = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(AttendanceDetailActivity.this, "Please wait...", "Attendances are deleting...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AttendanceController attendanceController = new AttendanceController(AttendanceDetailActivity.this);
                Attendance attendance;
                // Highest positions first so earlier removals don't shift later ones
                Collections.sort(selectedItemsPosition, Collections.reverseOrder());
                // For a selection [1, 3], sorting gives [3, 1]. Removing index 3 first leaves
                // index 1 on the same row, but removing 1 first would move the old row 3 to index
                // 2.
                for (int position : selectedItemsPosition) {
                    attendance = (Attendance) items.get(position);
                    // A return value above zero counts as deleted.
                    if (attendanceController.deleteAttendance(attendance) > 0) {
                        deletedPositions.add(position);
                    } else {
                        failed = true;
                    }
                }
            } catch (Exception ex) {
                failed = true;
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // position is an unboxed int, so this calls List.remove(int) and removes by index.
            // The descending sort keeps each later index valid.
            for (int position : deletedPositions) {
                items.remove(position);
            }
            adapter.notifyDataSetChanged();
            // ViewUpdateAttendanceActivity.isUpdate is set only when every selected delete
            // succeeded.
            if (failed) {
                AppUtils.showToast(AttendanceDetailActivity.this, "Some delete failed!!!");
            } else {
                ViewUpdateAttendanceActivity.isUpdate = true;
                AppUtils.showToast(AttendanceDetailActivity.this, "Delete Success...");
            }
            // The stored indices no longer match the shrunk list, so the selection is dropped and
            // both menu items are hidden.
            selectedItemsPosition.clear();
            actionDelete.setVisible(false);
            actionShuffle.setVisible(false);
        }
    }

    private class ShuffleAttendancesAsyncTask extends AsyncTask<Void, Void, Void> {
        boolean failed = false;
        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(AttendanceDetailActivity.this, "Please wait...", "Attendances are updating...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AttendanceController attendanceController = new AttendanceController(AttendanceDetailActivity.this);
                Attendance attendance;
                for (int position : selectedItemsPosition) {
                    attendance = (Attendance) items.get(position);
                    // The status is flipped before saving, so updateAttendance stores the new
                    // value.
                    attendance.setPresent(!attendance.isPresent());
                    if (attendanceController.updateAttendance(attendance) > 0) {
                        // The attendance is the object shown at this index, so the list size and
                        // every index stay unchanged. Unlike delete, this loop needs no sorting of
                        // positions.
                        attendance.setSelected(false);
                    } else {
                        // Not saved, so the shown status goes back to the stored one.
                        attendance.setPresent(!attendance.isPresent());
                        attendance.setSelected(false);
                        failed = true;
                    }
                }
            } catch (Exception ex) {
                failed = true;
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // Redraws the rows so the flipped statuses and cleared selection flags show.
            adapter.notifyDataSetChanged();
            if (failed) {
                AppUtils.showToast(AttendanceDetailActivity.this, "Some shuffling failed!!!");
            } else {
                // As with delete, the flag is set only when every update succeeded.
                ViewUpdateAttendanceActivity.isUpdate = true;
                AppUtils.showToast(AttendanceDetailActivity.this, "Shuffled Success...");
            }
            // The index list is cleared to match the selected flags reset in doInBackground.
            selectedItemsPosition.clear();
            actionDelete.setVisible(false);
            actionShuffle.setVisible(false);
        }
    }
}
