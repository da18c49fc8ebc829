/*
 * Boots the app's launcher activity under Robolectric and prints a text outline of its screen.
 * main runs the start test through JUnitCore, prints any failure traces and turns the result into
 * the exit code. start finds the launcher class through the package manager, brings it up, prints
 * its title, walks its view tree with print and lists the permissions it asked for.
 */
package com.belmelin.schoolmanagementsystem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app under Robolectric, the host here: launches the manifest's launcher activity and
 * prints what its screen holds. Run by `mvn -B test-compile exec:java@start` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // This bare Activity only supplies the package manager and package name used to find the
        // launch intent.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through creation to a resumed, visible state before its tree is
        // read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ", title \"" + activity.getTitle() + "\":");
        print(activity.getWindow().getDecorView(), "  ");
        // Reads the permission request the shadow recorded last.
        System.out.println("Permissions asked: "
                + String.join(", ", Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextInputLayout prints as its hint; as it is also a ViewGroup, its inner field is then
        // printed too.
        if (view instanceof TextInputLayout) {
            System.out.println(indent + "field \"" + ((TextInputLayout) view).getHint() + "\"");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so the outline comes out flat.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
