/*
 * Sends one request in the background to a fixed base address while a progress dialog is shown,
 * then reports the response to the listener. The listener must also be the Activity hosting the
 * dialog, because onPreExecute casts it.
 */
package linx.lib.util.net;

import android.app.Activity;
import android.os.AsyncTask;

import linx.lib.util.ui.DialogHelper;

public class ApkKeeperConsumer extends AsyncTask<Void, Void, String> {
    private static final String DEFAULT_MESSAGE = "Aguarde. Processando...";

    // TODO: apkKeeper: Parametrizar
    private static final String ipWs = "http://192.168.12.46:8080";

    private OnPostTaskListener listener;

    private Activity activity;

    private Service.Operation resource;
    private String response;

    private String httpMethod;

    private boolean completed;
    private boolean finished;
    private final String data;

    public ApkKeeperConsumer(OnPostTaskListener listener, Service.Operation resource, String httpMethod, String data) {
        this.listener = listener;
        this.resource = resource;
        this.data = data;
        this.httpMethod = httpMethod;
    }

    @Override
    protected void onPreExecute() {
        this.activity = (Activity) listener;
        showProgressDialog();
    }

    private void showProgressDialog() {
        DialogHelper.showProgressDialog(activity.getFragmentManager(), DEFAULT_MESSAGE);
    }

    @Override
    protected String doInBackground(Void... values) {
        // Only POST is sent; any other method leaves response null, which onPostExecute still
        // reports as completed.
        if(httpMethod.equalsIgnoreCase("POST")) {
            // The endpoint is the base address followed by the operation's string form.
            this.response = HttpRequest.doPostApkKeeper(ipWs.concat(resource.toString()), data);
        }

        return this.response;
    }

    @Override
    protected void onPostExecute(String result) {
        this.finished = true;
        this.completed = true;
        this.response = result;
        notifyTaskFinished();
    }

    @Override
    protected void onCancelled() {
        this.finished = true;
        this.completed = false;
        this.response = null;
        // Cancellation reports completed as false with a null response.
        notifyTaskFinished();
    }

    private void notifyTaskFinished() {
        // Nothing is dismissed or reported if onPreExecute never set the activity.
        if (activity != null && listener != null) {
            DialogHelper.dismissProgressDialog(activity.getFragmentManager());
            listener.onTaskFinished(response, data, resource, completed);
        }
    }
}
