/*
 * Posts a list of operations one after another in the background behind a modal progress dialog,
 * storing each response or exception in its OperationContent. It then hands the list and a
 * completion flag to the listener. detach and attach let the hosting activity be swapped while the
 * task runs, and attach replays the result if the task has already finished.
 */
package linx.lib.util.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import br.linx.dmscore.util.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MultiPostTask extends AsyncTask<Void, Void, String> implements Parcelable {
	private static final String DEFAULT_MESSAGE = "Aguarde. Processando...";
	private ProgressDialog progressDialog;
	private OnMultiPostTaskListener listener;
	private Activity activity;
	private Context appContext;

	private List<OperationContent> operationsContent;
	private String message;

	private boolean completed;
	private boolean finished;

	public MultiPostTask(Activity activity, OnMultiPostTaskListener listener, List<OperationContent> operationsContent, String message) {
		this.activity = activity;
		this.listener = listener;
		this.operationsContent = operationsContent;
		this.message = message;
	}

	public MultiPostTask(Activity activity, OnMultiPostTaskListener listener, List<OperationContent> operationsContent) {
		this(activity, listener, operationsContent, DEFAULT_MESSAGE);
	}

	public MultiPostTask() { }

	public List<OperationContent> getOperationsContent() {
		return operationsContent;
	}

	public void setOperationsContent(List<OperationContent> operationsContent) {
		this.operationsContent = operationsContent;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOnMultiPostTaskFinishedListener(OnMultiPostTaskListener listener) {
		this.listener = listener;
	}

	public void detach() {
		this.activity = null;
		this.listener = null;
	}

	public void attach(Activity activity, OnMultiPostTaskListener listener) {
		this.activity = activity;
		this.listener = listener;
		// A task that finished while detached had its notification dropped, so the result is
		// delivered here on reattach.
		if (finished)
			notifyTaskFinished();
	}

	private void notifyTaskFinished() {
		// With no activity or listener, for example between detach and attach, nothing is
		// reported, and the finished flag lets attach deliver the result later.
		if (activity != null && listener != null) {
			if (!activity.isFinishing())
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});
			// The listener is called even when the activity is finishing; after cancellation the
			// list passed is null.
			listener.onMultiTaskFinished(operationsContent, completed);
		}
	}

	@Override
	protected void onPreExecute() {
		// The application context is captured here so doInBackground keeps working if the activity
		// is detached.
		appContext = activity.getApplicationContext();
		if (!activity.isFinishing())
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setTitle("Aguarde");
					progressDialog.setMessage(message);
					// The dialog is non-cancelable and indeterminate, so it stays up until
					// notifyTaskFinished dismisses it.
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				}
			});
	}

	@Override
	protected String doInBackground(Void... v) {
		byte[] stream;
		for (OperationContent operationContent : operationsContent) {
			// Operations run in sequence; an IOException is stored on that operation and the loop
			// continues, so one failure does not stop the rest.
			try {
				stream = HttpRequest.post(appContext,
						operationContent.getOperation(), operationContent.getRequestContent());

				operationContent.setResponseContent(IOUtilities.readString(stream));
			} catch (IOException e) {
				operationContent.setException(e);
			}
		}
		// onPostExecute does not use this string and reads the list itself.
		return operationsContent.toString();
	}

	@Override
	protected void onPostExecute(String response) {
		finished = true;
		// completed is true even if some operations recorded exceptions, so listeners must check
		// each OperationContent.
		completed = true;

		notifyTaskFinished();
	}
	@Override
	protected void onCancelled() {
		finished = true;
		completed = false;
		operationsContent = null;

		notifyTaskFinished();
	}

	public static final Parcelable.Creator<MultiPostTask> CREATOR = new Parcelable.Creator<MultiPostTask>() {

		@Override
		public MultiPostTask[] newArray(int size) {
			return new MultiPostTask[size];
		}

		@Override
		public MultiPostTask createFromParcel(Parcel source) {
			return new MultiPostTask(source);
		}
	};

	public MultiPostTask(Parcel in) { }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
