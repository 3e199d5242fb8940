/*
 * Static helpers for a short toast, for dialogs whose buttons carry translated Ok, Yes or No
 * labels and call back the given handler, and for hiding the soft keyboard of the focused view.
 */
package com.privero.tradelock.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

// toasts, yes / yes-no dialogs and keyboard hiding
public class UIUtility {

    public interface ResultHandlerOnlyYes {
        void onYes();
    }

    public interface ResultHandler {
        void onYes();
        void onNo();
    }

    public static void ShowToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowYesDialog(Context context, String title, String message, final ResultHandlerOnlyYes handler) {
        // Not cancelable, so back or an outside tap cannot close it. Only the button does, and
        // each press calls onYes.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(TranslationManager.getInstance().getWord("actOk"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onYes();
                    }
                })
                .show();
    }

    public static void ShowYesNoDialog(Context context, String title, String message, final ResultHandler handler) {
        // Also not cancelable, so every close goes through onYes or onNo. The handler must not be
        // null, or a button press throws.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(TranslationManager.getInstance().getWord("actYes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onYes();
                    }
                })
                .setNegativeButton(TranslationManager.getInstance().getWord("actNo"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onNo();
                    }
                })
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        // Only the focused view's window token can close the keyboard. With nothing focused, the
        // call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
