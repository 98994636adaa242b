/*
 * Shows a two-button AlertDialog and passes either press to one callback supplied by the caller.
 * The dialog closes itself after either click, as AlertDialog buttons do.
 */
package com.zalvevel.remoterok.tcl.utils;

import android.app.AlertDialog;
import android.content.Context;

public class TCLDialogUtility {

    public interface IDialogButtonClickListener {
        void onButtonClick(int buttonId, String msg);
    }

    /**
     * Shows a two-button dialog. The listener gets button id 1 for the positive button, 2 for the
     * negative one, and the text of the button pressed.
     */
    public static void showInteractiveAlertDialog(Context context, String message, String title, String positiveText,
                                                  String negativeText, final IDialogButtonClickListener listener) {
        // The listener is called without a null check, so a caller must pass one. A dialog closed
        // with back or an outside touch never calls it, since it stays cancelable and has no
        // cancel listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> listener.onButtonClick(1, positiveText))
                .setNegativeButton(negativeText, (dialog, which) -> listener.onButtonClick(2, negativeText))
                .show();
    }
}
