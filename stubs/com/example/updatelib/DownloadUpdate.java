/*
 * Stand-in for an outside library (com.example.updatelib) that is not available to this build: a
 * small working replacement with the one constructor and the execute(...) call the app uses.
 */
package com.example.updatelib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new APK of the app and asks the system to install it. execute(apkUrl, fileName)
 * saves the file under external storage (getExternalStorageDirectory()/fileName) while a progress
 * dialog is shown, then fires the package installer. appId is taken for the library's signature
 * and not used here.
 */
public class DownloadUpdate extends AsyncTask<String, Integer, File> {

    private static final String TIPO_APK = "application/vnd.android.package-archive";

    private final Context context;
    private final Activity activity;
    private ProgressDialog progressDialog;

    public DownloadUpdate(Context context, Activity activity, String appId) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Baixando atualização...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * params[0] is the APK URL and params[1] the file name. Returns null when the download fails.
     */
    @Override
    protected File doInBackground(String... params) {
        File arquivo = new File(Environment.getExternalStorageDirectory(), params[1]);
        HttpURLConnection conexao = null;
        try {
            conexao = (HttpURLConnection) new URL(params[0]).openConnection();
            conexao.connect();
            if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // -1 when the server does not send the length; progress is then not shown.
            int tamanho = conexao.getContentLength();
            try (InputStream entrada = new BufferedInputStream(conexao.getInputStream());
                 OutputStream saida = new FileOutputStream(arquivo)) {
                byte[] dados = new byte[4096];
                long total = 0;
                int lidos;
                while ((lidos = entrada.read(dados)) != -1) {
                    total += lidos;
                    if (tamanho > 0) {
                        publishProgress((int) (total * 100 / tamanho));
                    }
                    saida.write(dados, 0, lidos);
                }
            }
            return arquivo;
        } catch (IOException e) {
            arquivo.delete();
            return null;
        } finally {
            if (conexao != null) {
                conexao.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progresso) {
        progressDialog.setProgress(progresso[0]);
    }

    @Override
    protected void onPostExecute(File arquivo) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (arquivo == null) {
            Toast.makeText(context, "Não foi possível baixar a atualização.", Toast.LENGTH_LONG).show();
            return;
        }
        // A file:// URI: the app turns off the VM policy checks at start-up (HYUNDAIMobile), so
        // the installer may receive it.
        Intent instalar = new Intent(Intent.ACTION_VIEW);
        instalar.setDataAndType(Uri.fromFile(arquivo), TIPO_APK);
        instalar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(instalar);
    }
}
