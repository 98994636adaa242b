/*
 * A runnable test that launches the app at a chosen launch number and prints the view tree, then
 * any open dialog, to standard output. It asserts nothing and serves to look at the screen without
 * a device. print walks the tree depth first and indents two spaces per level.
 */
package com.zalvevel.remoterok.tcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host, Robolectric, and prints what the screen holds. Run it with
 * mvn -B test -Dtest=StartApp, adding -Dlaunch=N to open it as the Nth launch (3 asks for a rating,
 * 5 offers the premium version).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // launch defaults to 1, and Launcher.launch takes the number of earlier launches, so
        // -Dlaunch=5 stores 4 and the activity counts itself as launch 5.
        MainActivity activity = Launcher.launch(Integer.getInteger("launch", 1) - 1);
        print(activity.findViewById(android.R.id.content), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // isShowing is checked too, since the latest dialog may already be dismissed.
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("Dialog: " + shadow.getTitle() + " / " + shadow.getMessage() + " ["
                    + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
    }

    private static void print(View view, String indent) {
        // Views without an id print no name, because getResourceEntryName throws for NO_ID.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Both INVISIBLE and GONE are marked, and each view is judged by its own flag, so a
        // visible child of a hidden parent prints unmarked.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (not visible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
