/*
 * Shows short messages either as a timed MessageDialog on an activity or as a system Toast. The
 * Activity overloads build and show the dialog inside runOnUiThread, with a default duration of
 * 2000 ms. The Context overload shows a long Toast. It shows the Toast directly, or posts it to
 * the main looper when the caller says it is not on the main thread.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velritec.fgsdk.module.dialog.toast.MessageDialog;

public class ToastUtils {
	public static void showToast(
			final Activity activity,
			final String message) {
		showMessageDialog(activity, message, 2000);
	}

	public static void showToast(
			final Activity activity,
			final String message,
			final int durationMillis) {
		showMessageDialog(activity, message, durationMillis);
	}

	private static void makeToast(
			Context context,
			String message,
			int duration,
			boolean mainThread) {
		if (mainThread) {
			Toast.makeText(context, message, duration).show();
		} else {
			// Off the main thread the Toast is posted to the main looper, so this thread goes on.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
		}
	}

	public static void showToast(
			Context context,
			String message,
			boolean mainThread) {
		// Pass true only when already on the main thread, since true shows the Toast directly on
		// the calling thread.
		makeToast(context, message, Toast.LENGTH_LONG, mainThread);
	}

	private static void showMessageDialog(
			final Activity activity,
			final String message,
			final int durationMillis) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MessageDialog messageDialog = new MessageDialog(activity)
						.setMessage(message).setDuration(durationMillis);
				Dialog dialog = messageDialog.build();
				dialog.show();
			}
		});
	}
}
