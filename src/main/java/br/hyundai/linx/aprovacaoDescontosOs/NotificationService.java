package br.hyundai.linx.aprovacaoDescontosOs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.util.Timer;
import java.util.TimerTask;

import linx.lib.db.DatabaseManager;
import linx.lib.model.Aprovacao;
import linx.lib.model.Notificacao;
import linx.lib.model.PushNotification;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontosPendentesResposta;
import linx.lib.model.aprovacaoDescontosOs.BuscarItensDescontoOsChamada;
import linx.lib.model.aprovacaoDescontosOs.UsuarioNotificacao;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.Service.Operation;

import org.json.JSONObject;

/**
 * Background poll of the discounts waiting for the approval of the user saved at login
 * (PreferenceHelper.getUsuarioNotificacao). Every minute it asks buscarDescontosPendentes; each
 * approval not yet notified (its CodigoAprovacao is kept in the PushNotification table) raises an
 * Android notification that opens AprovacaoDescontoActivity, and a message in the app's
 * notification list. Nothing is polled in demo mode or while no user is saved.
 */
public class NotificationService extends Service {

	private static final long INTERVALO_MS = 60000L;
	private static final String CANAL = "aprovacao_desconto";

	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (PreferenceHelper.isViewDemo(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Started again by each login or approval screen; one poll loop is enough.
		if (timer == null) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CANAL, "Aprovação de descontos",
					NotificationManager.IMPORTANCE_DEFAULT));
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					verificarDescontosPendentes();
				}
			}, 0, INTERVALO_MS);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs on the timer thread, so the request is made synchronously.
	 */
	private void verificarDescontosPendentes() {
		UsuarioNotificacao usuario = PreferenceHelper.getUsuarioNotificacao(this);
		String codigoUsuario = usuario.getCodigoUsuario();
		if (codigoUsuario == null || codigoUsuario.isEmpty()) {
			return;
		}
		try {
			BuscarItensDescontoOsChamada chamada = new BuscarItensDescontoOsChamada();
			chamada.setFilial(usuario.getFilial());
			chamada.setCodigoUsuario(codigoUsuario);
			chamada.setRecursivo(false);

			String resultado = IOUtilities.readString(HttpRequest.post(getApplicationContext(),
					Operation.BUSCAR_DESCONTOS_PENDENTES, chamada.toJson().toString()));
			BuscarDescontosPendentesResposta resposta = new BuscarDescontosPendentesResposta(new JSONObject(resultado));
			if (!resposta.getResposta().isOk() || resposta.getAprovacoes() == null) {
				return;
			}

			DatabaseManager databaseManager = ((HyundaiMobileApp) getApplication()).getDatabaseManager();
			for (Aprovacao aprovacao : resposta.getAprovacoes()) {
				long id = Long.parseLong(aprovacao.getCodigoAprovacao().trim());
				if (databaseManager.existeNotificacao(id)) {
					continue;
				}
				PushNotification push = new PushNotification(true, codigoUsuario);
				push.setId(id);
				databaseManager.inserirNotificacao(push);

				String mensagem = "Desconto aguardando aprovação: O.S. " + aprovacao.getCodigoOs()
						+ " - " + aprovacao.getNomeCliente();
				databaseManager.inserirNotificacao(new Notificacao(codigoUsuario, mensagem));
				notificar((int) id, aprovacao, mensagem);
			}
		} catch (Exception e) {
			// The next poll tries again; a failure here must not stop the timer.
			IOUtilities.logException(this, e);
		}
	}

	private void notificar(int id, Aprovacao aprovacao, String mensagem) {
		Intent intent = new Intent(this, AprovacaoDescontoActivity.class);
		intent.putExtra("CodigoFilial", aprovacao.getCodigoFilial());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(this, CANAL)
				.setSmallIcon(R.drawable.ic_aprovacao_desconto)
				.setContentTitle("Aprovação de descontos O.S.")
				.setContentText(mensagem)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
