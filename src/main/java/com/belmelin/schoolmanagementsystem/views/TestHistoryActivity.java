/*
 * Shows one student's test results in a list that can be narrowed by subject through a spinner and
 * by text through the toolbar search, and lets the user open a test, select several for deletion,
 * or export them as a PDF. The student arrives serialized in the "student" bundle of the launching
 * intent, and onCreate reads it before initViews builds the adapter over the shared items list and
 * starts the first load. Three AsyncTasks do the slow work: FillListAsyncTask reloads items for
 * the chosen subject, MultiDeleteAsyncTask deletes the rows whose positions are held in
 * selectedItemsPosition, and TestExportListAsyncTask writes the current items to a PDF. Each task
 * shows a progress dialog in onPreExecute and hides it in onPostExecute. The static update flag
 * lets other screens ask for a reload, which happens on the next onResume.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.controllers.TestController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.PDFReport;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TestHistoryActivity extends AppCompatActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    private RecyclerView recyclerView = null ;
    private CustomRecyclerViewAdapter adapter = null ;
    /**
     * Backing list shared by the adapter and all three tasks; every element is cast to Test, so
     * only Test rows may be put in it.
     */
    private List<RecyclerViewItems> items = null ;
    private FloatingActionButton btn_export = null ;
    private Students student = null ;
    private ImageView imageView = null ;
    private TextView tvName = null ;
    private MySharedPreferences prefs = null ;
    /**
     * Static, so other code can set it to true to ask for a reload; onResume clears it and reloads
     * once. onCreate resets it so a value left over from an earlier instance does not cause an
     * extra load.
     */
    public static boolean update = false ;
    /**
     * True while the list is in long-press selection mode; in that mode a tap toggles a row's
     * selection instead of opening the test.
     */
    private boolean isMultiSelection = false ;
    private SearchView searchView = null ;
    /**
     * Positions in items of the rows picked for deletion; a position appears at most once, because
     * tapping a selected row removes it again.
     */
    private ArrayList<Integer> selectedItemsPosition ;
    /**
     * Set in onCreateOptionsMenu and shown only while at least one row is selected.
     */
    private MenuItem actionDelete ;
    private Spinner spSubjects = null ;
    private AdView mAdView ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        update = false ;

        // The intent must carry a "student" bundle, or this line throws. The student must be set
        // before initViews, which reads its name, class and image.
        student = (Students) getIntent().getBundleExtra("student").getSerializable("student");

        // initViews creates the adapter and the export button that initListeners then attaches to,
        // so the calls must stay in this order.
        initViews();
        initListeners();
        initCollapsingToolbar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_delete,menu);

        // Kept in a field so the selection handlers can show and hide the delete action.
        actionDelete = menu.findItem(R.id.action_delete);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Every change to the query text goes to onQueryTextChange, which filters the adapter.
        searchView.setOnQueryTextListener(this);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.action_delete:
                // The count in the prompt is the size of the current selection, and the delete
                // task works on that same list when the user confirms.
                AppUtils.showConfirmAlertDialog(this, "Are you sure you want to delete " +
                        selectedItemsPosition.size() + " Tests?", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(android.os.Message msg) {
                        // Only ALERT_OK, the confirming answer, starts the delete; any other
                        // answer does nothing.
                        if (msg.what == AppConstants.ALERT_OK){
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
        // Reloads only when another screen has asked for it. The flag is cleared first, so a later
        // return to this screen does not reload again.
        if (update){
            update = false ;
            new FillListAsyncTask().execute();
        }

        // mAdView is assigned only for non-pro users, so in the pro version these checks skip
        // every ad lifecycle call.
        if (mAdView != null){
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAdView != null){
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdView != null){
            mAdView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode Back cancels the selection instead of leaving the screen. Each
        // selected row is unflagged and redrawn, and then the position list is emptied.
        if (isMultiSelection){
            isMultiSelection = false ;
            actionDelete.setVisible(false);
            for (int i : selectedItemsPosition) {
                ((Test) items.get(i)).setSelected(false);
                adapter.notifyItemChanged(i);
            }
            selectedItemsPosition.clear();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.fab_export_test_history:

                // Export is offered only in the pro version. Other users are offered the upgrade
                // instead.
                if (!AppUtils.isPro()) {
                    AppUtils.getProVer(this, "Do you want to get Pro Version to generate Fee History?");
                }else {
                    AppUtils.showConfirmAlertDialog(this, "This will generate Test History", new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(android.os.Message msg) {
                            if (msg.what == AppConstants.ALERT_OK) {
                                new TestExportListAsyncTask().execute();
                            }
                            return false;
                        }
                    }), Color.BLUE, Color.BLUE);
                }

                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView handles submission itself; the filtering has already
        // happened on each change of text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);

        return false;
    }

    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A blank title keeps the title text hidden while the bar is expanded.
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first callback, and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when the bar is expanded down to minus the scroll
                // range when it is collapsed. With a range of 300, an offset of -300 shows the
                // title, and any other offset hides it again. Because of isShow, setTitle runs
                // only when the state changes, not on every scroll step.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.test_history_activity_label));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    private void initViews(){

        spSubjects = (Spinner) findViewById(R.id.sp_subjects);

        // The spinner must have its entries before the first load, because FillListAsyncTask reads
        // the selected item in onPreExecute.
        loadSubjects();

        prefs = new MySharedPreferences(this);

        tvName = (TextView) findViewById(R.id.stdAppbarName);

        imageView = (ImageView) findViewById(R.id.stdAppBarImg);

        selectedItemsPosition = new ArrayList<>();

        tvName.setText(student.toString() + " (" + student.getClasses().toString() + ")");

        // The image is optional; without image bytes the layout's own image stays in place.
        if (student.getStdImage() != null){
            imageView.setImageBitmap(AppUtils.byteArrayToBitmap(student.getStdImage()));
        }

        btn_export = (FloatingActionButton) findViewById(R.id.fab_export_test_history);

        items = new ArrayList<>();
        // The adapter holds this same list object, so the tasks change items in place and then
        // notify the adapter rather than replacing the list.
        adapter = new CustomRecyclerViewAdapter(this,items);
        adapter.setViewType(CustomRecyclerViewAdapter.TEST_HISTORY_VIEW_TYPE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new
                DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        // This is the first load. The spinner's selection is "All" at this point, so it fetches
        // tests for every subject.
        new FillListAsyncTask().execute();

        // The ad view is looked up only for non-pro users, so mAdView stays null in the pro
        // version.
        if (!AppUtils.isPro()){
            mAdView = (AdView) findViewById(R.id.adView);

            loadAd();
        }
    }



    private void initListeners(){

        btn_export.setOnClickListener(this);

        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                // Outside selection mode, a tap opens the test in MarkTestActivity with the "view"
                // extra set to true. The test is taken from adapter.getItem rather than from
                // items.
                if (!isMultiSelection){
                    Intent intent = new Intent(TestHistoryActivity.this,MarkTestActivity.class);
                        intent.putExtra("view", true);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("test",(Test) adapter.getItem(position));
                        intent.putExtra("test",bundle);
                        startActivity(intent);
                }else {
                    ((Test) items.get(position)).setSelected(!((Test) items.get(position)).isSelected());

                    if (((Test) items.get(position)).isSelected()){
                        v.setBackgroundResource(R.color.colorAccentTrans);
                        // The position is boxed, so remove(Object) below deletes that value rather
                        // than the element at that index.
                        selectedItemsPosition.add(new Integer(position));
                    }else {
                        v.setBackgroundResource(R.drawable.recycler_item_selector);
                        selectedItemsPosition.remove(new Integer(position));
                    }

                    // Unselecting the last selected row leaves selection mode and hides the delete
                    // action.
                    if (selectedItemsPosition.isEmpty()){
                        isMultiSelection = false ;
                        actionDelete.setVisible(false);
                    }
                }
            }

            @Override
            public void onItemLongClicked(View v, int position) {

                // Selection mode can start only while the search query is empty and only when it
                // is not already on. Further rows are then added by plain taps.
                if (searchView.getQuery().toString().isEmpty()) {
                    if (!isMultiSelection) {
                        isMultiSelection = true;

                        ((Test) items.get(position)).setSelected(true);
                        adapter.notifyItemChanged(position);

                        selectedItemsPosition.add(new Integer(position));

                        actionDelete.setVisible(true);
                    }
                }
            }
        });

        spSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Every change of selection reloads the list for the chosen subject, and so does
                // the first selection the spinner reports after layout.
                new FillListAsyncTask().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void loadSubjects() {
        TestController testController = new TestController(this);
        List<String> subjects = new ArrayList<>();
        // "All" sits at index 0, so it is the default selection, and the tasks take it to mean no
        // subject filter.
        subjects.add(0,"All");
        subjects.addAll(testController.getSubjects());
        ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,
                subjects);
        spSubjects.setAdapter(subjectsAdapter);
    }

    /**
     *
     * Loads the banner ad and shows it once loaded
     */
    private void loadAd() {
        // The ads SDK is initialized with the string resource for this screen before the first
        // request.
        MobileAds.initialize(this, getResources().getString(R.string.ad_test_history_activity));
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The banner is made visible only after an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);

    }

    private class TestExportListAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set when any exception escapes while the PDF is built; onPostExecute then shows a
         * failure toast.
         */
        boolean failed = false ;
        String subject ;

        @Override
        protected void onPreExecute() {
            // The subject is read on the UI thread, before doInBackground starts, because Android
            // views should only be touched from that thread.
            subject = spSubjects.getSelectedItem().toString();
            AppUtils.showProgress(TestHistoryActivity.this, "Please wait...",
                    "List is generating...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // With an empty list no file is written, and onPostExecute shows the empty-list
                // toast instead.
                if (!items.isEmpty()) {
                    // The file name joins the student's name, the class and the current date and
                    // time. ".pdf" is appended both when the report is created and when it is
                    // opened.
                    String fileName = "Test Report " + student.getStdName() + " " +
                            student.getClasses().toString()
                            + AppUtils.dateTimeToString(Calendar.getInstance().getTime());

                    PDFReport pdfReport = new PDFReport(TestHistoryActivity.this, "Test Reports", fileName + ".pdf");

                    Paragraph preface = new Paragraph();
                    // We add one empty line
                    pdfReport.addEmptyLine(preface, 1);
                    // Lets write a big header
                    Paragraph paragraph = new Paragraph(prefs.checkStringPrefs("instName", "No INSTITUTION Name Set"),
                            AppConstants.catFont);
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    preface.add(paragraph);
                    pdfReport.addEmptyLine(preface, 1);

                    preface.add(new Paragraph(
                            "Roll Number: " + student.getRollNo(), AppConstants.smallBold));
                    preface.add(new Paragraph(
                            "Name: " + student.getStdName(), AppConstants.smallBold));
                    preface.add(new Paragraph(
                            "ID Number: " + student.getStdPId(), AppConstants.smallBold));
                    preface.add(new Paragraph(
                            "Guardian Name: " + student.getStdFatherName(), AppConstants.smallBold));

                    preface.add(new Paragraph(
                            "Class: " + student.getClasses().toString(), AppConstants.smallBold));

                    // With "All" the title stays plain. For a single subject the subject name goes
                    // into the title, and the table below drops the Subject column.
                    if (subject.equals("All")){
                        paragraph = new Paragraph("Test Report", AppConstants.mBoldItalic);
                    }else {
                        paragraph = new Paragraph("Test Report (" + subject + ")", AppConstants.mBoldItalic);
                    }
                    paragraph.setAlignment(Element.ALIGN_CENTER);
                    preface.add(paragraph);
                    pdfReport.addEmptyLine(preface, 1);
                    preface.add(new Paragraph(
                            "" + new Date(), AppConstants.smallBold));
                    pdfReport.addEmptyLine(preface, 1);
                    pdfReport.addPreface(preface);

                    PdfPTable mTable;

                    if (subject.equals("All")){
                        // Six columns with relative widths 2:2:2:1:1:1, locked to the A4 width
                        // minus 24 points. A4 is 595 points wide, which leaves 571: each 1-unit
                        // column gets 571/9 ≈ 63.4 points and each 2-unit column ≈ 126.9 points.
                        mTable = new PdfPTable(6);
                        mTable.setTotalWidth(PageSize.A4.getWidth() - 24);
                        mTable.setWidths(new float[]{2, 2, 2, 1, 1, 1});
                        mTable.setLockedWidth(true);

                        String[] headings = {"Date", "Subject", "Des", "Total Marks", "Obt. Marks", "Status"};

                        pdfReport.addTableHeadings(mTable, headings);

                        // One array is reused for every row, but each slot is filled with a new
                        // Phrase on every pass before the row is added.
                        Phrase[] phrases = new Phrase[6];

                        Test test ;

                        for (int i = 0 ; i < items.size() ; i++){
                            test = (Test) items.get(i);
                            phrases[0] = new Phrase(AppUtils.dateToString(test.getTestDate()));
                            phrases[1] = new Phrase(test.getSubjectName());
                            phrases[2] = new Phrase(test.getOtherDes());
                            phrases[3] = new Phrase(test.getTotalMarks() + "");
                            phrases[4] = new Phrase(test.getObtainedMarks() + "");
                            phrases[5] = new Phrase(test.getStatus());

                            pdfReport.addTableCells(mTable, phrases);
                        }

                    }else {
                        // Five columns with widths 2:2:1:1:1 across the same 571 points, so each
                        // 1-unit column gets 571/7 ≈ 81.6 points and each 2-unit column ≈ 163.1
                        // points.
                        mTable = new PdfPTable(5);
                        mTable.setTotalWidth(PageSize.A4.getWidth() - 24);
                        mTable.setWidths(new float[]{2, 2, 1, 1, 1});
                        mTable.setLockedWidth(true);


                        String[] headings = {"Date", "Des", "Total Marks", "Obt. Marks", "Status"};

                        pdfReport.addTableHeadings(mTable, headings);

                        Phrase[] phrases = new Phrase[5];

                        Test test ;

                        for (int i = 0 ; i < items.size() ; i++){
                            test = (Test) items.get(i);
                            phrases[0] = new Phrase(AppUtils.dateToString(test.getTestDate()));
                            phrases[1] = new Phrase(test.getOtherDes());
                            phrases[2] = new Phrase(test.getTotalMarks() + "");
                            phrases[3] = new Phrase(test.getObtainedMarks() + "");
                            phrases[4] = new Phrase(test.getStatus());

                            pdfReport.addTableCells(mTable, phrases);
                        }
                    }

                    pdfReport.addTable(mTable);

                    Paragraph emptyLine = new Paragraph();
                    pdfReport.addEmptyLine(emptyLine, 1);
                    // Now add all this to the document
                    pdfReport.addPreface(emptyLine);

                    pdfReport.openFile("Test Reports", fileName + ".pdf");
                    pdfReport.closeDocument();
                }
            }catch (Exception e){
                e.printStackTrace();
                failed = true ;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();

            // The empty-list toast and the failure toast are checked separately, so both can show
            // after the same run.
            if (items.isEmpty()){
                AppUtils.showToast(TestHistoryActivity.this, "There is no Test to export list...");
            }

            if (failed){
                AppUtils.showToast(TestHistoryActivity.this, "Failed!!!");
            }
        }
    }

    private class MultiDeleteAsyncTask extends AsyncTask<String, Void, Void>{
        /**
         * Only positions whose delete returned a positive count go here, and only these rows are
         * later removed from items.
         */
        List<Integer> deletedPositions = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(TestHistoryActivity.this,
                    "Please wait...", "Deleting...");
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                TestController testController = new TestController(TestHistoryActivity.this);

                // Highest positions first so removals don't shift the remaining ones
                Collections.sort(selectedItemsPosition, Collections.reverseOrder());

                // The rows are removed in onPostExecute, on the UI thread, in this descending
                // order, so a test whose delete returns 0 stays in place without shifting the
                // positions still to be handled.
                for (int pos : selectedItemsPosition) {
                    Test test = (Test) items.get(pos);

                    if (testController.deleteTest(test) > 0) {
                        // deletedPositions keeps the descending order. For example, a selection of
                        // [2, 5, 3] is sorted to [5, 3, 2], and removing index 5 first leaves
                        // indexes 3 and 2 pointing at the same rows as before.
                        deletedPositions.add(pos);
                    }
                }

            }catch (Exception e){
                AppUtils.showToast(TestHistoryActivity.this, "Failed!!!");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // Positions are unboxed to int here, so items.remove(pos) removes by index.
            for (int pos : deletedPositions) {
                items.remove(pos);
            }
            // The whole list is refreshed, because several positions may have gone at once.
            adapter.notifyDataSetChanged();

            // Selection mode ends whether or not every delete succeeded; any row that failed to
            // delete stays in the list but is no longer counted as selected.
            isMultiSelection = false ;
            selectedItemsPosition.clear();

            actionDelete.setVisible(false);
        }
    }
    
    private class FillListAsyncTask extends  AsyncTask<Integer, Void, Void>{

        String subject ;
        /**
         * Results are collected here in the background and moved into items only in onPostExecute,
         * so the adapter's list never changes off the UI thread.
         */
        List<RecyclerViewItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(TestHistoryActivity.this, "Please wait...",
                    "List is Loading...");
            // The subject is read on the UI thread, before the background query starts.
            subject = spSubjects.getSelectedItem().toString();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                TestController controller = new TestController(TestHistoryActivity.this);

                // For "All" the query is given an empty subject; otherwise it gets the selected
                // subject name. In both cases the student id is passed as a string and the second
                // argument as null.
                if (subject.equals("All")){
                    loaded.addAll(controller.getTestsStudentWise(
                            student.getId() + "", null, ""));
                }else {
                    loaded.addAll(controller.getTestsStudentWise(student.getId() + "",
                            null, subject));
                }

            }catch (Exception e){
                // A failed query leaves loaded empty, so the list is cleared and the empty-history
                // toast shows.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();

            // The list is replaced on the UI thread, together with telling the adapter. A load
            // that overlaps another one replaces the list too, so rows are never added twice.
            items.clear();
            items.addAll(loaded);
            // A selection made on the old rows does not carry over to the new ones.
            if (isMultiSelection) {
                isMultiSelection = false;
                selectedItemsPosition.clear();
                actionDelete.setVisible(false);
            }
            adapter.notifyDataSetChanged();
            // searchView is null until the options menu has been created. Once it exists, the
            // current query is applied again so that the new rows are filtered like the old ones.
            if (searchView != null) {
                adapter.getFilter().filter(searchView.getQuery());
            }

            if (items.isEmpty()) {
                AppUtils.showToast(TestHistoryActivity.this, "There is no Test History...");
            }
        }
    }
}
