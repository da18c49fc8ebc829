/*
 * One screen both adds a student and shows or updates an existing one, chosen by the boolean extra
 * "view". initViews fills the class spinner from ClassesController. In view mode it loads the
 * student by the "studentId" extra and shows every field disabled until the edit button enables
 * them. Images go from showImageMenu through the gallery or camera to onActivityResult, which
 * shrinks them and stores them with setImage. submit validates the fields, copies them into a
 * Students object, adds or updates it through StudentsController, sets StudentsList.update and
 * closes the screen on success.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.Validate;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddViewStudent extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Spinner class_spinner;
    private EditText etRollNo, etStdId, etName, etFatherName, etGuardianId, etCell, etAddress, etDob, etAdmissionDate;
    private TextInputLayout inputLayoutRollNo, inputLayoutName;
    private TextView tvAge;
    private ImageView[] imageViews;
    /**
     * Bytes of the three images, in the order of imageViews; null when an image is not set.
     */
    private byte[][] images = new byte[3][];
    /**
     * Index of the image whose picker is open, so its result goes to the same image.
     */
    private int selectedImage;
    private FloatingActionButton fabEdit;
    private Button btnSave;
    /**
     * Holds the same list, in the same order, as the spinner's adapter, so a spinner position
     * indexes it directly.
     */
    private List<Classes> classesList;
    /**
     * Null in add mode and set in view mode; submit uses this to choose update over add.
     */
    private Students student;
    private Validate validate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_view_student);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        validate = new Validate(this);
        // Views must be found before initListeners attaches click listeners to them.
        initViews();
        initListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen without saving any edits.
                finish();
                break;
        }
        // The home case also falls through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_std:
                showImageMenu(0);
                break;
            case R.id.img_std_second:
                showImageMenu(1);
                break;
            case R.id.img_std_third:
                showImageMenu(2);
                break;
            case R.id.et_dob:
            case R.id.et_admission_date:
                // Both date fields share one picker, which writes the chosen date back into the
                // field that was clicked.
                datePicker((EditText) v);
                break;
            case R.id.fab_edit:
                // Enables the fields; the save button, already labelled UPDATE in view mode,
                // replaces the edit button.
                setEditable(true);
                fabEdit.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle("Update Student");
                break;
            case R.id.btn_save:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the current image unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            InputStream stream = null;
            if (requestCode == AppConstants.PICK_GALLERY_IMAGE) {
                stream = getContentResolver().openInputStream(data.getData());
            } else if (requestCode == AppConstants.TAKE_CAMERA_PIC_REQUEST) {
                // The camera result is read from the temp file given as EXTRA_OUTPUT, not from
                // data.
                stream = new FileInputStream(getTempImageFile());
            }
            if (stream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                // Images are stored in the student's row, which must stay small enough to be read
                // back, so each is kept as a square JPEG thumbnail.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // extractThumbnail scales and centre-crops to 400 by 400 pixels, and the result is
                // compressed as JPEG at quality 90.
                ThumbnailUtils.extractThumbnail(bitmap, 400, 400).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                // selectedImage was set by showImageMenu before the picker opened.
                setImage(selectedImage, bytes.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unreadable stream, only shows a toast and keeps the old
            // image.
            AppUtils.showToast(this, "Failed!!!");
        }
    }

    private void initViews() {
        class_spinner = (Spinner) findViewById(R.id.sp_classes);
        etRollNo = (EditText) findViewById(R.id.et_roll_no);
        etStdId = (EditText) findViewById(R.id.et_std_id);
        etName = (EditText) findViewById(R.id.et_std_name);
        etFatherName = (EditText) findViewById(R.id.et_father_name);
        etGuardianId = (EditText) findViewById(R.id.et_guardian_id);
        etCell = (EditText) findViewById(R.id.et_cell);
        etAddress = (EditText) findViewById(R.id.et_address);
        etDob = (EditText) findViewById(R.id.et_dob);
        etAdmissionDate = (EditText) findViewById(R.id.et_admission_date);
        inputLayoutRollNo = (TextInputLayout) findViewById(R.id.input_layout_roll_no);
        inputLayoutName = (TextInputLayout) findViewById(R.id.input_layout_std_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        imageViews = new ImageView[]{(ImageView) findViewById(R.id.img_std),
                (ImageView) findViewById(R.id.img_std_second), (ImageView) findViewById(R.id.img_std_third)};
        fabEdit = (FloatingActionButton) findViewById(R.id.fab_edit);
        btnSave = (Button) findViewById(R.id.btn_save);

        classesList = new ArrayList<>();
        // The adapter is built on this same list object, so fillStudent and the spinner read the
        // same classes.
        classesList.addAll(new ClassesController(this).getClasses());
        ArrayAdapter<Classes> classesArrayAdapter = new ArrayAdapter<Classes>(this, R.layout.support_simple_spinner_dropdown_item, classesList);
        class_spinner.setAdapter(classesArrayAdapter);

        // View mode shows the saved student read-only; the edit button turns it into update mode.
        if (getIntent().getBooleanExtra("view", false)) {
            getSupportActionBar().setTitle("View Student");
            // getStudent also sets the age from the date of birth.
            student = new StudentsController(this).getStudent(getIntent().getIntExtra("studentId", 0));
            // Selects the position whose class id matches the student's; if none matches, the
            // spinner stays on its first item.
            for (int i = 0; i < classesList.size(); i++) {
                if (classesList.get(i).getId() == student.getClasses().getId()) {
                    class_spinner.setSelection(i);
                }
            }
            etRollNo.setText(student.getRollNo());
            etStdId.setText(student.getStdPId());
            etName.setText(student.getStdName());
            etFatherName.setText(student.getStdFatherName());
            etGuardianId.setText(student.getStdGuardianPId());
            etCell.setText(student.getStdCell());
            etAddress.setText(student.getStdAddress());
            if (student.getStdDob() != null) {
                etDob.setText(AppUtils.dateToString(student.getStdDob()));
                tvAge.setText("Age: " + student.getStdAge() + " years");
                tvAge.setVisibility(View.VISIBLE);
            }
            if (student.getStdAdmissionDate() != null)
                etAdmissionDate.setText(AppUtils.dateToString(student.getStdAdmissionDate()));
            // Filled through setImage so images also holds the stored bytes, and an update without
            // new pictures keeps them.
            setImage(0, student.getStdImage());
            setImage(1, student.getStdSecondImg());
            setImage(2, student.getStdThirdImage());
            // The fields are disabled only after filling, so they show the saved values read-only.
            setEditable(false);
            fabEdit.setVisibility(View.VISIBLE);
            btnSave.setText("UPDATE");
            // The save button stays hidden until the edit button is pressed.
            btnSave.setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle("Add Student");
        }
    }

    private void initListeners() {
        for (ImageView imageView : imageViews) {
            imageView.setOnClickListener(this);
        }
        etDob.setOnClickListener(this);
        etAdmissionDate.setOnClickListener(this);
        fabEdit.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void submit() {
        // Name is checked before roll number; the first failure shows its error and stops.
        if (!validate.validateEmptyEditText(etName, inputLayoutName, "Name should not be empty"))
            return;
        if (!validate.validateEmptyEditText(etRollNo, inputLayoutRollNo, "Roll Number should not be empty"))
            return;
        // A student without a class would break every list that shows the class.
        if (classesList.isEmpty()) {
            AppUtils.showToast(this, "Please add a Class first...");
            return;
        }
        StudentsController controller = new StudentsController(this);
        // student is non-null only in view mode, so this branch is the update.
        if (student != null) {
            fillStudent(student);
            // Zero rows changed is reported as a possible roll number clash.
            if (controller.updateStudent(student) > 0) {
                // A static flag on StudentsList, set only after a successful write.
                StudentsList.update = true;
                AppUtils.showToast(this, "Student Updated...");
                finish();
            } else {
                AppUtils.showToast(this, "Update Failed!!! Roll Number may be used in this Class...");
            }
        } else {
            // A fresh object, so its id is generated when the row is added.
            Students newStudent = new Students();
            fillStudent(newStudent);
            // The database refuses a roll number already used in the same class.
            if (controller.addStudent(newStudent) > 0) {
                StudentsList.update = true;
                AppUtils.showToast(this, "Student Added...");
                finish();
            } else {
                AppUtils.showToast(this, "Add Failed!!! Roll Number may be used in this Class...");
            }
        }
    }

    private void fillStudent(Students std) {
        // classesList is non-empty here, since submit returns earlier when it is empty.
        std.setClasses(classesList.get(class_spinner.getSelectedItemPosition()));
        std.setRollNo(etRollNo.getText().toString().trim());
        std.setStdPId(etStdId.getText().toString().trim());
        std.setStdName(etName.getText().toString().trim());
        std.setStdFatherName(etFatherName.getText().toString().trim());
        std.setStdGuardianPId(etGuardianId.getText().toString().trim());
        std.setStdCell(etCell.getText().toString().trim());
        std.setStdAddress(etAddress.getText().toString().trim());
        // An empty date field stores null, and so does text that stringToDate cannot parse.
        std.setStdDob(getDate(etDob));
        std.setStdAdmissionDate(getDate(etAdmissionDate));
        // The images array, not the ImageViews, is what gets saved, so a removed image is saved as
        // null.
        std.setStdImage(images[0]);
        std.setStdSecondImg(images[1]);
        std.setStdThirdImage(images[2]);
    }

    private Date getDate(EditText editText) {
        // Empty text gives null without parsing; non-empty text goes through stringToDate.
        return editText.getText().toString().isEmpty() ? null : AppUtils.stringToDate(editText.getText().toString());
    }

    private void setEditable(boolean editable) {
        // The image views are included so their picker menu cannot open in view mode.
        View[] views = {class_spinner, etRollNo, etStdId, etName, etFatherName, etGuardianId, etCell, etAddress,
                etDob, etAdmissionDate, imageViews[0], imageViews[1], imageViews[2]};
        for (View view : views) {
            view.setEnabled(editable);
        }
    }

    private void setImage(int index, byte[] bytes) {
        // Stored even when null, so Remove clears the bytes that fillStudent saves later.
        images[index] = bytes;
        // A null image shows the camera placeholder.
        if (bytes != null)
            imageViews[index].setImageBitmap(AppUtils.byteArrayToBitmap(bytes));
        else
            imageViews[index].setImageResource(R.drawable.camera);
    }

    /**
     * The camera writes the full picture to this file, which is read back on its result.
     */
    private File getTempImageFile() {
        // The path is the storage root and TEMP_IMAGE_FILE_NAME joined with no separator added.
        return new File(Environment.getExternalStorageDirectory() + AppConstants.TEMP_IMAGE_FILE_NAME);
    }

    private void showImageMenu(final int index) {
        // Remembered so onActivityResult puts the picked image in the slot that opened the menu.
        selectedImage = index;
        // Cancelling the list sends -1, which matches no case, so nothing happens.
        AppUtils.showListAlertDialog(this, AppConstants.ADD_IMAGE_VIEWS_MENU_LIST, "Select Image", new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The order of ADD_IMAGE_VIEWS_MENU_LIST: Gallery, Camera, Remove.
                switch (msg.what) {
                    case 0:
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AppConstants.PICK_GALLERY_IMAGE);
                        break;
                    case 1:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImageFile()));
                        startActivityForResult(intent, AppConstants.TAKE_CAMERA_PIC_REQUEST);
                        break;
                    case 2:
                        // Remove needs no result, so it uses index directly.
                        setImage(index, null);
                        break;
                }
                // Returning false lets the Handler pass the message on to its own handleMessage,
                // which does nothing by default.
                return false;
            }
        }));
    }

    private void datePicker(final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        // selected starts at now, and set replaces only year, month and day; the date-only format
        // drops the time of day.
        final Calendar selected = Calendar.getInstance();
        // The picker opens on the date already entered, or on today when the field is empty.
        if (!editText.getText().toString().isEmpty())
            calendar.setTime(AppUtils.stringToDate(editText.getText().toString()));
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, as Calendar expects.
                selected.set(year, monthOfYear, dayOfMonth);
                editText.setText(AppUtils.dateToString(selected.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // DatePickerDialog.show takes the platform FragmentManager here, not the support one.
        datePickerDialog.show(getFragmentManager(), "DatePicker");
    }
}
