package linx.lib.util.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import br.linx.dmscore.util.IOUtilities;
import linx.lib.util.net.Service.Operation;

import java.io.IOException;

/*
 * É necessário implementar um listener que terá um método onTaskFinished que será chamado
 * quando a task terminar sua execução, juntamente com os parâmetros de retorno:
 * 
 * 		String result		  - A string com a resposta da requisição ou, em caso de IOException,
 * 							    o texto da exceção. É null se a task foi cancelada.
 * 		Object requestContent - Objeto enviado como conteúdo da requisição.
 * 		Operation operation	  - Enum representando a operação solicitada pela request.
 * 		boolean completed	  - False se a task foi cancelada, não executando sua operação. 
 * 
 * Para utilização de múltiplas tasks no mesmo listener é preciso verificar qual o parâmetro
 * operation devolvido no onTaskFinished.
 */
public class PostTask extends AsyncTask<Void, Void, String> implements Parcelable{
	/**
	 * Shown in the progress dialog when a constructor without a message is used.
	 */
	private static final String DEFAULT_MESSAGE = "Aguarde. Processando...";
	
	private Activity activity;
	private OnPostTaskListener listener;
	private Object requestContent;
	private Operation operation;
	private String message;
	private boolean completed;
	private ProgressDialog progressDialog;
	private String response;
    private String requestType;
    private Context appContext;
	
	/**
	 * Set by both onPostExecute and onCancelled. After a cancel, completed stays false, so
	 * finished alone doesn't mean the request ran.
	 */
	private boolean finished;
	
	public PostTask(Activity activity, OnPostTaskListener listener, Object requestContent, Operation operation, String message) {
		this.activity = activity;
		this.listener = listener;
		this.requestContent = requestContent;
		this.operation = operation;
		this.message = message;
	}

    public PostTask(Activity activity, OnPostTaskListener listener, Object requestContent, Operation operation, String message, String requestType) {
        this.activity = activity;
        this.listener = listener;
        this.requestContent = requestContent;
        this.operation = operation;
        this.message = message;
        this.requestType = requestType;
    }
	
	public PostTask(Activity activity, OnPostTaskListener listener, Object requestContent, Operation operation) {
		this(activity, listener, requestContent, operation, DEFAULT_MESSAGE);
	}
	
	public PostTask() {
		
	}
	
	public Operation getOperation() {
		return operation;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setOnPostTaskFinishedListener(OnPostTaskListener listener) {
		this.listener = listener;
	}
	
	public void setOperation(Operation operation) {
		this.operation = operation;
	}
	
	public void setRequestContent(Object requestContent) {
		this.requestContent = requestContent;
	}
    public void setMessage(String message) {
        this.message = message;
    }

	/**
	 * Desassocia a task de sua atividade e de seu listener.
	 */
	public void detach() {
		activity = null;
		listener = null;
	}
	
	/**
	 * Associa a task a uma nova atividade e listener.
	 * 
	 * Também deve ser usado para que o listener do aplicativo seja corretamente chamado caso
	 * a task tenha finalizado enquanto estava desassociada.
	 *
	 * @param activity A atividade em execução atualmente (currentActivity)
	 * @param listener O listener que receberá o término da task
	 */
	public void attach(Activity activity, OnPostTaskListener listener) {
		this.activity = activity;
		this.listener = listener;

		// Se a task já terminou, notifica o novo listener
		if(finished)
			notifyTaskFinished();
	}
	
	/**
	 * Does nothing while detached. response, completed and finished stay in fields so a later
	 * attach can deliver them. If the activity is finishing, only the dialog dismissal is skipped
	 * and the listener is still called.
	 */
	private void notifyTaskFinished() {
		if(activity != null && listener != null) {
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});
			}
			listener.onTaskFinished(response, requestContent, operation, completed);
		}
	}
	
	@Override
	protected void onPreExecute() {
		// Runs before doInBackground, so activity and message must be set beforehand. An empty
		// message shows no dialog at all.
		appContext = activity.getApplicationContext();
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!message.isEmpty()) {
						// A dialog left from an earlier run is dismissed first, so it isn't left
						// on screen with no reference to it.
						if (progressDialog != null)
							progressDialog.dismiss();
						progressDialog = new ProgressDialog(activity);
						progressDialog.setTitle("Aguarde");
						progressDialog.setMessage(message);
						// Not cancelable, so only notifyTaskFinished or dismissDialog can close
						// it.
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
					}
				}
			});
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			// A null requestType selects the overload without it. This runs off the UI thread, and
			// only the application context is passed on.
			return requestType != null
					? IOUtilities.readString(HttpRequest.post(appContext, operation, requestContent, requestType))
					: IOUtilities.readString(HttpRequest.post(appContext, operation, requestContent));
		} catch (IOException exception) {
			// The exception text comes back as the response, and onPostExecute still reports
			// completed as true. Listeners can't tell the two apart by that flag.
			return exception.toString();
		}
	}
	
	@Override
	protected void onPostExecute(String response) {
		// finished is set before notifying, so an attach made after a detach replays this same
		// result.
		finished = true;
		completed = true;
		this.response = response;
		notifyTaskFinished();
	}
	
	@Override
	protected void onCancelled() {
		finished = true;
		completed = false;
		response = null;
		notifyTaskFinished();
	}
	/**
	 * Reads nothing, matching writeToParcel. A task recreated from a parcel has only default
	 * fields and needs attach and the setters before use.
	 */
	public PostTask(Parcel parcel) {
	}

	public static final Parcelable.Creator<PostTask> CREATOR = new Parcelable.Creator<PostTask>() {
		@Override
		public PostTask[] newArray(int size) {
			return new PostTask[size];
		}

		@Override
		public PostTask createFromParcel(Parcel parcel) {
			return new PostTask(parcel);
		}
	};

	public void dismissDialog (){
	    if (progressDialog != null && progressDialog.isShowing())
	        progressDialog.dismiss();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
	}
}
