/*
 * Shows pending service-order discount approvals in a list, loads them with a
 * BUSCAR_DESCONTOS_PENDENTES post task and reloads them every 10 seconds. onCreate loads the
 * stored login data, which carregarItensDesconto needs for the branch and user code. onViewCreated
 * binds the views and starts the first fetch. onTaskFinished replaces the list contents, rebuilds
 * or refreshes the adapter and selects the first item. When the echoed request has Recursivo true
 * and demo view is off, it schedules the next fetch on pollHandler. The host activity receives
 * selections, new-item notices and a request to remove this fragment once the list is empty.
 */
package br.hyundai.linx.aprovacaoDescontosOs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Aprovacao;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.aprovacaoDescontosOs.BuscarDescontosPendentesResposta;
import linx.lib.model.aprovacaoDescontosOs.BuscarItensDescontoOsChamada;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;

import org.json.JSONException;
import org.json.JSONObject;

public class AprovacaoDescontoListaFragment extends Fragment implements OnPostTaskListener {

	private static final String MSG_BUSCAR_DESCONTO = "Buscando descontos...";

	private List<Aprovacao> aprovacoes;
	private FragmentManager fragmentManager;
	private HyundaiMobileApp ldmApp;
	private OnPostTaskListener postTaskListener;
	private Activity activity;
	private RespostaLogin respostaLogin;
	private PostTask itensDescontoTask;
	private TextView tvSemDescontos;

	private ListView lvDescontos;
	private AprovacaoDescontoListaAdapter descontosAdapter;
	private AprovacaoListaListener aprovacaoListener;
	/**
	 * First item seen when the adapter was last built; a one-item reply is compared with it to
	 * decide whether the adapter must be rebuilt.
	 */
	private Aprovacao primeiroRegistro;
	/**
	 * Set on each selection and read by atualizarListaDemo to know which item to drop.
	 */
	private int posicaoSelecionada;
	private final Handler pollHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
		this.ldmApp = (HyundaiMobileApp) getActivity().getApplication();
		this.postTaskListener = this;
		this.fragmentManager = getFragmentManager();
		// Throws ClassCastException unless the host activity implements AprovacaoListaListener.
		this.aprovacaoListener = (AprovacaoListaListener) getActivity();
		carregarDadosLogin();
	}

	private void carregarDadosLogin() {
		// The login reply is read back from the database record stored for the efetuarLogin
		// operation; on a JSON error it is logged and reported, and respostaLogin stays unset.
		ValidadeOperacao validadeLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			this.respostaLogin = new RespostaLogin(validadeLogin.getDados());
		} catch (JSONException ex) {
			IOUtilities.logException(getActivity(), ex);
			ErrorHandler.handle(fragmentManager, ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.aprovacao_desconto_lista_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.lvDescontos = (ListView) view.findViewById(R.id.lv_aprovacao_desconto_lista);
		this.tvSemDescontos = (TextView) view.findViewById(R.id.tv_aprovacao_desconto_sem_descontos);
		this.aprovacoes = new ArrayList<Aprovacao>();

		this.lvDescontos.setDividerHeight(1);
		this.lvDescontos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selecionarItemLista(position);
			}
		});

		carregarItensDesconto(MSG_BUSCAR_DESCONTO, true);
	}

	@Override
	public void onDestroyView() {
		// Drops any queued poll so no fetch starts after the view is gone.
		pollHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	public void selecionarItemLista(int position) {
		// Runs only once descontosAdapter exists, since both branches call it. In the non-empty
		// branch, position must be a valid index into aprovacoes.
		if (aprovacoes.size() > 0) {
			tvSemDescontos.setVisibility(View.GONE);
			this.posicaoSelecionada = position;
			this.aprovacaoListener.selecionarItem(aprovacoes.get(position));
			this.descontosAdapter.setSelectedIndex(position);
			this.descontosAdapter.notifyDataSetChanged();
		} else {
			tvSemDescontos.setVisibility(View.VISIBLE);
			this.descontosAdapter.notifyDataSetChanged();
			// An empty list hands control back to the host, which removes this fragment.
			this.aprovacaoListener.removeFragment();
		}
	}

	public void carregarItensDesconto(String mensagem, boolean recursivo) {
		BuscarItensDescontoOsChamada request = new BuscarItensDescontoOsChamada();
		request.setFilial(respostaLogin.getFilialPadrao());
		request.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
		// The flag travels in the request and comes back through conversao, where onTaskFinished
		// reads it to decide whether to poll again.
		request.setRecursivo(recursivo);

		try {
			itensDescontoTask = new PostTask(getActivity(), postTaskListener, request.toJson().toString(), Service.Operation.BUSCAR_DESCONTOS_PENDENTES, mensagem);
			itensDescontoTask.execute();
		} catch (JSONException ex) {
			IOUtilities.logException(getActivity(), ex);
			ErrorHandler.handle(fragmentManager, ex);
		}
	}

	/**
	 * Demo mode only: drops the selected (just decided) item locally, makes no server call, then
	 * selects the new first item.
	 */
	public void atualizarListaDemo() {
		if(aprovacoes.size() > 0){
			aprovacoes.remove(posicaoSelecionada);
			selecionarItemLista(0);
		}
	}

	public void atualizarLista() {
		selecionarItemLista(0);
	}

	@Override
	public void onTaskFinished(String resultado, Object conversao, Service.Operation operation, boolean success) {
		String mensagem;
		if (success) {
			if (resultado != null) {
				switch (operation) {
					case BUSCAR_DESCONTOS_PENDENTES:
						try {
							JSONObject jsonReq = new JSONObject((String) conversao);
							BuscarDescontosPendentesResposta resposta = new BuscarDescontosPendentesResposta(new JSONObject(resultado));	

							// New items are detected by count alone. For example, going from 3 to
							// 4 items posts the notice, but one item replaced by another, with the
							// count unchanged, does not.
							int qtdDescontosAntes = aprovacoes.size();
							aprovacoes.clear();
							aprovacoes.addAll(resposta.getAprovacoes());

							if (qtdDescontosAntes < aprovacoes.size()) {
								this.aprovacaoListener.atualizarNotificacao("Há novas aprovações");
							}

							// The adapter is kept only if it exists, the reply is non-empty and a
							// first item was recorded. Otherwise the adapter is rebuilt below.
							if (descontosAdapter != null && !aprovacoes.isEmpty() && primeiroRegistro != null) {	
								// With a single item, the adapter is rebuilt only when its
								// approval code differs from the recorded one. For example, with
								// primeiroRegistro coded A, a one-item reply coded B rebuilds the
								// adapter and selects B.
								if (aprovacoes.size() == 1) {
									Aprovacao a = aprovacoes.get(0);
									if(a.getCodigoAprovacao().equals(primeiroRegistro.getCodigoAprovacao())){
										descontosAdapter.notifyDataSetChanged();
									}else{ // atualiza o grid
										this.primeiroRegistro = a;
										descontosAdapter = new AprovacaoDescontoListaAdapter(getActivity(), aprovacoes);
										lvDescontos.setAdapter(descontosAdapter);
										selecionarItemLista(0);
									}
								} else {
									// With two or more items the existing adapter shares the
									// aprovacoes list, so a notify is enough and the selection is
									// left as it was.
									descontosAdapter.notifyDataSetChanged();
								}
							} else {
								// On the first load, or after an empty reply, the first item is
								// recorded and a fresh adapter is bound. An empty reply reaches
								// selecionarItemLista(0), which calls removeFragment.
								if(aprovacoes.size() >= 1){
									this.primeiroRegistro = aprovacoes.get(0); 
								}
								descontosAdapter = new AprovacaoDescontoListaAdapter(getActivity(), aprovacoes);
								lvDescontos.setAdapter(descontosAdapter);
								selecionarItemLista(0);
							}

							if (aprovacoes.isEmpty()) {
								// After an empty reply the back stack is also popped at once.
								fragmentManager.popBackStackImmediate();
							}

							if(!PreferenceHelper.isViewDemo(activity) && jsonReq.getBoolean("Recursivo")) {
								// The next fetch runs 10000 ms later, on the main thread through
								// pollHandler.
								pollHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											// The loop stops once the view is gone or the activity is finishing;
											// each later poll passes an empty message and keeps
											// recursivo true.
											if(getView() != null && !activity.isFinishing()) {
												carregarItensDesconto("", true);
											}
										} catch (Exception e) {
											ErrorHandler.handle(fragmentManager, e);
										}
									};
								}, 10000L);
							}

						} catch (JSONException ex) {
							IOUtilities.logException(getActivity(), ex);
							ErrorHandler.handle(fragmentManager, ex);
						}
						break;
					default: 
						break;
				}
			} else {
				// A success flag with a null body is reported as an error; results with success
				// false get no handling here.
				mensagem = "Sem resposta do servidor.";
				ErrorHandler.handle(getFragmentManager(), new Exception(mensagem));
			}
		}
	}

	public interface AprovacaoListaListener {
		void selecionarItem(Aprovacao itemSelecionado);
		void atualizarNotificacao(String texto);
		void removeFragment();
	}
}
