/*
 * Builds the SDK's plain dialog in code. CustomDialogBuilder collects a text plus button labels
 * and listeners; build then makes a one-button dialog and create a two-button one, both through
 * make. make places the text above a row of buttons and pairs each label with the listener at the
 * same index. A button never closes the dialog by itself, so a listener that should end it must
 * dismiss it.
 */
package com.velritec.fgsdk.module;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.Resource;
import com.velritec.fgsdk.utils.DensityUtils;

/**
 * The SDK's dialog: a text and one or two buttons. A button runs its listener and leaves closing
 * the dialog to it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity) {
        // Uses the fg_loading_dialog theme, the same one MessageDialog uses.
        super(activity, Resource.StyleRes.fg_loading_dialog);
    }

    public static class CustomDialogBuilder {

        private final Activity activity;
        private String title;
        private String messageText;
        private View.OnClickListener messageListener;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        public CustomDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The dialog's text. */
        public CustomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The single button of build(). */
        public CustomDialogBuilder setMessage(String text, View.OnClickListener listener) {
            this.messageText = text;
            this.messageListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** The one-button dialog. */
        public CustomDialog build() {
            // Uses only setMessage's label and listener; positive and negative buttons set on the
            // same builder are ignored here.
            return make(new String[]{messageText}, new View.OnClickListener[]{messageListener});
        }

        /** The two-button dialog, positive button first. */
        public CustomDialog create() {
            return make(new String[]{positiveText, negativeText},
                    new View.OnClickListener[]{positiveListener, negativeListener});
        }

        /**
         * Each call creates a new dialog and new views, so one builder can produce several
         * dialogs; texts and listeners must have the same length.
         */
        private CustomDialog make(String[] texts, View.OnClickListener[] listeners) {
            CustomDialog dialog = new CustomDialog(activity);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = DensityUtils.dpToPx(activity, 16);
            content.setPadding(padding, padding, padding, padding);
            TextView text = new TextView(activity);
            // title is the only text shown, in both build and create; setMessage's text only
            // labels build's button.
            text.setText(title);
            content.addView(text);
            LinearLayout buttons = new LinearLayout(activity);
            for (int i = 0; i < texts.length; i++) {
                Button button = new Button(activity);
                button.setText(texts[i]);
                // A label whose listener was never set gets null, so tapping it does nothing and
                // the dialog stays open.
                button.setOnClickListener(listeners[i]);
                // Width 0 with weight 1 splits the horizontal row evenly, and -2 is WRAP_CONTENT
                // height. Example: two buttons each take half the row.
                buttons.addView(button, new LinearLayout.LayoutParams(0, -2, 1f));
            }
            content.addView(buttons);
            dialog.setContentView(content);
            return dialog;
        }
    }
}
