/*
 * Gates the app behind a locally stored, AES-encrypted password, and serves as the screen for
 * first-run registration, password change and password recovery. onCreate reads the changePass
 * extra. initViews then puts the form into register/change mode when the isAppFirstRun preference
 * is still true or that extra is set. The forgot-password button puts it into recovery mode.
 * submit picks one path from isAppFirstRun, isRecovery and isChange: log in against the decrypted
 * saved password, check the decrypted recovery text and store a new password, or store both a new
 * password and recovery text.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.MySharedPreferences;
import com.belmelin.schoolmanagementsystem.utility.AESEncryption;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.Validate;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    // key used to encrypt the stored password and recovery text
    private static final String SK = "REPLACE_WITH_YOUR_32_CHAR_AESKEY";

    /**
     * Stays null in the pro build, because initViews looks it up only when AppUtils.isPro() is
     * false, so every lifecycle call on it is null-checked.
     */
    private AdView mAdView;
    private Button btn_login;
    private Button btn_recovery = null;
    private EditText et_password;
    private TextInputLayout input_et_password;
    private EditText et_re_password;
    private TextInputLayout input_et_re_password;
    private EditText et_keyword = null;
    private TextInputLayout input_et_keyword = null;
    private MySharedPreferences preferences = null;
    private Validate validate = null;

    /**
     * True from a forgot-password click until resetFields runs after a successful save. While
     * true, submit takes the recovery branch even though registration is done.
     */
    private boolean isRecovery = false;
    /**
     * Read once from the changePass extra and never cleared. In this mode a successful save
     * finishes the activity, returning to whoever started it.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs on every creation, but EasyPermissions is asked only when at least one listed
        // permission is still missing.
        requestPermissions();
        preferences = new MySharedPreferences(this);
        validate = new Validate(this);

        //check if came from change password
        isChange = getIntent().getBooleanExtra("changePass", false);

        // Must run after preferences exists and isChange is read, because initViews uses both to
        // choose the form's mode.
        initViews();
        setListeners();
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
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_recovery = (Button) findViewById(R.id.btn_forgot_pass);

        et_password = (EditText) findViewById(R.id.et_password);
        input_et_password = (TextInputLayout) findViewById(R.id.input_layout_password);

        et_re_password = (EditText) findViewById(R.id.et_re_password);
        input_et_re_password = (TextInputLayout) findViewById(R.id.input_layout_re_password);

        et_keyword = (EditText) findViewById(R.id.et_keyword);
        input_et_keyword = (TextInputLayout) findViewById(R.id.input_layout_keyword);

        // checkPrefs defaults to true, so a device with no isAppFirstRun key yet is treated as
        // first run. The recovery button is hidden because no recovery text has been stored to
        // check against.
        if (preferences.checkPrefs("isAppFirstRun", true) || isChange) {
            input_et_re_password.setVisibility(View.VISIBLE);
            btn_recovery.setVisibility(View.GONE);
            input_et_keyword.setVisibility(View.VISIBLE);
            input_et_password.setHint("New Password*");
            if (isChange)
                btn_login.setText("CHANGE");
            else
                btn_login.setText("REGISTER");
        }
        // In the pro build mAdView is never assigned and no ad request is made.
        if (!AppUtils.isPro()) {
            mAdView = (AdView) findViewById(R.id.adView);
            loadAd();
        }
    }

    private void setListeners() {
        btn_login.setOnClickListener(this);
        btn_recovery.setOnClickListener(this);

        et_re_password.addTextChangedListener(new MyTextWatcher(et_re_password));
        et_password.addTextChangedListener(new MyTextWatcher(et_password));
        et_keyword.addTextChangedListener(new MyTextWatcher(et_keyword));
    }

    private void loadAd() {
        // Initialises the ads SDK with an ID from string resources before building the request.
        // The banner is made visible only in onAdLoaded, so if loading fails it keeps the
        // visibility the layout gives it.
        MobileAds.initialize(this, getResources().getString(R.string.ad_login_activity));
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
     * The result is used by submit as a pass/fail gate, and the watcher also calls it on each edit
     * to update the field's error.
     */
    private boolean validatePassword() {
        return validate.validateEmptyEditText(et_password, input_et_password, "Password should not be empty");
    }

    private boolean validateKeyword() {
        return validate.validateEmptyEditText(et_keyword, input_et_keyword, "Keyword should not be empty");
    }

    private boolean validateRePassword() {
        return validate.validateEmptyEditText(et_re_password, input_et_re_password, "Password should not be empty");
    }

    /**
     * Compares the password and confirm fields, reporting on their layouts; submit calls it only
     * after the confirm field passed its empty check.
     */
    private boolean matchPasswords() {
        return validate.matchPasswords(et_password, et_re_password, input_et_password, input_et_re_password, "Password not matched");
    }

    /**
     * Runs only if the password field passes its check. Login mode applies only after registration
     * and outside recovery and change. Otherwise the confirm, match and keyword checks all have to
     * pass before anything is written.
     */
    private void submit() {
        if (validatePassword()) {
            if (!preferences.checkPrefs("isAppFirstRun", true) && !isRecovery && !isChange) {
                String password = et_password.getText().toString().trim();
                // Both the stored value and the input were trimmed, so surrounding spaces never
                // affect a login. For example, " abc " typed at registration and "abc" typed later
                // match.
                String savedPassword = AESEncryption.decrypt(preferences.checkStringPrefs("pAssWorD", ""), SK);
                if (password.equals(savedPassword)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else
                    AppUtils.showToast(this, "Invalid Password!!!");
            } else if (validateRePassword() && matchPasswords() && validateKeyword()) {
                if (isRecovery) {
                    // In recovery mode the keyword field holds the recovery text. The early return
                    // on mismatch keeps the typed fields and recovery mode so the user can retry.
                    String recoveryText = AESEncryption.decrypt(preferences.checkStringPrefs("pAssRec", ""), SK);
                    if (!recoveryText.equals(et_keyword.getText().toString().trim())) {
                        AppUtils.showToast(this, "Recovery Text Invalid!!!");
                        return;
                    }
                    String text = et_password.getText().toString().trim();
                    // Only the password is replaced here; the recovery text stored at registration
                    // stays as it was.
                    preferences.setStringPrefs("pAssWorD", AESEncryption.encrypt(text, SK));
                    AppUtils.showToast(this, "Password Reset!!!");
                }
                // Register and change both rewrite the password and the recovery text, so a
                // password change also replaces the recovery text with the keyword field.
                if (!isRecovery) {
                    String text = et_password.getText().toString().trim();
                    preferences.setStringPrefs("pAssWorD", AESEncryption.encrypt(text, SK));
                    text = et_keyword.getText().toString().trim();
                    preferences.setStringPrefs("pAssRec", AESEncryption.encrypt(text, SK));
                    // Clearing the flag makes later submits and launches take the login path.
                    preferences.setPrefs("isAppFirstRun", false);
                    AppUtils.showToast(this, "Password Set!!!");
                    if (isChange)
                        finish();    // go back to previous activity
                }
                // Returns the form to login mode after a registration or reset, so the new
                // password can be entered at once. In change mode this still runs while the
                // activity is finishing.
                resetFields();
            }
        }
    }

    /**
     * Each setText("") below fires that field's MyTextWatcher, so the validators run again on the
     * emptied fields.
     */
    private void resetFields() {
        input_et_password.setHint("Password*");
        btn_login.setText("LOGIN");
        btn_recovery.setVisibility(View.VISIBLE);
        input_et_keyword.setVisibility(View.GONE);
        input_et_re_password.setVisibility(View.GONE);
        et_re_password.setText("");
        et_keyword.setText("");
        et_password.setText("");
        isRecovery = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                submit();
                break;
            case R.id.btn_forgot_pass:
                // Switches to recovery mode: shows the confirm and recovery fields and clears all
                // inputs. Setting isRecovery makes the next submit take the reset branch.
                btn_recovery.setVisibility(View.GONE);
                btn_login.setText("RESET");
                input_et_re_password.setVisibility(View.VISIBLE);
                input_et_keyword.setVisibility(View.VISIBLE);
                input_et_password.setHint("New Password*");
                input_et_keyword.setHint("Enter Recovery*");
                isRecovery = true;
                et_re_password.setText("");
                et_keyword.setText("");
                et_password.setText("");
                break;
        }
    }

    /**
     * Request code 100 ties the system result back through onRequestPermissionsResult to the
     * EasyPermissions callbacks below.
     */
    private void requestPermissions() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.CAMERA);
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.CALL_PHONE);
        list.add(Manifest.permission.SEND_SMS);
        list.add(Manifest.permission.INTERNET);
        String[] perms = list.toArray(new String[0]);
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "Please GRANT following Permissions", 100, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads grantResults and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only informs the user; nothing else in this class depends on which permissions were
        // granted.
        AppUtils.showToast(this, "Permissions Granted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppUtils.showToast(this, "Some Permissions Denied");
    }

    /**
     * One instance per field, holding the field it watches. afterTextChanged switches on that
     * field's id to run its validator, so errors appear and clear as the user types.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.et_password:
                    validatePassword();
                    break;
                case R.id.et_re_password:
                    // The confirm field gets both the match check against the password and its own
                    // empty check.
                    matchPasswords();
                    validateRePassword();
                    break;
                case R.id.et_keyword:
                    validateKeyword();
                    break;
            }
        }
    }
}
