/*
 * Runs one HTTP GET or POST on a background thread and reports the result to an optional callback.
 * onPreExecute replaces a shared progress dialog on the UI thread. doInBackground builds the
 * connection with authorization and user headers from AppPreferences, writes the JSON body for
 * POST, and stores the status code and body in fields. onPostExecute closes the dialog and picks
 * the success or failure callback from the stored status. Execute with URL, method, and for POST
 * the body.
 */
package linx.lib.util.csharp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Deprecated
public class HttpRequestC extends AsyncTask<String, Activity, String> {

    private URL urlTask;
    private HttpURLConnection conn;
    /**
     * Static, so a new task can dismiss the dialog left open by an earlier task of any instance.
     */
    private static ProgressDialog pd;
    private Activity activity;
    private HttpRequestEventResponse httpResponse;

    /**
     * Written in doInBackground and read in onPostExecute; statusCode stays 0 when no response
     * arrives, which leads to the failure callback.
     */
    private String response;
    private int statusCode;

    @Deprecated
    public HttpRequestC(Activity act) {
        this.activity = act;
    }

    @Deprecated
    public HttpRequestC(Activity act, HttpRequestEventResponse resp) {
        this.activity = act;
        this.httpResponse = resp;
    }


    @Override
    protected String doInBackground(String... params) {
        try {

            IOUtilities.logger(this.activity, "request: " + params[0]);

            // The method must be exactly "GET" or "POST"; any other value leaves conn null, so
            // getResponseCode throws, the catch runs and null is returned.
            if (params[1].equals("GET")) {
                this.urlTask = new URL(params[0]);
                this.conn = (HttpURLConnection) this.urlTask.openConnection();
                this.conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type() + " " + AppPreferences.INSTANCE.getToken());
                // Monitor and IdSeq headers are added only when a sequence id is stored.
                if(AppPreferences.INSTANCE.getId_seq_monitor_sql()!=null) {
                    this.conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
                    this.conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
                }
                this.conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());

                this.conn.setRequestMethod("GET");
            } else if (params[1].equals("POST")) {
                this.urlTask = new URL(params[0]);
                this.conn = (HttpURLConnection) this.urlTask.openConnection();
                this.conn.setRequestMethod("POST");
                this.conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                this.conn.setRequestProperty("Accept", "application/json");
                this.conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type() + " " + AppPreferences.INSTANCE.getToken());

                if(AppPreferences.INSTANCE.getId_seq_monitor_sql()!=null) {
                    this.conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
                    this.conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
                }

                this.conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
                this.conn.setDoOutput(true);
                this.conn.setDoInput(true);

                // Opening the output stream starts the request, so every header must already be
                // set above.
                DataOutputStream dos = new DataOutputStream(this.conn.getOutputStream());
                try {
                    dos.write(params[2].getBytes("UTF8"));

                    IOUtilities.logger(this.activity, "requestJson: " + params[2]);

                    dos.flush();
                } finally {
                    dos.close();
                }
            }

            //Response
            IOUtilities.logger(this.activity, "responseCode: " + String.valueOf(this.conn.getResponseCode()));
            IOUtilities.logger(this.activity, "responseMessage: " + String.valueOf(this.conn.getResponseMessage()));

            Log.i("STATUS", String.valueOf(this.conn.getResponseCode()));
            Log.i("MSG", this.conn.getResponseMessage());

            statusCode = this.conn.getResponseCode();

            // For error statuses such as 404, getInputStream throws, so the catch runs with
            // statusCode already set and response left null.
            if (this.conn.getInputStream() != null) {
                response = IOUtilities.readString(IOUtilities.toByteArray(this.conn.getInputStream()));
            }

            this.conn.disconnect();

        } catch (Exception e) {
        	DMSErrorHandler.Crash(e);
            IOUtilities.logger(this.activity, "responseException: " + e.toString());
            e.printStackTrace();
        } finally {
            // Disconnects on both the success and exception paths.
            if (this.conn != null)
                this.conn.disconnect();
        }

        if (response != null) {
            IOUtilities.logger(this.activity, "responseBody: " + response);
            Log.i("RESPONSE", response);
        }

        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if(pd != null)
                pd.dismiss();
            pd = new ProgressDialog(activity);
            pd.setMessage("Aguarde. Processando...");
            pd.setIndeterminate(false);
            pd.setCancelable(true);
            pd.dismiss();
            pd.show();
        }catch (Exception ex){
            DMSErrorHandler.Crash(ex);
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        pd.dismiss();

        if (httpResponse != null) {
            // Statuses 200 through 236 count as success, e.g. 201 passes the stored body to
            // onEventSuccess, while 0, 302 or 404 call onEventFailed.
            if ((statusCode >= 200) && (statusCode <= 236))
                httpResponse.onEventSuccess(this.response);
            else
                httpResponse.onEventFailed();
        }
    }
}
