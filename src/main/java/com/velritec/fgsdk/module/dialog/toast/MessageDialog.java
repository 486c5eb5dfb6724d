/*
 * Builds a plain Dialog in the fg_loading_dialog theme that shows padded text and closes itself
 * duration milliseconds after it appears.
 */
package com.velritec.fgsdk.module.dialog.toast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velritec.fgsdk.Resource;
import com.velritec.fgsdk.utils.DensityUtils;

/**
 * A toast-like dialog: its text, closing itself after the duration.
 */
public class MessageDialog {

    private final Activity activity;
    private String message;
    /**
     * Defaults to 0, which dismisses the dialog right after it shows.
     */
    private int duration;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setDuration(int durationMillis) {
        this.duration = durationMillis;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(activity, Resource.StyleRes.fg_loading_dialog);
        TextView text = new TextView(activity);
        int padding = DensityUtils.dpToPx(activity, 16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(message);
        dialog.setContentView(text);
        // The countdown starts on show, not on build, so a built dialog waits until the caller
        // shows it, and each show starts a new countdown.
        dialog.setOnShowListener(d -> text.postDelayed(dialog::dismiss, duration));
        return dialog;
    }
}
