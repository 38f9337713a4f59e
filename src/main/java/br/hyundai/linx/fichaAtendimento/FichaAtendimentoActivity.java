package br.hyundai.linx.fichaAtendimento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import linx.lib.model.ValidadeOperacao;
import linx.lib.model.fichaAtendimento.CarregarCamposFichaAtendimentoChamada;
import linx.lib.model.fichaAtendimento.CarregarCamposFichaAtendimentoResposta;
import linx.lib.model.fichaAtendimento.ConsultorVenda;
import linx.lib.model.fichaAtendimento.ManterFichaAtendimentoChamada;
import linx.lib.model.fichaAtendimento.ManterFichaAtendimentoResposta;
import linx.lib.model.fichaAtendimento.OpcaoFichaAtendimento;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ficha de atendimento of a client. It opens with the client chosen in
 * BuscaClienteFichaAtendimentoActivity (extra "cliente" true plus the client's fields) or, for a
 * new ficha, with whatever was typed in the search. The options of the ficha (forma de contato,
 * origem de tráfego, família de veículo and the sales consultants) come from
 * carregarCamposFichaAtendimento, kept 30 minutes in the local cache; the consultants' status can
 * be refreshed with carregarStatusConsultorVenda. Saving sends manterFichaAtendimento and goes
 * back to the search.
 */
public class FichaAtendimentoActivity extends Activity implements OnPostTaskListener {

	private static final String OPERACAO_CAMPOS = "carregarCamposFichaAtendimento";
	private static final String CARREGAR_CAMPOS_MSG = "Carregando dados da ficha...";
	private static final String CARREGAR_CONSULTORES_MSG = "Atualizando consultores...";
	private static final String SALVAR_FICHA_MSG = "Salvando ficha...";

	private HyundaiMobileApp ldmApp;
	private FragmentManager fragManager;

	private EditText etNome;
	private EditText etCpfCnpj;
	private EditText etTelefone;
	private EditText etCelular;
	private EditText etEmail;
	private EditText etObservacao;
	private TextView tvDadosCliente;
	private Spinner spFormaContato;
	private Spinner spOrigemTrafego;
	private Spinner spFamiliaVeiculo;
	private ListView lvConsultores;

	private ArrayList<ConsultorVenda> consultores = new ArrayList<ConsultorVenda>();
	private ListaConsultoresAdapter consultoresAdapter;
	private int codigoCliente;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ldmApp = (HyundaiMobileApp) getApplication();
		fragManager = getFragmentManager();

		setContentView(R.layout.ficha_atendimento_activity);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Ficha de atendimento");
		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}

		etNome = (EditText) findViewById(R.id.etFichaNome);
		etCpfCnpj = (EditText) findViewById(R.id.etFichaCpfCnpj);
		etTelefone = (EditText) findViewById(R.id.etFichaTelefone);
		etCelular = (EditText) findViewById(R.id.etFichaCelular);
		etEmail = (EditText) findViewById(R.id.etFichaEmail);
		etObservacao = (EditText) findViewById(R.id.etFichaObservacao);
		tvDadosCliente = (TextView) findViewById(R.id.tvFichaDadosCliente);
		spFormaContato = (Spinner) findViewById(R.id.spFichaFormaContato);
		spOrigemTrafego = (Spinner) findViewById(R.id.spFichaOrigemTrafego);
		spFamiliaVeiculo = (Spinner) findViewById(R.id.spFichaFamiliaVeiculo);
		lvConsultores = (ListView) findViewById(R.id.lvFichaConsultores);

		etTelefone.addTextChangedListener(new PhoneTextWatcher(etTelefone));
		etCelular.addTextChangedListener(new PhoneTextWatcher(etCelular));
		etCpfCnpj.addTextChangedListener(new CpfCnpjTextWatcher(etCpfCnpj));

		consultoresAdapter = new ListaConsultoresAdapter(this, consultores);
		lvConsultores.setAdapter(consultoresAdapter);
		lvConsultores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				consultoresAdapter.setSelectedItemPosition(position);
				consultoresAdapter.notifyDataSetChanged();
			}
		});

		((Button) findViewById(R.id.btFichaAtualizarConsultores)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviar(Service.Operation.CARREGAR_STATUS_CONSULTOR_VENDA, CARREGAR_CONSULTORES_MSG);
			}
		});
		((Button) findViewById(R.id.btFichaSalvar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvarFicha();
			}
		});

		preencherCliente();
		carregarCampos();
	}

	/**
	 * Fills the client fields from the extras; a new ficha starts from the search fields.
	 */
	private void preencherCliente() {
		Intent intent = getIntent();
		if (intent.getBooleanExtra("cliente", false)) {
			codigoCliente = intent.getIntExtra("codigo", 0);
			etNome.setText(texto(intent, "nome"));
			etCpfCnpj.setText(texto(intent, "cgcCpf"));
			etTelefone.setText(texto(intent, "dddTelefone") + texto(intent, "telefoneCliente"));
			etCelular.setText(texto(intent, "dddCelular") + texto(intent, "celular"));
			etEmail.setText(texto(intent, "email"));

			StringBuilder dados = new StringBuilder();
			adicionar(dados, "Código", codigoCliente != 0 ? String.valueOf(codigoCliente) : "");
			adicionar(dados, "Pessoa", texto(intent, "tpPessoa"));
			adicionar(dados, "Sexo", texto(intent, "sexo"));
			Date nascimento = (Date) intent.getSerializableExtra("nascimento");
			adicionar(dados, "Nascimento", TextFormatter.formatDate(nascimento));
			adicionar(dados, "Endereço", (texto(intent, "tipoVia") + " " + texto(intent, "endereco")).trim());
			adicionar(dados, "Bairro", texto(intent, "bairro"));
			adicionar(dados, "Cidade", (texto(intent, "cidade") + " " + texto(intent, "estado")).trim());
			adicionar(dados, "CEP", texto(intent, "cep"));
			adicionar(dados, "Comercial", texto(intent, "comercial")
					+ (intent.hasExtra("ramal") ? " ramal " + intent.getIntExtra("ramal", 0) : ""));
			adicionar(dados, "Consultor", texto(intent, "consultor"));
			adicionar(dados, "Cliente da marca", texto(intent, "clienteMarca"));
			adicionar(dados, "Negócio", intent.hasExtra("nroNegocio") ? String.valueOf(intent.getIntExtra("nroNegocio", 0)) : "");
			tvDadosCliente.setText(dados.toString());
		} else {
			etNome.setText(texto(intent, "nomeCliente"));
			etCpfCnpj.setText(texto(intent, "cpfCnpj"));
			etTelefone.setText(texto(intent, "telefone"));
		}
	}

	private static String texto(Intent intent, String extra) {
		String valor = intent.getStringExtra(extra);
		return valor != null ? valor : "";
	}

	private static void adicionar(StringBuilder dados, String rotulo, String valor) {
		if (valor != null && !valor.trim().isEmpty()) {
			dados.append(rotulo).append(": ").append(valor.trim()).append('\n');
		}
	}

	private void carregarCampos() {
		ValidadeOperacao validade = ldmApp.getDatabaseManager().getValidadeOperacaoValida(OPERACAO_CAMPOS,
				AppPreferences.getCod_user(), HYUNDAIMobile.getFilial().getCodigoFilial());
		if (validade != null) {
			try {
				mostrarCampos(new CarregarCamposFichaAtendimentoResposta(validade.getDados()));
				return;
			} catch (JSONException e) {
				IOUtilities.logException(this, e);
			}
		}
		enviar(Service.Operation.CARREGAR_CAMPOS_FICHA_ATENDIMENTO, CARREGAR_CAMPOS_MSG);
	}

	private void enviar(Service.Operation operacao, String mensagem) {
		CarregarCamposFichaAtendimentoChamada chamada = new CarregarCamposFichaAtendimentoChamada();
		chamada.setFilial(HYUNDAIMobile.getFilial());
		try {
			new PostTask(this, this, chamada.toJsonObject().toString(), operacao, mensagem).execute();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	private void mostrarCampos(CarregarCamposFichaAtendimentoResposta resposta) {
		preencherSpinner(spFormaContato, resposta.getFormasContato());
		// The client's forma de contato (extra "formaContato", sent when not 0) comes preselected.
		String formaContato = String.valueOf(getIntent().getIntExtra("formaContato", 0));
		for (int i = 0; i < resposta.getFormasContato().size(); i++) {
			if (resposta.getFormasContato().get(i).getCodigo().equals(formaContato)) {
				spFormaContato.setSelection(i);
			}
		}
		preencherSpinner(spOrigemTrafego, resposta.getOrigensTrafego());
		preencherSpinner(spFamiliaVeiculo, resposta.getFamiliasVeiculos());
		mostrarConsultores(resposta.getConsultoresVenda());
	}

	private void preencherSpinner(Spinner spinner, List<OpcaoFichaAtendimento> opcoes) {
		ArrayAdapter<OpcaoFichaAtendimento> adapter = new ArrayAdapter<OpcaoFichaAtendimento>(this,
				android.R.layout.simple_spinner_item, opcoes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Keeps the chosen consultant selected when the list is refreshed.
	 */
	private void mostrarConsultores(List<ConsultorVenda> novos) {
		String selecionado = consultorSelecionado() != null ? consultorSelecionado().getCodigoConsultorVenda() : null;
		consultores.clear();
		consultores.addAll(novos);
		int posicao = -1;
		for (int i = 0; i < consultores.size(); i++) {
			if (consultores.get(i).getCodigoConsultorVenda().equals(selecionado)) {
				posicao = i;
			}
		}
		consultoresAdapter.setSelectedItemPosition(posicao);
		consultoresAdapter.notifyDataSetChanged();
	}

	private ConsultorVenda consultorSelecionado() {
		int posicao = consultoresAdapter.getSelectedItemPosition();
		return posicao >= 0 && posicao < consultores.size() ? consultores.get(posicao) : null;
	}

	private void salvarFicha() {
		String nome = etNome.getText().toString().trim();
		String telefone = etTelefone.getText().toString().replaceAll("\\D", "");
		String celular = etCelular.getText().toString().replaceAll("\\D", "");
		if (nome.length() < 3) {
			Toast.makeText(this, "Informe o nome do cliente.", Toast.LENGTH_LONG).show();
			return;
		}
		if (telefone.length() < 10 && celular.length() < 10 && etEmail.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, "Informe um telefone, celular ou e-mail do cliente.", Toast.LENGTH_LONG).show();
			return;
		}
		if (spFormaContato.getSelectedItem() == null || spOrigemTrafego.getSelectedItem() == null
				|| spFamiliaVeiculo.getSelectedItem() == null || consultorSelecionado() == null) {
			Toast.makeText(this, "Selecione forma de contato, origem, família de veículo e consultor.", Toast.LENGTH_LONG).show();
			return;
		}

		ManterFichaAtendimentoChamada chamada = new ManterFichaAtendimentoChamada();
		chamada.setFilial(HYUNDAIMobile.getFilial());
		chamada.setCodigoUsuario(AppPreferences.getCod_user());
		chamada.setCodigoCliente(codigoCliente);
		chamada.setNomeCliente(nome);
		chamada.setCpfCnpj(etCpfCnpj.getText().toString().replaceAll("\\D", ""));
		if (telefone.length() >= 10) {
			chamada.setDddTelefone(telefone.substring(0, 2));
			chamada.setTelefone(telefone.substring(2));
		}
		if (celular.length() >= 10) {
			chamada.setDddCelular(celular.substring(0, 2));
			chamada.setCelular(celular.substring(2));
		}
		chamada.setEmail(etEmail.getText().toString().trim());
		chamada.setCodigoFormaContato(((OpcaoFichaAtendimento) spFormaContato.getSelectedItem()).getCodigo());
		chamada.setCodigoOrigemTrafego(((OpcaoFichaAtendimento) spOrigemTrafego.getSelectedItem()).getCodigo());
		chamada.setCodigoFamiliaVeiculo(((OpcaoFichaAtendimento) spFamiliaVeiculo.getSelectedItem()).getCodigo());
		chamada.setCodigoConsultorVenda(consultorSelecionado().getCodigoConsultorVenda());
		chamada.setObservacao(etObservacao.getText().toString().trim());

		try {
			new PostTask(this, this, chamada.toJsonObject().toString(), Service.Operation.MANTER_FICHA_ATENDIMENTO,
					SALVAR_FICHA_MSG).execute();
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	@Override
	public void onTaskFinished(String result, Object requestContent, Service.Operation operation, boolean success) {
		if (!success) {
			return;
		}
		if (result == null) {
			ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			switch (operation) {
			case CARREGAR_CAMPOS_FICHA_ATENDIMENTO:
			case CARREGAR_STATUS_CONSULTOR_VENDA:
				CarregarCamposFichaAtendimentoResposta campos = new CarregarCamposFichaAtendimentoResposta(json);
				if (!campos.getResposta().isOk()) {
					ErrorHandler.handle(fragManager, new ServiceException(campos.getResposta()));
				} else if (operation == Service.Operation.CARREGAR_CAMPOS_FICHA_ATENDIMENTO) {
					Calendar validade = new GregorianCalendar();
					validade.add(Calendar.MINUTE, 30);
					ldmApp.getDatabaseManager().updateValidadeOperacao(new ValidadeOperacao(OPERACAO_CAMPOS,
							AppPreferences.getCod_user(), json, validade.getTime(),
							HYUNDAIMobile.getFilial().getCodigoFilial()));
					mostrarCampos(campos);
				} else {
					mostrarConsultores(campos.getConsultoresVenda());
				}
				break;
			case MANTER_FICHA_ATENDIMENTO:
				ManterFichaAtendimentoResposta resposta = new ManterFichaAtendimentoResposta(json);
				if (resposta.getResposta().isOk()) {
					Toast.makeText(this, resposta.getNumeroFicha().isEmpty() ? "Ficha gravada."
							: "Ficha " + resposta.getNumeroFicha() + " gravada.", Toast.LENGTH_LONG).show();
					voltarParaBusca();
				} else {
					ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	}

	/**
	 * Reopens the client search with the criteria it was left with, so it restores its last result.
	 */
	private void voltarParaBusca() {
		Intent intent = new Intent(this, BuscaClienteFichaAtendimentoActivity.class);
		for (String extra : new String[] { "cpfCnpj", "telefone", "nomeCliente" }) {
			if (getIntent().hasExtra(extra)) {
				intent.putExtra(extra, getIntent().getStringExtra(extra));
			}
		}
		intent.putExtra("buscou", getIntent().getBooleanExtra("buscou", false));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		voltarParaBusca();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
