package br.hyundai.linx.login;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import br.linx.dmscore.util.DMSErrorHandler;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

	public static final int UPDATE_PROGRESS = 8344;
	public static final int PROCESS_ERROR = DownloadReceiver.DOWNLOAD_ERRO;
	public static final String FILE_NAME = "BravosMobile";

	public DownloadService() {
		super("DownloadService");
	}

	private static void closeQuietly(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		/* Extract parameters from "the Intent" */
		String updateUrl = intent.getStringExtra("url");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");

		URL url;
		InputStream input = null;
		OutputStream output = null;
		try {
			url = new URL(updateUrl);
			
			/* Create a connection to the URL */
			URLConnection connection = url.openConnection();
			
			/* Connect to URL */
			connection.connect();
			
			/* This will be useful to display download percentage (might be -1: server
			 * did not report the length) */
			int fileLength = connection.getContentLength();
			
			/* Define InputStreams to read from the URLConnection */
			input = new BufferedInputStream(connection.getInputStream());			
			
			/* Define OutputStream to write file */
			output = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FILE_NAME + ".apk"));
			/* Read in chunks of 1024 bytes */
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				
				/* Publishing the progress */
				 
				if (fileLength > 0 && total < fileLength) {
					Bundle resultData = new Bundle();
					resultData.putInt("progress" ,(int) (total * 100 / fileLength));
					receiver.send(UPDATE_PROGRESS, resultData);
				}
				/* Writing data */
				output.write(data, 0, count);
				
			}

			/* Flushing output */
			output.flush();
			
			/* Closing streams */
			output.close();
			input.close();
			
		} catch (IOException e) {
			DMSErrorHandler.Crash(e);
			e.printStackTrace();
			
			Bundle resultData = new Bundle();
			resultData.putString("message", e.getMessage());
			closeQuietly(output);
			closeQuietly(input);
			receiver.send(PROCESS_ERROR, resultData);
			return;
			
		}

		/* Completion is reported once the file has been written and closed */
		Bundle resultData = new Bundle();
		resultData.putInt("progress" ,100);
		receiver.send(UPDATE_PROGRESS, resultData);

	}
}
