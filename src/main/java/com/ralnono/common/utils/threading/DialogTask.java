package com.ralnono.common.utils.threading;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ralnono.common.utils.Log;

/**
 * Allow to do a background action and display a {@link ProgressDialog} during execution
 */
public class DialogTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {

	private BackgroundAction action;
	private ProgressDialog dialog;
	private String message;
	private Context context;
	private boolean showDialog = false;
	private boolean cancelable = true;
	
	/**
	 * Constructor
	 * 
	 * @param context The context (use to display correct {@link ProgressDialog})
	 * @param message The message display by the dialog
	 * @param action The BackgroundAction do at new thread level
	 */
	public DialogTask(Context context, String message, BackgroundAction action){
		this.context = context;
		this.action = action;
		this.message = message;
	}
	
	/**
	 * Constructor
	 * @param context The context used to display the dialog
	 */
	public DialogTask(Context context) {
		this.context = context;
	}
	
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The dialog appears only if setShowDialog(true) was called before execute. Message and
		// cancelable are read here too, so setter calls after this point do not change the running
		// dialog.
		if(showDialog) {
			dialog = new ProgressDialog(context);
			if(message != null)
				dialog.setMessage(message);
			
			dialog.setCancelable(cancelable);
			dialog.setIndeterminate(true);
			// Cancelling the dialog, for example with the back key when cancelable, cancels the
			// whole task through onCancel.
			dialog.setOnCancelListener(this);
			dialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void ... params) {
		// A null action is not an error: the task finishes at once and the dialog is dismissed.
		if(this.action != null) {
			this.action.execute();
		} else
			Log.d(this.getClass().getName(), "Action is null : nothing to execute");
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// The dialog stays null if showDialog was switched on after onPreExecute ran, hence
			// the null check.
			if(showDialog && dialog != null)
				dialog.dismiss();
		} catch(Exception excp) {
			// do nothing
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		try {
			action.cancel();
			if(showDialog && dialog != null)
				dialog.dismiss();
		} catch(Exception excp) {
			// do nothing
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Passing true interrupts the background thread; AsyncTask then calls onCancelled instead
		// of onPostExecute.
		this.cancel(true);
	}

	/**
	 * Set the action to handle
	 * 
	 * @param action The action to execute
	 */
	public void setAction(BackgroundAction action) {
		this.action = action;
	}
	
	/**
	 * Set the message to display into dialog box
	 * 
	 * @param message The message to display
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param showDialog If true the dialog will be displayed 
	 */
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
}
