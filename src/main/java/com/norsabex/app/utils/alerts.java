/*
 * Builds the app's modal dialogs from the alert_dialog layout: three public entry points choose
 * the button texts and an optional action, and show sizes the window, colours the icon and wires
 * the buttons.
 */
package com.norsabex.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.LoginActivity;

/**
 * Dialogs on the alert_dialog layout: a message with one button, or a question whose second
 * button runs the action after the dialog closes.
 */
public class alerts {

    public static void showAlert(String message, boolean success, Activity activity) {
        // One button that only closes the dialog; success picks a green icon over a red one.
        show(message, success, "متوجه شدم", null, null, activity);
    }

    public static void showAlertLogout(String message, final Activity activity) {
        show(message, false, "خروج", "لغو", () -> {
            G.setLogout();
            Intent intent = new Intent(activity, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task with every earlier
            // screen removed, so Back cannot return to a signed-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }, activity);
    }

    public static void showAlertFinish(String message, final Activity activity) {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        show(message, false, "بستن برنامه", "لغو", activity::finishAffinity, activity);
    }

    /**
     * A null cancel text hides the cancel button. Nothing is shown for a finishing activity, whose
     * window can no longer take a dialog.
     */
    private static void show(String message, boolean success, String okText, String cancelText,
                             final Runnable onOk, Activity activity) {
        if (activity.isFinishing()) return;

        final Dialog dialog = new Dialog(activity);
        // Only the buttons or Back close it; a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copied first so that only width, height and gravity change; a fresh LayoutParams alone
        // would reset the window's other attributes.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        TextView txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(message);

        TextView txtIcon = dialog.findViewById(R.id.txtIcon);
        // The same glyph for both kinds; only its colour tells success from failure.
        txtIcon.setText("\uEA07");
        txtIcon.setTextColor(ContextCompat.getColor(activity, success ? R.color.colorGreen : R.color.colorRed));

        TextView txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);
        if (cancelText == null) {
            txtBtnCancel.setVisibility(View.GONE);
        } else {
            txtBtnCancel.setText(cancelText);
            txtBtnCancel.setOnClickListener(v -> dialog.dismiss());
        }

        TextView txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText(okText);
        txtBtnSuccess.setOnClickListener(v -> {
            // Dismissed before the action, so the dialog's window is gone before the action
            // finishes the activity or starts another screen.
            dialog.dismiss();
            if (onOk != null) onOk.run();
        });

        dialog.show();
    }
}
