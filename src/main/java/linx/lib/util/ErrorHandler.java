/*
 * Turns an exception into a user-facing dialog through three entry points that share one decision.
 * A pending LDMException, held as static state and read through getException(), comes first: its
 * message becomes the title, its hint and complement become the body, and it is cleared
 * afterwards. Without one, an IllegalArgumentException or a ServiceException whose error code is
 * not 100 gets a plain OK dialog with the exception message. Anything else gets a confirm dialog
 * with the default text and two buttons, built from the nested listener classes.
 */
package linx.lib.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;

import br.linx.dmscore.util.DMSErrorHandler;

import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.acra.ErrorReporter;

public class ErrorHandler {
	private ErrorReporter reporter;
	/**
	 * Shared body text for unclassified failures, with its two sentences joined by the platform
	 * line separator.
	 */
	private static String defaultMessage = "Um problema impediu a operação ser realizada com sucesso. Tente realizá-la novamente."
			+ System.getProperty("line.separator")
			+ "Além disso, você pode encaminhar um e-mail para o seu suporte técnico contendo uma descrição detalhada sobre o problema ocorrido.";

	public static void handle(FragmentManager fm, Exception e) {
		// Only handle forwards the exception to DMSErrorHandler.Crash, and it does so before any
		// dialog is chosen; handleSetting and handleOk skip this step.
		DMSErrorHandler.Crash(e);
		// The pending exception is static, so it was set before this call. Clearing it at the end
		// of this branch keeps the next error from showing stale text.
		if (LDMException.getException() != null) {
			Exception exception = LDMException.getException()
					.getExcecaoInterna();
			String titulo = LDMException.getException().getMensagem();
			String icone = LDMException.getException().getDica();
			String dica = LDMException.getException().getComplemento();
			// The body is the hint followed by the complement when the complement is non-null;
			// with hint "X" and a null complement the body is just "X".
			DialogHelper.showConfirmDialog(
					fm,
					titulo,
					dica != null ? icone + dica : icone,
					new SendReportListener(exception, "Reportar o problema"),
					new DoNotSendReportListener("Não reportar o problema"));
			e.printStackTrace();
			LDMException.setException(null);
		} else {
			// A ServiceException with error code 100 falls through to the report dialog below;
			// every other ServiceException code gets the OK dialog.
			if (e instanceof IllegalArgumentException
					|| (e instanceof ServiceException && ((ServiceException) e)
							.getError() != 100)) {
				DialogHelper.showOkDialog(fm, "Atenção!", e.getMessage(), null);
			} else {
				// Unlike handleSetting and handleOk, this variant puts the exception message above
				// the default text, separated by a blank line.
				DialogHelper.showConfirmDialog(fm,
						"Problema ao executar a operação!", e.getMessage()
								+ "\n\n" + defaultMessage,
						new SendReportListener(e, "Reportar o problema"),
						new DoNotSendReportListener("Não reportar o problema"));
				e.printStackTrace();
			}
		}
	}

	/**
	 * The same decision as handle, except that in the pending-exception branch the second button
	 * opens configuration through ActionBarManager.config, using homeActivity and activity,
	 * instead of just closing the dialog.
	 */
	public static void handleSetting(FragmentManager fm, Exception e,
			Class<?> homeActivity, Activity activity) {
		if (LDMException.getException() != null) {
			Exception exception = LDMException.getException()
					.getExcecaoInterna();
			String titulo = LDMException.getException().getMensagem();
			String icone = LDMException.getException().getDica();
			String dica = LDMException.getException().getComplemento();
			DialogHelper.showConfirmDialog(
					fm,
					titulo,
					dica != null ? icone + dica : icone,
					new SendReportListener(exception, "Reportar o problema"),
					new SettingErrorListener("Abrir configuração",
							homeActivity, activity));
			e.printStackTrace();
			LDMException.setException(null);
		} else {
			if (e instanceof IllegalArgumentException
					|| (e instanceof ServiceException && ((ServiceException) e)
							.getError() != 100)) {
				DialogHelper.showOkDialog(fm, "Atenção!", e.getMessage(), null);
			} else {
				DialogHelper.showConfirmDialog(fm,
						"Problema ao executar a operação!", defaultMessage,
						new SendReportListener(e, "Reportar o problema"),
						new DoNotSendReportListener("Não reportar o problema"));
				e.printStackTrace();
			}
		}
	}

	/**
	 * A pending exception is shown with a single OK button that cancels the dialog and offers no
	 * report choice; the other two branches match handleSetting.
	 */
	public static void handleOk(FragmentManager fm, Exception e) {
		if (LDMException.getException() != null) {
			String titulo = LDMException.getException().getMensagem();
			String icone = LDMException.getException().getDica();
			String dica = LDMException.getException().getComplemento();
			DialogHelper.showOkDialog(fm, titulo,
					dica != null ? icone + dica : icone, new OkListener("Ok"));
			e.printStackTrace();
			LDMException.setException(null);
		} else {
			if (e instanceof IllegalArgumentException
					|| (e instanceof ServiceException && ((ServiceException) e)
							.getError() != 100)) {
				DialogHelper.showOkDialog(fm, "Atenção!", e.getMessage(), null);
			} else {
				DialogHelper.showConfirmDialog(fm,
						"Problema ao executar a operação!", defaultMessage,
						new SendReportListener(e, "Reportar o problema"),
						new DoNotSendReportListener("Não reportar o problema"));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the exception's toString() followed by one line per stack frame, each ending in "\n";
	 * an exception with two frames yields three lines.
	 */
	public static String stackTraceToString(Exception e) {
		String error = e.toString() + "\n";
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			error += stackTrace[i].toString() + "\n";
		}
		return error;
	}

	private static class OkListener extends
			BaseOnClickListener {

		public OkListener(String text) {
			super(text);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}

	}

	private static class DoNotSendReportListener extends
			BaseOnClickListener {
		public DoNotSendReportListener(String text) {
			super(text);
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	private static class SettingErrorListener extends
			BaseOnClickListener {
		private Class<?> c;
		private Activity activity;

		public SettingErrorListener(String text, Class<?> c, Activity activity) {
			super(text);
			this.c = c;
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Passes true together with the stored class and activity; this listener does not
			// cancel the dialog itself.
			ActionBarManager.config(c, activity, true);
		}
	}

	private static class SendReportListener extends
			BaseOnClickListener {
		private Exception e;
		private ErrorReporter reporter;

		public SendReportListener(Exception e, String text) {
			super(text);
			this.e = e;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
}
