/*
 * Shows a paged list of used-car evaluations and starts, continues, edits or deletes them through
 * server calls. onCreate rebuilds the login data from a locally stored record and builds one
 * search request that is reused for every page. BuscarAvaliacoesTask runs that request and,
 * depending on the response, fills either the plain adapter or the seller adapter. Picking an item
 * either opens AvaliacaoSeminovoActivity directly or first runs ManterAvaliacaoTask, which then
 * opens the screen for the row saved in posicaoClique. PostTask calls for iCarros brands, the
 * Toyota factory check and order deletion all report back through onTaskFinished, keyed by
 * Operation.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.linx.dmscore.util.IOUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;
import linx.lib.model.avaliacaoSeminovo.BuscarAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarAvaliacaoSeminovoResposta;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosResposta;
import linx.lib.model.avaliacaoSeminovo.DadosIcarros;
import linx.lib.model.avaliacaoSeminovo.ExcluirPedidoAvaliacaoChamada;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Activity de avaliação de seminovo
 *
 */
public class AvaliacaoSeminovoListaActivity extends Activity implements ListaAvaliacaoVendedorAdapter.OnManterPedidoAvaliacaoListener,
                                                                        OnPostTaskListener {

    /**
     * Built once in onCreate and then reused for every search; only its result interval is
     * replaced when paging or reloading.
     */
    private BuscarAvaliacaoSeminovoChamada buscarAvaliacaoChamada;
    /**
     * Latest search response, which later steps read again. ManterAvaliacaoTask and onDoAvaliacao
     * check its flags to pick the adapter and to decide whether the user may evaluate, so it must
     * not be null before a row is picked.
     */
    private BuscarAvaliacaoSeminovoResposta buscarAvaliacaoResposta;
    /**
     * Rebuilt on each row pick and sent in mode "I" for the code and branch of that row.
     */
    private ManterAvaliacaoSeminovoChamada manterAvaliacaoChamada;
    private ManterAvaliacaoSeminovoResposta manterAvaliacaoResposta;
    private PostTask excluirPedidoAvaliacaoTask;

	/**
	 * Adapter used when the search response does not allow including orders from mobile.
	 */
	private ListaAvaliacaoAdapter listaAvaliacao;
	/**
	 * Adapter used when the search response allows including orders from mobile; it gets this
	 * activity as its listener for edit, remove and evaluate actions.
	 */
	private ListaAvaliacaoVendedorAdapter listaAvaliacaoVendedor;
	private ListView lvAvaliacaoSeminovoLista;
	private HyundaiMobileApp ldmApp;
	private RespostaLogin respostaLogin;
    private FragmentManager fragManager;
	/**
	 * Both fields hold this activity; PostTask calls and listeners inside anonymous classes use
	 * them in place of a qualified this.
	 */
	private Activity avaliacaoSeminovoListaActivity;
	private OnPostTaskListener avaliacaoSeminovoListaListener;
    /**
     * Created in onCreateOptionsMenu only when the online branch has the Toyota flag.
     */
    private PostTask verificaAvaliacaoToyota;
    private String EXCLUIR_PEDIDO_AVALIACAO_MSG = "Excluindo pedido...";
    private String VERIFICAR_AVALIACAO_MSG = "Verificando avaliações...";
	/**
	 * Page size sent in every search; the paging code adds a literal 20 to inicio, which matches
	 * this value.
	 */
	private final int quantidade = 20;
	/**
	 * 1-based index of the first record of the page that was asked for last. Loading the next page
	 * adds 20 (1, 21, 41 …), and a reset sets it back to 1.
	 */
	private int inicio = 1;
    private Menu myMenu;
    /**
     * Row picked before ManterAvaliacaoTask starts; its onPostExecute reads this index to choose
     * which evaluation to open, so nothing else should change it while that task runs.
     */
    private int posicaoClique = 0;
    /**
     * True when the next search result should be appended to the current adapter, false when it
     * should replace it.
     */
    private boolean maisResultados = false;
    private TextView tvTituloCodigo;
    private TextView tvTituloSolicitante;
    private TextView tvTituloPlaca;
    private TextView tvTituloModelo;
    private TextView tvTituloCor;
    private TextView tvTituloStatus;
    private TextView tvEspacoEditar;
    private TextView tvEspacoExcluir;
    private MenuItem menuItem;
    /**
     * Holds the order picked for deletion from the confirm dialog until the
     * EXCLUIR_PEDIDO_AVALIACAO result comes back and removes it from the seller list.
     */
    private AvaliacaoSeminovo avaliacaoRemover;

    /**
     * Kept in step with marcasIcarrosLista: index 0 is the "Selecione" placeholder in both, and
     * each later index holds the same brand as a full object and as its name.
     */
    private ArrayList<DadosIcarros> marcasIcarros;
    private ArrayList<String> marcasIcarrosLista;
    private PostTask buscarDadosIcarrosTask;
    /**
     * Branch flag that, when it matches the online branch, triggers the factory evaluation check
     * in onCreateOptionsMenu.
     */
    private static final String BANDEIRA_TOYOTA = "TOY";
    private static final String MSG_BUSCAR_DADOS_ICARROS = "Carregando Dados...";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view must be in place before the search starts, because the task's onPostExecute
		// writes to the ListView.
		super.onCreate(savedInstanceState);

		// The application object supplies the local database and the login and configuration
		// classes used by the menu.
		ldmApp = (HyundaiMobileApp) getApplication();
		fragManager = getFragmentManager();

		avaliacaoSeminovoListaActivity = this;
		avaliacaoSeminovoListaListener = this;
		avaliacaoRemover = null;

		setupView();

		// The login response is rebuilt from the stored data of the "efetuarLogin" operation. If
		// that record or its data is missing, the exception lands in the outer catch and the list
		// is never loaded.
		ValidadeOperacao operacaoLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");

		try {
			respostaLogin = new RespostaLogin(operacaoLogin.getDados());
            // The first page asks for records 1 to 20 of the online branch for the logged-in user.
            buscarAvaliacaoChamada = new BuscarAvaliacaoSeminovoChamada();
            buscarAvaliacaoChamada.setFilial(getFilial());
            IntervaloResultado intervaloResultado = new IntervaloResultado();
            intervaloResultado.setInicio(String.valueOf(inicio));
            intervaloResultado.setQuantidade(String.valueOf(quantidade));
            buscarAvaliacaoChamada.setIntervaloResultado(intervaloResultado);
            buscarAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
			// Runs asynchronously; the list fills in later, in BuscarAvaliacoesTask.onPostExecute.
			carregarListaAvaliacao();

			// Brands are loaded only when the login allows iCarros integration. They are sent as
			// extras to AvaliacaoSeminovoActivity, so opening an evaluation before this call
			// returns sends null lists.
			if(respostaLogin.isIntegraICarros()) {
                if(marcasIcarros == null || marcasIcarros.isEmpty()) {
                    try {
                        carregarMarcasICarros();
                    } catch (JSONException e) {
                        IOUtilities.logException(this, e);
                        ErrorHandler.handle(fragManager, e);
                    }

                }

            }
		} catch (Exception e) {
            IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}

	}

	/**
	 * Asks the server for the iCarros brand table with empty brand and model ids and year 0. The
	 * answer arrives in onTaskFinished under BUSCAR_CODIGO_ICARROS, which fills marcasIcarros and
	 * marcasIcarrosLista.
	 */
	public void carregarMarcasICarros() throws JSONException {

        BuscarDadosIntegracaoICarrosChamada chamada = new BuscarDadosIntegracaoICarrosChamada();
        chamada.setNomeTabela(BuscarDadosIntegracaoICarrosChamada.TABELA_MARCA);
        chamada.setIdMarca("");
        chamada.setIdModelo("");
        chamada.setAnoModelo(0);
        // The task reports to this activity through avaliacaoSeminovoListaListener and shows
        // MSG_BUSCAR_DADOS_ICARROS while it runs.
        buscarDadosIcarrosTask = new PostTask(this, avaliacaoSeminovoListaListener, chamada.toJsonObject().toString(), Operation.BUSCAR_CODIGO_ICARROS, MSG_BUSCAR_DADOS_ICARROS);
        buscarDadosIcarrosTask.execute();
	}

	/**
	 * Metodo para criar a tela de avaliação de seminovo
	 */
    private void setupView() {
    	// The title TextViews found below are kept in fields so that ajustarTitulosVendedor can
    	// reweight the header columns later.
    	setContentView(R.layout.avaliacao_seminovo_lista_activity);
    	ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
    	actionbar.setTitle("Avaliação de Seminovo");
    	// In demo mode the subtitle marks the screen as DEMO.
    	if (PreferenceHelper.isViewDemo(getApplicationContext())) {
    	    actionbar.setSubtitle("DEMO");
    	}

        lvAvaliacaoSeminovoLista = (ListView) findViewById(R.id.lvAvaliacaoSeminovoLista);

        tvTituloCodigo = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_codigo);
        tvTituloSolicitante = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_solicitante);
        tvTituloPlaca = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_placa);
        tvTituloModelo = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_modelo);
        tvTituloCor = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_cor);
        tvTituloStatus = (TextView) findViewById(R.id.tv_avaliacao_lista_titulo_status);
        tvEspacoEditar = (TextView) findViewById(R.id.tv_avaliacao_lista_espaco_editar);
        tvEspacoExcluir = (TextView) findViewById(R.id.tv_avaliacao_lista_espaco_excluir);
    }

	/**
	 * Posts a ManterAvaliacaoSeminovoChamada in mode "I" for an order in state "P". On success it
	 * opens AvaliacaoSeminovoActivity for the row in posicaoClique; on a server error it reloads
	 * the list from the first page.
	 */
	private class ManterAvaliacaoTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AvaliacaoSeminovoListaActivity.this);
            // Cancelling the task with cancel(true) means onPostExecute does not run, so no
            // evaluation screen is opened.
            progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ManterAvaliacaoTask.this.cancel(true);
                }
            });
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    ManterAvaliacaoTask.this.cancel(true);
                }
            });
            progressDialog.setTitle("");
            progressDialog.setMessage("Iniciando avaliação...");
            // Overrides the setCancelable(true) above, so the back key does not close the dialog
            // and only the Cancelar button cancels the task.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... parametros) {
            try {
                // The JSON request body arrives as parametros[0], and the whole response body is
                // read into a string.
                return IOUtilities.readString(HttpRequest.post(getApplicationContext(), Operation.MANTER_AVALIACAO_SEMINOVO, parametros[0]));
            } catch (IOException e) {
                IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
                // On an IOException the exception text is returned in place of JSON. Parsing it in
                // onPostExecute then throws, and the outer catch there reports the error.
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            if (result != null) {
                try {
                    // Any parse failure, or any missing data in the branches below, falls into the
                    // catch that logs the error and shows it.
                    manterAvaliacaoResposta = new ManterAvaliacaoSeminovoResposta(new JSONObject(result));
                    // A non-zero erro shows the server error and then reloads the list from the
                    // first page.
                    if (!manterAvaliacaoResposta.getResposta().isOk()) {
                        ErrorHandler.handle(fragManager, new ServiceException(manterAvaliacaoResposta.getResposta()));
                        try {
                            maisResultados = false;
                            inicio = 1;
                            IntervaloResultado intervaloResultado = new IntervaloResultado();
                            intervaloResultado.setInicio(String.valueOf(inicio));
                            intervaloResultado.setQuantidade(String.valueOf(quantidade));
                            buscarAvaliacaoChamada.setIntervaloResultado(intervaloResultado);
                            carregarListaAvaliacao();
                        } catch (JSONException e) {
                            IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                     } else {
                        Intent avaliacaoSeminovoActivity = new Intent(getApplicationContext(), AvaliacaoSeminovoActivity.class);
                        // The same flag that picked the adapter in BuscarAvaliacoesTask now picks
                        // the list that posicaoClique refers to. If the flag has changed since the
                        // row was clicked, the index points into the other adapter.
                        if(buscarAvaliacaoResposta.isIncluirPedidoMobile()){
                            avaliacaoSeminovoActivity.putExtra("avaliacao",
                                    listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicaoClique));
                        }else {
                            avaliacaoSeminovoActivity.putExtra("avaliacao",
                                    listaAvaliacao.getAvaliacoesSeminovos().get(posicaoClique));
                        }
                        // The brand lists go along only when iCarros integration is on. They are
                        // whatever onTaskFinished has stored by now, or null if the brand load has
                        // not finished.
                        if (respostaLogin.isIntegraICarros()){
                            avaliacaoSeminovoActivity.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                            avaliacaoSeminovoActivity.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                        }
                        startActivityForResult(avaliacaoSeminovoActivity, 0);
                     }
                } catch (Exception e) {
                    IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
                    ErrorHandler.handle(fragManager, e);
                }
            } else {
                ErrorHandler.handle(fragManager, new ServiceException());
            }
        }
    }
	/**
	 * Runs the shared search request and hands the list either to the seller adapter or to the
	 * plain adapter, following isIncluirPedidoMobile in the response.
	 */
	private class BuscarAvaliacoesTask extends AsyncTask<String, Void, String> {
	    ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AvaliacaoSeminovoListaActivity.this);
			progressDialog.setButton("Cancelar",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							BuscarAvaliacoesTask.this.cancel(true);
						}
					});
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					BuscarAvaliacoesTask.this.cancel(true);
				}
			});
			progressDialog.setTitle("");
			progressDialog.setMessage("Buscando avaliações...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... parametros) {
			try {
				// The request is built by carregarListaAvaliacao from buscarAvaliacaoChamada, so
				// it carries the interval that was current when the task started.
				return IOUtilities.readString(HttpRequest.post(getApplicationContext(), Operation.BUSCAR_AVALIACAO_SEMINOVO, parametros[0]));
			} catch (IOException e) {
                IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
				return e.toString();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			if (result != null) {
				try {
					// The response is kept in the field because the click handlers, onDoAvaliacao
					// and onCreateOptionsMenu read it later.
					buscarAvaliacaoResposta = new BuscarAvaliacaoSeminovoResposta(new JSONObject(result));

					if (!buscarAvaliacaoResposta.getResposta().isOk()) {
						ErrorHandler.handle(fragManager, new ServiceException(buscarAvaliacaoResposta.getResposta()));
					} else {
						// When including from mobile is allowed, the seller adapter, with its
						// edit, remove and evaluate actions, is used.
						if(buscarAvaliacaoResposta.isIncluirPedidoMobile()){
							loadListViewAvaliacoesSeminovoVendedor((ArrayList<AvaliacaoSeminovo>) buscarAvaliacaoResposta.getAvaliacoesSeminovos());
						}else{
							loadListViewAvaliacoesSeminovo((ArrayList<AvaliacaoSeminovo>) buscarAvaliacaoResposta.getAvaliacoesSeminovos());
							// Hides the include button when the menu already exists.
							// onCreateOptionsMenu runs the same check for the case where the menu
							// is built after this response, so either order ends with the button
							// hidden.
							if ( myMenu != null ) {
								if(!buscarAvaliacaoResposta.isIncluirPedidoMobile()){
									myMenu.findItem(R.id.incluir_pedido_avaliacao_actbar).setVisible(false);
								}
							}
						}

					}
				} catch (Exception e) {
					IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}
			} else {
				ErrorHandler.handle(fragManager, new ServiceException());
			}
		}
	}


	/**
	 * Metodo para carregar a listview de avaliações de seminovos, apenas fazendo
	 * a operação de pegar todos os modelos de avaliação de seminovos.
	 *
	 * @param avaliacoesSeminovo - Lista de avaliações de seminovos
	 * @throws Exception
	 *
	 * Nesse método também sobrescrevemos o método setOnItemClickListener, para
	 * verificarmos o clique em cada um dos itens da ListView e criar um Activity
	 * de avaliação de seminovo com o codigoAvaliacaoSeminovo recuperado do clique
	 * da ListView.
	 */

	private void loadListViewAvaliacoesSeminovo(ArrayList<AvaliacaoSeminovo> avaliacoesSeminovo)
			throws Exception {
	    // With maisResultados false the adapter is replaced and the list scrolls to the top; with
	    // it true the new page is appended and the list jumps near the join.
	    int itemPosition = 0;
	    if(maisResultados) {
            listaAvaliacao.addAvaliacoesSeminovos(avaliacoesSeminovo);
            // Example: after the second page is asked for, inicio is 21, so the selection becomes
            // row 12.
            itemPosition = inicio - 9;
        } else {
            // The adapter receives the application context, not the activity.
            listaAvaliacao = new ListaAvaliacaoAdapter(getApplicationContext(), avaliacoesSeminovo);
        }

	    // The server's total count is stored on the adapter, which uses it with isMaisResultados
	    // to tell whether a position is the load-more row.
	    listaAvaliacao.setTotalRegistros(buscarAvaliacaoResposta.getTotalRegistros());

		lvAvaliacaoSeminovoLista.setAdapter(listaAvaliacao);
		// setAdapter is called again even when appending, so the position is restored explicitly
		// here.
		lvAvaliacaoSeminovoLista.setSelection(itemPosition);
		lvAvaliacaoSeminovoLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int posicao,
					long l) {

				// The load-more row asks for the next page, which is appended when it arrives. For
				// example, inicio goes from 1 to 21 and records 21–40 are requested.
				if (listaAvaliacao.isMaisResultados(posicao)) {
                    maisResultados = true;
					// Incremented before the reload so that adicionaAvaliacoesNaLista puts the new
					// start into the request.
					inicio = inicio + 20;
                    adicionaAvaliacoesNaLista();
					listaAvaliacao.notifyDataSetChanged();
				} else {
                    // Saved for ManterAvaliacaoTask.onPostExecute, which opens the evaluation at
                    // this position.
                    posicaoClique = posicao;
					manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
					// The maintain call carries the row's own branch code with the online branch's
					// flag, and the logged-in user.
					manterAvaliacaoChamada.setModo("I");
					manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(listaAvaliacao.getAvaliacoesSeminovos().get(posicao).getCodigoAvaliacaoSeminovo());
					Filial filial = new Filial();
					filial.setCodigoFilial(listaAvaliacao.getAvaliacoesSeminovos().get(posicao).getCodigoFilial());
					filial.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
					manterAvaliacaoChamada.setFilial(filial);
					manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
					// Orders in state "P" must go through the server maintain call first. Any
					// other state opens the evaluation screen at once, and no server call is made.
					if( listaAvaliacao.getAvaliacoesSeminovos().get(posicao).getEstadoPedido().equals("P")){
						try {
							new ManterAvaliacaoTask().execute(manterAvaliacaoChamada.toJsonObject().toString());
						} catch (JSONException e) {
                            IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
			      			ErrorHandler.handle(fragManager, e);
						}
					}else{
						Context context = getApplicationContext();
						Intent avaliacaoSeminovoActivity = new Intent(context, AvaliacaoSeminovoActivity.class);
                        avaliacaoSeminovoActivity.putExtra("avaliacao", listaAvaliacao.getAvaliacoesSeminovos().get(posicao));
                        if (respostaLogin.isIntegraICarros()){
                            avaliacaoSeminovoActivity.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                            avaliacaoSeminovoActivity.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                        }
						startActivityForResult(avaliacaoSeminovoActivity, 0);
					}
				}
			}
		});

	}
	/**
	 * Metodo para carregar a listview de avaliações de seminovos, apenas fazendo
	 * a operação de pegar todos os modelos de avaliação de seminovos.
	 *
	 * @param avaliacoesSeminovo - Lista de avaliações de seminovos
	 *
	 * Nesse método também sobrescrevemos o método setOnItemClickListener, para
	 * verificarmos o clique em cada um dos itens da ListView e criar um Activity
	 * de avaliação de seminovo com o codigoAvaliacaoSeminovo recuperado do clique
	 * da ListView.
	 */
	private void loadListViewAvaliacoesSeminovoVendedor(ArrayList<AvaliacaoSeminovo> avaliacoesSeminovo)  {
	    // Same paging rules as loadListViewAvaliacoesSeminovo: append and jump to inicio - 9 when
	    // maisResultados is true, otherwise replace.
	    int itemPosition = 0;
	    if(maisResultados) {
            listaAvaliacaoVendedor.addAvaliacoesSeminovos(avaliacoesSeminovo);
            itemPosition = inicio - 9;
        } else {
            // Passing this activity wires the adapter's edit, remove and evaluate actions to
            // onEditPedidoAvaliacao, onRemovePedidoAvaliacao and onDoAvaliacao.
            listaAvaliacaoVendedor = new ListaAvaliacaoVendedorAdapter(getApplicationContext(), avaliacoesSeminovo, this);
        }

        listaAvaliacaoVendedor.setTotalRegistros(buscarAvaliacaoResposta.getTotalRegistros());

        lvAvaliacaoSeminovoLista.setAdapter(listaAvaliacaoVendedor);
        lvAvaliacaoSeminovoLista.setSelection(itemPosition);
        lvAvaliacaoSeminovoLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int posicao,long l) {

                // Row clicks here follow the same rules as the plain list. The user evaluator
                // check applies only to the adapter's evaluate action in onDoAvaliacao, not to
                // these row clicks.
                if (listaAvaliacaoVendedor.isMaisResultados(posicao)) {
                    maisResultados = true;
                    inicio = inicio + 20;
                    adicionaAvaliacoesNaLista();
                    listaAvaliacaoVendedor.notifyDataSetChanged();
                } else {
                    posicaoClique = posicao;
                    manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
                    manterAvaliacaoChamada.setModo("I");
                    manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao).getCodigoAvaliacaoSeminovo());
                    Filial filial = new Filial();
                    filial.setCodigoFilial(listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao).getCodigoFilial());
                    filial.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
                    manterAvaliacaoChamada.setFilial(filial);
                    manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
                    if( listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao).getEstadoPedido().equals("P")){
                        try {
                            new ManterAvaliacaoTask().execute(manterAvaliacaoChamada.toJsonObject().toString());
                        } catch (JSONException e) {
                            IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
                            ErrorHandler.handle(fragManager, e);
                        }
                    }else{
                        Context context = getApplicationContext();
                        Intent avaliacaoSeminovoActivity = new Intent(context, AvaliacaoSeminovoActivity.class);
                        avaliacaoSeminovoActivity.putExtra("avaliacao", listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao));
                        if (respostaLogin.isIntegraICarros()){
                            avaliacaoSeminovoActivity.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                            avaliacaoSeminovoActivity.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                        }
                        startActivityForResult(avaliacaoSeminovoActivity, 0);
                    }
                }
            }
        });
        // The seller rows have extra edit and remove columns, so the header is reweighted to line
        // up with them.
        ajustarTitulosVendedor();
	}

	/**
	 * Each header column gets width 0 and a weight, so it takes its share of the row. The weights
	 * add up to 100; for example, the model column takes 30/100 of the width and the edit and
	 * remove spaces 5/100 each.
	 */
	public void ajustarTitulosVendedor(){
        tvTituloCodigo.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
        tvTituloSolicitante.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 20f));
        tvTituloPlaca.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
        tvTituloModelo.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 30f));
        tvTituloCor.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
        tvTituloStatus.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
        tvEspacoEditar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f));
        tvEspacoExcluir.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f));
    }

    /**
     * Metodo para buscar avaliações a partir de quando o usuário clicar na opção
     * 'Mais Resultados'
     */
	protected void adicionaAvaliacoesNaLista(){
        try {
            // Clears the locally stored evaluations, then sends the search with the current
            // inicio. When the result arrives, maisResultados decides whether it is appended or
            // replaces the list.
            ldmApp.getDatabaseManager().deleteAllAvaliacaoSemiNovo();
            IntervaloResultado intervaloResultado = new IntervaloResultado();
            intervaloResultado.setInicio(String.valueOf(inicio));
            intervaloResultado.setQuantidade(String.valueOf(quantidade));
            buscarAvaliacaoChamada.setIntervaloResultado(intervaloResultado);
            carregarListaAvaliacao();
        } catch (Exception e) {
            IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
            ErrorHandler.handle(fragManager, e);
        }
	}

	/**
	 * Metodo para carregar a lista de avaliação de seminovos, apenas fazendo
	 * a operação de pegar todos os modelos de avaliação de seminovos.
	 *
	 * @throws JSONException
	 */
	private void carregarListaAvaliacao() throws JSONException {
		// The request is serialized at call time, so a later change to the interval does not
		// affect a search that is already running.
		new BuscarAvaliacoesTask().execute(buscarAvaliacaoChamada.toJsonObject().toString());
	}

	/**
	 * Método para retornar a filial mobile
	 * @return Filial
	 */
	private Filial getFilial() {
		// Builds a branch from the static online branch; onCreate uses it for the search and the
		// delete confirmation uses it for the exclusion call.
		Filial filial = new Filial();
		filial.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
		filial.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
		return filial;
	}


	/* Criação do Menu Actionbar */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that task callbacks can later hide the include button.
        myMenu = menu;
        getMenuInflater().inflate(R.menu.action_bar_avaliacao_seminovo_lista_activity, menu);
        // The notifications item is stored for onPrepareOptionsMenu and for marking notifications
        // as read.
        menuItem = myMenu.findItem(R.id.notificacoes_actbar);

        // Only a Toyota branch runs the factory evaluation check; its result is handled under
        // VERIFICA_AVALIACAO_FABRICA_TOYOTA in onTaskFinished.
        if (HYUNDAIMobile.FilialOnline.getBandeira().equals(BANDEIRA_TOYOTA)){

	       	Filial filial = new Filial();
	        // The check sends the user's default branch code from the login, not the online
	        // branch.
	        filial.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());

            try {
				verificaAvaliacaoToyota = new PostTask(avaliacaoSeminovoListaActivity, avaliacaoSeminovoListaListener, filial.toJsonString(), Operation.VERIFICA_AVALIACAO_FABRICA_TOYOTA, VERIFICAR_AVALIACAO_MSG);
	        } catch (JSONException e) {
                IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
				ErrorHandler.handle(fragManager, e);
			}

			// Runs after the try, so it relies on the PostTask having been built above.
			verificaAvaliacaoToyota.execute();
		}
        // Covers the case where the search response arrived before the menu existed.
        if ( buscarAvaliacaoResposta != null && !buscarAvaliacaoResposta.isIncluirPedidoMobile() ) myMenu.findItem(R.id.incluir_pedido_avaliacao_actbar).setVisible(false);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Runs each time the menu is prepared, so the notifications item reflects the local
            // database when the menu is shown.
            NotificacaoController.carregarNotificacoes(ldmApp.getDatabaseManager(),menuItem);
        } catch (JSONException e) {
            IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
            ErrorHandler.handle(fragManager, e);
        }
        return true;
    }

    /* Controle de eventos para os itens do Menu Actionbar */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case android.R.id.home:
				// The home arrow uses the same path as the back key, which goes to the dashboard.
				onBackPressed();
        		break;

            case R.id.notificacoes_actbar:
                try {
                    // Marks the stored notifications as read and updates the item passed in.
                    NotificacaoController.marcarNotificacoesComoLidas(ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException ex) {
                    IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, ex);
                    ErrorHandler.handle(fragManager, ex);
                }
                break;

            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;

            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                // Records this class as the caller so the configuration screen knows where it was
                // opened from.
                ConfiguracaoActivity.setChamador(getClass().getName());
                break;

            case R.id.atualizar_actbar:
                try {
                    // A refresh drops the loaded pages and reloads from record 1, which replaces
                    // the adapter.
                    maisResultados = false;
                    inicio = 1;
                    adicionaAvaliacoesNaLista();
                } catch (Exception e) {
                    IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
                    e.printStackTrace();
                }
                break;
            case R.id.incluir_pedido_avaliacao_actbar:
                // Opens the order screen in mode "I"; unlike the other items, this case returns
                // super's result, not true.
                Intent pedidoAvaliacao = new Intent(getApplicationContext(), PedidoAvaliacaoActivity.class);
                pedidoAvaliacao.putExtra("tipo", "I");
                startActivityForResult(pedidoAvaliacao, 0);
                return super.onOptionsItemSelected(item);
            case R.id.ajuda_actbar:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Ajuda");
                builder.setMessage(
                        "Selecione uma avaliação na lista abaixo para ser realizada ou continuada.")
                        .setCancelable(false);
                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog,int id) {
                		dialog.cancel();
                	}
                });
                builder.show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back key does not just finish this screen: it opens the dashboard with CLEAR_TOP,
        // which removes the activities above an existing dashboard instance.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public interface AvaliacaoSeminovoListaListener {
        public List<AvaliacaoSeminovo> getAvaliacoes();
    }

    @Override
    public void onEditPedidoAvaliacao(AvaliacaoSeminovo avaliacao) {

        // The order screen receives the whole evaluation under the "pedidoAvaliacao" extra and is
        // started without a request code.
        Intent intent = new Intent(this, PedidoAvaliacaoActivity.class);
        intent.putExtra("pedidoAvaliacao", avaliacao);
        startActivity(intent);
    }

    @Override
    public void onRemovePedidoAvaliacao(final AvaliacaoSeminovo avaliacao) {
        // Stored in a field because both the confirm dialog and the later EXCLUIR_PEDIDO_AVALIACAO
        // result read it.
        avaliacaoRemover = avaliacao;
        DialogHelper.showConfirmDialog(getFragmentManager(), "Atenção!", "O pedido de avaliação " + avaliacao.getCodigoAvaliacaoSeminovo() +
                " será removido. Continuar com a operação?", new BaseOnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ExcluirPedidoAvaliacaoChamada chamada = new ExcluirPedidoAvaliacaoChamada();
                // The evaluation code is parsed as an int here, so it must be numeric text or
                // parseInt throws NumberFormatException.
                chamada.setCodigoPedidoAvaliacao(Integer.parseInt(avaliacaoRemover.getCodigoAvaliacaoSeminovo()));
                chamada.setFilial(getFilial());
                try {
                    // On success the result goes to onTaskFinished, which removes the order from
                    // the seller list.
                    excluirPedidoAvaliacaoTask = new PostTask(avaliacaoSeminovoListaActivity, avaliacaoSeminovoListaListener, chamada.toJsonString(), Operation.EXCLUIR_PEDIDO_AVALIACAO, EXCLUIR_PEDIDO_AVALIACAO_MSG);
                } catch (JSONException e) {
                    IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
                    e.printStackTrace();
                }
                excluirPedidoAvaliacaoTask.execute();
            }
        }, null);
    }

    @Override
    public void onDoAvaliacao(int posicao) {
        // Same load-more rule as a row click: add 20 to inicio and fetch the next page to append.
        if (listaAvaliacaoVendedor.isMaisResultados(posicao)) {
            maisResultados = true;
            inicio = inicio + 20;
            adicionaAvaliacoesNaLista();
            listaAvaliacaoVendedor.notifyDataSetChanged();
        } else {
            // Only users the search response marks as evaluators get past this check; for anyone
            // else the action does nothing.
            if(buscarAvaliacaoResposta.isUsuarioAvaliador()) {
                posicaoClique = posicao;
                manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
                manterAvaliacaoChamada.setModo("I");
                manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(
                        listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao).getCodigoAvaliacaoSeminovo());
                Filial filial = new Filial();
                filial.setCodigoFilial(listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao).getCodigoFilial());
                filial.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
                manterAvaliacaoChamada.setFilial(filial);
                manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
                // State "P" goes through ManterAvaliacaoTask first; any other state opens the
                // evaluation screen directly.
                if (listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao).getEstadoPedido()
                        .equals("P")) {
                    try {
                        new ManterAvaliacaoTask().execute(manterAvaliacaoChamada.toJsonObject().toString());

                    } catch (JSONException e) {
                        IOUtilities.logException(AvaliacaoSeminovoListaActivity.this, e);
                        ErrorHandler.handle(fragManager, e);
                    }
                } else {
                    Intent avaliacaoSeminovoActivity = new Intent(getApplicationContext(), AvaliacaoSeminovoActivity.class);
                    avaliacaoSeminovoActivity.putExtra("avaliacao", listaAvaliacaoVendedor.getAvaliacoesSeminovos().get(posicao));
                    if (respostaLogin.isIntegraICarros()){
                        avaliacaoSeminovoActivity.putParcelableArrayListExtra("marcasLista", marcasIcarros);
                        avaliacaoSeminovoActivity.putExtra("marcasIcarrosLista", marcasIcarrosLista);
                    }
                    startActivityForResult(avaliacaoSeminovoActivity, 0);
                }
            }
        }
    }

    @Override
    public void onTaskFinished(String resposta, Object objeto, Operation operacao, boolean sucesso) {

        // Failed tasks are not handled here at all; a successful task with no body shows a "no
        // response" error.
        if (sucesso) {
            if (resposta != null) {
                try {
                    JSONObject json =  new JSONObject(resposta);
                    // Every PostTask response must contain a "Resposta" object; without it
                    // getJSONObject throws and the outer catch shows the error.
                    Resposta respostaChamada =  new Resposta(json.getJSONObject("Resposta"));
                    switch (operacao) {
                        case VERIFICA_AVALIACAO_FABRICA_TOYOTA:
                            if (respostaChamada.isOk()) {
                                // The AvaliacaoFabrica field is read as a string and parsed; only
                                // the text "true", in any letter case, hides the include button.
                                if (Boolean.parseBoolean(new JSONObject(resposta).getString("AvaliacaoFabrica"))) {
                                    myMenu.findItem(R.id.incluir_pedido_avaliacao_actbar).setVisible(false);
                                }
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(respostaChamada));
                            }
                            break;

                        case EXCLUIR_PEDIDO_AVALIACAO:
                            if ( respostaChamada.isOk() ) {
                                // The list and the total change only when remove finds the item in
                                // the adapter list, which depends on AvaliacaoSeminovo equality.
                                // The total drops by one to stay in step with the shortened list.
                                if (listaAvaliacaoVendedor.getAvaliacoesSeminovos().remove(avaliacaoRemover) ) {
                                    listaAvaliacaoVendedor.setTotalRegistros(listaAvaliacaoVendedor.getTotalRegistros() - 1);
                                    listaAvaliacaoVendedor.notifyDataSetChanged();
                                    Toast.makeText(avaliacaoSeminovoListaActivity, "A solicitação '" +avaliacaoRemover.getCodigoAvaliacaoSeminovo()+ "' foi removida.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                ErrorHandler.handle(fragManager, new ServiceException(respostaChamada));
                            }
                            break;
                        case BUSCAR_CODIGO_ICARROS:
                            try {

                                BuscarDadosIntegracaoICarrosResposta dadosIntegracaoICarrosResposta = new BuscarDadosIntegracaoICarrosResposta(new JSONObject(resposta));
                                if (dadosIntegracaoICarrosResposta.getResposta().isOk()) {

                                    // Both lists are replaced, not extended, so a repeated load
                                    // does not duplicate brands.
                                    marcasIcarrosLista = new ArrayList<>();
                                    marcasIcarros = new ArrayList<>();
                                    // The placeholder goes in at index 0 of both lists, so a
                                    // selection index means the same brand in either list.
                                    marcasIcarrosLista.add("Selecione");
                                    marcasIcarros.add(new DadosIcarros("", "Selecione"));

                                    // Brands keep the order the server gives them.
                                    for (DadosIcarros dadosIcarros : dadosIntegracaoICarrosResposta.getCodigos()) {

                                        marcasIcarros.add(dadosIcarros);
                                        marcasIcarrosLista.add(dadosIcarros.getNome());
                                    }

                                } else {
                                    ErrorHandler.handle(fragManager, new ServiceException(dadosIntegracaoICarrosResposta.getResposta()));

                                }

                            } catch (JSONException e) {
                                IOUtilities.logException(this, e);
                                ErrorHandler.handle(fragManager, e);
                            }
                            break;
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
}
