/*
 * Builds a modal progress dialog whose message and optional task travel in the fragment arguments.
 * The three public factories all pass through one private factory, which also decides
 * cancelability from whether a task was given. onCancel reads the task back from the arguments to
 * stop it.
 */
package linx.lib.util.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import linx.lib.R;
import linx.lib.util.net.MultiPostTask;
import linx.lib.util.net.PostTask;

/**
 * Indeterminate "Aguarde" dialog with a message. Without a task it cannot be cancelled by the user
 * and stays until DialogHelper.dismissProgressDialog. With a PostTask or MultiPostTask, the back
 * key closes it and cancels the task.
 */
public class ProgressDialogFragment extends DialogFragment {

	private static final String MENSAGEM = "mensagem";
	private static final String TASK = "task";

	public static ProgressDialogFragment newInstance(String mensagem) {
		// The cast picks the private overload; a bare null would be ambiguous among the three
		// two-argument factories.
		return newInstance(mensagem, (Parcelable) null);
	}

	public static ProgressDialogFragment newInstance(String mensagem, PostTask task) {
		return newInstance(mensagem, (Parcelable) task);
	}

	public static ProgressDialogFragment newInstance(String mensagem, MultiPostTask task) {
		return newInstance(mensagem, (Parcelable) task);
	}

	private static ProgressDialogFragment newInstance(String mensagem, Parcelable task) {
		Bundle args = new Bundle();
		args.putString(MENSAGEM, mensagem);
		args.putParcelable(TASK, task);

		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setArguments(args);
		// Not cancelable means the back key does nothing, so a dialog without a task must be
		// dismissed from code.
		fragment.setCancelable(task != null);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getString(R.string.dialogo_aguarde));
		dialog.setMessage(getArguments().getString(MENSAGEM));
		dialog.setIndeterminate(true);
		// Even when cancelable, touches outside are ignored, so only the back key cancels.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A missing task reads back as null, which fails instanceof, so nothing is cancelled;
		// cancel(true) may also interrupt a task already running.
		Parcelable task = getArguments().getParcelable(TASK);
		if (task instanceof AsyncTask)
			((AsyncTask<?, ?, ?>) task).cancel(true);
	}
}
