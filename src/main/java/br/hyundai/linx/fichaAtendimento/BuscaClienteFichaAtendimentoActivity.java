/*
 * Lets the user search customers by name, CPF/CNPJ or phone and list the results. A search is sent
 * through a PostTask, and the reply comes back in onTaskFinished. Each result set is cached in the
 * database as "buscarClientes" with a 30-minute expiry, and the list is shown from that data.
 * Further pages are appended through a "more results" row in the list. When cliqueBotaoEditar
 * picks a customer, the server response decides whether open service records are fetched and shown
 * first or FichaAtendimentoActivity opens directly. A running task survives a configuration change
 * through onRetainNonConfigurationInstance and is reattached in onCreate.
 */
package br.hyundai.linx.fichaAtendimento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import linx.lib.model.IntervaloResultado;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.fichaAtendimento.Atendimento;
import linx.lib.model.fichaAtendimento.BuscarAtendimentoAbertoChamada;
import linx.lib.model.fichaAtendimento.BuscarAtendimentoAbertoResposta;
import linx.lib.model.fichaAtendimento.BuscarClientesChamada;
import linx.lib.model.fichaAtendimento.BuscarClientesResposta;
import linx.lib.model.fichaAtendimento.ClienteAtendimentoAberto;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.CpfCnpjTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PhoneTextWatcher;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener so that every PostTask it starts reports its result to
 * onTaskFinished.
 */
public class BuscaClienteFichaAtendimentoActivity extends Activity implements OnPostTaskListener {
	private static final String BUSCAR_ATENDIMENTO_ABERTO_MSG = "Buscando atendimentos abertos...";
	private static final String BUSCAR_CLIENTES_MSG = "Buscando clientes...";
	/**
	 * Compared with the online branch's bandeira in onBackPressed to choose which screen to return
	 * to.
	 */
	private static final String BANDEIRA_TOYOTA = "TOY";

	private FragmentManager fragManager;
	private HyundaiMobileApp ldmApp;
	private Activity buscaClienteFichaAtendimentoActivity;
	private Button btBuscarCliente;
	private EditText etBuscaClienteNome;
	private EditText etBuscaClienteCPFCNPJ;
	private EditText etBuscaClienteTelefone;
	private RespostaLogin respostaLogin;
	/**
	 * Starts as an empty response and is replaced each time processaDadoRecebidoBuscaCliente
	 * parses data.
	 */
	private BuscarClientesResposta buscarClientesResposta = new BuscarClientesResposta();
	private MenuItem menuItem;
	private BuscarClientesChamada entrada;
	private IntervaloResultado intervaloResultado;
	private ExpandableListView elvBuscaClientes;
	private BuscaClienteFichaAtendimentoAdapter listaClientesAdapter;
	/**
	 * Page size and 1-based start index of the paged search; each "more results" tap adds
	 * quantidade to inicio, so starts go 1, 21, 41.
	 */
	private int quantidade=20;
	private int inicio=1;
	private Cliente cliente=null;
	/**
	 * Taken from the last search response; cliqueBotaoEditar uses it to decide whether open
	 * service records must be checked before opening the form.
	 */
	private boolean buscaAtendimentoAberto = false;
	private BuscarAtendimentoAbertoChamada chamadaBuscarAtendimentosAbertos = new BuscarAtendimentoAbertoChamada();
	private Context context;
	private OnPostTaskListener listener;
	/**
	 * Each task field is non-null only while its request is running; onTaskFinished clears both,
	 * and the search paths check buscarClientesTask so that no second search starts.
	 */
	private PostTask buscarClientesTask;
	private PostTask buscarAtendimentosAbertosTask;
	/**
	 * Tells onTaskFinished whether to append the returned page to the cached list or to replace
	 * it.
	 */
	private boolean clicouNoBotaoMaisResultados = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.buscaClienteFichaAtendimentoActivity = this;
		this.ldmApp = (HyundaiMobileApp) getApplication();
		this.context = getApplicationContext();
		this.fragManager = getFragmentManager();
		this.listener = this;

		this.intervaloResultado = new IntervaloResultado();

		// Reads the cached login reply, whose user code keys the search cache; if its JSON fails
		// to parse, respostaLogin stays null.
		ValidadeOperacao validade = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			this.respostaLogin = new RespostaLogin(validade.getDados());
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}

		// The retained object is either a bare PostTask (customer search) or an Object[] of task,
		// customer and open-records request, as built in onRetainNonConfigurationInstance. The
		// array is unwrapped so that its task goes through the same check below.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof Object[]) {
			Object[] estado = (Object[]) retained;
			retained = estado[0];
			this.cliente = (Cliente) estado[1];
			this.chamadaBuscarAtendimentosAbertos = (BuscarAtendimentoAbertoChamada) estado[2];
		}
		if (retained instanceof PostTask) {
			PostTask task = (PostTask) retained;
			// attach points the surviving task's callbacks at this new instance so that its result
			// still reaches onTaskFinished.
			switch (task.getOperation()) {
			case BUSCAR_CLIENTES:
				buscarClientesTask = task;
				buscarClientesTask.attach(buscaClienteFichaAtendimentoActivity, listener);
				break;
			case BUSCAR_ATENDIMENTO_ABERTO:
				buscarAtendimentosAbertosTask= task;
				buscarAtendimentosAbertosTask.attach(buscaClienteFichaAtendimentoActivity, listener);				
				break;
			default:
				break;
			}
		}

		// Order matters: the views must exist before listeners are set, and the adapter must exist
		// before preencherCampos, which may load cached results into it.
		setupView();
		setupListeners();
		setupAdapters();
		preencherCampos(savedInstanceState);
	}

	private void setupView() {
		setContentView(R.layout.busca_cliente_ficha_atendimento_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		final String TituloActionBar = "Busca de clientes";
		actionBar.setTitle(TituloActionBar);
		if (PreferenceHelper.isViewDemo(getApplicationContext()))
			actionBar.setSubtitle("DEMO");

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		etBuscaClienteNome = (EditText) findViewById(R.id.etBuscaClienteNome);
		etBuscaClienteCPFCNPJ = (EditText) findViewById(R.id.etBuscaClienteCPFCNPJ);
		etBuscaClienteTelefone = (EditText) findViewById(R.id.etBuscaClienteTelefone);
		btBuscarCliente = (Button) findViewById(R.id.bBuscarCliente);
		// Stays disabled until habilitarBotaoDeBusca sees at least one valid field.
		btBuscarCliente.setEnabled(false);

		elvBuscaClientes = (ExpandableListView) findViewById(R.id.elvBuscaClientes);
	}

	private void setupListeners() {
		// HabilitarBusca reads these tags to pick each field's validator; its == checks match
		// because both sides are the same interned string literals.
		this.etBuscaClienteNome.setTag("nome");
		this.etBuscaClienteTelefone.setTag("telefone");
		this.etBuscaClienteCPFCNPJ.setTag("cpf");

		this.etBuscaClienteNome.addTextChangedListener(new HabilitarBusca(etBuscaClienteNome));
		this.etBuscaClienteCPFCNPJ.addTextChangedListener(new HabilitarBusca(etBuscaClienteCPFCNPJ));
		this.etBuscaClienteTelefone.addTextChangedListener(new HabilitarBusca(etBuscaClienteTelefone));

		// The validators strip non-digits before counting, so any mask characters in these fields
		// never affect the length checks.
		this.etBuscaClienteTelefone.addTextChangedListener(new PhoneTextWatcher(etBuscaClienteTelefone));
		this.etBuscaClienteCPFCNPJ.addTextChangedListener(new CpfCnpjTextWatcher(etBuscaClienteCPFCNPJ));

		this.btBuscarCliente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btBuscarCliente.getWindowToken(), 0);
					// A new search resets paging to the first page and clears the list before the
					// request goes out.
					clicouNoBotaoMaisResultados = false;
					inicio = 1;
					listaClientesAdapter.setClientes(new ArrayList<Cliente>());
					
					entrada = new BuscarClientesChamada();

					// Each criterion is sent only if it is valid, and an invalid field is left
					// out. For example, "123.456.789-09" becomes "12345678909", which has 11
					// digits and is sent as a CPF.
					String CPFCNPJ = etBuscaClienteCPFCNPJ.getText().toString().replaceAll("\\D", "");
					if(validateCpfCnpj(CPFCNPJ))
						entrada.setCpfCNPJ(CPFCNPJ);

					String telefone = etBuscaClienteTelefone.getText().toString().replaceAll("\\D", "");
					// The first two digits are the area code and the rest is the number, so
					// "11987654321" becomes "11" and "987654321".
					if(validateTelefone(telefone)) {
						entrada.setDddTelefone(telefone.substring(0, 2));
						entrada.setTelefone(telefone.substring(2, telefone.length()));
					}

					String nomeCliente = etBuscaClienteNome.getText().toString().trim();
					if(validateNome(nomeCliente)){
						entrada.setCodigoCliente("");
						entrada.setNomeCliente(nomeCliente);
					}

					intervaloResultado.setInicio(String.valueOf(inicio));
					intervaloResultado.setQuantidade(String.valueOf(quantidade));

					entrada.setIntervaloResultado(intervaloResultado);
					entrada.setFilial(HYUNDAIMobile.FilialOnline);

					// true makes carregaBuscaClientes call the server instead of reading the
					// cache.
					carregaBuscaClientes(true);
				} catch (Exception e) {
					IOUtilities.logException(BuscaClienteFichaAtendimentoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}
			}
		});
	}

	private void setupAdapters() {

		this.listaClientesAdapter = new BuscaClienteFichaAtendimentoAdapter(buscaClienteFichaAtendimentoActivity);
		this.elvBuscaClientes.setAdapter(listaClientesAdapter);

	}

	private void preencherCampos(Bundle savedInstanceState) {
		// If the saved state or the starting intent carries "buscou", the last results are
		// reloaded from the cache without a network call.
		if((savedInstanceState != null && savedInstanceState.getBoolean("buscou")) 
				|| getIntent().hasExtra("buscou") && getIntent().getBooleanExtra("buscou", false)) {
			carregaBuscaClientes(false);
		}
		
		// These extra keys match the ones intentFichaAtencimentoActivity writes. Setting the text
		// fires HabilitarBusca, which recolors the fields and re-enables the button.
		this.etBuscaClienteNome.setText(getIntent().hasExtra("nomeCliente") ? getIntent().getStringExtra("nomeCliente") : "");
		this.etBuscaClienteTelefone.setText(getIntent().hasExtra("telefone") ? getIntent().getStringExtra("telefone") : "");
		this.etBuscaClienteCPFCNPJ.setText(getIntent().hasExtra("cpfCnpj") ? getIntent().getStringExtra("cpfCnpj") : "");
	}

	/**
	 * Counts digits only: 11 digits is a CPF length and 14 a CNPJ length, and any other count
	 * (empty included) is invalid.
	 */
	private boolean validateCpfCnpj(String cpfCnpj) {
		cpfCnpj = cpfCnpj.trim().replaceAll("\\D", "");

		return cpfCnpj.length() == 11 || cpfCnpj.length() == 14;
	}

	private boolean validateTelefone(String telefone) {
		telefone = telefone.trim().replaceAll("\\D", "");

		// Accepts a 2-digit area code plus an 8- or 9-digit number, giving 10 or 11 digits.
		return telefone.length() == 11 || telefone.length() == 10;
	}

	private boolean validateNome(String nomeCliente) {
		nomeCliente = nomeCliente.trim();

		// Requires at least 3 characters after trimming, as the help text says.
		return nomeCliente.length() > 2;
	}

	private void habilitarBotaoDeBusca() {
		// Any one valid field is enough to enable the search.
		if (validateNome(etBuscaClienteNome.getText().toString()) ||
				validateCpfCnpj(etBuscaClienteCPFCNPJ.getText().toString()) ||
				validateTelefone(etBuscaClienteTelefone.getText().toString())) {
			this.btBuscarCliente.setEnabled(true);
		} else {
			this.btBuscarCliente.setEnabled(false);
		}
	}

	/**
	 * Does nothing while a search task exists, so a task reattached after rotation is not
	 * duplicated.
	 */
	private void carregaBuscaClientes(boolean requisitarAoServidor) {
		if (buscarClientesTask == null) {
			if (requisitarAoServidor) {
				try {
					this.buscarClientesTask = new PostTask(buscaClienteFichaAtendimentoActivity, listener, 
							this.entrada.toJsonObject().toString(), Service.Operation.BUSCAR_CLIENTES, BUSCAR_CLIENTES_MSG);
					this.buscarClientesTask.execute();
				} catch (JSONException e) {
					IOUtilities.logException(this, e);
					ErrorHandler.handle(fragManager, e);
				}
			} else {
				// The cache path looks up the "buscarClientes" entry for the current user and
				// branch; if there is none, the list stays as it is.
				ValidadeOperacao validade = ldmApp.getDatabaseManager().getValidadeOperacaoValida("buscarClientes", 
						respostaLogin.getUsuario().getCodigoUsuario(), HYUNDAIMobile.FilialOnline.getCodigoFilial());
				if(validade != null) {
					processaDadoRecebidoBuscaCliente(validade.getDados());
				}
			}
		}		
	}

	/**
	 * Stores dados for the current user and branch with an expiry of now plus 30 minutes. This
	 * path also runs for cache reads, so reloading results renews the expiry. If parsing fails,
	 * the previous buscarClientesResposta is kept and shown.
	 */
	private void processaDadoRecebidoBuscaCliente(JSONObject dados) {
		// salva em banco
		Calendar validade = (Calendar) new GregorianCalendar();
		validade.add(Calendar.MINUTE, 30);

		ValidadeOperacao operacao = new ValidadeOperacao(
				"buscarClientes", 
				respostaLogin.getUsuario().getCodigoUsuario(), 
				dados, 
				validade.getTime(),
				HYUNDAIMobile.FilialOnline.getCodigoFilial());
		ldmApp.getDatabaseManager().updateValidadeOperacao(operacao);

		// PROCESSA A RESPOSTA
		try {
			this.buscarClientesResposta = new BuscarClientesResposta(dados);
		} catch (Exception e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}		

		// Atualizar Grid
		this.listaClientesAdapter.setTotalRegistros(buscarClientesResposta.getTotalRegistros());
		// Refreshes the open-records flag from whichever response was just parsed.
		buscaAtendimentoAberto = this.buscarClientesResposta.isBuscaAtendimentos();
		loadListViewClientes(this.buscarClientesResposta.getClientes());
	}

	/**
	 * Takes the customer at the adapter's group position. Phone numbers are split only if they are
	 * valid: "(11) 98765-4321" becomes area code "11" and number "987654321". If a number is
	 * invalid, its area code stays empty and the number is left as it is.
	 */
	public void cliqueBotaoEditar(int posicao) {
		this.cliente = (Cliente) this.listaClientesAdapter.getGroup(posicao);
		String telefone = this.cliente.getTelefone();		
		String ddd = "";
		if(telefone != null && validateTelefone(telefone)) {
			telefone = telefone.replace("(","").replace(")","").replace(" ","").replace("-","").replace(".","");
			ddd = telefone.substring(0,2);
			telefone = (String) telefone.subSequence(2, telefone.length());
		}
		String celular =  this.cliente.getCelular();		
		String dddCelular = "";
		if(celular != null && validateTelefone(celular)) {
			celular = celular.replace("(","").replace(")","").replace(" ","").replace("-","").replace(".","");
			dddCelular = celular.substring(0,2);
			celular = (String) celular.subSequence(2, celular.length());
		}
		
		if(buscaAtendimentoAberto){
			ClienteAtendimentoAberto clienteAtendimentoAberto = new ClienteAtendimentoAberto();
			clienteAtendimentoAberto.setCodigoCliente(this.cliente.getCodigoCliente());
			// Dots and dashes are removed from the CPF/CNPJ; null stays null.
			clienteAtendimentoAberto.setcPFCNPJ(this.cliente.getCpfCNPJ() == null ? null : this.cliente.getCpfCNPJ().replace(".", "").replace("-", ""));
			clienteAtendimentoAberto.setdDDTelefone(ddd);
			clienteAtendimentoAberto.setNomeCliente(this.cliente.getNomeCliente());
			clienteAtendimentoAberto.setTelefone(telefone);
			clienteAtendimentoAberto.setdDDCelular(dddCelular);
			clienteAtendimentoAberto.setCelular(celular);

			chamadaBuscarAtendimentosAbertos.setFilial(HYUNDAIMobile.getFilial());
			chamadaBuscarAtendimentosAbertos.setCliente(clienteAtendimentoAberto);
			
			// intervaloResultado is the same object used by the customer-search requests; the
			// "more results" path sets both values again before each send.
			this.intervaloResultado.setInicio("1");
			this.intervaloResultado.setQuantidade("20");
			chamadaBuscarAtendimentosAbertos.setIntervaloResultado(this.intervaloResultado);

			try {
				this.buscarAtendimentosAbertosTask = new PostTask(buscaClienteFichaAtendimentoActivity, listener, 
						this.chamadaBuscarAtendimentosAbertos.toJsonObject().toString(), Service.Operation.BUSCAR_ATENDIMENTO_ABERTO, BUSCAR_ATENDIMENTO_ABERTO_MSG);
				this.buscarAtendimentosAbertosTask.execute();
			} catch (JSONException e) {
				IOUtilities.logException(this, e);
				ErrorHandler.handle(fragManager, e);
			}	
		}else{
			// When the response says open records need no check, the form opens directly with this
			// customer.
			intentFichaAtencimentoActivity(this.cliente);
		}
	}

	/**
	 * Replaces the adapter's list and installs the group click handler again; each call replaces
	 * the previous handler.
	 */
	private void loadListViewClientes(ArrayList<Cliente> clientes) {

		this.listaClientesAdapter.setClientes(clientes);
		this.listaClientesAdapter.notifyDataSetChanged();

		this.elvBuscaClientes.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The "more results" row is identified by the adapter. Taps there are consumed
				// (return true) so that the row never expands, and they are ignored while a search
				// runs.
				if(listaClientesAdapter.isMaisResultados(groupPosition)){
					if (buscarClientesTask != null)
						return true;
					clicouNoBotaoMaisResultados = true;
					
					// Advances one page, for example from 1 to 21. The request is rebuilt from the
					// current field text, so edits made between pages change the criteria of the
					// next page.
					inicio = (inicio+quantidade);
					intervaloResultado.setInicio(String.valueOf(inicio));
					intervaloResultado.setQuantidade(String.valueOf(quantidade));

					entrada = new BuscarClientesChamada();

					String CPFCNPJ = etBuscaClienteCPFCNPJ.getText().toString().replaceAll("\\D", "");
					if(validateCpfCnpj(CPFCNPJ))
						entrada.setCpfCNPJ(CPFCNPJ);

					String telefone = etBuscaClienteTelefone.getText().toString().replaceAll("\\D", "");
					if(validateTelefone(telefone)) {
						entrada.setDddTelefone(telefone.substring(0, 2));
						entrada.setTelefone(telefone.substring(2, telefone.length()));
					}

					String nomeCliente = etBuscaClienteNome.getText().toString().trim();
					if(validateNome(nomeCliente)){
						entrada.setCodigoCliente("");
						entrada.setNomeCliente(nomeCliente);
					}

					entrada.setIntervaloResultado(intervaloResultado);
					entrada.setFilial(HYUNDAIMobile.getFilial());	

					carregaBuscaClientes(true);

					return true;
				}				
				// Returning false lets the list expand or collapse a normal customer row.
				return false;
			}
		});
	}

	/**
	 * With a customer, sets the "cliente" flag and copies each non-null field; zero ramal,
	 * nroNegocio and formaContato count as absent. With null, as from the new-form menu item, only
	 * the search state below is passed.
	 */
	private void intentFichaAtencimentoActivity(Cliente cliente) {
		Intent intent = new Intent(this, FichaAtendimentoActivity.class);
		if(cliente != null){
			intent.putExtra("cliente", true);
			if(cliente.getNomeCliente() != null)
				intent.putExtra("nome", cliente.getNomeCliente());
			if(cliente.getTelefone() != null)
				intent.putExtra("telefoneCliente", cliente.getTelefone());
			if(cliente.getEmail() != null)
				intent.putExtra("email", cliente.getEmail());
			if(cliente.getCelular() != null)
				intent.putExtra("celular", cliente.getCelular());
			if(cliente.getComercial() != null)
				intent.putExtra("comercial", cliente.getComercial());
			if(cliente.getCodigoCliente() != null)
				intent.putExtra("codigo", cliente.getCodigoCliente());
			if(cliente.getSexo() != null)
				intent.putExtra("sexo", cliente.getSexo());
			if(cliente.getCpfCNPJ() != null)
				intent.putExtra("cgcCpf", cliente.getCpfCNPJ());
			if(cliente.getdddTelefone() != null)
				intent.putExtra("dddTelefone", cliente.getdddTelefone());
			if(cliente.getdddCelular() != null)
				intent.putExtra("dddCelular", cliente.getdddCelular());
			if(cliente.getRamal() != 0)
				intent.putExtra("ramal", cliente.getRamal());
			if(cliente.getEndereco() != null)
				intent.putExtra("endereco", cliente.getEndereco());
			if(cliente.getCidade() != null)
				intent.putExtra("cidade", cliente.getCidade());
			if(cliente.getTipoVia() != null)
				intent.putExtra("tipoVia", cliente.getTipoVia());
			if(cliente.getEstado() != null)
				intent.putExtra("estado", cliente.getEstado());
			if(cliente.getConsultor() != null)
				intent.putExtra("consultor",cliente.getConsultor());
			if(cliente.getNroNegocio() != 0)
				intent.putExtra("nroNegocio",cliente.getNroNegocio());
			if(cliente.getClienteMarca() != null)
				intent.putExtra("clienteMarca",cliente.getClienteMarca());
			if(cliente.getCep() != null)
				intent.putExtra("cep",cliente.getCep());
			if(cliente.getDataNascimento() != null)
				intent.putExtra("nascimento",cliente.getDataNascimento());
			if(cliente.getBairro() != null)
				intent.putExtra("bairro",cliente.getBairro());
			if(cliente.getFormaContato() != 0)
				intent.putExtra("formaContato",cliente.getFormaContato());	
			if(cliente.getTpPessoa() != null)
				intent.putExtra("tpPessoa",cliente.getTpPessoa());
		}
		// "buscou" lets preencherCampos reload the cached results when this screen is started
		// again with that extra.
		if (this.buscarClientesResposta != null) {
			intent.putExtra("buscou", true);
		}

		// Search criteria are passed as digits only and only if they are valid, under the keys
		// preencherCampos reads back.
		String CPFCNPJ = etBuscaClienteCPFCNPJ.getText().toString().replaceAll("\\D", "");
		if(validateCpfCnpj(CPFCNPJ))
			intent.putExtra("cpfCnpj", CPFCNPJ);

		String telefone = etBuscaClienteTelefone.getText().toString().replaceAll("\\D", "");
		if(validateTelefone(telefone)) {
			intent.putExtra("telefone", telefone);
		}

		String nomeCliente = etBuscaClienteNome.getText().toString().trim();
		if(validateNome(nomeCliente)){
			intent.putExtra("nomeCliente", nomeCliente);
		}

		startActivity(intent);
	}

	/**
	 * Both task references are cleared whichever operation finished, which allows a new search. A
	 * failed task (success false) does nothing more here.
	 */
	@Override
	public void onTaskFinished(String data, Object tag, Service.Operation operation, boolean success) {
		buscarClientesTask = null;
		buscarAtendimentosAbertosTask = null;
		if (success) {
			if (data != null) {
				try {
					// TRATA AS EXCECOES
					JSONObject json = new JSONObject(data);
					// Every reply is checked for the ok flag in its "Resposta" envelope first; if
					// that flag is not set, a ServiceException is raised through ErrorHandler.
					Resposta resposta = new Resposta(json.getJSONObject("Resposta"));
					if(resposta.isOk()) {
						switch (operation) {
						case BUSCAR_CLIENTES:
							try {
								BuscarClientesResposta clienteResposta = new BuscarClientesResposta(new JSONObject(data));

								// For a next page, the cached list is read, the new page is
								// appended and the result is written back through
								// processaDadoRecebidoBuscaCliente. For example, 20 cached
								// customers plus 20 new ones give a list of 40.
								if(clicouNoBotaoMaisResultados){
									ValidadeOperacao validade = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("buscarClientes");
									BuscarClientesResposta buscarClientesLocal = new BuscarClientesResposta(validade.getDados());
									ArrayList<Cliente> clientes = new ArrayList<>();
									clientes.addAll(buscarClientesLocal.getClientes());
									clientes.addAll(clienteResposta.getClientes());
									buscarClientesLocal.setClientes(clientes);
									
									processaDadoRecebidoBuscaCliente(buscarClientesLocal.toJsonObject());
								}else{
									processaDadoRecebidoBuscaCliente(clienteResposta.toJsonObject());
								}

								// Atualizar Grid
								this.listaClientesAdapter.setTotalRegistros(clienteResposta.getTotalRegistros());
								buscaAtendimentoAberto = clienteResposta.isBuscaAtendimentos();
								this.listaClientesAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								IOUtilities.logException(this, e);
								ErrorHandler.handle(fragManager, e);
							}
							break;
						case BUSCAR_ATENDIMENTO_ABERTO:
							// A non-empty list opens a dialog, an empty list opens the form for
							// the chosen customer, and a null list does nothing.
							BuscarAtendimentoAbertoResposta buscarAtendimentosAbertos = new BuscarAtendimentoAbertoResposta(new JSONObject(data));										
							ArrayList<Atendimento> atendimentos = (ArrayList<Atendimento>) buscarAtendimentosAbertos.getAtendimentos();
							if(atendimentos != null){							
								if(atendimentos.size() > 0){
									final Dialog dialog = new Dialog(this.buscaClienteFichaAtendimentoActivity);
									dialog.setTitle("Atendimentos em Aberto");
									dialog.setCancelable(true);
									dialog.setContentView(R.layout.busca_cliente_ficha_atendimento_abertos);

									final TextView tvClienteAtendimento     = (TextView) dialog.findViewById(R.id.tvClienteAtendimento);
									// The message is singular or plural, and it uses the customer
									// name stored in the request sent earlier.
									if(atendimentos.size()>1)
										tvClienteAtendimento.setText("O Cliente "+chamadaBuscarAtendimentosAbertos.getCliente().getNomeCliente()+" possui os seguintes atendimentos em aberto:");
									else
										tvClienteAtendimento.setText("O Cliente "+chamadaBuscarAtendimentosAbertos.getCliente().getNomeCliente()+" possui o seguinte atendimento em aberto: ");

									final LinearLayout llAtendimentos = (LinearLayout) dialog.findViewById(R.id.llAtendimentos);

									for (int i = 0; i < atendimentos.size(); i++) {
										// Records without a numeroFicha are skipped. The column
										// weights 1.5, 2.5 and 1 add up to the row's weightSum of
										// 5, giving widths of 30%, 50% and 20%.
										if(atendimentos.get(i).getNumeroFicha() != null){
											TextView lblNumeroFicha = new TextView(this.context);
											TextView lblConsultor = new TextView(this.context);
											TextView lblDataAtendimento = new TextView(this.context);		

											lblNumeroFicha.setTextColor(Color.BLACK);
											lblConsultor.setTextColor(Color.BLACK);
											lblDataAtendimento.setTextColor(Color.BLACK);

											lblNumeroFicha.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.5));
											lblConsultor.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 2.5));
											lblDataAtendimento.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

											LinearLayout row = new LinearLayout(this.context);
											row.setWeightSum(5);
											row.addView(lblNumeroFicha);
											row.addView(lblConsultor);
											row.addView(lblDataAtendimento);

											lblNumeroFicha.setText(atendimentos.get(i).getNumeroFicha().toString());
											lblConsultor.setText(atendimentos.get(i).getNomeConsultorVenda());
											lblDataAtendimento.setText(atendimentos.get(i).getDataAtendimento());

											llAtendimentos.addView(row);
										}										
									}

									final Button btOk = (Button) dialog.findViewById(R.id.btOkAtendimento);
									btOk.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The OK button only closes the dialog; this screen
											// stays open.
											dialog.cancel();
										}
									});

									dialog.show();

								}else{
									intentFichaAtencimentoActivity(this.cliente);

								}								
							}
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
	public void onBackPressed() {
		// Does not call super. It always starts another screen, LeadDigitalActivity for the "TOY"
		// bandeira and DashboardActivity otherwise, without finishing this one.
		if(HYUNDAIMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){
			Intent intent = new Intent(buscaClienteFichaAtendimentoActivity, LeadDigitalActivity.class);
			startActivity(intent);

		}else{
			Intent intent = new Intent(buscaClienteFichaAtendimentoActivity, DashboardActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_busca_cliente_ficha_atendimento_activity, menu);
		// The notifications item is kept so that NotificacaoController can update it later.
		menuItem = menu.findItem(R.id.notificacoes_actbar);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// Notifications are reloaded each time the menu is prepared.
			NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(), menuItem);
		} catch (JSONException e) {				
			IOUtilities.logException(this, e);

			ErrorHandler.handle(fragManager, e);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag makes preencherCampos restore the cached results after the activity is
		// recreated.
		if (buscarClientesResposta != null) {
			outState.putBoolean("buscou", true);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// A customer-search task is returned by itself. An open-records task is wrapped with the
		// customer and its request, which onTaskFinished needs for the dialog text and the form.
		// Each task is detached before it is handed over, and a customer search takes priority if
		// both exist.
		if(buscarClientesTask!=null){
			buscarClientesTask.detach();
			return buscarClientesTask;
		}
		else if(buscarAtendimentosAbertosTask!=null){
			buscarAtendimentosAbertosTask.detach();
			return new Object[] { buscarAtendimentosAbertosTask, cliente, chamadaBuscarAtendimentosAbertos };
		}

		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sair_actbar:
			ActionBarManager.exit(ldmApp.getLoginClass(), buscaClienteFichaAtendimentoActivity);
			break;
		case R.id.notificacoes_actbar:
			try {
				NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
			} catch (JSONException e) {				
				IOUtilities.logException(this, e);
				ErrorHandler.handle(fragManager, e);
			}
			break;
		case R.id.configuracoes_actbar:
			ActionBarManager.config(ldmApp.getConfigClass(), buscaClienteFichaAtendimentoActivity, false);
			// Records this class's name through ConfiguracaoActivity.setChamador.
			ConfiguracaoActivity.setChamador(BuscaClienteFichaAtendimentoActivity.this.getClass().getName());
			break;
		case R.id.abrirNovaFicha:
			intentFichaAtencimentoActivity(null);
			break;
		case R.id.ajuda_actbar:
			String message = "Preencha pelo menos um dos campos com no mínimo 3 caracteres e clique no botão \"Buscar\" para realizar a busca de clientes.";		
			ActionBarManager.help(fragManager, message);
			break;
		case android.R.id.home:
			this.onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Watches one field: after each change it turns the text black if the field's validator passes
	 * and red otherwise (an empty field turns red), then recomputes the search button state.
	 */
	private class HabilitarBusca implements TextWatcher{
		private EditText et;

		public HabilitarBusca(EditText et){
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void afterTextChanged(Editable s) {

			if ((et.getTag() == "nome" && validateNome(et.getText().toString())) ||
					(et.getTag() == "cpf" && validateCpfCnpj(et.getText().toString())) ||
					(et.getTag() == "telefone" && validateTelefone(et.getText().toString())))
				et.setTextColor(Color.BLACK);
			else{
				et.setTextColor(Color.RED);
			}

			habilitarBotaoDeBusca();
		}
	}
}
