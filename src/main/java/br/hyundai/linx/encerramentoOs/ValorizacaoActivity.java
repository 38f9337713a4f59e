/*
 * Loads a service order from a server and shows its header, its complaints as swipeable tabs, and
 * its totals. onCreate builds the views and hosts ValorizacaoReclamacoesFragment, which passes its
 * complaint list, page adapter, ViewPager and tab strip back through the ReclamacoesListener
 * callbacks. If the launching intent carries an OrdemServico, carregarOs posts a CARREGAR_OS
 * request. onTaskFinished parses the reply, refills the complaint list shared with the adapter,
 * and runs calcularTotais to sum item, franchise and ICMS amounts into BigDecimal fields.
 * setupViewValues then writes the header and all totals rows.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.util.IOUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linx.lib.model.valorizacaoOs.CarregarOsChamada;
import linx.lib.model.valorizacaoOs.CarregarOsResposta;
import linx.lib.model.valorizacaoOs.ItemOrdemServico;
import linx.lib.model.valorizacaoOs.OrdemServico;
import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener to receive the server reply, and ReclamacoesListener to receive
 * the pager objects created by the hosted fragment.
 */
public class ValorizacaoActivity extends FragmentActivity implements
		OnPostTaskListener, ValorizacaoReclamacoesFragment.ReclamacoesListener {

	/**
	 * Intent key under which callers put a Parcelable OrdemServico; its presence is what starts
	 * the load in onCreate.
	 */
	public static final String EXTRA_ORDEM_SERVICO = "OrdemServico";

	private static final String CARREGANDO_OS_MSG = "Carregando O.S....";

	private HyundaiMobileApp ldmApp;
	private MenuItem menuItem;
	private Intent intent;
	private FragmentManager fragManager;
	/**
	 * Set to this activity and handed to PostTask, so the request's result comes back through
	 * onTaskFinished.
	 */
	private OnPostTaskListener listener;
	private PostTask carregarOsTask;
	private CarregarOsChamada carregarOsChamada;
	private CarregarOsResposta carregarOsResposta;
	private Activity valorizacaoOsActivity;

	/**
	 * Replaced by definirListaReclamacoes with the list the fragment gave its adapter, so clearing
	 * and refilling it here changes what the pager shows.
	 */
	private List<Reclamacao> reclamacoes;
	private ReclamacoesPageAdapter reclamacoesPageAdapter;
	private ViewPager viewPager;
	private SlidingTabLayoutValorizacao slidingTabLayoutValorizacao;
	private LinearLayout llValorizacaoTotaisResponsaveis;

	private OrdemServico ordemServico;
	/**
	 * Sum of complaint totals keyed by getResponsavelServico; calcularTotais adds to it and
	 * adicionarTotalResponsavel renders one row per key.
	 */
	private Map<String, BigDecimal> totaisResponsaveisReclamacoes;
	/**
	 * Running sum for the complaint currently being walked in calcularTotais; it is reset to zero
	 * at the start of each complaint.
	 */
	private BigDecimal totalItemReclamacao;
	/**
	 * Grand totals start at zero and are only increased: by every part and service item, then by
	 * the franchise and retained ICMS amounts.
	 */
	private BigDecimal totalGeralValorDesconto = BigDecimal.ZERO;
	private BigDecimal totalGeralValorImposto = BigDecimal.ZERO;
	private BigDecimal totalGeralTotalItem = BigDecimal.ZERO;

	// Objetos cabecalho OS
	private TextView tvCodigOs;
	private TextView tvDataOs;
	private TextView tvStatusOs;
	private TextView tvVeiculo;
	private TextView tvAnoFabModOs;
	private TextView tvNomeCliente;
	private TextView tvEnderecoClienteOs;

	// Objetos Totais
	private TextView tvTotalValorDescontoFranquia;
	private TextView tvTotalValorDescontoIcms;
	private TextView tvTotalValorDescontoTotal;

	private TextView tvTotalValorImpostoFranquia;
	private TextView tvTotalValorImpostoIcms;
	private TextView tvTotalValorImpostoTotal;

	private TextView tvTotalItemFranquia;
	private TextView tvTotalItemIcms;
	private TextView tvTotalItemTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		valorizacaoOsActivity = this;
		ldmApp = (HyundaiMobileApp) getApplication();
		fragManager = getFragmentManager();
		listener = this;
		reclamacoes = new ArrayList<Reclamacao>();
		totaisResponsaveisReclamacoes = new HashMap<String, BigDecimal>();

		// setupViewsCabecalho calls setContentView, so it must run before any findViewById here
		// and before the fragment is placed into a container from that layout.
		setupViewsCabecalho();
		setupViewsTotais();
		setupActionBar();
		setupReclamacoesFragment();

		intent = getIntent();

		// Without the extra no request is sent, and the header and totals keep whatever the layout
		// shows.
		if (intent.hasExtra(EXTRA_ORDEM_SERVICO)) {
			carregarOs();
		}
	}

	private void setupViewsCabecalho() {
		setContentView(R.layout.valorizacao_os_activity);

		tvCodigOs = (TextView) findViewById(R.id.tvCodigoOs);
		tvDataOs = (TextView) findViewById(R.id.tvDataOs);
		tvStatusOs = (TextView) findViewById(R.id.tvStatusOs);
		tvVeiculo = (TextView) findViewById(R.id.tvVeiculoOs);
		tvAnoFabModOs = (TextView) findViewById(R.id.tvAnoFabModOs);
		tvNomeCliente = (TextView) findViewById(R.id.tvClienteOs);
		tvEnderecoClienteOs = (TextView) findViewById(R.id.tvEnderecoClienteOs);
	}

	private void setupViewsTotais() {
		tvTotalValorDescontoFranquia = (TextView) findViewById(R.id.tvValorDescontoFranquia);
		tvTotalValorDescontoIcms = (TextView) findViewById(R.id.tvValorDescontoIcms);
		tvTotalValorDescontoTotal = (TextView) findViewById(R.id.tvValorDescontoTotal);

		tvTotalValorImpostoFranquia = (TextView) findViewById(R.id.tvValorImpostoFranquia);
		tvTotalValorImpostoIcms = (TextView) findViewById(R.id.tvValorImpostoIcms);
		tvTotalValorImpostoTotal = (TextView) findViewById(R.id.tvValorImpostoTotal);

		tvTotalItemFranquia = (TextView) findViewById(R.id.tvTotalItemFranquia);
		tvTotalItemIcms = (TextView) findViewById(R.id.tvTotalItemIcms);
		tvTotalItemTotal = (TextView) findViewById(R.id.tvTotalItemTotal);

		llValorizacaoTotaisResponsaveis = (LinearLayout) findViewById(R.id.ll_valorizacao_totais_responsaveis);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Visualizar O.S.");

		// A demo-mode preference is marked on the action bar with a subtitle.
		if(PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
	}

	private void setupReclamacoesFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment's container belongs to the activity layout; its adapter and pager reach
		// this activity later, through the ReclamacoesListener callbacks once its view is created.
		ft.replace(R.id.fl_valorizacao_reclamacoes_content,
				new ValorizacaoReclamacoesFragment());
		ft.commit();
	}

	private void carregarOs() {
		ordemServico = (OrdemServico) intent
				.getParcelableExtra(EXTRA_ORDEM_SERVICO);

		carregarOsChamada = new CarregarOsChamada();
		// The request carries only the order code from the intent's OrdemServico and the current
		// branch from HYUNDAIMobile.
		carregarOsChamada.setCodigoOs(ordemServico.getCodigoOs());
		carregarOsChamada.setFilial(HYUNDAIMobile.getFilial());

		try {
			carregarOsTask = new PostTask(valorizacaoOsActivity, listener,
					carregarOsChamada.toJson().toString(),
					Service.Operation.CARREGAR_OS, CARREGANDO_OS_MSG);
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}

		// Starts the request; the reply arrives in onTaskFinished with operation CARREGAR_OS.
		carregarOsTask.execute();
	}

	@Override
	public void onTaskFinished(String result, Object param, Service.Operation operation,
			boolean success) {
		// Replies for other operations, and failed ones, are ignored here.
		if (operation == Service.Operation.CARREGAR_OS && success) {
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);

					carregarOsResposta = new CarregarOsResposta(json);

					// An erro code of 0 means success; any other code turns the response's
					// Resposta into a ServiceException for the error dialog.
					if (carregarOsResposta.getResposta().getErro() == 0) {
						// The list is cleared and refilled in place rather than reassigned,
						// because the page adapter was built over this same list object;
						// notifyDataSetChanged then sees the new entries.
						reclamacoes.clear();

						for (Reclamacao reclamao : carregarOsResposta
								.getOrdemServicoDetalhada().getReclamacoes()) {
							reclamacoes.add(reclamao);
						}

						if (!reclamacoes.isEmpty()) {
							reclamacoesPageAdapter.notifyDataSetChanged();
							// Re-binding the tab strip rebuilds its tabs from the pager's new
							// pages.
							slidingTabLayoutValorizacao.setViewPager(viewPager);
							calcularTotais();
						} else {
							// With no complaints, calcularTotais is skipped: the general totals
							// row shows zero, while the franchise and ICMS rows still show the
							// server values.
							exibirMensagemSemReclamacoes();
						}

						setupViewValues();
					} else {
						ErrorHandler.handle(fragManager,
								new ServiceException(
										carregarOsResposta.getResposta()));
					}
				} catch (Exception lie) {
					IOUtilities.logException(this, lie);
					ErrorHandler.handle(fragManager, lie);
				}
			} else {
				ErrorHandler.handle(fragManager, new Exception(
						"Sem reposta do servidor."));
			}
		}
	}

	/**
	 * Builds one row with a responsible party's name and its total in currency format. The row is
	 * inflated without a parent, so it gets its layout params when adicionarTotalResponsavel adds
	 * it.
	 */
	private View carregarTotalResponsavel(final String NOME_RESPONSAVEL_SEVICO,
			BigDecimal totalResponsavel) {
		LinearLayout layoutTotalResponsavel = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.valorizacao_os_total_responsavel_item, null);
		TextView tvNomeResponsavel = (TextView) layoutTotalResponsavel
				.findViewById(R.id.tv_valorizacao_nome_responsavel);
		TextView tvValorResponsavel = (TextView) layoutTotalResponsavel
				.findViewById(R.id.tv_valorizacao_valor_responsavel);

		tvNomeResponsavel.setText(NOME_RESPONSAVEL_SEVICO);
		tvValorResponsavel
				.setText(TextFormatter.formatCurrency(totalResponsavel
						.toString()));

		return layoutTotalResponsavel;
	}

	/**
	 * Appends one row per map entry in HashMap iteration order, so the rows are in no set order;
	 * existing rows in the container are kept.
	 */
	private void adicionarTotalResponsavel(
			Map<String, BigDecimal> mapTotaisResponsavel) {
		for (Map.Entry<String, BigDecimal> totalResponsaveis : mapTotaisResponsavel
				.entrySet()) {
			final String nomeResponsavel = totalResponsaveis.getKey();
			final BigDecimal valorTotalResponsavel = totalResponsaveis
					.getValue();

			llValorizacaoTotaisResponsaveis.addView(carregarTotalResponsavel(
					nomeResponsavel, valorTotalResponsavel));
		}
	}

	/**
	 * Example: complaint A (responsible X) has a part of 100 and a service of 50, so
	 * totalItemReclamacao is 150 and X maps to 150. Complaint B (also X) totalling 30 raises X to
	 * 180. The grand total gets both 150 and 30 before the franchise and ICMS amounts are added.
	 */
	private void calcularTotais() {
		for (Reclamacao reclamacao : reclamacoes) {
			// Consolida totais de todos os itens (peças) da reclamação atual
			totalItemReclamacao = BigDecimal.ZERO;
			
			for (ItemOrdemServico pecaItem : reclamacao.getPecas()) {
				consolidaTotaisItem(pecaItem); 
			}
			// Consolida totais de todos os itens (mão de obra) da reclamação atual
			for (ItemOrdemServico servicoItem : reclamacao.getServicos()) {
				consolidaTotaisItem(servicoItem); 
			}

			// Consolida totais por responsáveis pelo serviço
			if (totaisResponsaveisReclamacoes.get(reclamacao
					.getResponsavelServico()) == null) {
				totaisResponsaveisReclamacoes.put(
						reclamacao.getResponsavelServico(), totalItemReclamacao);
			} else {
				BigDecimal totalResponsavel = BigDecimal.ZERO;
				totalResponsavel = totalResponsavel.add(totaisResponsaveisReclamacoes.get(reclamacao.getResponsavelServico())
						.add(totalItemReclamacao));
				totaisResponsaveisReclamacoes.put(
						reclamacao.getResponsavelServico(), totalResponsavel);
			}
		}

		// Rows are rendered only after every complaint has been summed, so each responsible party
		// shows its full total.
		adicionarTotalResponsavel(totaisResponsaveisReclamacoes);

		//Consolida totais da laudo - Franquia
		totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(
				carregarOsResposta.getOrdemServicoDetalhada().getFranquia()
						.getValorDesconto()));
		totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(
				carregarOsResposta.getOrdemServicoDetalhada().getFranquia()
						.getValorImposto()));
		totalGeralTotalItem = totalGeralTotalItem
				.add(new BigDecimal(
						carregarOsResposta.getOrdemServicoDetalhada()
								.getFranquia().getTotalItem()));

		// Consolida totais da laudo - ICMS Retido
		totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(
				carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido()
						.getValorDesconto()));
		totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(
				carregarOsResposta.getOrdemServicoDetalhada().getIcmsRetido()
						.getValorImposto()));
		totalGeralTotalItem = totalGeralTotalItem
				.add(new BigDecimal(
						carregarOsResposta.getOrdemServicoDetalhada()
								.getIcmsRetido().getTotalItem()));
	}

	/**
	 * Needs totalItemReclamacao already reset by calcularTotais. Each text amount is converted
	 * with fromRealStringToDoubleString and parsed as BigDecimal. The item total is added twice:
	 * to the complaint sum and to the grand total. For example, a complaint sum of 100 and an item
	 * total of 25 gives 125, and the grand total also grows by 25.
	 */
	private void consolidaTotaisItem(ItemOrdemServico pecaItem) {
		// Consolida totais de todos os itens da reclamação atual
		totalItemReclamacao = totalItemReclamacao.add(
			new BigDecimal(TextFormatter.fromRealStringToDoubleString(
					pecaItem.getTotalItem())));
		
		// Consolida valor desconto total geral da OS
		totalGeralValorDesconto = totalGeralValorDesconto.add(new BigDecimal(
				TextFormatter.fromRealStringToDoubleString(pecaItem
						.getValorDesconto())));
		// Consolida valor imposto total geral da OS
		totalGeralValorImposto = totalGeralValorImposto.add(new BigDecimal(
				TextFormatter.fromRealStringToDoubleString(pecaItem
						.getValorImposto())));
		// Consolida total geral da OS
		totalGeralTotalItem = totalGeralTotalItem.add(new BigDecimal(
				TextFormatter.fromRealStringToDoubleString(pecaItem
						.getTotalItem())));
	}

	/**
	 * Drops whatever the fragment placed in the container and inflates the no-complaints layout
	 * into it, attached directly.
	 */
	private void exibirMensagemSemReclamacoes() {
		FrameLayout flContent = (FrameLayout) findViewById(R.id.fl_valorizacao_reclamacoes_content);
		flContent.removeAllViews();

		LayoutInflater myinflaterPrevisaoEntrega = LayoutInflater.from(this);
		myinflaterPrevisaoEntrega.inflate(R.layout.valorizacao_os_sem_reclamacoes,
				flContent, true);
	}

	/**
	 * The header mixes fields from the intent's OrdemServico with fields only the detailed
	 * response has. Franchise and ICMS rows format the server strings directly, while the general
	 * row formats the sums computed in calcularTotais.
	 */
	private void setupViewValues() {
		tvCodigOs.setText(ordemServico.getCodigoOs());
		// Only status "A" shows ABERTA; every other value shows ENCERRADA.
		tvStatusOs.setText(ordemServico.getStatus().equals("A") ? "ABERTA" : "ENCERRADA");
		tvVeiculo.setText(ordemServico.getVeiculo());
		tvDataOs.setText(carregarOsResposta.getOrdemServicoDetalhada()
				.getDataEmissao());
		tvAnoFabModOs.setText(ordemServico.getAnoFabricacaoModelo());
		// Client name and phone are joined with a single space into one field.
		tvNomeCliente.setText(ordemServico.getNomeCliente() + " "
				+ carregarOsResposta.getOrdemServicoDetalhada()
						.getTelefoneCliente());
		tvEnderecoClienteOs.setText(carregarOsResposta
				.getOrdemServicoDetalhada().getEnderecoCliente());

		// Valor total - Franquia
		tvTotalValorDescontoFranquia.setText(TextFormatter
				.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada()
						.getFranquia().getValorDesconto()));
		tvTotalValorImpostoFranquia.setText(TextFormatter
				.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada()
						.getFranquia().getValorImposto()));
		tvTotalItemFranquia.setText(TextFormatter
				.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada()
						.getFranquia().getTotalItem()));
		// Valor total - ICMS Retido
		tvTotalValorDescontoIcms.setText(TextFormatter
				.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada()
						.getIcmsRetido().getValorDesconto()));
		tvTotalValorImpostoIcms.setText(TextFormatter
				.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada()
						.getIcmsRetido().getValorImposto()));
		tvTotalItemIcms.setText(TextFormatter
				.formatCurrency(carregarOsResposta.getOrdemServicoDetalhada()
						.getIcmsRetido().getTotalItem()));

		// Valor total - GERAL
		tvTotalValorDescontoTotal.setText(TextFormatter
				.formatCurrency(totalGeralValorDesconto.toString()));
		tvTotalValorImpostoTotal.setText(TextFormatter
				.formatCurrency(totalGeralValorImposto.toString()));
		tvTotalItemTotal.setText(TextFormatter
				.formatCurrency(totalGeralTotalItem.toString()));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_valorizacao_os_activity, menu);

		// Kept so onPrepareOptionsMenu and the notifications action can update this item.
		menuItem = menu.findItem(R.id.notificacoes_actbar);

		return true;
	}

	/**
	 * Runs each time the menu is prepared, reloading notifications from the app database into the
	 * item saved by onCreateOptionsMenu.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			NotificacaoController.carregarNotificacoes(
					ldmApp.getDatabaseManager(), menuItem);
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.sair_actbar:
				ActionBarManager.exit(ldmApp.getLoginClass(),
						valorizacaoOsActivity);
				break;
			case R.id.ajuda_actbar:
				ActionBarManager.help(fragManager,
						"Ajuda da Valorização de O.S.");
				break;
			case R.id.configuracoes_actbar:
				ActionBarManager.config(ldmApp.getConfigClass(),
						valorizacaoOsActivity, false);
				// Records this class name as the caller of the configuration screen.
				ConfiguracaoActivity.setChamador(getClass().getName());
				break;
			case android.R.id.home:
				// The action bar's Up arrow behaves like the back button.
				onBackPressed();
				break;
			case R.id.notificacoes_actbar:
				try {
					NotificacaoController.marcarNotificacoesComoLidas(
							ldmApp.getDatabaseManager(),
							menuItem);
				} catch (JSONException e) {
					IOUtilities.logException(this, e);
					ErrorHandler.handle(fragManager, e);
				}
				break;
			default:
				// Unhandled items go to the superclass; handled ones fall through to return true.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void definirReclamacoesPageAdapter(
			ReclamacoesPageAdapter reclamacoesPageAdapter) {
		this.reclamacoesPageAdapter = reclamacoesPageAdapter;
	}

	/**
	 * Replaces the list created in onCreate with the fragment's list, so both this activity and
	 * the page adapter work on one object.
	 */
	@Override
	public void definirListaReclamacoes(List<Reclamacao> reclamacoes) {
		this.reclamacoes = reclamacoes;
	}

	@Override
	public void definirViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public void definirSlidingTabLayoutValorizacao(
			SlidingTabLayoutValorizacao slidingTabLayoutValorizacao) {
		this.slidingTabLayoutValorizacao = slidingTabLayoutValorizacao;
	}

}
