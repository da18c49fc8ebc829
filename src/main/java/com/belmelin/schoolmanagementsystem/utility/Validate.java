/*
 * Validates form fields held in EditTexts, showing the given message on an optional
 * TextInputLayout when a check fails and clearing the error when it passes. Each check returns
 * true only on success; failing empty and email checks also move focus to the field and, when
 * focus is taken, ask the window to keep the soft keyboard visible.
 */
package com.belmelin.schoolmanagementsystem.utility;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class Validate {

    private Activity mActivity;

    public Validate(Activity activity) {
        this.mActivity = activity;
    }

    public boolean validateEmptyEditText(EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean result = false;
        // Trimming first means a field holding only spaces counts as empty.
        if (editText.getText().toString().trim().isEmpty()) {
            if (inputLayout != null) {
                inputLayout.setError(errorMessage);
            }
            requestFocus(editText);
        } else {
            if (inputLayout != null) {
                inputLayout.setErrorEnabled(false);
            }
            result = true;
        }
        return result;
    }

    public boolean matchPasswords(EditText passwordText, EditText rePasswordText,
                                  TextInputLayout passwordLayout,
                                  TextInputLayout rePasswordLayout,
                                  String errorMessage) {
        boolean result = false;
        // Both values are trimmed before comparing, so "abc " matches "abc"; two empty fields also
        // match, and unlike the other checks no focus is requested.
        if (!passwordText.getText().toString().trim().equals(rePasswordText.getText().toString().trim())) {
            if (passwordLayout != null) {
                passwordLayout.setError(errorMessage);
            }
            if (rePasswordLayout != null) {
                rePasswordLayout.setError(errorMessage);
            }
        } else {
            if (passwordLayout != null) {
                passwordLayout.setErrorEnabled(false);
            }
            if (rePasswordLayout != null) {
                rePasswordLayout.setErrorEnabled(false);
            }
            result = true;
        }
        return result;
    }

    public boolean validateEmailEditText(EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean result = false;
        String email = editText.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            if (inputLayout != null) {
                inputLayout.setError(errorMessage);
            }
            requestFocus(editText);
        } else {
            if (inputLayout != null) {
                inputLayout.setErrorEnabled(false);
            }
            result = true;
        }
        return result;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void requestFocus(View view) {
        // requestFocus returns false when the view cannot take focus, and then the keyboard mode
        // is left unchanged.
        if (view.requestFocus()) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
