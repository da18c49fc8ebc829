/*
 * Shows one student's fee records in a list under a collapsing header, and lets the user edit a
 * record, delete selected records, or export PDFs. The student arrives serialized in the launching
 * intent. Its id drives two things: FillListAsyncTask, which loads the records off the UI thread
 * into the shared items list that CustomRecyclerViewAdapter displays, and setTotalSubmittedFee,
 * which fills the header total. Long-clicking a record enters a selection mode in which the delete
 * menu item appears; confirming runs MultiDeleteAsyncTask, and back leaves the mode. PDF export of
 * the whole history, or of one record as a voucher, is offered only when AppUtils.isPro() is true;
 * otherwise an ad banner is loaded.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.controllers.FeeController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.PDFReport;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * FeeHistoryActivity is shown which show
 * fee history  of a student.
 * The fee history can be export to pdf format
 */

public class FeeHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView = null;
    private CustomRecyclerViewAdapter adapter = null;
    /**
     * Backing list handed to the adapter in initViews. Every element is cast to Fee elsewhere, and
     * reloads and deletes change this list in place, so the adapter keeps reading the same list
     * object.
     */
    private List<RecyclerViewItems> items = null;
    private FloatingActionButton btn_export = null;

    // student object which is received through
    // bundle of intent.
    private Students student = null;

    // Ad banner if version is free
    private AdView mAdView;

    // used in CollapsingToolbarLayout
    // to show student name and image.
    private ImageView imageView = null;
    private TextView tvName = null;
    private TextView tvTotal = null;
    /**
     * Public and static so it can be set from outside this instance. When it is true, onResume
     * clears it and reloads the list and the total once.
     */
    public static boolean update = false;

    // to check long click
    // on multi selecting mode
    private boolean isMultiSelection = false;

    // holds the positions of all selected fee records
    private ArrayList<Integer> selectedItemsPosition;

    /**
     * Delete item of the options menu, assigned in onCreateOptionsMenu. It is shown when a long
     * click starts selection mode, and hidden when back leaves the mode or a delete finishes.
     */
    private MenuItem actionDelete;
    /**
     * Created in initViews and read by both PDF tasks for the institution name under the key
     * instName, with a placeholder text when none is stored.
     */
    private MySharedPreferences prefs = null;

    /**
     * this method initialize all views
     * and buttons
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so that the home arrow enabled below appears and
        // reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initiate the collapsing toolbar
        initCollapsingToolbar();

        // get bundle coming from this intent
        student = (Students) getIntent().getBundleExtra("student").getSerializable("student");

        // Runs after student is read, because initViews puts the student's name and class in the
        // header and starts the list load by student id. initListeners needs the adapter and
        // button created by initViews. The intent must carry a bundle under student holding a
        // Students object under the same key.
        initViews();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        // Kept in a field so selection mode can show or hide the delete action later.
        actionDelete = menu.findItem(R.id.action_delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity. Delete asks for confirmation, quoting how many positions are
        // selected, and starts MultiDeleteAsyncTask only when the dialog reports ALERT_OK.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                AppUtils.showConfirmAlertDialog(this, "Are you sure you want to delete " + selectedItemsPosition.size()+" Fee records?",
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // Only a message with what == ALERT_OK starts the delete, and any other
                                // value leaves the records alone.
                                if (msg.what == AppConstants.ALERT_OK)
                                    new MultiDeleteAsyncTask().execute();
                                return false;
                            }
                        }), Color.RED, Color.BLUE);
                break;
        }
        // Both handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh list if update is true
        // by default it is false and
        // set true when fee is updated
        if (update) {
            // The flag is cleared first, so one update request causes one reload rather than one
            // on every later resume.
            update = false;
            new FillListAsyncTask().execute();
            // This total is read straight from the database, so the header can change before
            // FillListAsyncTask finishes; that task sets the total again when it completes.
            setTotalSubmittedFee();
        }

        // handle the ad if version is free.
        if (mAdView != null)
            mAdView.resume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // handle the ad if version is free.
        if (mAdView != null)
            mAdView.pause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handle the ad if version is free.
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // on back button is pressed.
        if (isMultiSelection){
            // In selection mode, back only leaves the mode: the delete action is hidden, each
            // selected record is unmarked and redrawn, and the activity stays open. A second back
            // press then finishes it.
            isMultiSelection=false;
            actionDelete.setVisible(false);

            // Remove highlight from all selected records.
            for (int i:selectedItemsPosition){
                ((Fee) items.get(i)).setSelected(false);
                adapter.notifyItemChanged(i);
            }
            // Emptied after the loop so the next long click starts a fresh selection.
            selectedItemsPosition.clear();
        }
        else
            super.onBackPressed();
    }

    /**
     * Keeps the collapsing toolbar title blank while the app bar is expanded or partly scrolled,
     * and shows the activity label only when the bar is fully collapsed.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Tracks whether the label is currently shown, so the title is reset once on leaving
            // the collapsed state instead of on every scroll step.
            boolean isShow = false;
            // Total scroll range, read on the first offset callback and reused afterwards; -1
            // marks it as not yet read.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when fully expanded down to minus the total range
                // when fully collapsed. With a range of 300, an offset of -300 gives 0 and shows
                // the label; a later offset of -299 takes the else branch and blanks the title
                // again.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.fee_history_activity_label));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_fee_export:
                // Free builds are offered the Pro version instead of the confirmation. In Pro,
                // FeeHistoryAsyncTask runs only after the user confirms.
                if(AppUtils.isPro()) {
                    AppUtils.showConfirmAlertDialog(this, "This will generate Fee History", new Handler(
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == AppConstants.ALERT_OK) {
                                        new FeeHistoryAsyncTask().execute();
                                    }
                                    return false;
                                }
                            }), Color.BLUE, Color.BLUE);
                }else AppUtils.getProVer(this,"Do you want to get Pro Version to generate Fee History?");
                break;
        }
    }

    /**
     * this method initializes all the views
     * and variables used in this activity
     */
    private void initViews() {
        prefs = new MySharedPreferences(this);
        // Created before any listener is attached, since long clicks, back presses and deletes all
        // read it.
        selectedItemsPosition= new ArrayList<>();
        tvName = (TextView) findViewById(R.id.stdAppbarName);
        tvTotal = (TextView) findViewById(R.id.stdTotalFee);
        imageView = (ImageView) findViewById(R.id.stdAppBarImg);
        // set the student name and class as title of CollapsingToolbar
        tvName.setText(student.toString() + " (" + student.getClasses().toString() + ")");

        // if student has image
        // show the Image using ImageView
        if (student.getStdImage() != null)
            imageView.setImageBitmap(AppUtils.byteArrayToBitmap(student.getStdImage()));

        btn_export = (FloatingActionButton) findViewById(R.id.fab_fee_export);
        items = new ArrayList<>();
        // The adapter gets the same list object that the tasks later fill and trim, so notifying
        // the adapter is enough to refresh the screen.
        adapter = new CustomRecyclerViewAdapter(this, items);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        // fill the list with fee records
        new FillListAsyncTask().execute();

        // initialize the ad banner
        // if Version is free
        if (!AppUtils.isPro()) {
            // The banner view is looked up only for free builds. In Pro, mAdView stays null, which
            // is why the lifecycle methods check it before resuming, pausing or destroying it.
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    /**
     * initializes listeners of all the views or
     * buttons in this activity.
     */
    private void initListeners() {
        // The activity itself handles the export button, through onClick.
        btn_export.setOnClickListener(this);
        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v, final int position) {
                // The switch below treats msg.what 0 as Edit and 1 as Generate Voucher, matching
                // this array's order, so the two must be changed together.
                final String []options = {"Edit","Generate Voucher"};
                AppUtils.showListAlertDialog(FeeHistoryActivity.this, options, "Select Option", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what){
                            case 0://Edit
                                editItem(position);
                                break;
                            case 1://Generate Voucher
                                if(!AppUtils.isPro()){
                                    AppUtils.getProVer(FeeHistoryActivity.this,"Do you want to get Pro Version to generate Vouchers?");
                                }else new VoucherAsyncTask().execute(position);
                                break;
                        }
                        return false;
                    }
                }));
            }

            @Override
            public void onItemLongClicked(View v, int position) {
                // A long click starts selection mode: it marks and redraws that record, records
                // its position and shows the delete action. While the mode is already on, further
                // long clicks do nothing.
                if (!isMultiSelection){
                    isMultiSelection=true;
                    ((Fee) items.get(position)).setSelected(true);
                    adapter.notifyItemChanged(position);
                    selectedItemsPosition.add(new Integer(position));
                    actionDelete.setVisible(true);
                }
            }
        });
    }

    /**
     * set the total submitted fee textview
     */
    private void setTotalSubmittedFee() {
        // Asks FeeController.getColumnSum for the feeAmount column with stdId matched to this
        // student's id, passed as a string. The result is appended to the Total Submitted label,
        // and the call runs on whichever thread invokes this method.
        FeeController controller = new FeeController(this);
        tvTotal.setText("Total Submitted: " + controller.getColumnSum("feeAmount", "stdId", student.getId() + ""));
    }

    /**
     * edit selected fee.
     * @param pos position of item to be edited.
     */
    private void editItem(int pos){
        // The list only shows the edit after a reload, which onResume performs when update has
        // been set.
        Intent intent = new Intent(this, FeeSubmitActivity.class);
        // we will use bundle to pass object to FeeSubmitActivity
        // and intent to pass update indicator to make
        // this fee record to be updated other wise it will be save as new
        // the bundle will be received in FeeSubmitActivity
        // on onCreate() method.
        Bundle bundle = new Bundle();
        // get the selected fee object
        Fee fee= (Fee) items.get(pos);
        // put the object in bundle
        bundle.putSerializable("fee", fee);
        // add the intent indicator that
        // this fee record will be updated
        intent.putExtra("update", true);
        // put the bundle in intent
        intent.putExtra("fee", bundle);
        // start the FeeSubmitActivity
        startActivity(intent);
    }
    //********************************************************************************//
    //  *******  PRIVATE METHODS USED IN THIS FOR AD BANNER ********                  //
    //********************************************************************************//

    private void loadAd() {
        // initializes the ad banner
        MobileAds.initialize(this, getResources().
                getString(R.string.ad_fee_history_activity));
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner is made visible only from onAdLoaded, so a load that fails or is still
        // pending leaves its visibility as the layout set it.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                // Make visible the ad banner
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        // load banner with ad request.
        mAdView.loadAd(adRequest);
    }
    /**
     * Deletes the selected fee records from the database in the background. It then removes the
     * successful ones from items on the UI thread, leaves selection mode and refreshes the total.
     */
    private class MultiDeleteAsyncTask extends AsyncTask<String,Void,Void>{
        /**
         * Positions whose database delete reported a positive result, kept in the descending order
         * in which they were processed. Only these positions are removed from the list.
         */
        List<Integer> deletedPositions = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(FeeHistoryActivity.this, "Please wait...", "Deleting...");
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                long res;
                FeeController feeController = new FeeController(FeeHistoryActivity.this);
                // remove from the highest position down so remaining positions stay valid
                Collections.sort(selectedItemsPosition, Collections.<Integer> reverseOrder());
                // The descending sort matters for the removal in onPostExecute. With positions 2
                // and 5 selected, removing 5 first leaves index 2 unchanged, whereas removing 2
                // first would shift the record at 5 down to 4.
                for (int pos:selectedItemsPosition){
                    // delete selected fee record
                    Fee fee = (Fee) items.get(pos);
                    res = feeController.deleteFee(fee);
                    // A result of zero or less counts as not deleted, so that record stays in the
                    // list while the others go.
                    if (res > 0) {
                        deletedPositions.add(pos);
                    }
                }
            }catch (Exception e){
                // An exception stops the loop, but positions already recorded are still removed in
                // onPostExecute, and the cleanup there runs either way.
                AppUtils.showToast(FeeHistoryActivity.this, "Failed!!!");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideProgress();
            // pos is an int, so this calls List.remove(int index), not remove(Object). Because
            // deletedPositions is in descending order, each index is still correct when it is
            // reached.
            for (int pos : deletedPositions) {
                items.remove(pos);
            }
            // The whole list is redrawn, then the selection state is reset and the total is
            // recomputed from the database.
            adapter.notifyDataSetChanged();
            isMultiSelection=false;
            selectedItemsPosition.clear();
            actionDelete.setVisible(false);
            setTotalSubmittedFee();
        }
    }


    //********************************************************************************//
    //  *******  PRIVATE AsyncTask USED IN THIS ACTIVITY        ********                 //
    //********************************************************************************//
    private class FillListAsyncTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Filled on the worker thread and copied into items only in onPostExecute.
         */
        List<RecyclerViewItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(FeeHistoryActivity.this, "Please wait...", "List is Loading...");
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // create FeeController to manage list of fee
                FeeController controller = new FeeController(FeeHistoryActivity.this);
                // If the query throws, nothing is added, so the list ends up empty and the
                // no-history toast is shown.
                loaded.addAll(controller.getOnEqual("stdId", student.getId()+""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // items is replaced on the UI thread, so a reload replaces the records instead of
            // appending duplicates. The total is recomputed after every load, so it follows edits
            // made in FeeSubmitActivity.
            items.clear();
            items.addAll(loaded);
            setTotalSubmittedFee();
            AppUtils.hideProgress();
            adapter.notifyDataSetChanged();
            // Checked after the swap, so the toast reflects the reloaded list.
            if (items.isEmpty()){
                AppUtils.showToast(FeeHistoryActivity.this, "There is no Fee History...");
            }
        }
    }

    /**
     * Builds a PDF of every record currently in items: an institution header, the student's
     * details, the generation time, and a three-column table with one row per record.
     */
    private class FeeHistoryAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set false when there are no records, so onPostExecute can tell the user after the
         * background work.
         */
        boolean isItems = true;

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(FeeHistoryActivity.this, "Please wait...", "Voucher is generating...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Checked before items.get(0), so an empty list produces no report.
                if (items.isEmpty()) isItems = false;
                else {
                    // The student details come from the first record's student rather than from
                    // the student field; all records were loaded by this student's id.
                    Fee fee = (Fee) items.get(0);
                    PDFReport pdfReport = new PDFReport(FeeHistoryActivity.this,
                            "Fee History", fee.getStd().toString()+" Fee History.pdf");

                    Paragraph preface = new Paragraph();
                    // We add one empty line
                    pdfReport.addEmptyLine(preface, 1);
                    // Lets write a big header
                    Paragraph instParagraph = new Paragraph(prefs.checkStringPrefs("instName", "No INSTITUTION Name Set"),
                            AppConstants.catFont);
                    instParagraph.setAlignment(Element.ALIGN_CENTER);
                    preface.add(instParagraph);

                    pdfReport.addEmptyLine(preface, 1);

                    preface.add(new Paragraph(
                            "Roll Number: " + fee.getStd().getRollNo(), AppConstants.smallBold));

                    preface.add(new Paragraph(
                            "Name: " + fee.getStd().getStdName(), AppConstants.smallBold));

                    preface.add(new Paragraph(
                            "ID Number: " + fee.getStd().getStdPId(), AppConstants.smallBold));

                    preface.add(new Paragraph(
                            "Guardian Name: " + fee.getStd().getStdFatherName(), AppConstants.smallBold));

                    preface.add(new Paragraph(
                            "Class: " + fee.getStd().getClasses().toString(), AppConstants.smallBold));

                    Paragraph reportParagraph = new Paragraph("FEE HISTORY", AppConstants.mBoldItalic);
                    reportParagraph.setAlignment(Element.ALIGN_CENTER);
                    preface.add(reportParagraph);
                    pdfReport.addEmptyLine(preface, 1);

                    // add date
                    preface.add(new Paragraph(new Date() + "", AppConstants.smallBold));
                    pdfReport.addEmptyLine(preface, 1);

                    // The header paragraph is handed over once, after all its lines have been
                    // added.
                    pdfReport.addPreface(preface);

                    // start a table
                    PdfPTable table = new PdfPTable(3);
                    // PageSize.A4 is 595 points wide, so the table is fixed at 571 points. Locking
                    // the width makes iText use this absolute width rather than a percentage of
                    // the page.
                    table.setTotalWidth(PageSize.A4.getWidth() - 24);
                    table.setLockedWidth(true);

                    // initialize table headings
                    String[] headings = {"Fee Date", "Fee Month", "Fee Amount"};
                    // add headings to the table
                    pdfReport.addTableHeadings(table, headings);
                    // The same three-slot array is refilled for each record before it is passed to
                    // addTableCells, giving date, month and amount in the order of the headings.
                    Phrase[] phrases = new Phrase[3];
                    // add cells to the table
                    for (int i = 0; i < items.size(); i++) {
                        Fee feeRecord = (Fee) items.get(i);
                        phrases[0] = new Phrase(AppUtils.dateToString(feeRecord.getFeeDate())); // date
                        phrases[1] = new Phrase(feeRecord.getFeeMonth());    // month
                        phrases[2] = new Phrase(feeRecord.getFeeAmount() + "");     // amount

                        pdfReport.addTableCells(table, phrases);
                    }
                    pdfReport.addTable(table);
                    // An empty paragraph after the table adds trailing space before the document
                    // is opened and closed.
                    Paragraph emptyLine = new Paragraph();
                    pdfReport.addEmptyLine(emptyLine, 1);
                    pdfReport.addPreface(emptyLine);
                    pdfReport.openFile("Fee History",fee.getStd().toString()+" Fee History.pdf");
                    pdfReport.closeDocument();
                }

            } catch (Exception e) {
                AppUtils.showToast(FeeHistoryActivity.this, "Failed!!!");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress dialog is hidden whether or not the report was built.
            if (!isItems)
                AppUtils.showToast(FeeHistoryActivity.this, "There is no Fee History of this Student...");
            AppUtils.hideProgress();
        }
    }

    /**
     * Builds a one-record voucher PDF for the list position passed to execute. It uses the same
     * header layout as the history report, but subFont for the student lines and a single table
     * row.
     */
    private class VoucherAsyncTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(FeeHistoryActivity.this, "Please wait...", "Voucher is generating...");
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {

                // params[0] is the position from the click that opened the option dialog, and the
                // record is read from items at that index.
                Fee fee = (Fee) items.get(params[0]);
                // The file name joins the student, class and fee month, so vouchers for different
                // months get separate names.
                PDFReport pdfReport = new PDFReport(FeeHistoryActivity.this,
                        "Vouchers", fee.getStd().toString()
                        + " " + fee.getStd().getClasses().toString() +" "+fee.getFeeMonth()+ ".pdf");

                Paragraph preface = new Paragraph();
                // We add one empty line
                pdfReport.addEmptyLine(preface, 1);
                // Lets write a big header
                Paragraph instParagraph = new Paragraph(prefs.checkStringPrefs("instName",
                        "No INSTITUTION Name Set"), AppConstants.catFont);
                instParagraph.setAlignment(Element.ALIGN_CENTER);
                preface.add(instParagraph);

                pdfReport.addEmptyLine(preface, 1);
                preface.add(new Paragraph(
                        "Roll Number: " + fee.getStd().getRollNo(), AppConstants.subFont));

                preface.add(new Paragraph(
                        "Name: " + fee.getStd().getStdName(), AppConstants.subFont));

                preface.add(new Paragraph(
                        "ID Number: " + fee.getStd().getStdPId(), AppConstants.subFont));

                preface.add(new Paragraph(
                        "Guardian Name: " + fee.getStd().getStdFatherName(), AppConstants.subFont));

                preface.add(new Paragraph(
                        "Class: " + fee.getStd().getClasses().toString(), AppConstants.subFont));

                Paragraph reportParagraph = new Paragraph("FEE VOUCHER", AppConstants.mBoldItalic);
                reportParagraph.setAlignment(Element.ALIGN_CENTER);
                preface.add(reportParagraph);
                pdfReport.addEmptyLine(preface, 1);

                // add date
                preface.add(new Paragraph(new Date() + "", AppConstants.smallBold));
                pdfReport.addEmptyLine(preface, 1);

                pdfReport.addPreface(preface);

                // start a table
                PdfPTable table = new PdfPTable(3);
                table.setTotalWidth(PageSize.A4.getWidth() - 24);
                table.setLockedWidth(true);

                // initialize table headings
                String[] headings = {"Fee Date", "Fee Month", "Fee Amount"};
                // add headings to the table
                pdfReport.addTableHeadings(table, headings);
                Phrase[] phrases = new Phrase[3];
                // add cells to the table
                phrases[0] = new Phrase(AppUtils.dateToString(fee.getFeeDate())); // date
                phrases[1] = new Phrase(fee.getFeeMonth());    // month
                phrases[2] = new Phrase(fee.getFeeAmount() + "");     // amount

                // Only one row is added, for the chosen record.
                pdfReport.addTableCells(table, phrases);
                pdfReport.addTable(table);
                Paragraph emptyLine = new Paragraph();
                pdfReport.addEmptyLine(emptyLine, 1);
                pdfReport.addPreface(emptyLine);
                pdfReport.openFile("Vouchers",fee.getStd().toString()
                        + " " + fee.getStd().getClasses().toString()+" "+fee.getFeeMonth()+ ".pdf");
                pdfReport.closeDocument();

            } catch (Exception e) {
                AppUtils.showToast(FeeHistoryActivity.this, "Failed!!!");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Hides the progress dialog shown in onPreExecute; failures are reported from
            // doInBackground.
            AppUtils.hideProgress();
        }
    }

}
