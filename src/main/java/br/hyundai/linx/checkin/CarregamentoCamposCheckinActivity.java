/*
 * Fetches the check-in form fields for the current branch from the server and, once the server
 * accepts, stores the answer and opens RecepcaoActivity. onCreate first parses the stored login
 * data and then posts the request. onTaskFinished then receives the result, because this activity
 * is the PostTask listener. No layout is set here.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.linx.dmscore.util.IOUtilities;

import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CarregarCamposCheckinResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class CarregamentoCamposCheckinActivity extends Activity implements OnPostTaskListener {

	private static final String MSG_CARREGAR_CAMPOS = "Carregando campos do checkin...";
	
	private HyundaiMobileApp ldmApp;
	private FragmentManager fragManager;
	private OnPostTaskListener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ldmApp = (HyundaiMobileApp) getApplication();
		fragManager = getFragmentManager();
		listener = this;
		carregarDadosLogin();
		carregarCamposCheckin();
	}

	private void carregarDadosLogin() {
		// The parsed RespostaLogin is discarded, so this step only reports a JSONException when
		// the stored login data cannot be read. Such an error does not stop the field request that
		// onCreate makes next.
		ValidadeOperacao vo = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			@SuppressWarnings("unused")
			RespostaLogin rl = new RespostaLogin(vo.getDados());
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	private void carregarCamposCheckin() {
		try {
			JSONObject jsonDados = new JSONObject();
			// The request body is a JSON object holding the branch under the key Filial.
			jsonDados.put("Filial", HYUNDAIMobile.getFilial().toJsonObject());
			
			PostTask task = new PostTask(this, listener, jsonDados.toString(),
					Service.Operation.CARREGAR_CAMPOS_CHECKIN, MSG_CARREGAR_CAMPOS);
			task.execute();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	@Override
	public void onTaskFinished(String responseResult, Object requestResult, Service.Operation operation, boolean isJsonResponse) {
		// Results that are null, not JSON or for another operation are ignored, and the activity
		// stays open without moving on.
		if (isJsonResponse && responseResult != null && operation.equals(Service.Operation.CARREGAR_CAMPOS_CHECKIN)) {
			try {
				JSONObject json = new JSONObject(responseResult);
				CarregarCamposCheckinResposta respostaCampos = new CarregarCamposCheckinResposta(json);
				if (respostaCampos.getResposta().isOk()) {
					// The raw response is saved before RecepcaoActivity starts; finish then closes
					// this activity, so going back does not return to it.
					PreferenceHelper.setCarregarCamposCheckinResponse(this, responseResult);
					startActivity(new Intent(this, RecepcaoActivity.class));
					finish();
				} else {
					// A rejected answer is shown as a ServiceException, and the activity stays
					// open.
					ErrorHandler.handle(fragManager, new ServiceException(respostaCampos.getResposta()));
				}
			} catch (JSONException e) {
				IOUtilities.logException(this, e);
				ErrorHandler.handle(fragManager, e);
			}
		}
	}
}
