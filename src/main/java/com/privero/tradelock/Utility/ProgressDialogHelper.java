/*
 * Keeps at most one wait dialog, in a static field. Showing a new dialog first dismisses the
 * current one, and finishAlertView closes the dialog and forgets it. Users cannot cancel it, so it
 * closes only through finishAlertView or the sending timeout.
 */
package com.privero.tradelock.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.widget.TextView;

import com.privero.tradelock.R;

// one spinning wait dialog at a time (learning / sending)
public class ProgressDialogHelper {
    private static Dialog dialog;

    public static void showLearningDialog(Activity activity) {
        showDialog(activity, TranslationManager.getInstance().getWord("actLearning"));
    }

    public static void showSendingDialog(Activity activity) {
        showDialog(activity, TranslationManager.getInstance().getWord("actSending"));
        // an answer that is no state (DND, NOID) closes nothing: the dialog goes by itself
        final Dialog sending = dialog;
        // The delayed check compares with the captured dialog, so a newer dialog stays open.
        // Example: sending shown at 0 s, learning at 2 s; at 5 s the current dialog differs from
        // sending, so nothing closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog == sending)
                    finishAlertView();
            }
        }, 5000);
    }

    public static void finishAlertView() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // The field is cleared even when the dialog is not showing, so an old dialog's timeout
        // finds no match.
        dialog = null;
    }

    private static void showDialog(Activity activity, String header) {
        finishAlertView();
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.custom_dialog);
        TextView txtHeader = dialog.findViewById(R.id.txtHeader);
        txtHeader.setText(header);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        RotateLoading rotateLoading = dialog.findViewById(R.id.rotateloading);
        rotateLoading.setLoadingColor(Color.argb(255, 125, 125, 125));
        rotateLoading.start();
        dialog.show();
    }
}
