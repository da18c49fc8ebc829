/*
 * Records a student's fee payment, or edits an existing one, and can then produce a PDF voucher.
 * The user picks a class from an autocomplete list, which loads that class's students into a
 * second autocomplete. Picking a student stores it and sets a flag, and text watchers clear those
 * selections whenever either field is edited. submit checks both flags and the required fields,
 * then adds or updates the Fee through FeeController and may offer an SMS for a new fee. It then
 * hands off to generateVoucher, which runs VoucherAsyncTask to write the PDF. The intent extras
 * "feeSubmit" and "update" decide whether the fee fields are wired up at all and which branch
 * submit takes.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.FeeController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.PDFReport;
import com.belmelin.schoolmanagementsystem.utility.Validate;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FeeSubmitActivity extends AppCompatActivity implements View.OnClickListener {

    private AutoCompleteTextView aetStd, aetClass;
    private Button btn_ok;
    private TextInputLayout inputLayoutClassName, inputLayoutStudent, inputLayoutAmount, inputLayoutDate;
    private Spinner sp_month;
    private EditText et_amount, et_date;
    private ImageView imageView;
    /**
     * classesList is filled once in initViews; studentsList holds only the students of the chosen
     * class and is emptied by the class field's text watcher when that text changes.
     */
    private List<Classes> classesList;
    private List<Students> studentsList;
    /**
     * Each flag becomes true only when an item is picked from a dropdown, or both at once in
     * update mode, and the text watchers turn them back to false on edits, so typed text that
     * merely matches a name is not accepted by submit.
     */
    private boolean isClassSelected = false, isStudentSelected = false;
    /**
     * student, classes and fee carry the current selection and the last built record; the SMS text
     * and the voucher read fee rather than the views.
     */
    private Students student;
    private Classes classes;
    private Validate validate;
    private Fee fee;
    private MySharedPreferences prefs;
    private Toolbar toolbar;
    /**
     * Only assigned when AppUtils.isPro() is false, which is why each lifecycle method below
     * checks it for null before passing the call on.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        validate = new Validate(this);
        // initViews must run before initListeners: in update mode it fills the class and student
        // fields, and because no text watchers are attached yet, those setText calls do not clear
        // the selection flags it sets.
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
        switch (item.getItemId()) {
            // The toolbar's up arrow simply ends the activity; the super call still runs
            // afterwards for every item.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the date field, which opens a picker instead of relying on
        // typing, and the OK button.
        switch (v.getId()) {
            case R.id.et_fee_date:
                datePicker();
                break;

            case R.id.btn_ok:
                submit();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        prefs = new MySharedPreferences(this);
        aetClass = (AutoCompleteTextView) findViewById(R.id.aet_std_class_fee);
        aetStd = (AutoCompleteTextView) findViewById(R.id.aet_std_rollno_name);
        inputLayoutClassName = (TextInputLayout) findViewById(R.id.input_layout_class);
        inputLayoutStudent = (TextInputLayout) findViewById(R.id.input_layout_rollno_name);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        imageView = (ImageView) findViewById(R.id.stdImgFee);
        classesList = new ArrayList<>();
        studentsList = new ArrayList<>();
        ClassesController classesController = new ClassesController(FeeSubmitActivity.this);
        classesList.addAll(classesController.getClasses());
        ArrayAdapter<Classes> classesArrayAdapter = new ArrayAdapter<Classes>(FeeSubmitActivity.this, R.layout.support_simple_spinner_dropdown_item, classesList);
        aetClass.setAdapter(classesArrayAdapter);

        // The amount, date and month views are only looked up when either extra is set; otherwise
        // those fields stay null, and initListeners guards its use of them with the same test.
        if (getIntent().getBooleanExtra("feeSubmit", false) || getIntent().getBooleanExtra("update", false)) {
            getSupportActionBar().setTitle("Submit Fee");
            sp_month = (Spinner) findViewById(R.id.sp_month);
            et_amount = (EditText) findViewById(R.id.et_fee_amount);
            et_date = (EditText) findViewById(R.id.et_fee_date);
            inputLayoutAmount = (TextInputLayout) findViewById(R.id.input_layout_fee_amount);
            inputLayoutDate = (TextInputLayout) findViewById(R.id.input_layout_date);
            final ArrayAdapter<String> sp_adapter = new ArrayAdapter<>(FeeSubmitActivity.this, R.layout.support_simple_spinner_dropdown_item, AppConstants.MONTHS);
            sp_month.setAdapter(sp_adapter);
            // Calendar.MONTH is zero-based and is used directly as the spinner position, so the
            // current month is preselected when AppConstants.MONTHS is in calendar order starting
            // with January.
            sp_month.setSelection(Calendar.getInstance().get(Calendar.MONTH));

            if (getIntent().getBooleanExtra("update", false)) {
                // The fee to edit arrives serialized inside a Bundle stored under the "fee" extra;
                // class and student both come from it, and the two autocomplete fields are made
                // unfocusable so the user cannot retype them.
                fee = (Fee) getIntent().getBundleExtra("fee").getSerializable("fee");
                student = fee.getStd();
                if (student.getStdImage() != null)
                    imageView.setImageBitmap(AppUtils.byteArrayToBitmap(student.getStdImage()));
                aetStd.setText(student.toString());
                aetClass.setText(student.getClasses().toString());
                aetClass.setFocusable(false);
                aetStd.setFocusable(false);
                isClassSelected = true;
                isStudentSelected = true;
                et_date.setText(AppUtils.dateToString(fee.getFeeDate()));
                et_amount.setText(fee.getFeeAmount() + "");
                // getPosition finds the stored month string in the adapter; submit later reads the
                // month back by spinner position from the same AppConstants.MONTHS array.
                sp_month.setSelection(sp_adapter.getPosition(fee.getFeeMonth().toString()));
            }
        }
        // The banner is only set up when AppUtils.isPro() is false; in the pro case mAdView stays
        // null.
        if (!AppUtils.isPro()) {
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void initListeners() {
        aetClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isClassSelected = true;
                // indexOf on the picked item maps the filtered dropdown position back to the
                // matching element of classesList, since position counts only the entries
                // currently shown.
                classes = classesList.get(classesList.indexOf(parent.getItemAtPosition(position)));
                StudentsController studentsController = new StudentsController(FeeSubmitActivity.this);
                // The class id is passed as a string to a "classId" equality query; results are
                // appended, so this relies on the class text watcher having cleared any earlier
                // class's students.
                studentsList.addAll(studentsController.getOnEqual("classId", classes.getId() + ""));
                ArrayAdapter<Students> studentsArrayAdapter = new ArrayAdapter<Students>(FeeSubmitActivity.this, R.layout.support_simple_spinner_dropdown_item, studentsList);
                aetStd.setAdapter(studentsArrayAdapter);
            }
        });
        aetStd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isStudentSelected = true;
                // As with classes, the dropdown item is mapped back to its element in studentsList
                // by indexOf.
                student = studentsList.get(studentsList.indexOf(parent.getItemAtPosition(position)));
                // The second and third images are cleared on the selected student, leaving only
                // the main image, which is shown when present.
                student.setStdSecondImg(null);
                student.setStdThirdImage(null);
                if (student != null && student.getStdImage() != null)
                    imageView.setImageBitmap(AppUtils.byteArrayToBitmap(student.getStdImage()));
            }
        });
        // Watchers are attached only after the fields were filled, so they react to user edits and
        // to later resets, not to the initial update-mode setText calls.
        aetStd.addTextChangedListener(new MyTextWatcher(aetStd));
        aetClass.addTextChangedListener(new MyTextWatcher(aetClass));
        btn_ok.setOnClickListener(this);
        if (getIntent().getBooleanExtra("feeSubmit", false) || getIntent().getBooleanExtra("update", false)) {
            et_amount.addTextChangedListener(new MyTextWatcher(et_amount));
            et_date.addTextChangedListener(new MyTextWatcher(et_date));
            et_date.setOnClickListener(this);
        }
    }

    private void submit() {
        // The flags are checked before the emptiness checks, so text that was typed rather than
        // chosen from a list is rejected with a toast even when it is not empty.
        if (!isClassSelected || !isStudentSelected) {
            AppUtils.showToast(FeeSubmitActivity.this, "Please select Student/Class from list only when typing..");
            return;
        }
        // Each check returns on the first failure, so one error is shown per tap, in the order
        // class, student, amount, date.
        if (!validate.validateEmptyEditText(aetClass, inputLayoutClassName, "Class should not be empty"))
            return;
        if (!validate.validateEmptyEditText(aetStd, inputLayoutStudent, "Student should not be empty"))
            return;
        if (!validate.validateEmptyEditText(et_amount, inputLayoutAmount, "Amount should not be empty"))
            return;
        if (!validate.validateEmptyEditText(et_date, inputLayoutDate, "Date should not be empty"))
            return;

        FeeController controller = new FeeController(FeeSubmitActivity.this);
        if (getIntent().getBooleanExtra("update", false)) {
            // The new Fee is built from the current views and given the old record's id, so
            // updateFee targets the same record; a result above zero counts as success.
            int updateId = fee.getId();
            fee = new Fee(student, AppConstants.MONTHS[sp_month.getSelectedItemPosition()], AppUtils.stringToDate(et_date.getText().toString()), Long.parseLong(et_amount.getText().toString()));
            fee.setId(updateId);
            if (controller.updateFee(fee) > 0) {
                AppUtils.showToast(FeeSubmitActivity.this, "Fee Updated...");
                FeeHistoryActivity.update = true;
                generateVoucher();
            } else
                AppUtils.showToast(FeeSubmitActivity.this, "Failed!!!");
        } else {
            fee = new Fee(student, AppConstants.MONTHS[sp_month.getSelectedItemPosition()], AppUtils.stringToDate(et_date.getText().toString()), Long.parseLong(et_amount.getText().toString()));
            if (controller.addFee(fee) > 0) {
                AppUtils.showToast(FeeSubmitActivity.this, "Fee Submitted...");

                // The SMS offer is made only when the student's cell number is not empty; that
                // number is also the recipient passed to startMessagesActivity.
                if (!student.getStdCell().isEmpty()) {
                    AppUtils.showConfirmAlertDialog(FeeSubmitActivity.this, "Do you want to send Message?", new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // A what value of ALERT_OK is the confirm answer. The text is built from the
                            // fee field, not from the views, which resetViews clears below.
                            if (msg.what == AppConstants.ALERT_OK) {
                                AppUtils.startMessagesActivity(FeeSubmitActivity.this, "Dear " + fee.getStd().getStdName() + "\nYour dues " + fee.getFeeAmount()
                                        + " for the month of " + fee.getFeeMonth() + " has been submitted.\n" +
                                        "Dated:" + AppUtils.dateToString(fee.getFeeDate()) + "\n" + prefs.checkStringPrefs("instName", ""), fee.getStd().getStdCell());
                            }
                            // Returning false leaves the message unhandled by this callback.
                            return false;
                        }
                    }), Color.BLUE, Color.BLUE);
                }
                // generateVoucher runs for both adds and updates; after an add the form is cleared
                // straight away, while an update screen is closed by the voucher task's
                // onPostExecute when the task runs.
                generateVoucher();

                resetViews();
            } else
                AppUtils.showToast(FeeSubmitActivity.this, "Failed!!!");
        }
    }

    private void generateVoucher() {
        // Without the pro version only an upgrade prompt appears and no PDF is made; otherwise a
        // confirm dialog starts VoucherAsyncTask when the answer is ALERT_OK.
        if (!AppUtils.isPro()) {
            AppUtils.getProVer(this, "Do you want to get Pro Version to generate Vouchers?");
        } else {
            AppUtils.showConfirmAlertDialog(this, "Do you want to generate Voucher?", new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == AppConstants.ALERT_OK) {
                        new VoucherAsyncTask().execute();
                    }
                    return false;
                }
            }), Color.BLUE, Color.BLUE);
        }
    }

    private void datePicker() {
        Calendar calendar = Calendar.getInstance();
        final Calendar selected = Calendar.getInstance();
        // The picker opens on the date already in the field, parsed with the same AppUtils format,
        // or on today when the field is empty.
        if (!(et_date.getText().toString().isEmpty()))
            calendar.setTime(AppUtils.stringToDate(et_date.getText().toString()));
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are set on selected, so its time-of-day fields keep the
                // values from when datePicker was called; the field stores just the formatted
                // date.
                selected.set(year, monthOfYear, dayOfMonth);
                et_date.setText(AppUtils.dateToString(selected.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DatePicker");
    }

    /**
     * The month spinner keeps its last choice; clearing the two autocomplete fields also fires
     * their text watchers, which drop the chosen student and the loaded student list.
     */
    private void resetViews() {
        aetStd.setText("");
        aetClass.setText("");
        et_amount.setText("");
        et_date.setText("");
        imageView.setImageResource(R.drawable.camera);
        isStudentSelected = false;
        isClassSelected = false;
    }

     private class VoucherAsyncTask extends AsyncTask<Void, Void, Void> {

         @Override
         protected void onPreExecute() {
             // The progress dialog opened here is closed in onPostExecute.
             AppUtils.showProgress(FeeSubmitActivity.this, "Please wait...", "Voucher is generating...");
         }

         @Override
         protected Void doInBackground(Void... voids) {
             try {
                 // The PDF is stored under "Vouchers" with a name built from student, class and
                 // month; the same name is rebuilt for openFile below, so both calls must use
                 // identical parts.
                 PDFReport pdfReport = new PDFReport(FeeSubmitActivity.this, "Vouchers", (fee.getStd().toString() + " " + fee.getStd().getClasses().toString() + " " + fee.getFeeMonth() + ".pdf"));
                 Paragraph preface = new Paragraph();
                 pdfReport.addEmptyLine(preface, 1);
                 Paragraph p;
                 //instName
                 p = new Paragraph(new Paragraph(prefs.checkStringPrefs("instName", "No INSTITUTION Name Set"), AppConstants.catFont));
                 p.setAlignment(Element.ALIGN_CENTER);
                 preface.add(p);
                 pdfReport.addEmptyLine(preface, 1);
                 preface.add(new Paragraph("Roll Number: " + fee.getStd().getRollNo(), AppConstants.smallBold));
                 preface.add(new Paragraph("Name: " + fee.getStd().getStdName(), AppConstants.smallBold));
                 preface.add(new Paragraph("ID Number: " + fee.getStd().getStdPId(), AppConstants.smallBold));
                 preface.add(new Paragraph("Guardian Name: " + fee.getStd().getStdFatherName(), AppConstants.smallBold));
                 preface.add(new Paragraph("Class: " + fee.getStd().getClasses().toString(), AppConstants.smallBold));
                 //report name
                 p = new Paragraph(new Paragraph("FEE VOUCHER", AppConstants.mBoldItalic));
                 p.setAlignment(Element.ALIGN_CENTER);
                 preface.add(p);
                 pdfReport.addEmptyLine(preface, 1);

                 //generation date
                 preface.add(new Paragraph(new Date() + "", AppConstants.smallBold));
                 //preface empty line
                 pdfReport.addEmptyLine(preface, 1);
                 pdfReport.addPreface(preface);
                 //table and headings
                 PdfPTable table = new PdfPTable(3);
                 table.setTotalWidth(PageSize.A4.getWidth() - 24);
                 table.setLockedWidth(true);
                 String[] headings = {"Fee Date", "Fee Month", "Fee Amount"};

                 //add table headings
                 pdfReport.addTableHeadings(table, headings);

                 //add table cells
                 Phrase[] phrases = {new Phrase(AppUtils.dateToString(fee.getFeeDate())), new Phrase(fee.getFeeMonth()), new Phrase(fee.getFeeAmount() + "")};
                 pdfReport.addTableCells(table, phrases);

                 //add table to document
                 pdfReport.addTable(table);
                 Paragraph emptyLine = new Paragraph();
                 pdfReport.addEmptyLine(emptyLine, 1);
                 pdfReport.addPreface(emptyLine);
                 pdfReport.openFile("Vouchers", fee.getStd().toString() + " " + fee.getStd().getClasses().toString() + " " + fee.getFeeMonth() + ".pdf");
                 pdfReport.closeDocument();

             } catch (Exception e) {
                 AppUtils.showToast(FeeSubmitActivity.this, "Failed!!!");
                 e.printStackTrace();
             }
             return null;
         }

         @Override
         protected void onPostExecute(Void aVoid) {
             AppUtils.hideProgress();
             // Only the update flow closes the screen here; after an add, the cleared form stays
             // open for the next entry.
             if (getIntent().getBooleanExtra("update", false)) {
                 finish();
             }
         }
     }


    /**
     * One watcher class serves all four fields, switching on the id of the view it was created
     * for.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.aet_std_class_fee:
                    // Any edit to the class text discards the class choice, the loaded students
                    // and their adapter, and the student choice, since that student list belongs
                    // to the previous class.
                    isClassSelected = false;
                    if (studentsList.size() > 0) {
                        aetStd.setAdapter(null);
                        studentsList.clear();
                    }
                    if (student != null) {
                        imageView.setImageResource(R.drawable.camera);
                        student = null;
                        isStudentSelected = false;
                    }
                    break;
                case R.id.aet_std_rollno_name:
                    // Editing the student text drops the chosen student and its photo but keeps
                    // the class and its student list, so another student of the same class can be
                    // picked.
                    if (student != null) {
                        imageView.setImageResource(R.drawable.camera);
                        student = null;
                        isStudentSelected = false;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged reruns the same empty checks and messages as submit, so the error
            // under each field updates as the user types.
            switch (view.getId()) {
                case R.id.et_fee_amount:
                    validate.validateEmptyEditText(et_amount, inputLayoutAmount, "Amount should not be empty");
                    break;
                case R.id.et_fee_date:
                    validate.validateEmptyEditText(et_date, inputLayoutDate, "Date should not be empty");
                    break;
                case R.id.aet_std_rollno_name:
                    validate.validateEmptyEditText(aetStd, inputLayoutStudent, "Student should not be empty");
                    break;
                case R.id.aet_std_class_fee:
                    validate.validateEmptyEditText(aetClass, inputLayoutClassName, "Class should not be empty");
                    break;
                default:
                    break;
            }
        }
    }

    private void loadAd() {
        // MobileAds is initialised with an id from the string resources; the banner is made
        // visible only in onAdLoaded, once an ad has actually loaded.
        MobileAds.initialize(this, getResources().getString(R.string.ad_fee_activity));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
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
