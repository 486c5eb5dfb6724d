/*
 * Shows one CustomDialog at a time on the activity: either a titled message or a two-button
 * confirmation that cannot be cancelled. Each call posts its work with runOnUiThread, so the
 * builder and the current dialog field are only touched on the UI thread. The builder itself is
 * created by a task posted from the constructor. Showing a new dialog first dismisses and drops
 * the old one. getDialog returns whatever is current, which may be null.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.velritec.fgsdk.module.CustomDialog;

public class DialogHelper {
	private Activity activity;
	private CustomDialog.CustomDialogBuilder builder;
	private CustomDialog dialog;

	public DialogHelper(Activity activity) {
		this.activity = activity;
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				// This single builder instance is reused by every later show call.
				builder = new CustomDialog.CustomDialogBuilder(DialogHelper.this.activity);
			}
		});
	}

	public void dismissDialog() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public void showDialog(final String title, final String message,
			final View.OnClickListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				dialog = builder.setTitle(title).setMessage(message, listener)
						.build();
				dialog.show();
			}
		});
	}

	public void showConfirmDialog(final String title,
			final String positiveBtnText, final String negativeBtnText,
			final View.OnClickListener positiveListener,
			final View.OnClickListener negativeListener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				dialog = builder
						.setTitle(title)
						.setPositiveButton(positiveBtnText, positiveListener)
						.setNegativeButton(negativeBtnText, negativeListener)
						.create();

				// The back key and outside touches cannot cancel the confirmation; dismissDialog
				// or a later show call still closes it.
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	/**
	 * The field is read directly, so a show call that is posted but has not yet run on the UI
	 * thread is not reflected here.
	 */
	public Dialog getDialog() {
		return dialog;
	}

}
