/*
 * Lets a user record one student's test marks, or view and update a saved test, in a single form.
 * In add mode, the class spinner and test date choose an attendance list. The user must pick a
 * student from its suggestions, and submit builds a new Test from the picked Attendance and the
 * typed marks, with a warning first when that student was absent. In view mode, a Test arrives in
 * the intent's "test" bundle and the fields start read-only until the edit button unlocks them;
 * submit then updates that Test. MyTextWatcher keeps the pass/fail status and the field errors
 * current while the user types, and isSelectedFromList ties the name field to the picked
 * Attendance.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.TestController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.Validate;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MarkTestActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AutoCompleteTextView atvStdName, atvSubjectName;
    private EditText  etTestDate,  etTotalMarks,
            etPassingMarks, etObtainedMarks,etOtherDes,etStatus;
    private TextInputLayout inputLayoutStdName, inputLayoutSubject,inputLayoutTotalMarks,inputLayoutPassingMarks,inputLayoutObtainedMarks;
    private ImageView stdImage;
    private FloatingActionButton fabEdit;
    private Button btnSave;
    /**
     * Student of the Test being viewed, or of the Attendance picked from the name suggestions;
     * resetFields sets it to null.
     */
    private Students students;
    private Spinner class_spinner=null;
    private List<Classes> classesList=null;
    /**
     * Attendance row picked from the name suggestions. Its date becomes the new test's date, and
     * its present flag drives the absence warning. It is null after resetFields until the next
     * pick.
     */
    private Attendance attendance;
    private TextView tvStdAttendance;
    /**
     * Test shown in view mode, or the one just added. The send-message dialog reads it after
     * resetFields has already run, so it must stay set after a save.
     */
    private Test test;
    /**
     * Suggestions for the name field, rebuilt by loadStudents from the chosen date and class.
     */
    ArrayList<Attendance> attendanceList;
    private Validate validate;
    /**
     * True only between a pick from the name suggestions and the next text change in that field;
     * add-mode saving is refused while it is false.
     */
    boolean isSelectedFromList = false;
    MySharedPreferences preferences = null;

    /**
     * Stays null for pro users, so the lifecycle methods below check it before forwarding resume,
     * pause and destroy.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_test);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Show backarrow on ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initViews must run first, because initListeners attaches listeners to the views it
        // finds.
        initViews();
        initListeners();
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
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // View mode skips the pick check, because the student comes from the loaded Test
                // and the name field cannot be edited.
                if(getIntent().getBooleanExtra("view",false)){
                    submit();
                }else if (!isSelectedFromList){
                    AppUtils.showToast(this,"Please select Student from list when typing...");
                } else {
                    // attendance is set by the same suggestion click that sets isSelectedFromList,
                    // so it is available here.
                    if (!attendance.isPresent()){
                            // The test is saved only if the dialog's handler receives what == ALERT_OK.
                            // Any other message leaves the form untouched.
                            AppUtils.showConfirmAlertDialog(this, "Students is Absent on this date. Check marks carefully...", new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == AppConstants.ALERT_OK) {
                                        submit();
                                    }
                                    return false;
                                }
                            }),Color.RED,Color.BLUE);
                    } else {
                        submit();
                    }
                }
                break;
            case R.id.fab_edit:

                // atvStdName stays non-focusable, so an update can change the marks, subject and
                // description but not the student.
                enableEdits();
                btnSave.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle("Update Test");
                break;
            case R.id.et_test_date:
                datePicker();
                break;
        }
    }

    private void initViews() {
        preferences = new MySharedPreferences(this);
        validate = new Validate(this);
        tvStdAttendance = (TextView) findViewById(R.id.tvStdAttendance);
        atvStdName = (AutoCompleteTextView) findViewById(R.id.atv_std_name);
        stdImage = (ImageView) findViewById(R.id.stdImage);
        etTestDate = (EditText) findViewById(R.id.et_test_date);
        // The date defaults to today. loadStudents reads this text to query attendance, so it must
        // hold a date before loadStudents first runs.
        etTestDate.setText(AppUtils.dateToString(Calendar.getInstance().getTime()));
        atvSubjectName = (AutoCompleteTextView) findViewById(R.id.et_test_subject);
        etTotalMarks = (EditText) findViewById(R.id.et_total_marks);
        etPassingMarks = (EditText) findViewById(R.id.et_passing_marks);
        etObtainedMarks = (EditText) findViewById(R.id.et_obtained_marks);
        etStatus = (EditText) findViewById(R.id.et_status);
        etOtherDes =(EditText)findViewById(R.id.et_other_description);
        class_spinner = (Spinner) findViewById(R.id.sp_classes);
        ClassesController classSectionsController = new ClassesController(this);
        classesList = new ArrayList<Classes>();
        // Spinner positions index straight into classesList, which loadStudents relies on to find
        // the selected class id.
        classesList.addAll(classSectionsController.getClasses());
        ArrayAdapter<Classes> classesArrayAdapter =new ArrayAdapter<Classes>(this,R.layout.support_simple_spinner_dropdown_item,classesList);
        class_spinner.setAdapter(classesArrayAdapter);
        loadSubjects();
        inputLayoutSubject = (TextInputLayout) findViewById(R.id.input_layout_subject);
        inputLayoutTotalMarks = (TextInputLayout) findViewById(R.id.input_layout_total_marks);
        inputLayoutPassingMarks = (TextInputLayout) findViewById(R.id.input_layout_passing_marks);
        inputLayoutObtainedMarks = (TextInputLayout) findViewById(R.id.input_layout_obtained_marks);
        inputLayoutStdName = (TextInputLayout) findViewById(R.id.input_layout_std_name);
        //Floating Button
        fabEdit = (FloatingActionButton)findViewById(R.id.fab_edit);
        //Bottom Button
         btnSave = (Button) findViewById(R.id.btn_save);


        if(getIntent().getBooleanExtra("view",false)){
            Bundle bundle = getIntent().getBundleExtra("test");
            test = (Test) bundle.getSerializable("test");
            students = test.getStudents();
            // Numbers become text by concatenating them with an empty string, so a float total of
            // 50 shows as "50.0".
            etPassingMarks.setText(test.getPassingMarks()+"");
            etTotalMarks.setText(test.getTotalMarks()+"");
            etStatus.setText(test.getStatus());
            etObtainedMarks.setText(test.getObtainedMarks()+"");
            atvSubjectName.setText(test.getSubjectName());
            etOtherDes.setText(test.getOtherDes());
            disableEdits();
            // Class and date are hidden because the loaded Test already fixes its student and
            // date.
            class_spinner.setVisibility(View.GONE);
            etTestDate.setVisibility(View.GONE);
            fabEdit.setVisibility(View.VISIBLE);
            btnSave.setText("UPDATE");
            // The save button, relabelled UPDATE, stays hidden until the edit button is pressed.
            btnSave.setVisibility(View.GONE);
            getSupportActionBar().setTitle("View Test");
            etTestDate.setText(AppUtils.dateToString(test.getTestDate()));
            if (students.getStdImage() != null ){
                stdImage.setImageBitmap(AppUtils.byteArrayToBitmap(students.getStdImage()));
            }
            atvStdName.setText(students.getStdName());
        } else {
            getSupportActionBar().setTitle("Mark Test");
        }
        // Ads are set up only for non-pro users; otherwise mAdView stays null.
        if (!AppUtils.isPro()) {
            //Initialize Ads
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void initListeners() {
        fabEdit.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        atvStdName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set first so that a pick always unlocks saving; any later keystroke in the name
                // field clears it again in MyTextWatcher.
                isSelectedFromList = true;
                // The suggestion adapter holds Attendance objects, so the clicked item carries
                // both the student and that day's presence.
                attendance = (Attendance) parent.getAdapter().getItem(position);
                students = attendance.getStudent();
                if (students.getStdImage() != null){
                    stdImage.setImageBitmap(AppUtils.byteArrayToBitmap(students.getStdImage()));
                }
                if (attendance.isPresent()) {
                    tvStdAttendance.setText("Present");
                    tvStdAttendance.setTextColor(Color.GREEN);
                } else {
                    tvStdAttendance.setText("Absent");
                    tvStdAttendance.setTextColor(Color.RED);
                }
            }

        });
        atvStdName.addTextChangedListener(new MyTextWatcher(atvStdName));
        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new class means a new attendance list, so the current student and obtained
                // marks are cleared.
                loadStudents();
                resetFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etTestDate.setOnClickListener(this);
        // The subject watcher only re-checks emptiness, while the three marks watchers also
        // refresh the status.
        atvSubjectName.addTextChangedListener(new MyTextWatcher(atvSubjectName));
        etTotalMarks.addTextChangedListener(new MyTextWatcher(etTotalMarks));
        etPassingMarks.addTextChangedListener(new MyTextWatcher(etPassingMarks));
        etObtainedMarks.addTextChangedListener(new MyTextWatcher(etObtainedMarks));


    }

    private void loadStudents() {
        // With no classes there is no id to query, so the name suggestions are left as they were.
        if (!classesList.isEmpty()) {
            AttendanceController attendanceController = new AttendanceController(this);
            attendanceList = new ArrayList<Attendance>();
            // Only students whose attendance was marked for the chosen date and class are offered.
            attendanceList.addAll(attendanceController.getMarkedStudents(AppUtils.stringToDate(etTestDate.getText().toString()),classesList.get(class_spinner.getSelectedItemPosition()).getId()));
            if (attendanceList.isEmpty()) {
                AppUtils.showToast(MarkTestActivity.this, "No Attendance Mark on this date...");
            }
            // The adapter is set even when the list is empty, which drops stale suggestions from
            // the previous date or class.
            ArrayAdapter<Attendance> attendanceArrayAdapter = new ArrayAdapter<Attendance>(this, R.layout.support_simple_spinner_dropdown_item, attendanceList);
            atvStdName.setAdapter(attendanceArrayAdapter);
        }
    }

    private void loadSubjects(){
        TestController testController = new TestController(this);
        List<String> subjects = new ArrayList<String>();
        // Subjects come from the test store, so a subject used for the first time is suggested
        // only after this runs again following a save.
        subjects.addAll(testController.getSubjects());
        ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item,subjects);
        atvSubjectName.setAdapter(subjectsAdapter);
    }
    private void submit() {
        // The && chain stops at the first failure, so only that field shows an error. Once the
        // chain passes, all three marks parse safely: each is non-empty, and validateMarks has
        // already parsed total, obtained and passing without an exception.
        if (validateEmptyField(atvStdName, inputLayoutStdName) && validateEmptyField(atvSubjectName, inputLayoutSubject) && validateEmptyField(etTotalMarks, inputLayoutTotalMarks) &&
                validateEmptyField(etPassingMarks, inputLayoutPassingMarks) &&
                validateEmptyField(etObtainedMarks, inputLayoutObtainedMarks) &&
                validateMarks(etObtainedMarks, inputLayoutObtainedMarks) &&
                validateMarks(etPassingMarks, inputLayoutPassingMarks)
                ) {
            TestController testController = new TestController(this);
            if (getIntent().getBooleanExtra("view", false)) {
                // The status text is not written back; the update carries only the marks, subject
                // and description.
                test.setObtainedMarks(Float.parseFloat(etObtainedMarks.getText().toString()));
                test.setSubjectName(atvSubjectName.getText().toString().trim());
                test.setOtherDes(etOtherDes.getText().toString().trim());
                test.setPassingMarks(Float.parseFloat(etPassingMarks.getText().toString()));
                test.setTotalMarks(Float.parseFloat(etTotalMarks.getText().toString()));
                // A result above zero counts as success. The two static flags tell those screens
                // to reload their data.
                if (testController.updateTest(test) > 0) {
                    TestDetailsClassWise.update = true;
                    TestHistoryActivity.update = true;
                    AppUtils.showToast(this, "Update Success...");
                    finish();
                } else {
                    AppUtils.showToast(this, "Update Failed...");
                }
            } else {
                // The date comes from the picked Attendance rather than the date field. The two
                // agree, because loadStudents queried attendance with that field's date.
                test = new Test(attendance.getDate(),atvSubjectName.getText().toString().trim(), Float.parseFloat(etTotalMarks.getText().toString()), Float.parseFloat(etObtainedMarks.getText().toString()), Float.parseFloat(etPassingMarks.getText().toString()), etOtherDes.getText().toString().trim(), students);
                if (testController.addTest(test) > 0) {
                    AppUtils.showToast(this, "Add Success...");
                    // Reloading the suggestions makes a newly entered subject available for the
                    // next student.
                    loadSubjects();
                    // Saving again needs a new pick, since resetFields below also clears the
                    // student and attendance.
                    isSelectedFromList = false;
                    if (!students.getStdCell().isEmpty())
                        AppUtils.showConfirmAlertDialog(this,"Do you want to send message?",new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what == AppConstants.ALERT_OK){
                                    // For example, obtained 45, total 50, subject Math and
                                    // description Unit 1 give "<name> got 45.0 marks out of 50.0
                                    // marks in test Math Unit 1", then a new line and the stored
                                    // instName preference, addressed to the student's cell number.
                                    AppUtils.startMessagesActivity(MarkTestActivity.this,test.getStudents().getStdName() + " got " +test.getObtainedMarks() + " marks out of "+ test.getTotalMarks() + " marks in test "+
                                     test.getSubjectName() + " " + test.getOtherDes() + "\n" +preferences.checkStringPrefs("instName", ""),test.getStudents().getStdCell());
                                }
                                return false;
                            }
                        }),Color.BLUE,Color.BLUE);
                    // Runs as soon as the dialog is shown, not after it is answered. The message
                    // handler reads the test field, which still holds the saved Test.
                    resetFields();
                } else {
                    AppUtils.showToast(this, "Add Failed...");
                }
            }
        }
    }

    private boolean validateEmptyField(EditText et, TextInputLayout layout) {
        // Every empty-field check in this screen goes through here with the same error message.
        return validate.validateEmptyEditText(et,layout,"Field should not be Empty...");
    }
    private void setStatus(){
        // For example, passing 33 with obtained 33 gives Pass, while obtained 32.5 gives Fail.
        // Total does not enter the comparison, though its watcher also calls this method.
        if(!etObtainedMarks.getText().toString().isEmpty() && !etPassingMarks.getText().toString().isEmpty()){
            try {
                float obtained = Float.parseFloat(etObtainedMarks.getText().toString());
                float passing = Float.parseFloat(etPassingMarks.getText().toString());
                if (obtained < passing){
                    etStatus.setText("Fail");
                    etStatus.setTextColor(Color.RED);
                } else {
                    etStatus.setText("Pass");
                    etStatus.setTextColor(Color.GREEN);
                }
            } catch (NumberFormatException e) {
                // A lone "." is not a number yet, so there is no status until it is.
                etStatus.setText("");
            }
        } else {
            etStatus.setText("");
        }
    }

    private void datePicker(){
       final Calendar calendar = Calendar.getInstance();
        // The picker opens on the date currently shown, which is not necessarily today.
        calendar.setTime(AppUtils.stringToDate(etTestDate.getText().toString()));
       final Calendar selected = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar months are zero-based here and in the picker's arguments, so
                // monthOfYear passes straight through.
                selected.set(year,monthOfYear,dayOfMonth);
                etTestDate.setText(AppUtils.dateToString(selected.getTime()));
                // A new date changes which students have attendance, so the suggestions reload and
                // the current pick is cleared.
                loadStudents();
                resetFields();
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(),"DatePicker");
    }
    /**
     * Returns true when total or this field is empty, leaving emptiness to validateEmptyField.
     * Marks equal to total pass: with total 50, 50 is valid and 50.5 is "Invalid Marks". Text that
     * is not yet a number, such as a lone ".", is "Invalid Marks" too.
     */
    private boolean validateMarks(EditText editText,TextInputLayout inputLayout){
        boolean valid =false;
        if(!etTotalMarks.getText().toString().isEmpty() && !editText.getText().toString().isEmpty()) {
            try {
                float totalMarks = Float.parseFloat(etTotalMarks.getText().toString());
                float marks = Float.parseFloat(editText.getText().toString());
                if (marks > totalMarks) {
                    // A null layout skips the error display, and only the returned result reports
                    // validity.
                    if (inputLayout != null)
                        inputLayout.setError("Invalid Marks");
                    valid = false;
                } else {
                    if (inputLayout != null)
                        inputLayout.setErrorEnabled(false);
                    valid = true;
                }
            } catch (NumberFormatException e) {
                if (inputLayout != null)
                    inputLayout.setError("Invalid Marks");
                valid = false;
            }
        } else {
            valid = true;
        }
        return valid;
    }

    private void disableEdits(){
        // setFocusableInTouchMode(false) stops these fields from taking focus on touch, which
        // makes them read-only in view mode while their text stays visible.
        etOtherDes.setFocusableInTouchMode(false);
        etObtainedMarks.setFocusableInTouchMode(false);
        etPassingMarks.setFocusableInTouchMode(false);
        etTotalMarks.setFocusableInTouchMode(false);
        atvSubjectName.setFocusableInTouchMode(false);
        atvStdName.setFocusableInTouchMode(false);
    }
    private void enableEdits(){
        etOtherDes.setFocusableInTouchMode(true);
        etObtainedMarks.setFocusableInTouchMode(true);
        etPassingMarks.setFocusableInTouchMode(true);
        etTotalMarks.setFocusableInTouchMode(true);
        atvSubjectName.setFocusableInTouchMode(true);
    }
    /**
     * Subject, total, passing marks and description are kept so the same test can be marked for
     * the next student; only the student-specific fields are cleared. Clearing the name text also
     * fires MyTextWatcher, which sets isSelectedFromList to false.
     */
    private void resetFields(){
        students = null;
        attendance = null;
        atvStdName.setText("");
        stdImage.setImageResource(R.drawable.camera);

        etObtainedMarks.setText("");
        etStatus.setText("");

    }
    private void loadAd(){
        MobileAds.initialize(this,getResources().getString(R.string.ad_view_add_test_activity));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view is made visible only once an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
    }

    /**
     * One instance is attached to each field, and the stored view's id selects what to do. For
     * each edit, onTextChanged runs before afterTextChanged.
     */
    private class MyTextWatcher implements TextWatcher {
        private View  view;
        private MyTextWatcher(View view){
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()){
                case R.id.atv_std_name:
                    // Any edit to the name clears the pick, the attendance label and the photo, so
                    // a typed name cannot be saved as if it had been chosen from the list.
                    isSelectedFromList = false;
                    tvStdAttendance.setText("");
                    stdImage.setImageResource(R.drawable.camera);
                    break;
                case R.id.et_total_marks:
                    // All three marks fields refresh the status, since changing any of them can
                    // change the result shown.
                    setStatus();
                    break;
                case R.id.et_passing_marks:
                    setStatus();
                    break;
                case R.id.et_obtained_marks:
                    setStatus();
                    break;
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()){
                case R.id.atv_std_name:
                    validateEmptyField(atvStdName,inputLayoutStdName);
                    break;
                case R.id.et_test_subject:
                    validateEmptyField(atvSubjectName,inputLayoutSubject);
                    break;
                case R.id.et_total_marks:
                    validateEmptyField(etTotalMarks,inputLayoutTotalMarks);
                    break;
                case R.id.et_passing_marks:
                    validateEmptyField(etPassingMarks,inputLayoutPassingMarks);
                    // Emptiness and range are checked separately, and passing and obtained marks
                    // are each compared against the total.
                    validateMarks(etPassingMarks,inputLayoutPassingMarks);
                    break;
                case R.id.et_obtained_marks:
                    validateEmptyField(etObtainedMarks,inputLayoutObtainedMarks);
                    validateMarks(etObtainedMarks,inputLayoutObtainedMarks);
                    break;
            }

        }
    }
}
