/*
 * Shows a message in a dialog whose OK button only dismisses it, because its listener is null.
 */
package com.lornetec.arzo.Activity;

import android.app.AlertDialog;
import android.content.Context;

public class Utils {

    public static void ShowErrorAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
