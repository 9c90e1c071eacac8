/*
 * Shows a one-button alert dialog whose message is given directly or as a string resource id; the
 * OK button only dismisses it.
 */
package com.ralnono.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {
	
	public static void showMessageDialog(final Activity activity, final int idMsg) {
		showMessageDialog(activity, activity.getResources().getString(idMsg));
	}
	
	public static void showMessageDialog(final Activity activity, String message) {
	   final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	   	builder.setMessage(message)
	       .setIcon(android.R.drawable.ic_dialog_alert)
	       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int whichButton) {
	             dialog.dismiss();
	           }
	       });

	   // The builder is set up on the calling thread, but creating and showing the dialog is
	   // posted to the UI thread, so callers may run on any thread.
	   activity.runOnUiThread(new Runnable() {
	        public void run() {
	            builder.create().show();
	        }
	    });
	}
}
