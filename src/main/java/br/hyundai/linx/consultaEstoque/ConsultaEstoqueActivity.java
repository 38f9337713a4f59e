/*
 * Pages through the stock search for the current filial and shows the results in a grid. buscar
 * builds the JSON request from the online filial, the user code of the stored login, the model
 * text and availabilities saved in preferences, and a 1-based result interval, then hands it to
 * PostTask. PostTask calls back onTaskFinished, which appends the page's vehicles, stores the
 * server's total and has mostrar rebuild the grid adapter. veiculos, totalRegistros and
 * posicaoAberta are shared by these callbacks. A new search starts at 1 on create, on the button
 * and on onResume when flagged. Tapping the last cell loads the next page.
 */
package br.hyundai.linx.consultaEstoque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.model.consultaEstoque.Estoque;
import br.linx.dmscore.api.model.consultaEstoque.ListEstoqueGrid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.Resposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stock search (buscarVeiculos): the vehicles of the filial whose model matches the text typed,
 * with the availabilities marked in the settings, 20 at a time; a vehicle opens
 * DetalhamentoVeiculoActivity, which comes back with the vehicle as it left it.
 */
public class ConsultaEstoqueActivity extends Activity implements OnPostTaskListener {

	/**
	 * Request code that lets onActivityResult tell the detail screen's result apart from any
	 * other.
	 */
	private static final int DETALHAMENTO_REQUEST = 1;
	/**
	 * Page size. Because the interval is 1-based, the second page starts at 21.
	 */
	private static final int QUANTIDADE = 20;

	/**
	 * Vehicles loaded so far, across pages, in grid order. A grid position is therefore also an
	 * index here. The list is cleared only when buscar starts at 1.
	 */
	private final List<Estoque> veiculos = new ArrayList<Estoque>();
	/**
	 * Total reported by the server. mostrar compares it with veiculos.size() to decide whether the
	 * grid ends with a "more results" cell.
	 */
	private int totalRegistros;
	/**
	 * Index of the vehicle sent to the detail screen. It is set before startActivityForResult so
	 * the returned vehicle replaces that entry.
	 */
	private int posicaoAberta;
	private GridView gvVeiculos;
	private EditText etModelo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta_estoque_activity);
		getActionBar().setTitle("Consulta de Estoque");
		etModelo = (EditText) findViewById(R.id.etModeloConsultaEstoque);
		// Puts the last searched model text back in the field. The first search also uses this
		// saved text.
		etModelo.setText(PreferenceHelper.getDescricaoModeloVeiculoConsultaEstoque(this));
		gvVeiculos = (GridView) findViewById(R.id.gvConsultaEstoque);
		findViewById(R.id.btBuscarConsultaEstoque).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is saved before searching because buscar reads the model from
				// preferences, not from the field.
				PreferenceHelper.setDescricaoModeloVeiculoConsultaEstoque(ConsultaEstoqueActivity.this, etModelo.getText().toString());
				buscar(1);
			}
		});
		gvVeiculos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the list size is the "more results" cell that follows the
				// vehicles. For example, with 20 loaded, position 20 calls buscar(21).
				if (position == veiculos.size()) {
					buscar(veiculos.size() + 1);
				} else {
					posicaoAberta = position;
					Intent detalhamento = new Intent(ConsultaEstoqueActivity.this, DetalhamentoVeiculoActivity.class);
					detalhamento.putExtra("veiculoDetalhado", veiculos.get(position));
					startActivityForResult(detalhamento, DETALHAMENTO_REQUEST);
				}
			}
		});
		buscar(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A photo or cover changed in the vehicle's screen asks for the search to run again.
		if (PreferenceHelper.isAtualizarBusca(this)) {
			// The flag is cleared before searching, so each request to refresh runs the search
			// once.
			PreferenceHelper.setAtualizarBusca(this, false);
			buscar(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one without data, leaves the list as it was.
		if (requestCode == DETALHAMENTO_REQUEST && resultCode == RESULT_OK && data != null) {
			// The vehicle is replaced in place, so the grid keeps its order and the other
			// vehicles.
			veiculos.set(posicaoAberta, (Estoque) data.getParcelableExtra("veiculoDetalhado"));
			mostrar();
		}
	}

	private void buscar(int inicio) {
		try {
			// Starting at 1 discards the previous results. Later pages are appended in
			// onTaskFinished.
			if (inicio == 1) {
				veiculos.clear();
			}
			// The user code comes from the data stored for the "efetuarLogin" operation.
			RespostaLogin respostaLogin = new RespostaLogin(((HyundaiMobileApp) getApplication()).getDatabaseManager()
					.getValidadeOperacaoByOperacao("efetuarLogin").getDados());
			Filial filial = new Filial();
			filial.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
			filial.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
			IntervaloResultado intervalo = new IntervaloResultado();
			intervalo.setInicio(String.valueOf(inicio));
			intervalo.setQuantidade(String.valueOf(QUANTIDADE));
			JSONObject chamada = new JSONObject();
			chamada.put("Filial", filial.toJsonObject());
			chamada.put("CodigoUsuario", respostaLogin.getUsuario().getCodigoUsuario());
			chamada.put("DescricaoModelo", PreferenceHelper.getDescricaoModeloVeiculoConsultaEstoque(this));
			// Availabilities are stored as comma-separated text and are sent as a JSON array of
			// strings. For example, "A,B" becomes ["A","B"].
			chamada.put("Disponibilidades", new JSONArray(Arrays.asList(PreferenceHelper.getDisponibilidadesMarcadas(this).split(","))));
			chamada.put("IntervaloResultado", intervalo.toJsonObject());
			// Runs asynchronously, and this activity receives the reply in onTaskFinished.
			new PostTask(this, this, chamada.toString(), Operation.BUSCAR_VEICULOS, "Buscando veículos...").execute();
		} catch (Exception e) {
			ErrorHandler.handle(getFragmentManager(), e);
		}
	}

	private void mostrar() {
		// A new adapter is built on each call. More results are flagged while fewer are loaded
		// than the total: 40 of 45 gives true, 45 of 45 gives false.
		gvVeiculos.setAdapter(new ConsultaEstoqueGridAdapter(getApplicationContext(), this,
				new ListEstoqueGrid(veiculos, veiculos.size() < totalRegistros)));
	}

	@Override
	public void onTaskFinished(String resposta, Object objeto, Operation operacao, boolean sucesso) {
		// An unsuccessful task leaves the list and the grid unchanged.
		if (!sucesso) {
			return;
		}
		try {
			JSONObject json = new JSONObject(resposta);
			Resposta respostaChamada = new Resposta(json.getJSONObject("Resposta"));
			// A reply envelope that is not ok is shown as an error, and no vehicles are added.
			if (!respostaChamada.isOk()) {
				ErrorHandler.handle(getFragmentManager(), new ServiceException(respostaChamada));
				return;
			}
			// The page's vehicles are appended using the Gson of ApiLinxDMS, which reads
			// UpperCamel keys.
			veiculos.addAll(Arrays.asList(ApiLinxDMS.gson().fromJson(json.getJSONArray("Veiculos").toString(), Estoque[].class)));
			// The total is stored before mostrar, which reads it.
			totalRegistros = json.getInt("TotalRegistros");
			mostrar();
		} catch (Exception e) {
			ErrorHandler.handle(getFragmentManager(), e);
		}
	}
}
