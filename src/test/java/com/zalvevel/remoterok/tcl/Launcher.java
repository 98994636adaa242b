/*
 * Test helpers that start MainActivity in Robolectric with a given launch count and then drain the
 * main looper so queued SDK callbacks and dialogs run. They also read and answer the latest
 * dialog. The launch count lives in the default preferences, while the premium flag lives in
 * AdsService.PREF_FILE, so prefs and isPremium read different files.
 */
package com.zalvevel.remoterok.tcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.zalvevel.remoterok.tcl.service.AdsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app in Robolectric as a user would, and answers its dialogs. */
public final class Launcher {

    /** Opens MainActivity after the given number of earlier launches and lets the ad SDKs call back. */
    public static MainActivity launch(int earlierLaunches) {
        // commit writes before returning, so onCreate sees the value. launch(n) makes the activity
        // launch n+1, because AdsService adds one.
        prefs().edit().putInt(AdsService.KEY_NUMBER_LAUNCHES, earlierLaunches).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup, such as ad callbacks and dialogs, before the caller
        // checks anything.
        idle();
        return activity;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static boolean isPremium() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AdsService.PREF_FILE, 0)
                .getBoolean(AdsService.IN_APP_PURCHASE_MADE, false);
    }

    public static void idle() {
        // Runs every task due now on the paused main looper; tasks delayed into the future stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the dialog on screen, or null. */
    public static CharSequence dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : null;
    }

    public static void clickPositive() {
        // Requires a dialog to exist, since getLatestAlertDialog gives null when none was shown;
        // the idle lets the click's effects run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
