package com.ralnono.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Various UI utility methods
 */
public class UIUtils {
	
	/**
	 * Shows the virtual keyboard
	 * @param element : the android view which requested the virtual keyboard to be shown
	 */
	public static void openVirtualKeyboard(View element){
		// This toggles, so calling it while the keyboard is already shown hides it.
		android.view.inputmethod.InputMethodManager inputMethodManager = (android.view.inputmethod.InputMethodManager) element.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE); 
		inputMethodManager.toggleSoftInputFromWindow(element.getApplicationWindowToken(), android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT, 0);
	}
	
	/**
	 * Hides the virtual keyboard
	 * @param element : the android view which requested the virtual keyboard to be hidden
	 */
	public static void hideVirtualKeyboard(View element){
		android.view.inputmethod.InputMethodManager inputMethodManager = (android.view.inputmethod.InputMethodManager) element.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE); 
		inputMethodManager.hideSoftInputFromWindow(element.getApplicationWindowToken(), android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
		element.requestFocus();
	}

	/**
	 * Opens an email composer with given parameters and files as attachments
	 * @param context : a context because this method doesn't use an Activity where resulting method takes place
	 * @param emailAddress : target email address
	 * @param cc : 2nd email address
	 * @param subject : email subject
	 * @param message : message body
	 * @param attachmentPaths : list of file paths
	 */
	public static void email(Context context, String emailAddress, String cc, String subject, String message, List<String> attachmentPaths) 
	{
		
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain"); 
		
		if (emailAddress != null)
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress});
		if (cc != null)
			intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc});
		if (subject != null)
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (message != null)
			intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : attachmentPaths) {
			uris.add(Uri.fromFile(new File(path)));
		}
		
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		context.startActivity(intent);
	}

	/**
	 * Opens an email composer with given parameters and files as attachments
	 * @param activity : the activity calling the method
	 * @param requestCode: the code for onActivityResult
	 * @param emailAddress : target email address
	 * @param cc : 2nd email address
	 * @param subject : email subject
	 * @param message : message body
	 * @param attachmentPaths : list of file paths
	 */
	public static void email(Activity activity, int requestCode, String emailAddress, String cc, String subject, String message, List<String> attachmentPaths) {
		
		// Same intent as the Context version, but the result comes back to onActivityResult with
		// `requestCode`.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain"); 
		
		if (emailAddress != null)
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress});
		if (cc != null)
			intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc});
		if (subject != null)
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (message != null)
			intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : attachmentPaths) {
			uris.add(Uri.fromFile(new File(path)));
		}
		
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Displays a toast with the given message. The display will happen on the UI thread.
	 * @param activity : the activity calling the method
	 * @param message : The message to displayed
	 * @param condition : true to display, false to display nothing
	 */
	public static void displayToastMessage(final Activity activity, final String message, final boolean condition)
	{
		// When false, nothing is posted. runOnUiThread runs at once if the caller is already on
		// the UI thread.
		if (condition){
			activity.runOnUiThread(new Runnable() 
			{		
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}	
			});
		}
	}
	
	/**
	 * Displays an Alert Dialog with the given message. The display will happen on the UI thread.
	 * @param activity : the activity calling the method
	 * @param title : The title of the alert
	 * @param message : The message to displayed
	 * @param buttonText : The text the button
	 */
	public static void displayAlertMessage(final Activity activity, final String title, final String message, final String buttonText)
	{
		// The builder is created inside the Runnable, so the whole dialog is built on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				// Displays a message on the alert dialog.
				alertDialogBuilder.setMessage(message);
				// Displays a title on the alert dialog.
				alertDialogBuilder.setTitle(title);
				// Sets the buttons texts on the alert dialog.
				alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					// The button only closes the dialog. The caller gets no callback.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				// Builds and shows the alert dialog.
				alertDialogBuilder.show();
			}
		});
	}
	

}
