package com.belmelin.schoolmanagementsystem.views;

import android.view.View;
import android.widget.Button;

import com.belmelin.schoolmanagementsystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void firstRunOpensRegisterForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("REGISTER", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout_re_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout_keyword).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_forgot_pass).getVisibility());
    }
}
