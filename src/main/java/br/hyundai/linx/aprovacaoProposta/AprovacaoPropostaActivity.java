/*
 * Shows a list of proposals beside the detail of the selected one, and lets the user approve,
 * reject or renegotiate it through a remote service. onCreate asks for the full list with an empty
 * code. onTaskFinished handles both the full-list reply and the single-proposal reply, and tells
 * them apart by whether codigoProposta is empty. Selecting an item records its position and
 * reloads just that proposal, which then replaces its list entry and refreshes or creates the
 * detail fragment. The list, adapter and ListView come from the list fragment through the definir
 * callbacks, and replies use them, so those callbacks must have run first.
 */
package br.hyundai.linx.aprovacaoProposta;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import linx.lib.model.aprovacaoProposta.AprovarRejeitarPropostaChamada;
import linx.lib.model.aprovacaoProposta.AprovarRejeitarPropostaResposta;
import linx.lib.model.aprovacaoProposta.CarregarPropostasChamada;
import linx.lib.model.aprovacaoProposta.CarregarPropostasResposta;
import linx.lib.model.aprovacaoProposta.Proposta;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AprovacaoPropostaActivity extends Activity implements
		PropostasListFragment.PropostasListListener, OnPostTaskListener {

	private HyundaiMobileApp ldmApp;
	/**
	 * Holds this same activity; it is passed to the decision listener as the context for its
	 * PostTask.
	 */
	private Activity aprovacaoPropostaActivity;
	/**
	 * The notifications item, captured in onCreateOptionsMenu and handed to NotificacaoController;
	 * it is null until the menu has been created.
	 */
	private MenuItem menuItem;
	public static final String PROPOSTA_SELECIONADA_BUNDLE = "PropostaSelecionadaBundle";
	/**
	 * Positions of the three items that onPrepareOptionsMenu enables or disables; PRIMEIRO_ITEM is
	 * also used as index 0 into the proposal list and into service replies.
	 */
	public static final int PRIMEIRO_ITEM = 0;
	public static final int SEGUNDO_ITEM = 1;
	public static final int TERCEIRO_ITEM = 2;
	/**
	 * Texts shown in the success dialog after a decision; the private texts below are the progress
	 * messages passed to PostTask.
	 */
	public static final String PROPOSTA_APROVADA_MSG = "Proposta aprovada com sucesso!";
	public static final String PROPOSTA_REJEITADA_MSG = "Proposta rejeitada com sucesso";
	public static final String PROPOSTA_RENEGOCIADA_MSG = "Proposta renegociada com sucesso";
	private final static String CARREGAR_PROPOSTAS_MSG = "Carregando Propostas...";
	private final static String APROVAR_PROPOSTA_MSG = "Aprovando Proposta...";
	private final static String REJEITAR_PROPOSTA_MSG = "Rejeitando Proposta...";
	private final static String RENEGOCIAR_PROPOSTA_MSG = "Renegociando Proposta...";

    private ListView propostasListView;
	private PropostasListAdapter propostasAdapter;
	private Proposta propostaSelecionada;
	/**
	 * Starts empty and is replaced by definirPropostas; onTaskFinished refills it in place with
	 * clear and add, so any holder of the same list sees the new contents.
	 */
	private List<Proposta> propostas;
	/**
	 * Empty means the latest request was for the full list, and non-empty means a single-proposal
	 * reload; onTaskFinished reads the field's current value to pick the branch.
	 */
	private String codigoProposta;
	/**
	 * Index in propostas that is overwritten when a single-proposal reply arrives; it is set by
	 * onItemSelected.
	 */
	private int posicaoProposta;
	private FragmentManager fragManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ldmApp = (HyundaiMobileApp) getApplication();
		fragManager = getFragmentManager();
		aprovacaoPropostaActivity = this;
		// An empty list lets onPrepareOptionsMenu call size() before the fragment supplies its own
		// list.
		propostaSelecionada = new Proposta();
		propostas = new ArrayList<Proposta>();
		codigoProposta = "";
		buildView();
		carregarPropostas(codigoProposta);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_aprovacao_proposta_activity, menu);
		menuItem = menu.findItem(R.id.notificacoes_actbar);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		try {
			NotificacaoController.carregarNotificacoes(
					ldmApp.getDatabaseManager(), menuItem);
		} catch (JSONException e) {
			// Nao bloqueia
			IOUtilities.logException(this, e);
			ErrorHandler.handle(getFragmentManager(), e);
		}

		// With no proposals, the items at positions 0 to 2 of the inflated menu are disabled;
		// invalidateOptionsMenu in onTaskFinished re-runs this check after each successful reply.
		if (propostas.size() == 0) {
			menu.getItem(PRIMEIRO_ITEM).setEnabled(false);
			menu.getItem(SEGUNDO_ITEM).setEnabled(false);
			menu.getItem(TERCEIRO_ITEM).setEnabled(false);
		} else {
			menu.getItem(PRIMEIRO_ITEM).setEnabled(true);
			menu.getItem(SEGUNDO_ITEM).setEnabled(true);
			menu.getItem(TERCEIRO_ITEM).setEnabled(true);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.configuracoes_actbar:
			ActionBarManager.config(ldmApp.getConfigClass(), this, false);
			ConfiguracaoActivity.setChamador(this.getClass().getName());
			return true;
		case R.id.ajuda_actbar:
			ActionBarManager
					.help(getFragmentManager(),
							"Selecione uma das propostas listadas à esquerda e, conforme " +
							"seu detalhamento, clique em \"Aprovar\" ou \"Rejeitar\".");
			return true;
		case R.id.notificacoes_actbar:
			try {
				NotificacaoController.marcarNotificacoesComoLidas(ldmApp
						.getDatabaseManager(), menuItem);
			} catch (JSONException e) {
				IOUtilities.logException(this, e);
				ErrorHandler.handle(getFragmentManager(), e);
			}
			return true;
		case R.id.sair_actbar:
			ActionBarManager.exit(ldmApp.getLoginClass(), this);
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.atualizar_actbar:
			// Resetting the code to empty makes the reply take the full-list branch.
			codigoProposta = "";
			carregarPropostas(codigoProposta);
			return true;
		case R.id.aprovar_actbar:
			// The listener captures the selected proposal's code now, together with the flags
			// decisao and renegociar: approve is (true, false), reject is (false, false) and
			// renegotiate is (false, true). The request itself is sent from the listener's
			// onClick.
			DialogHelper.showConfirmDialog(fragManager,
					"Aprovar Proposta",
					"Deseja aprovar a proposta?", new AprovarPropostaDecisaoListener(
							aprovacaoPropostaActivity,
							propostaSelecionada
									.getCodigoProposta(), true, false), null);
			// Runs as soon as the dialog is shown, not after any decision.
			propostasAdapter.notifyDataSetChanged();
			return true;
		case R.id.rejeitar_actbar:
			DialogHelper.showConfirmDialog(fragManager,
					"Rejeitar Proposta",
					"Deseja rejeitar a proposta?", new AprovarPropostaDecisaoListener(
							aprovacaoPropostaActivity,
							propostaSelecionada
									.getCodigoProposta(), false, false), null);
			propostasAdapter.notifyDataSetChanged();
			return true;
		case R.id.renegociar_actbar:
			DialogHelper.showConfirmDialog(fragManager,
					"Renegociar Proposta",
					"Deseja renegociar a proposta?", new AprovarPropostaDecisaoListener(
							aprovacaoPropostaActivity,
							propostaSelecionada
									.getCodigoProposta(), false, true), null);
			propostasAdapter.notifyDataSetChanged();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void buildView() {
		setContentView(R.layout.aprovacao_proposta_activity);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Aprovação de Proposta");
		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
	}

	/**
	 * The code is stored before the request, so the reply is interpreted according to the latest
	 * request. An empty code asks for every proposal of the branch.
	 */
	public void carregarPropostas(String codigoPropostaParametro) {

		codigoProposta = codigoPropostaParametro;

		CarregarPropostasChamada params = new CarregarPropostasChamada();
		params.setFilial(HYUNDAIMobile.getFilial());
		params.setCodigoProposta(codigoProposta);

		try {
			PostTask task = new PostTask(this, this, params.toJsonObject()
					.toString(), Service.Operation.CARREGAR_PROPOSTAS,
					CARREGAR_PROPOSTAS_MSG);

			task.execute();
		} catch (Exception e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(getFragmentManager(), e);
		}
	}
	
	/**
	 * Listener utilizado para receber os retornos assincronos dos webservices
	 * de acordo com a requisicao realizada anteriormente.<br>
	 */
	@Override
	public void onTaskFinished(String result, Object resultObject,
			Service.Operation operation, boolean taskSuccessful) {

		// A failed task or a null result is dropped here without further handling.
		if (!taskSuccessful) {
			return;
		}

		if (result == null) {
			return;
		}

		{
			try {

				CarregarPropostasResposta respostaPropostas = new CarregarPropostasResposta(
						new JSONObject(result));

				if (respostaPropostas.getResposta().isOk()) {
					// Full-list branch: the list is replaced by the reply in reverse order. For
					// example, the server order A, B, C is shown as C, B, A.
					if (codigoProposta.isEmpty()) {
						propostas.clear();
						for (Proposta proposta : respostaPropostas
								.getPropostas()) {
							propostas.add(proposta);
						}
						Collections.reverse(propostas);

						propostasAdapter.notifyDataSetChanged();

						// Selecting index 0 calls onItemSelected, which sends a second request for
						// that proposal, so every full load is followed by a single-proposal load.
						if (!propostas.isEmpty()) {
							// Seleciona a primeira proposta por padrao para
							// atualizar a parte direita da tela
							onItemSelected(PRIMEIRO_ITEM, propostas.get(PRIMEIRO_ITEM));
							propostasListView.setItemChecked(PRIMEIRO_ITEM, true);
							propostasListView.setSelectionAfterHeaderView();
						} else {
							// With nothing to show, the top back-stack entry is popped; detail
							// fragments are added to the back stack below, so this removes the
							// most recently added one.
							fragManager.popBackStackImmediate();
						}
					} else {
						if (respostaPropostas.getPropostas().isEmpty()) {
							// A proposta no longer returned is dropped by reloading the whole list.
							carregarPropostas("");
							return;
						}
						// Single-proposal branch: the first returned proposal replaces the entry
						// at posicaoProposta and becomes the selection.
						propostas.set(posicaoProposta, respostaPropostas
								.getPropostas().get(PRIMEIRO_ITEM));
						propostasAdapter.notifyDataSetChanged();
						propostaSelecionada = propostas.get(posicaoProposta);

						PropostaFragment propostaFragment = (PropostaFragment) fragManager
								.findFragmentById(R.id.fl_proposta_container);

						// An existing detail fragment is updated in place. Otherwise a new one is
						// created with the proposal as a parcelable argument under
						// PROPOSTA_SELECIONADA_BUNDLE and added to the back stack.
						if (propostaFragment != null) {
							propostaFragment.atualizarProposta(propostaSelecionada);
						} else {
							// Cria o fragmento propostaFragment
							propostaFragment = new PropostaFragment();
							Bundle args = new Bundle();
							args.putParcelable(PROPOSTA_SELECIONADA_BUNDLE,
									propostaSelecionada);
							propostaFragment.setArguments(args);
							FragmentTransaction transaction = fragManager
									.beginTransaction();
							transaction.replace(R.id.fl_proposta_container,
									propostaFragment);
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}

					invalidateOptionsMenu();

				} else {
					// A reply whose status is not ok is shown as a ServiceException built from
					// that status.
					ErrorHandler.handle(getFragmentManager(),
							new ServiceException(respostaPropostas
									.getResposta()));
				}

			} catch (JSONException | ParseException e) {
				IOUtilities.logException(this, e);
				ErrorHandler.handle(getFragmentManager(), e);
			}
		}
	}

	@Override
	public void onItemSelected(int pos, Proposta proposta) {
		// Records the position and proposal for the single-proposal branch of onTaskFinished, then
		// requests just that proposal by its code.
		posicaoProposta = pos;
		propostaSelecionada = proposta;
		codigoProposta = propostaSelecionada.getCodigoProposta();
		carregarPropostas(codigoProposta);
	}

	@Override
	public void definirPropostas(List<Proposta> propostas) {
		// After this, the activity fills the fragment's list rather than the one created in
		// onCreate.
		this.propostas = propostas;

	}

	@Override
	public void definirPropostasAdapter(PropostasListAdapter adapter) {
		this.propostasAdapter = adapter;
	}

	@Override
	public void definirPropostasListView(ListView listview) {
		this.propostasListView = listview;

	}

	/**
	 * Resposta para o servidor se o usuario aprova, rejeita ou solicita correção de uma determinada proposta.
	 */
	private class AprovarPropostaDecisaoListener extends BaseOnClickListener
			implements OnPostTaskListener {
		private Activity aprovacaoPropostaActivity;
		private String codigoPropostaSelecionada;
		/**
		 * decisao true means approve; renegociar true together with decisao false means
		 * renegotiate.
		 */
		private boolean decisao;
		private boolean renegociar;

		private AprovarPropostaDecisaoListener(
				Activity aprovacaoPropostaActivity,
				String codigoPropostaSelecionada, boolean decisao, boolean renegociar) {
			super();
			this.aprovacaoPropostaActivity = aprovacaoPropostaActivity;
			this.codigoPropostaSelecionada = codigoPropostaSelecionada;
			this.decisao = decisao;
			this.renegociar = renegociar;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The code sent is the one captured when the dialog was built, even if the selection
			// changed afterwards.
			AprovarRejeitarPropostaChamada chamada = new AprovarRejeitarPropostaChamada();
			chamada.setCodigoProposta(codigoPropostaSelecionada);
			chamada.setDecisao(this.decisao);
			chamada.setRenegociar(this.renegociar);
			chamada.setCodigoUsuario(AppPreferences.getCod_user());
			chamada.setFilial(HYUNDAIMobile.getFilial());

			try {
				// The progress text is chosen from the flags; for the pair true/true, which no
				// menu handler builds, it stays empty.
				String mensagem =""; 
				if(decisao && !renegociar){
					mensagem = APROVAR_PROPOSTA_MSG;
				}
				if(!decisao && !renegociar){
					mensagem = REJEITAR_PROPOSTA_MSG;
				}
				if(!decisao && renegociar){
					mensagem = RENEGOCIAR_PROPOSTA_MSG;
				}
				
				PostTask task = new PostTask(aprovacaoPropostaActivity, this,
						chamada.toJsonObject().toString(),
						Service.Operation.APROVAR_REJEITAR_PROPOSTA, mensagem);

				task.execute();
			} catch (Exception e) {
				IOUtilities.logException(AprovacaoPropostaActivity.this, e);
				ErrorHandler.handle(AprovacaoPropostaActivity.this.getFragmentManager(), e);
			}

			// The dialog is dismissed whether or not the task could be started.
			dialog.dismiss();
		}


		@Override
		public void onTaskFinished(String result, Object resultObject,
				Service.Operation operation, boolean taskSuccessful) {

			if (!taskSuccessful) {
				return;
			}

			// Unlike the list reply, a null result here is reported as a generic ServiceException.
			if (result == null) {
				ErrorHandler.handle(fragManager, new ServiceException());
				return;
			}

			try {
				// When possuiAlerta returns true, processing stops and neither the list reload nor
				// the success dialog happens.
				if (AlertaResponseUtil.possuiAlerta(
						AprovacaoPropostaActivity.this, result, null)) {
					return;
				}

				JSONObject jsonObject = new JSONObject(result);

				AprovarRejeitarPropostaResposta resposta = new AprovarRejeitarPropostaResposta(
						jsonObject);

				if (resposta.getResposta().isOk()) {
					
					// Atualiza a lista de propostas
					carregarPropostas("");
					
					String mensagem = "";
					if(decisao && !renegociar){
						mensagem = PROPOSTA_APROVADA_MSG;
					}
					if(!decisao && !renegociar){
						mensagem = PROPOSTA_REJEITADA_MSG;
					}
					if(!decisao && renegociar){
						mensagem = PROPOSTA_RENEGOCIADA_MSG ;
					}
					
					DialogHelper.showOkDialog(fragManager, "Operação concluída",
							mensagem, null);
				} else {
					ErrorHandler.handle(fragManager, new ServiceException(
							resposta.getResposta()));
				}
			} catch (JSONException e) {
				IOUtilities.logException(AprovacaoPropostaActivity.this, e);
				ErrorHandler.handle(fragManager, e);
			}
		}

	}
}
