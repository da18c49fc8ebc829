/*
 * Home screen that shows the app's features as a grid of section headers and cards, and opens the
 * matching screen when a card is tapped. fillAdapter adds entries in a fixed order, and
 * initListeners maps the tapped list position straight to an activity, so the two must change
 * together. The options menu covers database backup and restore, the institution name preference,
 * a password change that reuses LoginActivity, and sharing, feedback and help links. Dialog
 * results come back through Handler callbacks keyed on message.what, and the banner ad loads only
 * in the non-pro build.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.MainCardRow;
import com.belmelin.schoolmanagementsystem.BOs.MainRecyclerViewItems;
import com.belmelin.schoolmanagementsystem.BOs.SectionHeader;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.GridSpacingItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.MainRecyclerAdapter;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Null in the pro build because initViews assigns it only for the free build, hence the null
     * checks in the lifecycle methods.
     */
    private AdView mAdView;

    /**
     * Shared by the adapter, the span lookup and fillAdapter. Each entry's index is the pos value
     * that initListeners switches on.
     */
    private List<MainRecyclerViewItems> cardsList = null;
    private RecyclerView recyclerView = null;
    private MainRecyclerAdapter adapter = null;

    private MySharedPreferences prefs = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initViews();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Made visible only in the free build; in the pro build the item keeps whatever visibility
        // the menu resource gives it.
        if (!AppUtils.isPro()) {
            MenuItem item = menu.findItem(R.id.action_get_pro);
            item.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_db_backup:
                backupDB();
                break;
            case R.id.action_db_restore:
                restoreDB();
                break;
            case R.id.action_set_ins_name:
                // Prefills the dialog with the saved name, or with an empty string when none was
                // set.
                String name = prefs.checkStringPrefs("instName", "");
                AppUtils.showInputDialog(this, "Set Institution Name", "Type Name here", name, "", InputType.TYPE_CLASS_TEXT, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // Only an ALERT_OK result saves, and the dialog delivers the typed text in
                        // message.obj. Returning false leaves the message unconsumed.
                        if (message.what == AppConstants.ALERT_OK) {
                            String newName = message.obj.toString();
                            prefs.setStringPrefs("instName", newName);
                            AppUtils.showToast(MainActivity.this, "New Institution Name set...");
                        }
                        return false;
                    }
                }));
                break;
            case R.id.action_change_password:
                // LoginActivity reads changePass, opens in change mode and finishes after saving,
                // which brings the user back here.
                Intent intent = new Intent(this, LoginActivity.class);//use same activity as login
                intent.putExtra("changePass", true);//flag that intent for change password
                startActivity(intent);
                break;
            case R.id.action_share_app:
                // The share content depends on whether this is the pro or the free build.
                if (AppUtils.isPro())
                    AppUtils.shareProVer(this);
                else
                    AppUtils.shareFreeVer(this);
                break;
            case R.id.action_other_apps:
                AppUtils.otherApps(this);
                break;
            case R.id.action_get_pro:
                AppUtils.getProVer(this);
                break;
            case R.id.action_feedback:
                AppUtils.launchEmailApp(this);
                break;
            case R.id.action_user_guide:
                AppUtils.launchBrowser(this, "https://docs.example/user-guide");
                break;
            case R.id.action_privacy_policy:
                AppUtils.launchBrowser(this, "https://docs.example/privacy-policy");
                break;
        }
        // Every case falls through to the superclass, whose result is returned whether or not an
        // item was handled here.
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

    private void initViews() {
        // prefs is created here and later read by the menu handlers for the institution name.
        prefs = new MySharedPreferences(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cardsList = new ArrayList<>();
        adapter = new MainRecyclerAdapter(this, cardsList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Filled before the layout manager is set, because the span lookup reads cardsList by
        // position.
        fillAdapter();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Entries whose isSectionHeader or isMainCardRow is true take all 3 columns. Any
                // other entry takes one cell, so three of them share a row.
                return (cardsList.get(position).isSectionHeader() || cardsList.get(position).isMainCardRow()) ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Spacing is given in pixels: dpToPx(8) turns 8 dp into the device's pixel count.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(this, 1, dpToPx(8), true));
        recyclerView.setAdapter(adapter);

        if (!AppUtils.isPro()) {
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void initListeners() {
        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View view, int pos) {
                // Positions follow fillAdapter: 0, 2, 4, 7 and 11 are section headers and match no
                // branch, so tapping one does nothing. For example, pos 10 is "Student Test
                // History".
                if (pos == 1)
                    startActivity(new Intent(MainActivity.this, StudentsList.class));
                else if (pos == 3)
                    startActivity(new Intent(MainActivity.this, ClassesList.class));
                else if (pos == 5)
                    startActivity(new Intent(MainActivity.this, MarkAttendanceActivity.class));
                else if (pos == 6)
                    startActivity(new Intent(MainActivity.this, ViewUpdateAttendanceActivity.class));
                else if (pos == 8) {
                    Intent intent = new Intent(MainActivity.this, MarkTestActivity.class);
                    startActivity(intent);
                } else if (pos == 9)
                    startActivity(new Intent(MainActivity.this, TestDetailsClassWise.class));
                else if (pos == 10) {
                    // SelectStudentActivity serves several flows, and the boolean extra tells it
                    // which history to open after a student is picked.
                    Intent intent = new Intent(MainActivity.this, SelectStudentActivity.class);//use same activity to select student
                    intent.putExtra("testHistory", true);//flag that intent from view test history
                    startActivity(intent);
                } else if (pos == 12) {
                    Intent intent = new Intent(MainActivity.this, FeeSubmitActivity.class);
                    intent.putExtra("feeSubmit", true);//flag for fee submit
                    startActivity(intent);
                } else if (pos == 13) {
                    Intent intent = new Intent(MainActivity.this, SelectStudentActivity.class);//use same activity to select student
                    intent.putExtra("feeDetail", true);//flag that intent from view fee history
                    startActivity(intent);
                } else if (pos == 14) {
                    // StudentsList is reused; stdNoFee and stdWithFee choose the fee filter, and
                    // with no extra (pos 1) it opens normally.
                    Intent intent = new Intent(MainActivity.this, StudentsList.class);//use same activity with flag for fee analysis
                    intent.putExtra("stdNoFee", true);
                    startActivity(intent);
                } else if (pos == 15) {
                    Intent intent = new Intent(MainActivity.this, StudentsList.class);//use same activity with flag for fee analysis
                    intent.putExtra("stdWithFee", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClicked(View view, int pos) {
            }
        });
    }

    /**
     * Scales by display density and rounds. For example, 8 dp at density 2.0 gives 16 px, and at
     * 1.5 gives 12 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Sixteen entries: five headers plus eleven cards. Inserting or moving one shifts every later
     * position, so the pos checks in initListeners must be updated with it.
     */
    private void fillAdapter() {

        cardsList.add(new SectionHeader("Students"));
        cardsList.add(new MainCardRow(R.drawable.students_list, "Students List"));

        cardsList.add(new SectionHeader("Classes"));
        cardsList.add(new MainCardRow(R.drawable.classes_list, "Classes List"));

        cardsList.add(new SectionHeader("Attendances"));
        cardsList.add(new MainCardRow(R.drawable.mark_attendance, "Mark Attendance"));
        cardsList.add(new MainCardRow(R.drawable.attendance_detail, "View/Update Attendance"));

        cardsList.add(new SectionHeader("Tests"));
        cardsList.add(new MainCardRow(R.drawable.mark_test, "Mark Test"));
        cardsList.add(new MainCardRow(R.drawable.test_detail, "View/Update Class Wise Test"));
        cardsList.add(new MainCardRow(R.drawable.student_test_detail, "Student Test History"));

        cardsList.add(new SectionHeader("Fee"));
        cardsList.add(new MainCardRow(R.drawable.fee_submit, "Submit Fee"));
        cardsList.add(new MainCardRow(R.drawable.fee_history, "Fee History"));
        cardsList.add(new MainCardRow(R.drawable.fee_no, "Students with No Fee"));
        cardsList.add(new MainCardRow(R.drawable.fee_ok, "Students with Fee"));

    }

    /**
     * Same pattern as the login screen but with this screen's ad ID. The banner becomes visible
     * only once an ad has loaded.
     */
    private void loadAd() {
        MobileAds.initialize(this, getResources().getString(R.string.ad_main_activity));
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

    private void backupDB() {
        // The suggested file name is the current date as formatted by AppUtils.dateToString; the
        // user can overwrite it.
        AppUtils.showInputDialog(
                MainActivity.this,
                "Enter Database Name", "Like date or other name", AppUtils.dateToString(Calendar.getInstance().getTime()),
                "", InputType.TYPE_CLASS_TEXT, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (message.what == AppConstants.ALERT_OK) {
                            String fileName = message.obj.toString();
                            // The copy runs only on ALERT_OK, under the name the user confirmed.
                            AppUtils.copyDatabase(MainActivity.this, fileName);
                        }
                        return false;
                    }
                })
        );
    }

    private void restoreDB() {
        // The same DB_BACKUP folder name is used for listing; the file names from it fill the
        // picker.
        File directory = AppUtils.createDirectory("DB_BACKUP");
        // Declared final so the Handler callback can look up the chosen name by index.
        final ArrayList<String> fileNames = AppUtils.listFilesForFolder(directory);
        if (!fileNames.isEmpty()) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.select_dialog_item_material, fileNames);
            AppUtils.showListAlertDialog(
                    this, arrayAdapter, "Select Backup File", new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            // message.what carries the picked list index, and values of -1 or
                            // lower are treated as no selection. For example, 0 restores the first
                            // listed file.
                            if (message.what > -1) {
                                AppUtils.restoreDataBase(MainActivity.this, fileNames.get(message.what));
                            }
                            return false;
                        }
                    })
            );
        } else {
            // Shown instead of the dialog when the folder has no files.
            AppUtils.showToast(getApplicationContext(), "No Database Backup found!!!");
        }
    }

    /**
     * Compares each device account name with one fixed address and stops at the first match. If
     * none matches, it shows a toast and finishes the activity.
     */
    private void verifyAccount() {
        AccountManager manager = AccountManager.get(this);
        Account[] allAccounts = manager.getAccounts();
        boolean isMatch = false;
        for (Account account: allAccounts)
            if (account.name.equals("registered.user@mail.example")) {
                isMatch = true;
                break;
            }
        if (!isMatch) {
            AppUtils.showToast(this, "Email not Registered!!!");
            finish();
        }
    }
}
