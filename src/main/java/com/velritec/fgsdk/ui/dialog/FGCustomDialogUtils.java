/*
 * Keeps a single AlertDialog for loading messages, with or without a close button.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.velritec.fgsdk.Resource;

/**
 * The loading dialog of the main screen. Every call may come from any thread: the dialog is
 * shown and closed on the main thread.
 */
public class FGCustomDialogUtils {

    private final Activity activity;
    private AlertDialog dialog;

    public FGCustomDialogUtils(Activity activity) {
        this.activity = activity;
    }

    /** The loading text with a close button. */
    public void showRunMThreadMessageDialogIncludeClose(Activity activity, String message) {
        show(activity, message, true);
    }

    public void showRunMThreadLoadingMessageDialog(Activity activity, String message) {
        show(activity, message, false);
    }

    private void show(Activity activity, String message, boolean withClose) {
        // A null activity falls back to the one given to the constructor.
        Activity owner = activity != null ? activity : this.activity;
        owner.runOnUiThread(() -> {
            // Closes the previous dialog first, so at most one is shown and the field always holds
            // the newest.
            dismiss();
            // Not cancelable: back and outside taps don't close it; only the close button or
            // closeDialog does.
            AlertDialog.Builder builder = new AlertDialog.Builder(owner).setMessage(message)
                    .setCancelable(false);
            if (withClose) {
                // Dismissing through this button leaves the field set, but isShow still reports
                // false because it checks isShowing.
                builder.setNegativeButton(owner.getString(Resource.StringRes.common_close),
                        (d, which) -> d.dismiss());
            }
            dialog = builder.show();
        });
    }

    public void closeDialog(Activity activity) {
        (activity != null ? activity : this.activity).runOnUiThread(this::dismiss);
    }

    public boolean isShow() {
        // Reads the field on the calling thread, so right after a show posted from another thread
        // it can still return false.
        return dialog != null && dialog.isShowing();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
