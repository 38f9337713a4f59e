/*
 * Attendance-record form. onCreate builds the view, attaches the masks and listeners, fills the
 * fields from the launching Intent and asks the server for the filial's sales consultants. The
 * answer fills consultores, the list handed to ListaConsultoresAdapter, and a tap on a row becomes
 * the adapter's selected position. salvarFicha reads every field back, strips the masks, splits
 * each phone into DDD and number, and posts the record with the chosen consultant's code. Both
 * requests return through onTaskFinished, which checks the Resposta and then either reloads the
 * consultant list or reports the record number and closes the screen.
 */
package br.hyundai.linx.fichaAtendimento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;
import java.util.Date;

import linx.lib.model.Resposta;
import linx.lib.model.fichaAtendimento.ConsultorVenda;
import linx.lib.model.fichaAtendimento.ManterFichaAtendimentoChamada;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ficha de atendimento opened from BuscaClienteFichaAtendimentoActivity: the chosen client's fields
 * (extra "cliente" true plus the client's extras) or, for a new client, the search's name, CPF/CNPJ
 * and phone; the filial's sales consultants from carregarStatusConsultorVenda. Salvar sends
 * manterFichaAtendimento with the client and the chosen consultant and goes back to the search.
 */
public class FichaAtendimentoActivity extends Activity implements OnPostTaskListener {
	private static final String CARREGAR_CONSULTORES_MSG = "Carregando consultores...";
	private static final String SALVAR_FICHA_MSG = "Salvando ficha de atendimento...";
	/**
	 * Shown as a toast when Salvar is tapped before a consultant row is chosen.
	 */
	private static final String SELECIONE_CONSULTOR_MSG = "Selecione o consultor de vendas.";

	private FragmentManager fragManager;
	private EditText etCpfCnpj;
	private EditText etDataNascimento;
	private EditText etNome;
	private EditText etCep;
	private EditText etTipoVia;
	private EditText etEndereco;
	private EditText etBairro;
	private EditText etCidade;
	private EditText etUF;
	private EditText etTelefone;
	private EditText etCelular;
	private EditText etEmail;
	private ListView lvConsultores;
	private Button btSalvar;
	/**
	 * Filled in place by onTaskFinished; its indices are the positions the adapter reports as
	 * selected.
	 */
	private ArrayList<ConsultorVenda> consultores = new ArrayList<ConsultorVenda>();
	private ListaConsultoresAdapter consultoresAdapter;
	// 0 for a client not yet registered.
	private int codigoCliente;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragManager = getFragmentManager();

		// setupView must run first because the later steps use the views it looks up. Listeners
		// are attached before preencherCampos so that the watchers also mask the prefilled
		// CPF/CNPJ and phones, since setText fires them.
		setupView();
		setupListeners();
		preencherCampos();
		carregarConsultores();
	}

	private void setupView() {
		setContentView(R.layout.ficha_atendimento_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Ficha de atendimento");
		// The subtitle marks demo mode only; nothing else on this screen changes with it.
		if (PreferenceHelper.isViewDemo(getApplicationContext()))
			actionBar.setSubtitle("DEMO");

		etCpfCnpj = (EditText) findViewById(R.id.etFichaCpfCnpj);
		etDataNascimento = (EditText) findViewById(R.id.etFichaDataNascimento);
		etNome = (EditText) findViewById(R.id.etFichaNome);
		etCep = (EditText) findViewById(R.id.etFichaCep);
		etTipoVia = (EditText) findViewById(R.id.etFichaTipoVia);
		etEndereco = (EditText) findViewById(R.id.etFichaEndereco);
		etBairro = (EditText) findViewById(R.id.etFichaBairro);
		etCidade = (EditText) findViewById(R.id.etFichaCidade);
		etUF = (EditText) findViewById(R.id.etFichaUF);
		etTelefone = (EditText) findViewById(R.id.etFichaTelefone);
		etCelular = (EditText) findViewById(R.id.etFichaCelular);
		etEmail = (EditText) findViewById(R.id.etFichaEmail);
		lvConsultores = (ListView) findViewById(R.id.lvFichaConsultores);
		btSalvar = (Button) findViewById(R.id.btFichaSalvar);

		// The adapter is built with the consultores field, which starts empty until the consultant
		// request answers.
		consultoresAdapter = new ListaConsultoresAdapter(this, consultores);
		lvConsultores.setAdapter(consultoresAdapter);
	}

	private void setupListeners() {
		etCpfCnpj.addTextChangedListener(new CpfCnpjTextWatcher(etCpfCnpj));
		etTelefone.addTextChangedListener(new PhoneTextWatcher(etTelefone));
		etCelular.addTextChangedListener(new PhoneTextWatcher(etCelular));

		lvConsultores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is held by the adapter; the notify redraws the rows with the new
				// position.
				consultoresAdapter.setSelectedItemPosition(position);
				consultoresAdapter.notifyDataSetChanged();
			}
		});

		btSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvarFicha();
			}
		});
	}

	/**
	 * The extras are the ones BuscaClienteFichaAtendimentoActivity.intentFichaAtencimentoActivity
	 * puts. Phones are shown with their DDD in front; the watchers mask them.
	 */
	private void preencherCampos() {
		Intent intent = getIntent();
		// A missing "cliente" extra counts as false, so the screen takes the new-client branch and
		// codigoCliente stays 0.
		if (intent.getBooleanExtra("cliente", false)) {
			codigoCliente = intent.getIntExtra("codigo", 0);
			etCpfCnpj.setText(intent.getStringExtra("cgcCpf"));
			etDataNascimento.setText(TextFormatter.formatDate((Date) intent.getSerializableExtra("nascimento")));
			etNome.setText(intent.getStringExtra("nome"));
			etCep.setText(intent.getStringExtra("cep"));
			etTipoVia.setText(intent.getStringExtra("tipoVia"));
			etEndereco.setText(intent.getStringExtra("endereco"));
			etBairro.setText(intent.getStringExtra("bairro"));
			etCidade.setText(intent.getStringExtra("cidade"));
			etUF.setText(intent.getStringExtra("estado"));
			// Example: dddTelefone "11" and telefoneCliente "55551234" give "1155551234", which
			// PhoneTextWatcher then masks.
			etTelefone.setText(texto(intent, "dddTelefone") + texto(intent, "telefoneCliente"));
			etCelular.setText(texto(intent, "dddCelular") + texto(intent, "celular"));
			etEmail.setText(intent.getStringExtra("email"));
		} else {
			// For a new client only these three fields come prefilled; the rest start empty.
			etNome.setText(intent.getStringExtra("nomeCliente"));
			etCpfCnpj.setText(intent.getStringExtra("cpfCnpj"));
			etTelefone.setText(intent.getStringExtra("telefone"));
		}
	}

	private static String texto(Intent intent, String extra) {
		// A missing extra contributes "", so the concatenation in preencherCampos does not produce
		// the text "null".
		return intent.hasExtra(extra) ? intent.getStringExtra(extra) : "";
	}

	private void carregarConsultores() {
		try {
			JSONObject chamada = new JSONObject();
			// The body is {"Filial": <filial JSON>}. A JSONException is logged and shown, and no
			// request is sent.
			chamada.put("Filial", HYUNDAIMobile.getFilial().toJsonObject());
			new PostTask(this, this, chamada.toString(), Service.Operation.CARREGAR_STATUS_CONSULTOR_VENDA,
					CARREGAR_CONSULTORES_MSG).execute();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	private void salvarFicha() {
		// The position is -1 after each consultant load until a row is tapped.
		int posicao = consultoresAdapter.getSelectedItemPosition();
		if (posicao < 0) {
			Toast.makeText(this, SELECIONE_CONSULTOR_MSG, Toast.LENGTH_LONG).show();
			return;
		}

		ManterFichaAtendimentoChamada chamada = new ManterFichaAtendimentoChamada();
		chamada.setFilial(HYUNDAIMobile.getFilial());
		chamada.setCodigoUsuario(AppPreferences.getCod_user());
		chamada.setCodigoCliente(codigoCliente);
		chamada.setNomeCliente(etNome.getText().toString().trim());
		// The mask is removed before sending, e.g. "123.456.789-09" becomes "12345678909".
		chamada.setCpfCnpj(etCpfCnpj.getText().toString().replaceAll("\\D", ""));
		chamada.setDataNascimento(etDataNascimento.getText().toString().trim());
		chamada.setCep(etCep.getText().toString().trim());
		chamada.setTipoVia(etTipoVia.getText().toString().trim());
		chamada.setEndereco(etEndereco.getText().toString().trim());
		chamada.setBairro(etBairro.getText().toString().trim());
		chamada.setCidade(etCidade.getText().toString().trim());
		chamada.setEstado(etUF.getText().toString().trim());
		// Digits only, with the first two as DDD, as the search sends its phone.
		String telefone = etTelefone.getText().toString().replaceAll("\\D", "");
		// Example: "(11) 5555-1234" becomes "1155551234", then DDD "11" and number "55551234".
		// With two digits or fewer, neither the DDD nor the number is set.
		if (telefone.length() > 2) {
			chamada.setDddTelefone(telefone.substring(0, 2));
			chamada.setTelefone(telefone.substring(2));
		}
		String celular = etCelular.getText().toString().replaceAll("\\D", "");
		if (celular.length() > 2) {
			chamada.setDddCelular(celular.substring(0, 2));
			chamada.setCelular(celular.substring(2));
		}
		chamada.setEmail(etEmail.getText().toString().trim());
		// posicao indexes consultores; a reload clears the list and resets the selection together,
		// so the index refers to the current list.
		chamada.setCodigoConsultorVenda(consultores.get(posicao).getCodigoConsultorVenda());

		try {
			new PostTask(this, this, chamada.toJsonObject().toString(), Service.Operation.MANTER_FICHA_ATENDIMENTO,
					SALVAR_FICHA_MSG).execute();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	@Override
	public void onTaskFinished(String data, Object tag, Service.Operation operation, boolean success) {
		// A failed task is not handled further here.
		if (success) {
			if (data != null) {
				try {
					JSONObject json = new JSONObject(data);
					// Both operations share this check; a reply without "Resposta", or a
					// consultant reply without "ConsultoresVenda", throws JSONException and goes
					// to the catch below.
					Resposta resposta = new Resposta(json.getJSONObject("Resposta"));
					if (resposta.isOk()) {
						switch (operation) {
						case CARREGAR_STATUS_CONSULTOR_VENDA:
							// Cleared first so that a reload replaces the consultants instead of
							// appending duplicates.
							consultores.clear();
							JSONArray array = json.getJSONArray("ConsultoresVenda");
							for (int i = 0; i < array.length(); i++) {
								consultores.add(new ConsultorVenda(array.getJSONObject(i)));
							}
							// The old index would point at whichever consultant now sits there, so
							// the selection is reset to none.
							consultoresAdapter.setSelectedItemPosition(-1);
							consultoresAdapter.notifyDataSetChanged();
							break;
						case MANTER_FICHA_ATENDIMENTO:
							// optString yields "" when the reply has no NumeroFicha, so the toast
							// still shows.
							Toast.makeText(this, "Ficha de atendimento " + json.optString("NumeroFicha") + " gravada.",
									Toast.LENGTH_LONG).show();
							// Back to the search, which this screen was started from.
							finish();
							break;
						default:
							break;
						}
					} else {
						ErrorHandler.handle(fragManager, new ServiceException(resposta));
					}
				} catch (JSONException e) {
					IOUtilities.logException(this, e);
					ErrorHandler.handle(fragManager, e);
				}
			} else {
				ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
