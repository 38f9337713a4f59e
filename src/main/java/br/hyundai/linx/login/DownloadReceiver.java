/*
 * Relays DownloadService results to a progress dialog and a callback. Progress updates move the
 * dialog's bar, and a value of 100 is also passed on as DOWNLOAD_CONCLUIDO with no data. Error
 * results are forwarded along with their bundle, and any other code is ignored.
 */
package br.hyundai.linx.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class DownloadReceiver extends ResultReceiver {
	
	public static final int DOWNLOAD_CONCLUIDO = 200;
	public static final int DOWNLOAD_ERRO = 5467;
	private ProgressDialog progressDownloadDialog;
	private Receiver receiver;
	
	public DownloadReceiver(Handler handler, ProgressDialog progress, Receiver receiver) {
		super(handler);
		this.progressDownloadDialog = progress;
		this.receiver = receiver;
		 
	}
	
	public interface Receiver
	{
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		switch (resultCode) {
		
		case DownloadService.UPDATE_PROGRESS:
			int progress = resultData.getInt("progress");
			progressDownloadDialog.setProgress(progress);
			// DownloadService reports 100 only after the file is closed, because its in-loop
			// updates require total < fileLength and so stay below 100.
			if (progress == 100) {
				receiver.onReceiveResult(DOWNLOAD_CONCLUIDO, null);
			}
			break;
			
		case DownloadService.PROCESS_ERROR:
			receiver.onReceiveResult(DownloadService.PROCESS_ERROR, resultData);
		}
	}
}
