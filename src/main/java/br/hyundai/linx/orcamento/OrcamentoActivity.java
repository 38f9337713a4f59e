/*
 * Lets a user look up a contact's workshop solicitações by number, choose a service type, choose
 * an orçamento and see its peças and serviços with line totals and a grand total, optionally with
 * percentage discounts. A search fetches every solicitação for the branch's empresa and revenda
 * and enables only the type buttons whose type appears in the answer. Each type button fetches
 * again, filtered by TipoServicoOS, and lists the distinct orçamento numbers. Clicking an
 * orçamento merges the items of every solicitação with that number and totals them, and the
 * discount icon recomputes those totals from the same lists. In demo mode an embedded JSON text
 * answers each request instead of the server, and the running total sits in static fields shared
 * with aprovaItem and desaprovaItem.
 */
package br.hyundai.linx.orcamento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import linx.lib.model.Filial;
import linx.lib.model.orcamento.OficinaSolicitacao;
import linx.lib.model.orcamento.OrcamentoResposta;
import linx.lib.model.orcamento.PecaOrcamento;
import linx.lib.model.orcamento.ServicoOrcamento;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.csharp.HttpRequestC;
import linx.lib.util.net.Service;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orçamento
 */
public class OrcamentoActivity extends Activity {

	private Button btExterna;

	private Button btRevisao;

	private Button btGarantia;

	private Button btInterna;

	private ListView lvOrcamento;

	private ListView lvSolicitacoesPecas;

	private ListView lvSolicitacoesServicos;

	/**
	 * This is static so that the static aprovaItem and desaprovaItem can reach it. It refers to
	 * the view of the most recently created instance until that instance is destroyed.
	 */
	private static TextView tvValorTotal;

	/**
	 * Used to show every warning dialog and the help text of this screen.
	 */
	private FragmentManager fragmentManager;

	private OrcamentoAdapter orcamentoAdapter;

	private PecasOrcamentoAdapter pecasOrcamentoAdapter;

	private ServicosOrcamentoAdapter servicosOrcamentoAdapter;

	/**
	 * Answer of the last type-button request; the orçamento row click reads its solicitações, so
	 * it must match the list currently shown in lvOrcamento.
	 */
	public static OrcamentoResposta orcamentoResposta;

	/**
	 * Unfiltered answer of the last contact search; it is only read to decide which type buttons
	 * to enable.
	 */
	public static OrcamentoResposta orcamentoRespostaPrincipal;

	private Filial filial;

	private String empresa;

	private String revenda;

	/**
	 * Distinct orçamento numbers in first-seen order; row position p of lvOrcamento maps to
	 * element p of this list.
	 */
	private List<Integer> nroOrcamento;

	/**
	 * Peças of the selected orçamento; the discount icon changes these objects in place before
	 * recomputing totals.
	 */
	private List<PecaOrcamento> pecaOrcamentoList;

	private List<ServicoOrcamento> servicoOrcamentoList;

	/**
	 * Parallel to pecaOrcamentoList: element i is the line total of peça i, so both lists must be
	 * rebuilt together.
	 */
	private List<Double> valorTotalPecas;

	private List<Double> valorTotalServicos;

	private EditText etContato;

	/**
	 * A fresh instance is created for every request instead of reusing this one.
	 */
	private HttpRequestC httpRequestC;

	/**
	 * Running total shown in tvValorTotal; the row click and the discount icon reset it to zero
	 * and rebuild it, while aprovaItem and desaprovaItem adjust it in between.
	 */
	private static double valorTotal;

	private HyundaiMobileApp ldmApp;

	private ImageView ivBuscarContato;

	private ImageView ivAplicaDesconto;

	private EditText etDescontoPeca;

	private EditText etDescontoServico;

	/**
	 * Binds the views, starts with the four type buttons disabled and wires every listener; each
	 * later step works on lists the step before it fills, so used out of order it finds them
	 * empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_orcamento);

		fragmentManager = getFragmentManager();
		ldmApp = (HyundaiMobileApp) this.getApplication();
		// Read once here, so it must already be set when this screen opens, since its codes are
		// read right below; a later change of branch is not seen until the activity is created
		// again.
		filial = HYUNDAIMobile.FilialOnline;
		// Lists start empty so that pressing the discount icon before choosing an orçamento loops
		// over nothing.
		pecaOrcamentoList = new ArrayList<PecaOrcamento>();
		servicoOrcamentoList = new ArrayList<ServicoOrcamento>();
		valorTotalPecas = new ArrayList<Double>();
		valorTotalServicos = new ArrayList<Double>();
		// The branch code is "<empresa>.<revenda>", for example "12.3".
		empresa = filial.getCodigoEmpresa();
		revenda = filial.getCodigoRevenda();

		btExterna = (Button) findViewById(R.id.bt_externa);
		btRevisao = (Button) findViewById(R.id.bt_revisao);
		btGarantia = (Button) findViewById(R.id.bt_garantia);
		btInterna = (Button) findViewById(R.id.bt_interna);
		lvOrcamento = (ListView) findViewById(R.id.lv_orcamento);
		lvSolicitacoesPecas = (ListView) findViewById(R.id.lv_solicitacoes_pecas);
		lvSolicitacoesServicos = (ListView) findViewById(R.id.lv_solicitacoes_servicos);
		tvValorTotal = (TextView) findViewById(R.id.tv_valor_total);
		etContato = (EditText) findViewById(R.id.et_numero_contato);
		ivBuscarContato = (ImageView) findViewById(R.id.iv_buscar_contato);
		ivAplicaDesconto = (ImageView) findViewById(R.id.iv_aplicar_desconto);
		etDescontoPeca = (EditText) findViewById(R.id.et_desconto_pecas);
		etDescontoServico = (EditText) findViewById(R.id.et_desconto_servico);

		// Buttons stay disabled until a search finds at least one solicitação of their type.
		btExterna.setEnabled(false);
		btInterna.setEnabled(false);
		btGarantia.setEnabled(false);
		btRevisao.setEnabled(false);

		// Search: clears every list and adapter first, so a failed search leaves nothing from the
		// previous contact on screen, then loads all solicitações of the contact and enables the
		// matching type buttons.
		ivBuscarContato.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btExterna.setEnabled(false);
				btInterna.setEnabled(false);
				btGarantia.setEnabled(false);
				btRevisao.setEnabled(false);
				lvSolicitacoesServicos.setAdapter(null);
				lvSolicitacoesPecas.setAdapter(null);
				lvOrcamento.setAdapter(null);
				pecaOrcamentoList = new ArrayList<PecaOrcamento>();
				servicoOrcamentoList = new ArrayList<ServicoOrcamento>();
				nroOrcamento = new ArrayList<Integer>();

				// An empty contact field skips the request and shows the dialog in the else branch
				// instead.
				if (etContato.length() > 0) {
					try {
						httpRequestC = new HttpRequestC(OrcamentoActivity.this);
						// In demo mode the embedded JSON is parsed in place of a server answer, so
						// no request is made.
						if (PreferenceHelper.isViewDemo(OrcamentoActivity.this)) {
							orcamentoRespostaPrincipal = new OrcamentoResposta(new JSONObject("{\"OficinaSolicitacao\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE\",\"Situacao\":1,\"TipoServicoOS\":\"E\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":20.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"ItemEstoque\":52105,\"DescricaoPeca\":\"OLEO MOTOR  TB CASTROL                           \",\"Quantidade\":13.0,\"ValorUnitario\":52.8,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"Servico\":190440,\"Quantidade\":0.6,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"1  REVISÃO - GOLF NACIONAL\",\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"Servico\":58693,\"Quantidade\":20.0,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":757.0,\"TotalPecasLiquido\":757.0,\"TotalServicos\":3296.0,\"TotalServicosLiquido\":3296.0,\"Total\":4053.0,\"TotalLiquido\":4053.0},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE23\",\"Situacao\":1,\"TipoServicoOS\":\"E\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":52.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":2,\"ItemEstoque\":16797,\"DescricaoPeca\":\"FILTR COMB\",\"Quantidade\":100.0,\"ValorUnitario\":20.56,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"Servico\":58693,\"Quantidade\":1.1,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":2239.56,\"TotalPecasLiquido\":2239.56,\"TotalServicos\":176.0,\"TotalServicosLiquido\":176.0,\"Total\":2415.56,\"TotalLiquido\":2415.56}],\"TotalPecas\":2996.56,\"TotalPecasLiquidas\":2996.56,\"TotalServico\":3472.0,\"TotalServicoLiquido\":3472.0,\"Total\":6468.56,\"TotalLiquido\":6468.56}"));
						} else {
							// The path is base URL, service, operation, then empresa, revenda and
							// the contact text as typed, with no TipoServicoOS filter; get() below
							// waits for this request before anything is parsed.
							httpRequestC.execute(PreferenceHelper.getBaseUrl(OrcamentoActivity.this) + Service.ORCAMENTO + Service.Operation.OBTER_SOLICITACOES + "/" + empresa + "/" + revenda + "/" + etContato.getText().toString(), "GET");

							//Instancia uma resposta passando uma chamada de get do HttpRequestC como argumento.
							// A failed request answers null, which the catch below reports.
							String resposta = httpRequestC.get();
							if (resposta == null) throw new JSONException("Sem resposta do servidor.");
							orcamentoRespostaPrincipal = new OrcamentoResposta(new JSONObject(resposta));
						}
						//Se chegou até aqui significa que a chamada ocorreu tudo bem,
						//logo é possível pegar o objeto de resposta e seguir a implementação da chamada.
						for (OficinaSolicitacao oficina : orcamentoRespostaPrincipal.getOficinaSolicitacao()) {
							if (oficina.getTipoServicoOS().equals("E")) {
								btExterna.setEnabled(true);
							} else if (oficina.getTipoServicoOS().equals("R")) {
								btRevisao.setEnabled(true);
							} else if (oficina.getTipoServicoOS().equals("G")) {
								btGarantia.setEnabled(true);
							} else if (oficina.getTipoServicoOS().equals("I")) {
								btInterna.setEnabled(true);
							}
						}

					} catch (JSONException e) {
						// Bad JSON, a null answer turned into a JSONException above, an
						// interrupted wait and a failed execution all end in the same dialog, with
						// the buttons left disabled from the top of the handler.
						e.printStackTrace();
						DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Não foi possível buscar o contato.", null);
					} catch (InterruptedException e) {
						e.printStackTrace();
						DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Não foi possível buscar o contato.", null);
					} catch (ExecutionException e) {
						e.printStackTrace();
						DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Não foi possível buscar o contato.", null);
					}
				} else {
					// Reached only when the contact field holds no characters.
					DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Digite um número de contato para fazer a busca.", null);
				}
			}
		});

		//Listener do botão que filtra os orcamentos recebidos com serviço externo
		btExterna.setOnClickListener(new View.OnClickListener() {
			// Type E: clears the item lists, requests the solicitações again with TipoServicoOS=E,
			// stores the answer in orcamentoResposta and lists its distinct orçamento numbers.
			@Override
			public void onClick(View v) {
				lvSolicitacoesServicos.setAdapter(null);
				lvSolicitacoesPecas.setAdapter(null);

				// A new list per click keeps numbers from an earlier filter out of the new one.
				nroOrcamento = new ArrayList<Integer>();

				try {
					httpRequestC = new HttpRequestC(OrcamentoActivity.this);
					if (PreferenceHelper.isViewDemo(OrcamentoActivity.this)) {
						orcamentoResposta = new OrcamentoResposta(new JSONObject("{\"OficinaSolicitacao\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE\",\"Situacao\":1,\"TipoServicoOS\":\"E\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":20.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"ItemEstoque\":52105,\"DescricaoPeca\":\"OLEO MOTOR  TB CASTROL                           \",\"Quantidade\":13.0,\"ValorUnitario\":52.8,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"Servico\":190440,\"Quantidade\":0.6,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"1  REVISÃO - GOLF NACIONAL\",\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"Servico\":58693,\"Quantidade\":20.0,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":757.0,\"TotalPecasLiquido\":757.0,\"TotalServicos\":3296.0,\"TotalServicosLiquido\":3296.0,\"Total\":4053.0,\"TotalLiquido\":4053.0},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE23\",\"Situacao\":1,\"TipoServicoOS\":\"E\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":52.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":2,\"ItemEstoque\":16797,\"DescricaoPeca\":\"FILTR COMB\",\"Quantidade\":100.0,\"ValorUnitario\":20.56,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"Servico\":58693,\"Quantidade\":1.1,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":2239.56,\"TotalPecasLiquido\":2239.56,\"TotalServicos\":176.0,\"TotalServicosLiquido\":176.0,\"Total\":2415.56,\"TotalLiquido\":2415.56}],\"TotalPecas\":2996.56,\"TotalPecasLiquidas\":2996.56,\"TotalServico\":3472.0,\"TotalServicoLiquido\":3472.0,\"Total\":6468.56,\"TotalLiquido\":6468.56}"));
					} else {
						// Same path as the search, with the query parameter limiting the answer to
						// type E.
						httpRequestC.execute(PreferenceHelper.getBaseUrl(OrcamentoActivity.this) + Service.ORCAMENTO + Service.Operation.OBTER_SOLICITACOES + "/" + empresa + "/" + revenda + "/" + etContato.getText().toString() + "?TipoServicoOS=E", "GET");

						//Instancia uma resposta passando uma chamada de get do HttpRequestC como argumento.
						// A failed request answers null, which the catch below reports.
						String resposta = httpRequestC.get();
						if (resposta == null) throw new JSONException("Sem resposta do servidor.");
						orcamentoResposta = new OrcamentoResposta(new JSONObject(resposta));
					}
					//Se chegou até aqui significa que a chamada ocorreu tudo bem,
					//logo é possível pegar o objeto de resposta e seguir a implementação da chamada.
					for (OficinaSolicitacao oficina : orcamentoResposta.getOficinaSolicitacao()) {
						// Keeps each orçamento number once, in first-seen order; for solicitações
						// numbered 5, 7, 5 the list becomes [5, 7]. The isEmpty branch gives the
						// same result as the contains check.
						if (nroOrcamento.isEmpty()) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						} else if (!nroOrcamento.contains(oficina.getNumeroOrcamento())) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						}
					}
				} catch (InterruptedException e) {
					// Failures are only logged: the adapter below is still built from whatever
					// numbers were collected, often none, and orcamentoResposta keeps its previous
					// value when the failure came before its assignment.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// Rows follow the order of nroOrcamento, which the row click relies on to map a
				// position to a number.
				orcamentoAdapter = new OrcamentoAdapter(OrcamentoActivity.this, nroOrcamento);
				lvOrcamento.setAdapter(orcamentoAdapter);
			}
		});
		//Listener do botão que filtra os orcamentos recebidos com serviço interno
		btInterna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvSolicitacoesServicos.setAdapter(null);
				lvSolicitacoesPecas.setAdapter(null);

				nroOrcamento = new ArrayList<Integer>();

				try {
					httpRequestC = new HttpRequestC(OrcamentoActivity.this);
					if (PreferenceHelper.isViewDemo(OrcamentoActivity.this)) {
						orcamentoResposta = new OrcamentoResposta(new JSONObject("{\"OficinaSolicitacao\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE\",\"Situacao\":1,\"TipoServicoOS\":\"I\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":20.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"ItemEstoque\":52105,\"DescricaoPeca\":\"OLEO MOTOR  TB CASTROL                           \",\"Quantidade\":13.0,\"ValorUnitario\":52.8,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"Servico\":190440,\"Quantidade\":0.6,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"1  REVISÃO - GOLF NACIONAL\",\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"Servico\":58693,\"Quantidade\":20.0,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":757.0,\"TotalPecasLiquido\":757.0,\"TotalServicos\":3296.0,\"TotalServicosLiquido\":3296.0,\"Total\":4053.0,\"TotalLiquido\":4053.0},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE23\",\"Situacao\":1,\"TipoServicoOS\":\"I\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":52.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":2,\"ItemEstoque\":16797,\"DescricaoPeca\":\"FILTR COMB\",\"Quantidade\":100.0,\"ValorUnitario\":20.56,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"Servico\":58693,\"Quantidade\":1.1,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":2239.56,\"TotalPecasLiquido\":2239.56,\"TotalServicos\":176.0,\"TotalServicosLiquido\":176.0,\"Total\":2415.56,\"TotalLiquido\":2415.56}],\"TotalPecas\":2996.56,\"TotalPecasLiquidas\":2996.56,\"TotalServico\":3472.0,\"TotalServicoLiquido\":3472.0,\"Total\":6468.56,\"TotalLiquido\":6468.56}"));
					} else {
						httpRequestC.execute(PreferenceHelper.getBaseUrl(OrcamentoActivity.this) + Service.ORCAMENTO + Service.Operation.OBTER_SOLICITACOES + "/" + empresa + "/" + revenda + "/" + etContato.getText().toString() + "?TipoServicoOS=I", "GET");

						//Instancia uma resposta passando uma chamada de get do HttpRequestC como argumento.
						// A failed request answers null, which the catch below reports.
						String resposta = httpRequestC.get();
						if (resposta == null) throw new JSONException("Sem resposta do servidor.");
						orcamentoResposta = new OrcamentoResposta(new JSONObject(resposta));
					}
					//Se chegou até aqui significa que a chamada ocorreu tudo bem,
					//logo é possível pegar o objeto de resposta e seguir a implementação da chamada.
					for (OficinaSolicitacao oficina : orcamentoResposta.getOficinaSolicitacao()) {
						// Same de-duplication as the E button: distinct numbers in first-seen
						// order.
						if (nroOrcamento.isEmpty()) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						} else if (!nroOrcamento.contains(oficina.getNumeroOrcamento())) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						}
					}
				} catch (InterruptedException e) {
					// Only logged; the list below is still rebuilt from the numbers gathered so
					// far.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				// Replacing the adapter drops the rows of the previous filter.
				orcamentoAdapter = new OrcamentoAdapter(OrcamentoActivity.this, nroOrcamento);
				lvOrcamento.setAdapter(orcamentoAdapter);
			}
		});
		//Listener do botão que filtra os orcamentos recebidos com serviço de garantia
		btGarantia.setOnClickListener(new View.OnClickListener() {
			// Type G: same steps as the E button, with TipoServicoOS=G in the request.
			@Override
			public void onClick(View v) {
				lvSolicitacoesServicos.setAdapter(null);
				lvSolicitacoesPecas.setAdapter(null);

				nroOrcamento = new ArrayList<Integer>();

				try {
					httpRequestC = new HttpRequestC(OrcamentoActivity.this);
					if (PreferenceHelper.isViewDemo(OrcamentoActivity.this)) {
						orcamentoResposta = new OrcamentoResposta(new JSONObject("{\"OficinaSolicitacao\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE\",\"Situacao\":1,\"TipoServicoOS\":\"G\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":20.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"ItemEstoque\":52105,\"DescricaoPeca\":\"OLEO MOTOR  TB CASTROL                           \",\"Quantidade\":13.0,\"ValorUnitario\":52.8,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"Servico\":190440,\"Quantidade\":0.6,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"1  REVISÃO - GOLF NACIONAL\",\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"Servico\":58693,\"Quantidade\":20.0,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":757.0,\"TotalPecasLiquido\":757.0,\"TotalServicos\":3296.0,\"TotalServicosLiquido\":3296.0,\"Total\":4053.0,\"TotalLiquido\":4053.0},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE23\",\"Situacao\":1,\"TipoServicoOS\":\"G\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":52.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":2,\"ItemEstoque\":16797,\"DescricaoPeca\":\"FILTR COMB\",\"Quantidade\":100.0,\"ValorUnitario\":20.56,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"Servico\":58693,\"Quantidade\":1.1,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":2239.56,\"TotalPecasLiquido\":2239.56,\"TotalServicos\":176.0,\"TotalServicosLiquido\":176.0,\"Total\":2415.56,\"TotalLiquido\":2415.56}],\"TotalPecas\":2996.56,\"TotalPecasLiquidas\":2996.56,\"TotalServico\":3472.0,\"TotalServicoLiquido\":3472.0,\"Total\":6468.56,\"TotalLiquido\":6468.56}"));
					} else {
						// The query parameter limits the answer to type G solicitações.
						httpRequestC.execute(PreferenceHelper.getBaseUrl(OrcamentoActivity.this) + Service.ORCAMENTO + Service.Operation.OBTER_SOLICITACOES + "/" + empresa + "/" + revenda + "/" + etContato.getText().toString() + "?TipoServicoOS=G", "GET");

						//Instancia uma resposta passando uma chamada de get do HttpRequestC como argumento.
						// A failed request answers null, which the catch below reports.
						String resposta = httpRequestC.get();
						if (resposta == null) throw new JSONException("Sem resposta do servidor.");
						orcamentoResposta = new OrcamentoResposta(new JSONObject(resposta));
					}
					//Se chegou até aqui significa que a chamada ocorreu tudo bem,
					//logo é possível pegar o objeto de resposta e seguir a implementação da chamada.
					for (OficinaSolicitacao oficina : orcamentoResposta.getOficinaSolicitacao()) {
						// Same de-duplication as the E button: distinct numbers in first-seen
						// order.
						if (nroOrcamento.isEmpty()) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						} else if (!nroOrcamento.contains(oficina.getNumeroOrcamento())) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						}
					}
				} catch (InterruptedException e) {
					// Only logged; the list below is still rebuilt from the numbers gathered so
					// far.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// Replacing the adapter drops the rows of the previous filter.
				orcamentoAdapter = new OrcamentoAdapter(OrcamentoActivity.this, nroOrcamento);
				lvOrcamento.setAdapter(orcamentoAdapter);
			}
		});
		//Listener do botão que filtra os orcamentos recebidos com serviço de revisao
		btRevisao.setOnClickListener(new View.OnClickListener() {
			// Type R: same steps as the E button, with TipoServicoOS=R in the request.
			@Override
			public void onClick(View v) {
				lvSolicitacoesServicos.setAdapter(null);
				lvSolicitacoesPecas.setAdapter(null);

				nroOrcamento = new ArrayList<Integer>();

				try {
					httpRequestC = new HttpRequestC(OrcamentoActivity.this);
					if (PreferenceHelper.isViewDemo(OrcamentoActivity.this)) {
						orcamentoResposta = new OrcamentoResposta(new JSONObject("{\"OficinaSolicitacao\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE\",\"Situacao\":1,\"TipoServicoOS\":\"R\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":20.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"ItemEstoque\":52105,\"DescricaoPeca\":\"OLEO MOTOR  TB CASTROL                           \",\"Quantidade\":13.0,\"ValorUnitario\":52.8,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":1,\"Servico\":190440,\"Quantidade\":0.6,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"1  REVISÃO - GOLF NACIONAL\",\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":1,\"NumeroLancamento\":2,\"Servico\":58693,\"Quantidade\":20.0,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":757.0,\"TotalPecasLiquido\":757.0,\"TotalServicos\":3296.0,\"TotalServicosLiquido\":3296.0,\"Total\":4053.0,\"TotalLiquido\":4053.0},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroOrcamento\":17152,\"DescricaoSolicitacao\":\"TESTE23\",\"Situacao\":1,\"TipoServicoOS\":\"R\",\"TipoServico\":\"CA\",\"DataProcessamento\":\"0001-01-01T00:00:00\",\"Pecas\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"ItemEstoque\":17029,\"DescricaoPeca\":\"CONTRA-PINO 2\",\"Quantidade\":52.0,\"ValorUnitario\":3.53,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"},{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":2,\"ItemEstoque\":16797,\"DescricaoPeca\":\"FILTR COMB\",\"Quantidade\":100.0,\"ValorUnitario\":20.56,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Aprovacao\":\"S\"}],\"Servicos\":[{\"Empresa\":1,\"Revenda\":1,\"Contato\":351495,\"NumeroSolicitacao\":2,\"NumeroLancamento\":1,\"Servico\":58693,\"Quantidade\":1.1,\"ValorUnitario\":160.0,\"ValorDesconto\":0.0,\"PercentualDesconto\":0.0,\"Desricao\":\"04 VALVULAS DO PNEU-SUBSTITUIR\",\"Aprovacao\":\"S\"}],\"TotalPecas\":2239.56,\"TotalPecasLiquido\":2239.56,\"TotalServicos\":176.0,\"TotalServicosLiquido\":176.0,\"Total\":2415.56,\"TotalLiquido\":2415.56}],\"TotalPecas\":2996.56,\"TotalPecasLiquidas\":2996.56,\"TotalServico\":3472.0,\"TotalServicoLiquido\":3472.0,\"Total\":6468.56,\"TotalLiquido\":6468.56}"));
					} else {
						// The query parameter limits the answer to type R solicitações.
						httpRequestC.execute(PreferenceHelper.getBaseUrl(OrcamentoActivity.this) + Service.ORCAMENTO + Service.Operation.OBTER_SOLICITACOES + "/" + empresa + "/" + revenda + "/" + etContato.getText().toString() + "?TipoServicoOS=R", "GET");

						//Instancia uma resposta passando uma chamada de get do HttpRequestC como argumento.
						// A failed request answers null, which the catch below reports.
						String resposta = httpRequestC.get();
						if (resposta == null) throw new JSONException("Sem resposta do servidor.");
						orcamentoResposta = new OrcamentoResposta(new JSONObject(resposta));
					}
					//Se chegou até aqui significa que a chamada ocorreu tudo bem,
					//logo é possível pegar o objeto de resposta e seguir a implementação da chamada.
					for (OficinaSolicitacao oficina : orcamentoResposta.getOficinaSolicitacao()) {
						// Same de-duplication as the E button: distinct numbers in first-seen
						// order.
						if (nroOrcamento.isEmpty()) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						} else if (!nroOrcamento.contains(oficina.getNumeroOrcamento())) {
							nroOrcamento.add(oficina.getNumeroOrcamento());
						}
					}
				} catch (InterruptedException e) {
					// Only logged; the list below is still rebuilt from the numbers gathered so
					// far.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// Replacing the adapter drops the rows of the previous filter.
				orcamentoAdapter = new OrcamentoAdapter(OrcamentoActivity.this, nroOrcamento);
				lvOrcamento.setAdapter(orcamentoAdapter);
			}
		});
		//Listener para trabalhar com a lista de orcamentos
		lvOrcamento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Row click: gathers the peças and serviços of every solicitação whose orçamento
			// number equals the clicked one, computes each line total and the grand total, and
			// shows them.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Starting from zero discards any earlier aprovaItem or desaprovaItem adjustments,
				// since the total is rebuilt from the lists below.
				valorTotal = 0.0;
				pecaOrcamentoList = new ArrayList<PecaOrcamento>();
				servicoOrcamentoList = new ArrayList<ServicoOrcamento>();
				valorTotalPecas = new ArrayList<Double>();
				valorTotalServicos = new ArrayList<Double>();

				// Items of several solicitações are merged: in the demo answer both solicitações
				// share one orçamento number, so 2 + 2 peças and 2 + 1 serviços end up listed
				// together.
				for (OficinaSolicitacao oficina : orcamentoResposta.getOficinaSolicitacao()) {
					if (pecaOrcamentoList.isEmpty() && nroOrcamento.get(position) == oficina.getNumeroOrcamento()) {
						pecaOrcamentoList.addAll(oficina.getPecaList());
					} else {
						// A solicitação adds its items only when its orçamento number matches the
						// number at the clicked position, whether or not the list is still empty.
						if (nroOrcamento.get(position) == oficina.getNumeroOrcamento()) {
							pecaOrcamentoList.addAll(oficina.getPecaList());
						}
					}
					// Same rule for serviços: both branches add only on a number match.
					if (servicoOrcamentoList.isEmpty() && nroOrcamento.get(position) == oficina.getNumeroOrcamento()) {
						servicoOrcamentoList.addAll(oficina.getServicoList());
					} else {
						if (nroOrcamento.get(position) == oficina.getNumeroOrcamento()) {
							servicoOrcamentoList.addAll(oficina.getServicoList());
						}
					}
				}
				// A line total is quantidade times (valorUnitario minus valorDesconto), so
				// valorDesconto is per unit; for quantidade 20, valorUnitario 3.53 and no discount
				// the line is 70.6.
				for (PecaOrcamento peca : pecaOrcamentoList) {
					valorTotalPecas.add(peca.getQuantidade() * (peca.getValorUnitario() - peca.getValorDesconto()));
					valorTotal = valorTotal + peca.getQuantidade() * (peca.getValorUnitario() - peca.getValorDesconto());
				}
				for (ServicoOrcamento servico : servicoOrcamentoList) {
					valorTotalServicos.add(servico.getQuantidade() * (servico.getValorUnitario() - servico.getValorDesconto()));
					valorTotal = valorTotal + servico.getQuantidade() * (servico.getValorUnitario() - servico.getValorDesconto());
				}
				// Each adapter gets an item list and its index-aligned list of line totals.
				pecasOrcamentoAdapter = new PecasOrcamentoAdapter(OrcamentoActivity.this, pecaOrcamentoList, valorTotalPecas);
				servicosOrcamentoAdapter = new ServicosOrcamentoAdapter(OrcamentoActivity.this, servicoOrcamentoList, valorTotalServicos);

				lvSolicitacoesPecas.setAdapter(pecasOrcamentoAdapter);
				lvSolicitacoesServicos.setAdapter(servicosOrcamentoAdapter);
				// The same sum is kept in valorTotal so later aprova and desaprova calls adjust it
				// from here.
				tvValorTotal.setText(TextFormatter.formatCurrency(valorTotal));
			}
		});

		//Listener para a aplicacao do desconto
		ivAplicaDesconto.setOnClickListener(new View.OnClickListener() {
			// Discount: sets the typed percentages on the listed items, then recomputes every line
			// total and the grand total from scratch.
			@Override public void onClick(View v) {
				// Reset before the input check, so the dialog path also leaves both lists empty.
				valorTotalPecas = new ArrayList<Double>();
				valorTotalServicos = new ArrayList<Double>();
				// Either field alone is enough; both empty only shows the warning.
				if (etDescontoPeca.getText().length() == 0 && etDescontoServico.getText().length() == 0) {
					DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Digite um percentual de desconto a ser aplicado", null);
				} else {
					valorTotal = 0.0;
					// A blank field leaves that group's items with whatever discount they already
					// carry.
					if (etDescontoPeca.getText().length() > 0) {
						for (PecaOrcamento peca : pecaOrcamentoList) {
							// The field text must parse as a Java double once a comma decimal
							// separator is read as a point. Any other non-numeric text makes
							// parseDouble throw NumberFormatException.
							peca.setPercentualDesconto(Double.parseDouble(etDescontoPeca.getText().toString().replace(',', '.')));
							// The discount is taken from valorUnitario, not from the current
							// price, so a percentage replaces rather than compounds: valorUnitario
							// 50 at 10 percent gives 5 per unit, and quantidade 2 then yields a
							// line of 2 × 45 = 90, however often it is applied.
							peca.setValorDesconto(peca.getValorUnitario() * peca.getPercentualDesconto() / 100);
						}
					}
					if (etDescontoServico.getText().length() > 0) {
						for (ServicoOrcamento servico : servicoOrcamentoList) {
							// Same parsing rule and per-unit calculation as for peças, using the
							// serviço field.
							servico.setPercentualDesconto(Double.parseDouble(etDescontoServico.getText().toString().replace(',', '.')));
							servico.setValorDesconto(servico.getValorUnitario() * servico.getPercentualDesconto() / 100);
						}
					}

					// Recomputed from zero, so earlier aprovaItem and desaprovaItem changes to the
					// total are dropped.
					for (PecaOrcamento peca : pecaOrcamentoList) {
						valorTotalPecas.add(peca.getQuantidade() * (peca.getValorUnitario() - peca.getValorDesconto()));
						valorTotal = valorTotal + peca.getQuantidade() * (peca.getValorUnitario() - peca.getValorDesconto());
					}
					for (ServicoOrcamento servico : servicoOrcamentoList) {
						valorTotalServicos.add(servico.getQuantidade() * (servico.getValorUnitario() - servico.getValorDesconto()));
						valorTotal = valorTotal + servico.getQuantidade() * (servico.getValorUnitario() - servico.getValorDesconto());
					}
					// New adapters make the lists show the discounted line totals.
					pecasOrcamentoAdapter = new PecasOrcamentoAdapter(OrcamentoActivity.this, pecaOrcamentoList, valorTotalPecas);
					servicosOrcamentoAdapter = new ServicosOrcamentoAdapter(OrcamentoActivity.this, servicoOrcamentoList, valorTotalServicos);

					lvSolicitacoesPecas.setAdapter(pecasOrcamentoAdapter);
					lvSolicitacoesServicos.setAdapter(servicosOrcamentoAdapter);
					tvValorTotal.setText(TextFormatter.formatCurrency(valorTotal));
				}
			}
		});

		setupActionBar();
	}

	@Override
	protected void onDestroy() {
		// Clears the static view only if it still belongs to this instance, so destroying an older
		// instance does not clear the view of a newer one stored in onCreate.
		if (tvValorTotal == findViewById(R.id.tv_valor_total)) {
			tvValorTotal = null;
		}
		super.onDestroy();
	}

	/**
	 * Método para desaprovar um item
	 *
	 * @param valor Valor do item desaprovado
	 */
	public static void desaprovaItem(double valor) {
		// Subtracts with no lower bound: a total of 100 minus 30 shows 70. It needs tvValorTotal
		// to be set, which holds only while an instance of this activity is alive.
		valorTotal = valorTotal - valor;
		tvValorTotal.setText(TextFormatter.formatCurrency(valorTotal));
	}

	/**
	 * Método para aprovar um item
	 *
	 * @param valor Valor do item aprovado
	 */
	public static void aprovaItem(double valor) {
		// Adds to the running total and redraws it: 70 plus 30 shows 100; same requirement on
		// tvValorTotal as desaprovaItem.
		valorTotal = valorTotal + valor;
		tvValorTotal.setText(TextFormatter.formatCurrency(valorTotal));
	}

	/**
	 * Implementação da Action Bar
	 */
	private void setupActionBar() {
		// Shows custom content, title and home icon; the title is fixed for this screen.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		// The up arrow reports android.R.id.home, handled in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Orçamento");
	}

	/**
	 * Métodos que importam os valores da actionbar e se preparam para as chamadas respectivas de cada item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items fall through to return true; any other id goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up goes through the same confirmation dialog as the back key.
				onBackPressed();
				break;
			case R.id.ajuda_actbar:
				// Shows a fixed help text through the dialog fragment manager.
				ActionBarManager.help(fragmentManager, "Busque o Contato, informando o número do mesmo, e selecione a opção desejada");
				break;
			case R.id.configuracoes_actbar:
				// Opens the settings class from the application, then records this class name as
				// the caller for the settings screen.
				ActionBarManager.config(ldmApp.getConfigClass(), this, false);
				ConfiguracaoActivity.setChamador(getClass().getName());
				break;
			case R.id.sair_actbar:
				// Leaves through the login class supplied by the application.
				ActionBarManager.exit(ldmApp.getLoginClass(), this);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// True marks the item as consumed so no other handler acts on it.
		return true;
	}

	/**
	 * Método de criação das opções e para que a actionbar mostre os itens necessarios
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The result is the superclass value, which decides whether the menu is shown.
		getMenuInflater().inflate(R.menu.action_bar_oficina, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Método para voltar para a tela de Dashboard
	 */
	@Override
	public void onBackPressed() {
		// create dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// set title
		builder.setTitle("Voltar para a tela de Dashboard");
		// set dialog message
		builder.setMessage("Todas as informações não enviadas serão perdidas! Tem certeza que deseja voltar para a tela de Dashboard?").setCancelable(false);

		// The dialog is not cancelable, so only Sim or Não closes it, and only Sim finishes the
		// activity; the superclass back handling is never called.
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Não only closes the dialog and keeps the screen and its data.
		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// show it
		builder.show();
	}
}
