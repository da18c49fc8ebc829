/*
 * Lets the user pick a class and then one of that class's students from two autocomplete fields,
 * then opens fee history or test history for that student. Which screen opens depends on a boolean
 * extra in the launching intent. Choosing a class from the dropdown loads that class's students
 * into the second field. Choosing a student shows their picture. Text watchers drop the selection
 * flags and the chosen student whenever either field is edited, so submitting works only after
 * both values were picked from the lists. A banner ad is loaded unless AppUtils.isPro() is true,
 * and it follows the activity lifecycle.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.Validate;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputLayout inputLayoutClassName,inputLayoutStudent;
    private AutoCompleteTextView aetClass,aetStd;
    private Button btn_ok;
    private MySharedPreferences prefs;
    private Students student;
    private Classes classes;
    private List<Classes> classesList;
    private List<Students> studentsList;
    private Validate validate;
    private ImageView imageView;
    private AdView mAdView;
    /**
     * These flags become true only inside the item-click listeners and go back to false when the
     * related text changes. submit() needs both to be true.
     */
    private boolean isClassSelected =false;
    private boolean isStudentSelected =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdView stays null in the pro case because initViews never assigns it, so these checks
        // skip every ad lifecycle call.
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
            case android.R.id.home:
                // After finish() the item still reaches the superclass, and its result is
                // returned.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_ok:
                submit();
                break;
        }

    }


    private void initViews(){

        validate=new Validate(this);
        prefs=new MySharedPreferences(this);
        aetClass=(AutoCompleteTextView)findViewById(R.id.aet_std_class);
        aetStd=(AutoCompleteTextView)findViewById(R.id.aet_std_rollno_name);
        inputLayoutClassName=(TextInputLayout)findViewById(R.id.input_layout_class);
        inputLayoutStudent=(TextInputLayout)findViewById(R.id.input_layout_rollno_name);
        btn_ok=(Button)findViewById(R.id.btn_ok);
        imageView=(ImageView)findViewById(R.id.stdImage);
        classesList=new ArrayList<>();
        studentsList=new ArrayList<>();
        ClassesController classesController=new ClassesController(this);
        // The classes are read once, when the activity is created. ArrayAdapter shows each Classes
        // object in the dropdown through its toString().
        classesList.addAll(classesController.getClasses());

        ArrayAdapter<Classes> classesArrayAdapter=new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item,classesList);
        aetClass.setAdapter(classesArrayAdapter);

        //if pro version, hide ads
        if (!AppUtils.isPro()) {
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }

    }


    private void initListeners(){

        aetClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isClassSelected =true;

                // The clicked item comes from the adapter, which may be filtered, so indexOf
                // (which relies on Classes.equals) maps it back to the matching element of
                // classesList.
                classes=classesList.get(classesList.indexOf(parent.getItemAtPosition(position)));

                StudentsController studentsController=new StudentsController(SelectStudentActivity.this);
                // Students are appended, not replaced. The list is emptied only by the class
                // field's text watcher. The class id is passed as a String, for example 7 becomes
                // "7".
                studentsList.addAll(studentsController.getOnEqual("classId",classes.getId()+""));

                ArrayAdapter<Students> studentsArrayAdapter=new ArrayAdapter<>(SelectStudentActivity.this,
                        R.layout.support_simple_spinner_dropdown_item,studentsList);
                aetStd.setAdapter(studentsArrayAdapter);

            }
        });

        aetStd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isStudentSelected =true;
                // The second and third images are cleared on the same object that submit()
                // serializes. The extra passed to the next screen therefore carries only the main
                // image.
                student=studentsList.get(studentsList.indexOf(parent.getItemAtPosition(position)));
                student.setStdSecondImg(null);
                student.setStdThirdImage(null);
                // The photo is replaced only when the student has main image bytes. Otherwise the
                // current image stays.
                if(student!=null&&student.getStdImage()!=null){
                    imageView.setImageBitmap(AppUtils.byteArrayToBitmap(student.getStdImage()));
                }


            }
        });

        // One watcher class serves both fields. It tells them apart by the id of the view it was
        // built with.
        aetStd.addTextChangedListener(new MyTextWatcher(aetStd));
        aetClass.addTextChangedListener(new MyTextWatcher(aetClass));
        btn_ok.setOnClickListener(this);
    }

    private void submit(){
        if(isClassSelected && isStudentSelected) {
            // The selection flags alone do not prove that the fields are still filled, so both
            // fields are also checked for empty text. Any error is shown on its TextInputLayout.
            if (validate.validateEmptyEditText(aetClass, inputLayoutClassName, "Class should not be empty") &&
                    validate.validateEmptyEditText(aetStd, inputLayoutStudent, "Student should not be empty")) {

                Intent intent = null;

                // feeDetail is checked first, so it wins if both extras are true.
                if (getIntent().getBooleanExtra("feeDetail", false)) {
                    intent = new Intent(this, FeeHistoryActivity.class);
                } else if (getIntent().getBooleanExtra("testHistory", false)) {
                    intent = new Intent(this, TestHistoryActivity.class);
                }
                Bundle bundle = new Bundle();
                // The student is wrapped in a Bundle under "student", and that Bundle is in turn
                // stored as the "student" extra. The receiving screen must unwrap both levels.
                bundle.putSerializable("student", student);
                intent.putExtra("student", bundle);
                startActivity(intent);
            }
        } else {
            // Reached when either value was typed but not chosen from its dropdown, since typing
            // resets the flags.
            AppUtils.showToast(SelectStudentActivity.this, "Please select Student/Class from list only when typing..");
        }


    }

    private void loadAd() {
        // The ad id is read from a string resource. The banner becomes visible only once
        // onAdLoaded fires.
        MobileAds.initialize(this, getResources().getString(R.string.ad_select_student_activity));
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

    /**
     * Keeps the selection state consistent with what the two fields show. It also re-validates a
     * field after each edit.
     */
    private class MyTextWatcher implements TextWatcher{

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()){

                case R.id.aet_std_class:
                    // Any edit to the class text makes the earlier class choice invalid. The
                    // student adapter and list are dropped because they belonged to that class.
                    // The chosen student and photo are reset too.
                    isClassSelected =false;
                    if(studentsList.size()>0){
                        aetStd.setAdapter(null);
                        studentsList.clear();
                    }
                    if(student!=null){
                        imageView.setImageResource(R.drawable.camera);
                        student=null;
                        isStudentSelected =false;
                    }
                    break;

                case R.id.aet_std_rollno_name:
                    // Editing the student text only forgets the chosen student and restores the
                    // placeholder photo. The class choice and its student list are kept, so the
                    // user can pick again from the same list.
                    if(student!=null){
                        imageView.setImageResource(R.drawable.camera);
                        student=null;
                        isStudentSelected =false;
                    }
                    break;

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (view.getId()){

                case R.id.aet_std_class:
                    // The empty check runs after every edit, so the error shows or clears while
                    // the user types.
                    validate.validateEmptyEditText(aetClass,inputLayoutClassName,"Class should not be empty");
                    break;

                case R.id.aet_std_rollno_name:
                    validate.validateEmptyEditText(aetStd,inputLayoutStudent,"Student should not be empty");
                    break;

            }

        }
    }
}
