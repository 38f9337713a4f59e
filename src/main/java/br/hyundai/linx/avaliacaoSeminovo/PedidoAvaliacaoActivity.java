/*
 * Form for a used-car evaluation request, prefilled from the intent extra "pedidoAvaliacao" when
 * one is given. salvar reads the fields, builds the request JSON with mode "I" for a new request
 * and "A" when an existing one was passed, and adds the online branch and the user code from the
 * stored login response. It then sends the request through PostTask. onTaskFinished parses the
 * reply and, when it is OK, closes the screen with RESULT_OK; otherwise it shows the error.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;

import linx.lib.model.Filial;
import linx.lib.model.Resposta;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;
import linx.lib.model.avaliacaoSeminovo.PedidoAvaliacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;

import org.json.JSONObject;

/**
 * A seller's request for a used-car evaluation: a new one (extra "tipo" = "I") or the one in extra
 * "pedidoAvaliacao" to change. Saved with manterPedidoAvaliacaoSeminovo; the list shows it as a
 * pending evaluation.
 */
public class PedidoAvaliacaoActivity extends Activity implements OnPostTaskListener {

	/**
	 * The order must match the valores array built in onCreate, which is filled index by index.
	 */
	private static final int[] CAMPOS = {R.id.etPedidoNomeCliente, R.id.etPedidoCelular, R.id.etPedidoMarca,
			R.id.etPedidoModelo, R.id.etPedidoPlaca, R.id.etPedidoAnoFabricacao, R.id.etPedidoAnoModelo,
			R.id.etPedidoCor, R.id.etPedidoQuilometragem};

	private AvaliacaoSeminovo pedidoAvaliacao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido_avaliacao_activity);
		getActionBar().setTitle("Pedido de Avaliação");
		pedidoAvaliacao = getIntent().getParcelableExtra("pedidoAvaliacao");
		if (pedidoAvaliacao != null) {
			// The area code and number go into the single phone field as one string; for example
			// "11" and "98765" give "1198765".
			String[] valores = {pedidoAvaliacao.getNomeCliente(), pedidoAvaliacao.getDddCelular() + pedidoAvaliacao.getCelular(),
					pedidoAvaliacao.getDescricaoMarca(), pedidoAvaliacao.getDescricaoModelo(), pedidoAvaliacao.getPlaca(),
					String.valueOf(pedidoAvaliacao.getAnoFabricacao()), String.valueOf(pedidoAvaliacao.getAnoModelo()),
					pedidoAvaliacao.getCorExterna(), String.valueOf(pedidoAvaliacao.getQuilometragem())};
			// Runs only when editing, so a new request starts with empty fields.
			for (int i = 0; i < CAMPOS.length; i++) {
				campo(CAMPOS[i]).setText(valores[i]);
			}
		}
		findViewById(R.id.btPedidoSalvar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvar();
			}
		});
	}

	private EditText campo(int id) {
		return (EditText) findViewById(id);
	}

	/**
	 * Keeps only the digits, so "45.000 km" becomes 45000 and an empty field becomes 0; a digit
	 * string too large for an int throws, and that is caught in salvar.
	 */
	private int numero(int id) {
		String texto = campo(id).getText().toString().replaceAll("\\D", "");
		return texto.isEmpty() ? 0 : Integer.parseInt(texto);
	}

	private void salvar() {
		try {
			PedidoAvaliacao pedido = new PedidoAvaliacao();
			if (pedidoAvaliacao != null) {
				// When editing, the existing request's code is parsed to an int so the server
				// changes it instead of creating a new one.
				pedido.setCodigoPedidoAvaliacao(Integer.parseInt(pedidoAvaliacao.getCodigoAvaliacaoSeminovo()));
			}
			pedido.setNomeCliente(campo(R.id.etPedidoNomeCliente).getText().toString());
			// No landline is collected on this form, so it is sent as an empty string.
			pedido.setTelefone("");
			pedido.setCelular(campo(R.id.etPedidoCelular).getText().toString());
			pedido.setMarcaVeiculo(campo(R.id.etPedidoMarca).getText().toString());
			pedido.setModeloVeiculo(campo(R.id.etPedidoModelo).getText().toString());
			pedido.setPlaca(campo(R.id.etPedidoPlaca).getText().toString());
			pedido.setAnoFabricacao(numero(R.id.etPedidoAnoFabricacao));
			pedido.setAnoModelo(numero(R.id.etPedidoAnoModelo));
			pedido.setCorVeiculo(campo(R.id.etPedidoCor).getText().toString());
			pedido.setQuilometragem(numero(R.id.etPedidoQuilometragem));

			// Only the code and flag of the online branch are copied into the Filial sent.
			Filial filial = new Filial();
			filial.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
			filial.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
			// The user code is read from the cached reply of the efetuarLogin operation.
			RespostaLogin respostaLogin = new RespostaLogin(((HyundaiMobileApp) getApplication()).getDatabaseManager()
					.getValidadeOperacaoByOperacao("efetuarLogin").getDados());

			JSONObject chamada = new JSONObject();
			chamada.put("Modo", pedidoAvaliacao == null ? "I" : "A");
			chamada.put("PedidoAvaliacao", pedido.toJsonObject());
			chamada.put("Filial", filial.toJsonObject());
			chamada.put("CodigoUsuario", respostaLogin.getUsuario().getCodigoUsuario());
			// The request runs asynchronously, and its outcome arrives in onTaskFinished.
			new PostTask(this, this, chamada.toString(), Operation.MANTER_PEDIDO_AVALIACAO, "Salvando pedido...").execute();
		} catch (Exception e) {
			ErrorHandler.handle(getFragmentManager(), e);
		}
	}

	@Override
	public void onTaskFinished(String resposta, Object objeto, Operation operacao, boolean sucesso) {
		// When the task did not succeed, nothing more is done here and the form stays open.
		if (!sucesso) {
			return;
		}
		try {
			// The service status sits under the "Resposta" key of the reply.
			Resposta respostaChamada = new Resposta(new JSONObject(resposta).getJSONObject("Resposta"));
			if (!respostaChamada.isOk()) {
				ErrorHandler.handle(getFragmentManager(), new ServiceException(respostaChamada));
			} else {
				Toast.makeText(this, "Pedido de avaliação salvo.", Toast.LENGTH_LONG).show();
				// Tells the activity that started this screen that the request was saved.
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			ErrorHandler.handle(getFragmentManager(), e);
		}
	}
}
