/*
 * Shows and saves the workshop management sheet for one service order (nroOs) in two tab
 * fragments, Serviços and, for consultants, Entrega. onCreate reads the intent extras and fetches
 * the sheet's solicitations with a blocking GET, or from a demo string resource. It flattens them
 * into static diagnosis and repair lists, wraps those in static adapters, and starts an
 * evidence-list request whose answer arrives in onTaskFinished and fills listaAssinatura.
 * Signature dialogs draw on a DrawView, write a JPEG to external storage and post it as an
 * evidence, and that post's answer can trigger a checklist request. The save popup loads the sheet
 * through an RxJava repository and writes it back with the technician name, while much of the
 * state is static, so static callers see the last created instance.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.fichagerencial.PopupAssinaturaCliente;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.oficina.fichagerenciamento.FichaGerenciamento;
import br.linx.dmscore.model.oficina.fichagerenciamento.hyundai.FichaGerenciamentoHyundai;
import br.linx.dmscore.repository.oficina.fichaGerenciamento.FichaGerenciamentoRepository;
import br.linx.dmscore.repositoryImp.oficina.fichagerenciamento.FichaGerenciamentoRepositoryImpl;
import br.linx.dmscore.service.oficina.fichagerenciamento.FichaGerenciamentoService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import linx.lib.api.linxdms.FabricaHyundaiInterface;
import linx.lib.api.linxdms.LinxDmsApiClient;
import linx.lib.api.linxdms.model.ChecklistEmail;
import linx.lib.model.Filial;
import linx.lib.model.ModoOperacao;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.EvidenciasAssinatura;
import linx.lib.model.checkin.ListaEvidencias;
import linx.lib.model.checkin.ListaEvidenciasResposta;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.csharp.HttpRequestC;
import linx.lib.util.csharp.HttpRequestEventResponse;
import linx.lib.util.draw.DrawView;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own listener for three callback styles: PostTask results through onTaskFinished,
 * HttpRequestC events through the onEvent methods, and the customer signature popup interface
 * through buildPopupAssinaturaClienteRetirada.
 */
@SuppressLint("NewApi")
public class FichaGerenciamentoActivity extends Activity  implements OnPostTaskListener, HttpRequestEventResponse, PopupAssinaturaCliente{

	private Fragment fgFichaGerenciamento, fgFichaGerenciamentoEntrega;
	/**
	 * Ends holding the contact of the last solicitation parsed in onCreate, since each loop
	 * iteration overwrites it.
	 */
	public static int contato;
	/**
	 * Static adapters rebuilt by setupAdapters over the static lists below, so code outside this
	 * activity can reach the current ones without a reference to the instance.
	 */
	public static ProblemaAgendamentoAdapter problemaAgendamentoAdapter;
	public static ResultadoDiagnosticoAdapter resultadoDiagnosticoAdapter;
	public static ServicoExecutadoAdapter servicoExecutadoAdapter;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragTrans;
    private HyundaiMobileApp ldmApp;

	/**
	 * The order number that every request, file path and evidence in this class is keyed on; it is
	 * 0 when the intent carries none. It is static so that getNroOs can expose it.
	 */
	private static int nroOs;
    private String nomeMecanico;
	public static List<SolicitacoesFichaGerenciamento> solicitacoesFichaGerenciamentoList;
	public static List<Diagnosticos> diagnosticosList;
	public static List<AcaoReparos> acaoReparosList;
	/**
	 * Signature evidences of this order, replaced wholesale each time a LISTA_EVIDENCIAS answer
	 * parses; the verifica methods, the save popup and buildAssinaturaSalvar all read it.
	 */
	public static List<EvidenciasAssinatura> listaAssinatura = new ArrayList<EvidenciasAssinatura>();
	/**
	 * Set in onCreate to the newest instance; salvarAlteracoesServicos and the "not found" dialog
	 * use it, so they act on whichever instance was created last.
	 */
	private static Activity activity;
	private PostTask manterEvidenciaTask;
	/**
	 * Same instance as activity, kept as the listener handed to HttpRequestC in
	 * salvarAlteracoesServicos.
	 */
	private static HttpRequestEventResponse httpResponse;
	private static HttpRequestC httpRequestC;

	/**
	 * Preview size for the technician signature; shrinkImage in buildAssinaturaSalvar uses the
	 * same 100 by 197 values as literals.
	 */
	private static final int PIC_ASSINATURA_WIDTH = 197;
	private static final int PIC_ASSINATURA_HEIGHT = 100;

	private ImageButton assinaturaTecnico;
	FichaGerenciamentoRepository fichaGerenciamentoRepository;
	CompositeDisposable compositeDisposable;
	private FichaGerenciamento ficha;
	private FichaGerenciamentoHyundai fichaGerenciamentoHyundai;
	/**
	 * When true and the server returns no solicitations, onCreate shows a notice whose only button
	 * finishes the activity.
	 */
	private boolean validarProblemas = false;
	private ImageLoader imageLoader = new ImageLoader(this);
	private static final String MSG_CARREGANDO_FICHA_GERENCIAMENTO = "Carregando a ficha de gerenciamento...";
	private static final String MSG_MANTER_FICHA_GERENCIAMENTO = "Salvando a ficha de gerenciamento...";
	private FabricaHyundaiInterface fabricaHyundaiInterface;
	private Filial filial;
	private OnPostTaskListener listener;

	private MenuItem botaoAssinaturaClienteCheckinSeisPassos;
	/**
	 * Set once the customer pickup signature is sent in this session, so later evidence answers
	 * that may not list it yet do not prompt for it again.
	 */
	private boolean clienteAssinouRetiradaCheckinSeisPassos;
	/**
	 * Static and assigned only when extras exist, so an intent without extras keeps the previous
	 * instance's value of this and of isControleQualidade. Consultant mode shows the Entrega tab,
	 * hides Salvar and enables the pickup signature flow.
	 */
	static boolean visualizacaoConsultor;
    static boolean isControleQualidade;

	/**
	 * Built lazily by getLinxDmsClient on first use.
	 */
	private Retrofit linxDmsApiClient;

    /**
     * When true, the pickup signature prompt that can follow the evidence list is suppressed.
     */
    private boolean isRecuperaDocumentosFragment;


	/**
	 * Order matters: extras and statics first, then fragments, data, the evidence request, tabs,
	 * layout, adapters and action bar. The GET blocks until it answers, so everything after it
	 * sees the loaded lists.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// nroOs and listaAssinatura are static and shared by every instance, so they are reset
		// here; without this, an intent with no extras would reuse the previous screen's OS
		// number, and the delivery tab would take the previous ficha's signatures.
		nroOs = 0;
		listaAssinatura = new ArrayList<EvidenciasAssinatura>();
        Bundle extra = this.getIntent().getExtras();

		if (extra != null){
			// Missing keys fall back to 0, empty string and false; a null bundle skips all of them
			// and leaves nomeMecanico null.
			nroOs = extra.getInt("NroOS", 0);
            nomeMecanico = extra.getString("NomeMecanico", "");
			validarProblemas = extra.getBoolean("validarProblemas", false);
			visualizacaoConsultor = extra.getBoolean("IS_CONSULTOR", false);
            isControleQualidade = extra.getBoolean("IS_QUALIDADE", false);
            isRecuperaDocumentosFragment = extra.getBoolean("IS_RECUPERA_DOCUMENTOS_FRAGMENT", false);
		}

		fragmentManager = getFragmentManager();
		ldmApp = (HyundaiMobileApp)getApplication();
		this.listener = this;

		// Both statics must be set before the request below, since the "not found" dialog is built
		// on activity.
		httpResponse = this;
		FichaGerenciamentoActivity.activity = this;

		// Both fragments are added hidden and only the one matching the mode is shown, so the tab
		// listeners can later just hide and show them instead of recreating them.
		fgFichaGerenciamentoEntrega = Fragment.instantiate(this, FichaGerenciamentoEntregaFragment.class.getName(), null);
		fgFichaGerenciamento = Fragment.instantiate(this, FichaGerenciamentoFragment.class.getName(), null);

		fragTrans = fragmentManager.beginTransaction();
		fragTrans.add(R.id.container_gerenciamento_activity, fgFichaGerenciamentoEntrega);
		fragTrans.add(R.id.container_gerenciamento_activity, fgFichaGerenciamento);
		fragTrans.hide(fgFichaGerenciamentoEntrega);
		fragTrans.hide(fgFichaGerenciamento);
		fragTrans.show(visualizacaoConsultor ? fgFichaGerenciamentoEntrega : fgFichaGerenciamento);
		// commit is asynchronous, so the transaction runs after setupView below has installed the
		// layout that contains container_gerenciamento_activity.
		fragTrans.commit();

		// Fresh lists for each creation; they are filled from the solicitations further down and
		// then handed to the adapters by setupAdapters.
		FichaGerenciamentoActivity.diagnosticosList = new ArrayList<Diagnosticos>();
		FichaGerenciamentoActivity.acaoReparosList = new ArrayList<AcaoReparos>();

        // Instanciando o repositorio
        String baseUrl = PreferenceHelper.getBaseUrl(this);
        // Repository for the Rx load and save of the sheet used by the save popup; it targets the
        // same base URL as the HttpRequestC calls.
        ApiLinxDMS apiLinxDMS = new ApiLinxDMS(baseUrl, "/LinxDms/", true);
        FichaGerenciamentoService api = apiLinxDMS.createService(FichaGerenciamentoService.class);
        fichaGerenciamentoRepository = new FichaGerenciamentoRepositoryImpl(api);

        compositeDisposable = new CompositeDisposable();

        JSONArray listaServicos = null;
		FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList = new ArrayList<SolicitacoesFichaGerenciamento>();

		// Online mode asks the server; demo mode reads the bundled sample instead, and both paths
		// fill the same static list.
		if (!PreferenceHelper.isViewDemo(getApplicationContext())){

			Filial filial = HYUNDAIMobile.FilialOnline;
			httpRequestC = new HttpRequestC(this);
			FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList = new ArrayList<SolicitacoesFichaGerenciamento>();
			// URL shape: base URL + FICHA_GERENCIAMENTO + OBTER_FICHA_GERENCIAMENTO +
			// "/empresa/revenda/nroOs", so the request is scoped to the online branch and this
			// order.
			httpRequestC.execute(PreferenceHelper.getBaseUrl(this) +
						Service.FICHA_GERENCIAMENTO +
						Service.Operation.OBTER_FICHA_GERENCIAMENTO +"/" +
                        filial.getCodigoEmpresa() + "/" +
                        filial.getCodigoRevenda() + "/" +
						nroOs,
					"GET");

			try {
				// get() blocks onCreate until the request finishes, so the lists below are
				// complete before the adapters are built.
				String resposta = httpRequestC.get();
				// A failed request answers null, which the catch below reports.
				if (resposta == null) throw new JSONException("Sem resposta do servidor.");
				listaServicos = new JSONArray(resposta);

				// The dialog only queues the finish; onCreate carries on and builds the screen
				// around an empty list until the user presses OK.
				if (validarProblemas && listaServicos.length() == 0){

					new AlertDialog.Builder(activity)
						.setTitle("Aviso")
						.setMessage("Ficha gerencial não encontrada")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										activity.finish();

									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.show();

				}

                // Each JSON object becomes one solicitation; a malformed element throws and ends
                // the loop, keeping the ones already added.
                for (int i = 0; i < listaServicos.length(); i++) {

                    SolicitacoesFichaGerenciamento solicitacoesFichaGerenciamento = new SolicitacoesFichaGerenciamento(listaServicos.getJSONObject(i));
                    FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList.add(solicitacoesFichaGerenciamento);
                    FichaGerenciamentoActivity.contato = solicitacoesFichaGerenciamento.getContato();
                }
			} catch (JSONException | InterruptedException | ExecutionException e) {

                // Any failure leaves the list with whatever was parsed so far, possibly nothing,
                // and the screen still opens.
                IOUtilities.logException(this,e);
                e.printStackTrace();
			}

		} else {

			JSONArray listaServicosDemo = this.obterFichaGerenciamentoDemo();

			try {

				for (int i = 0; i < listaServicosDemo.length(); i++) {
					SolicitacoesFichaGerenciamento solicitacoesFichaGerenciamento = new SolicitacoesFichaGerenciamento(listaServicosDemo.getJSONObject(i));
					FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList.add(solicitacoesFichaGerenciamento);
					FichaGerenciamentoActivity.contato = solicitacoesFichaGerenciamento.getContato();
				}
			} catch (JSONException e) {

                IOUtilities.logException(this,e);
                e.printStackTrace();
			}
		}

		// Flattens the tree, since solicitations own diagnoses and diagnoses own repair actions:
		// two solicitations with 1 and 2 diagnoses give three diagnoses, whose repair lists are
		// then concatenated in the same order.
		if (FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList.size() > 0){

			for (SolicitacoesFichaGerenciamento sf : FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList) {
				FichaGerenciamentoActivity.diagnosticosList.addAll(sf.getDiagnosticosList());
			}

			for (Diagnosticos dg : FichaGerenciamentoActivity.diagnosticosList) {
				FichaGerenciamentoActivity.acaoReparosList.addAll(dg.getAcaoReparosList());
			}
		}

		// Makes sure the order's evidence folder exists; nroOs 1234 gives <external
		// storage>/hyundai-mobile/evidencias/1234, where the signature JPEGs are written later.
		final File file2 = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile" + "/evidencias" + "/" + nroOs);
		if (!file2.exists()){
			file2.mkdirs();
		}


		try {
			// Only starts the evidence request; listaAssinatura stays the empty list from the top
			// of onCreate until onTaskFinished receives the answer.
			carregaListaEvidencias();
		} catch (JSONException | InterruptedException e) {

            IOUtilities.logException(this,e);
            e.printStackTrace();
		}

		// setupActionBar runs after buildTabs and restores the up arrow that buildTabs turns off.
		this.buildTabs();

		this.setupView();

		this.setupAdapters();

		this.setupActionBar();
		clienteAssinouRetiradaCheckinSeisPassos = false;
		// Used only in onTaskFinished, after an evidence save, to request the checklist for this
		// order.
		fabricaHyundaiInterface = getLinxDmsClient().create(FabricaHyundaiInterface.class);
		filial = HYUNDAIMobile.FilialOnline;
	
	}

	/**
	 * Builds the key for the Rx calls from the online branch's empresa and revenda codes, parsed
	 * as ints, plus the order number, then starts the load-and-save chain. A non-numeric code
	 * throws NumberFormatException here.
	 */
	private void setupDados(int numeroOs){

		ficha = new FichaGerenciamento(
				Integer.parseInt(HYUNDAIMobile.FilialOnline.getCodigoEmpresa()),
				Integer.parseInt(HYUNDAIMobile.FilialOnline.getCodigoRevenda()),
				numeroOs,
				null,
				null);

		fichaGerenciamentoHyundai = new FichaGerenciamentoHyundai();
		carregarFichaGerenciamento();

	}

	/**
	 * Creates the Retrofit client on the first call and returns the same one afterwards.
	 */
	private Retrofit getLinxDmsClient() {
		if (linxDmsApiClient ==  null) {
			linxDmsApiClient = LinxDmsApiClient.getLinxDmsApiClient(this);
		}

		return linxDmsApiClient;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The up item goes through onBackPressed, so it asks for the same confirmation as the
			// back key.
			onBackPressed();
			break;
		case R.id.salvar_actbar:
			buildPopupSalvar();
			break;
		case R.id.ajuda_actbar:

			ActionBarManager.help(fragmentManager,
					"SERVIÇOS \n\n"+
							"Confirmação com o cliente: \n"+
							"\tMarque 'Sim' ou 'Não' para confirmar a solicitação com o cliente.\n\n"+
							"Diagnóstico: \n"+
							"\tPara adicionar um novo diagnóstico clique no icone '+' no lado direito.\n"+
							"\tPara alterar um diagnóstico, selecione o item desejado e altere a descrição ou exclua.\n\n"+
							"Serviço Executado: \n"+
							"\tPara adicionar um novo serviço executado clique no icnone '+' no lado direito.\n"+
							"\tPara alterar um serviço executado, selecione o item desejado e altere a descrição ou exclua.\n\n"+
							"ENTREGA \n\n"+
							"Controle de qualidade: \n"+
							"\tMarque 'Sim' ou 'Não' para confirmar se os problemas foram solucionados. \n"+
							"\tEscolha a data de entrega. \n\n"+
							"Entrega: \n"+
							"\tMarque as etapas concluídas, e caso houver adicione as datas de primeiro e segundo contato com o Cliente.\n\n"+
							"Assinaturas: \n"+
							"\tClique no icone com a descrição 'Assinatura do Cliente' para adicionar a assinatura do cliente, "+
							"e no icone com a descrição 'Assinatura do Consultor' para adicionar a assinatura do consultor.");

            break;
		case R.id.configuracoes_actbar:
			ActionBarManager.config(this.ldmApp.getConfigClass(), this, false);
			ConfiguracaoActivity.setChamador(this.getClass().getName());
			break;
		case R.id.sair_actbar:
			ActionBarManager.exit(this.ldmApp.getLoginClass(), this);
			break;
		case R.id.assinatura_cliente_checkin_6_passos:
			// This item is visible only under the conditions set in onCreateOptionsMenu.
			buildPopupAssinaturaClienteRetirada();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Rebuilds the three static adapters over the static lists filled in onCreate, so it must run
	 * after those lists are populated.
	 */
	public void setupAdapters() {

		FichaGerenciamentoActivity.problemaAgendamentoAdapter = new ProblemaAgendamentoAdapter(this, FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList);
		FichaGerenciamentoActivity.resultadoDiagnosticoAdapter = new ResultadoDiagnosticoAdapter(this, FichaGerenciamentoActivity.diagnosticosList);
		FichaGerenciamentoActivity.servicoExecutadoAdapter = new ServicoExecutadoAdapter(this, FichaGerenciamentoActivity.acaoReparosList);

	}

	public void setupView() {
		// Called from onCreate and again from detach.
		setContentView(R.layout.ficha_gerenciamento_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_ficha_gerenciamento, menu);
		// Consultants cannot save the sheet from the action bar.
		menu.findItem(R.id.salvar_actbar).setVisible(!visualizacaoConsultor);
		botaoAssinaturaClienteCheckinSeisPassos = menu.findItem(R.id.assinatura_cliente_checkin_6_passos);
		// The customer pickup signature button shows only for a consultant, when the consultant
		// six-step signature exists and the customer pickup signature does not. Until the evidence
		// request answers, listaAssinatura is the empty list set in onCreate.
		botaoAssinaturaClienteCheckinSeisPassos.setVisible(visualizacaoConsultor && !verificaAssinaturaRetiradaSeisPassos() && verificaAssinaturaRetiradaSeisPassosConsultor());
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the title, the up arrow and, in demo mode, a DEMO subtitle; each tab selection calls it
	 * again.
	 */
	private void setupActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
				  ActionBar.DISPLAY_SHOW_TITLE |
				  ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Ficha de Gerenciamento");

		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}
	}

	/**
	 * Opening the popup already saves: it re-requests the evidences and, outside demo mode,
	 * setupDados loads the server sheet and writes it back with the technician name. Confirm only
	 * closes the popup and finishes the activity; Cancel only closes the popup.
	 */
	private void buildPopupSalvar() {

		final Context context = FichaGerenciamentoActivity.this;
		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.setContentView(R.layout.salvar_ficha_gerencial_tecnico_popup);
		dialog.setCancelable(true);

		try {
			carregaListaEvidencias();
		} catch (JSONException | InterruptedException e2) {

            IOUtilities.logException(this,e2);
            e2.printStackTrace();
		}

		if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
			setupDados(nroOs);
		}
		assinaturaTecnico = (ImageButton) dialog.findViewById(R.id.bt_ficha_assinatura_tecnico);
		Button btConfirmar = (Button) dialog.findViewById(R.id.bt_confirmar_salvar_ficha);
		Button btCancelar = (Button) dialog.findViewById(R.id.bt_cancelar_salvar_ficha);
		// Starts with the placeholder image, which a stored signature replaces below.
		assinaturaTecnico.setImageResource(R.drawable.click);
		assinaturaTecnico.setBackgroundColor(Color.WHITE);

		// Carrega a assinatura do tecnico ja gravada
		if (listaAssinatura != null) {
			for (EvidenciasAssinatura objetosEvidenciasAssinatura : listaAssinatura) {
				// Part code 193 is the one buildAssinaturaSalvar gives the technician signature,
				// so a saved signature becomes the button image. The list read here comes from the
				// last evidence answer, because the request just started may not have answered
				// yet.
				if (objetosEvidenciasAssinatura.getCodigoParte() == 193) {
					imageLoader.loadImage(objetosEvidenciasAssinatura.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, assinaturaTecnico);
				}
			}
		}

		// Tapping the image opens the drawing dialog, whose saved result replaces this button's
		// image.
		assinaturaTecnico.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					buildAssinaturaSalvar();
			}
		});

        btConfirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
        });

		btCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Shows a progress dialog, loads the Hyundai sheet for the empresa, revenda and order in ficha
	 * on an IO thread, and handles the result on the main thread. On success it sets the
	 * responsible technician and immediately saves through manterFichaGerenciamento; on error it
	 * reports through ErrorHandler. Every terminal path dismisses the dialog, and setupDados must
	 * have built ficha first.
	 */
	private void carregarFichaGerenciamento() {

		DialogHelper.showProgressDialog(getFragmentManager(), MSG_CARREGANDO_FICHA_GERENCIAMENTO);

		compositeDisposable.add(fichaGerenciamentoRepository.carregarFichaGerenciamentoHyundai(ficha.getEmpresa(), ficha.getRevenda(), ficha.getNroOs(), true)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(objetoRetorno -> {

							DialogHelper.dismissProgressDialog(getFragmentManager());
							fichaGerenciamentoHyundai = objetoRetorno.getFicha();
                            // nomeMecanico is an empty string when the extra was absent, and null
                            // when the intent had no extras at all.
                            fichaGerenciamentoHyundai.setResponsavelTecnico(nomeMecanico);

                            Gson gson = new Gson();
                            Log.i("JSON", gson.toJson(fichaGerenciamentoHyundai));
                            manterFichaGerenciamento();
						},

						// Erro no carregamento da ficha de gerenciamento
						error -> {
							ErrorHandler.handle(this.getFragmentManager(), DMSErrorHandler.CheckErrorResponse(error));
							DialogHelper.dismissProgressDialog(this.getFragmentManager());
						},

						// Completou o carregamento da ficha de gerenciamento
						() -> DialogHelper.dismissProgressDialog(this.getFragmentManager())
				)
		);

	}

	/**
	 * Serializes the loaded sheet with Gson into ficha's payload and sends it through the
	 * repository, adding the subscription to the same compositeDisposable as the load. Success,
	 * error and completion each dismiss the progress dialog, and errors go through ErrorHandler.
	 */
	private void manterFichaGerenciamento() {

        DialogHelper.showProgressDialog(getFragmentManager(), MSG_MANTER_FICHA_GERENCIAMENTO);

        Gson gson = new Gson();
        ficha.setFicha(gson.toJson(fichaGerenciamentoHyundai));
        compositeDisposable.add(fichaGerenciamentoRepository.manterFichaGerenciamento(ficha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        objetoRetorno -> {
                            DialogHelper.dismissProgressDialog(this.getFragmentManager());
                        },

                        // Erro ao salvar a ficha de gerenciamento
                        error -> {
                            ErrorHandler.handle(this.getFragmentManager(), DMSErrorHandler.CheckErrorResponse(error));
                            DialogHelper.dismissProgressDialog(this.getFragmentManager());
                        },

                        // Completou o salvamento da ficha de gerenciamento
                        () -> DialogHelper.dismissProgressDialog(this.getFragmentManager())
                )
        );

    }

	/**
	 * Opens a near-full-screen dialog with a DrawView for the technician signature. "Gravar
	 * Assinatura" snapshots the drawing to a JPEG in the order's evidence folder, posts it as a
	 * MANTER_EVIDENCIA_CHECKIN evidence with part code 193, and shows a shrunken copy on
	 * assinaturaTecnico. "Fechar" discards the drawing.
	 */
	private void buildAssinaturaSalvar() {

		final LayoutInflater inflater = LayoutInflater.from(this);
	    final DrawView novaAssinatura = new DrawView(this);
		View novaAssinaturaView = inflater.inflate(R.layout.assinatura, null);
		Button limparButton = (Button) novaAssinaturaView.findViewById(R.id.btLimpar);
        LinearLayout llWrapSign = (LinearLayout)novaAssinaturaView.findViewById(R.id.ll_wrap_sign);
		final LinearLayout signImageParent = (LinearLayout) novaAssinaturaView.findViewById(R.id.signImageParent);

		signImageParent.addView(novaAssinatura);

        // Width is the screen width less 48 pixels; a height of 0 with weight 100 lets the wrapper
        // take the free height of its parent.
        llWrapSign.setLayoutParams(new LinearLayout.LayoutParams((UiUtilities.getScreenWidth(this) - 48), 0, 100f));

		limparButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				novaAssinatura.clear();
			}
		});


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Assinatura do Consultor");
		alertDialogBuilder.setView(novaAssinaturaView);
		alertDialogBuilder.setNegativeButton("Fechar",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						return;
					}
				}
				);

		alertDialogBuilder.setPositiveButton("Gravar Assinatura",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {

                        try{
                            // Looks the StrictMode method up reflectively so the file Uri from
                            // Uri.fromFile, set on the evidence below, does not trip StrictMode's
                            // file-URI check. If the lookup or call fails, the exception is logged
                            // and the save continues.
                            @SuppressLint("PrivateApi") Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            method.invoke(null);
                        }catch(Exception e){

                            IOUtilities.logException(FichaGerenciamentoActivity.this,e);
                            e.printStackTrace();
                        }

                        File sd = Environment.getExternalStorageDirectory();

                        EvidenciaDois loEvidencia = new EvidenciaDois();

						// In demo mode the folder and file go under evidencias/0, but the file
						// name still carries nroOs; for nroOs 1234 the demo file is
						// .../evidencias/0/assinaturaTecnicoFichaGerenciamento1234.jpg.
						File pastaEvidencia = new File(sd, "hyundai-mobile" + "/evidencias" + "/" + nroOs);
						if(PreferenceHelper.isViewDemo(getApplicationContext())){
							pastaEvidencia = new File(sd, "hyundai-mobile" + "/evidencias" + "/" + 0);
						}
						if (!pastaEvidencia.exists()){
                            pastaEvidencia.mkdirs();
						}
                        File loFile = new File(sd, "hyundai-mobile"+ "/evidencias" + "/" + nroOs + "/assinaturaTecnicoFichaGerenciamento" +nroOs +".jpg");
						if(PreferenceHelper.isViewDemo(getApplicationContext())){
							loFile = new File(sd, "hyundai-mobile"+ "/evidencias" +  "/" + "0" + "/assinaturaTecnicoFichaGerenciamento" +nroOs +".jpg");
						}

                        try {
                            // Delete and recreate so each JPEG is written to an empty file; an
                            // IOException is only logged and the write below is still attempted.
                            if (loFile.exists()) {
                                loFile.delete();
                                loFile.createNewFile();
                            } else {
                                loFile.createNewFile();
                            }
                        } catch (IOException e) {

                            IOUtilities.logException(FichaGerenciamentoActivity.this,e);
                            Log.e("ERRO", e.getMessage());
                        }

                        // The snapshot is of signImageParent, the layout holding the DrawView,
                        // taken through the view drawing cache and written at JPEG quality 100.
                        signImageParent.setDrawingCacheEnabled(true);
                        Bitmap assinaturaBmp = signImageParent.getDrawingCache(true);
                        try (FileOutputStream loFos = new FileOutputStream(loFile)) {
                            assinaturaBmp.compress(Bitmap.CompressFormat.JPEG, 100,loFos);
                        } catch (IOException e) {

                            IOUtilities.logException(FichaGerenciamentoActivity.this,e);
                            Log.e("ERRO:", e.toString());
                        }

						// Only the file name is stored as caminhoFoto; the file itself travels
						// through the image Uri set below.
						loEvidencia.setCaminhoFoto("assinaturaTecnicoFichaGerenciamento" + nroOs + ".jpg");
						loEvidencia.setCodigoParteVeiculo(193);
						loEvidencia.setDescricaoParteVeiculo("AssinaturaTecnicoFicha");
						loEvidencia.setObservacao("AssinaturaTecnicoFicha");
						loEvidencia.setSequenciaEvidencia(0);
						loEvidencia.setCamera(true);

						EvidenciaMultipart sendEvidencia = new EvidenciaMultipart();
						sendEvidencia.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
						sendEvidencia.setCodigoTipoVeiculo(23);
						sendEvidencia.setCodigoParteVeiculo(193);
						sendEvidencia.setDescricaoParteVeiculo(loEvidencia.getDescricaoParteVeiculo());
						sendEvidencia.setPosition(0);

						// Decides between update and insert. If an evidence labelled
						// "AssinaturaTecnicoFicha" is already listed, its sequence is reused with
						// ALTERAR; otherwise the mode is INCLUIR with sequence 0. A listed
						// signature with sequence 3 is sent as ALTERAR 3, and with several matches
						// the last one's sequence wins.
						boolean loFound = false;

						for (EvidenciasAssinatura objetosEvidenciasAssinatura : listaAssinatura) {
							if (objetosEvidenciasAssinatura.getObservacao().equals("AssinaturaTecnicoFicha")) {
								sendEvidencia.setSequenciaEvidencia(objetosEvidenciasAssinatura.getSequenciaEvidencia());
								loFound = true;
							}
						}

						if (loFound) {
							sendEvidencia.setMode(ModoOperacao.ALTERAR);
						} else {
							sendEvidencia.setMode(ModoOperacao.INCLUIR);
							sendEvidencia.setSequenciaEvidencia(0);
						}

						sendEvidencia.setObservacao(loEvidencia.getObservacao());
						sendEvidencia.setImageName(loEvidencia.getCaminhoFoto());
						sendEvidencia.setImageUri(Uri.fromFile(loFile));
						sendEvidencia.setNroOS(nroOs);

                        // The answer reaches onTaskFinished as MANTER_EVIDENCIA_CHECKIN, which may
                        // then request the checklist.
                        new PostTask(FichaGerenciamentoActivity.this, FichaGerenciamentoActivity.this.listener, sendEvidencia, Service.Operation.MANTER_EVIDENCIA_CHECKIN).execute();

                        // Reads the saved JPEG back and shrinks it to the popup button's 100 by
                        // 197 preview size; a read failure is logged and shown through
                        // ErrorHandler.
                        try (BufferedInputStream assinaturaTecnicoInputStream = new BufferedInputStream(new FileInputStream(loFile))) {
							Bitmap assinaturaTecnicoBitmap = ImageUtilities.shrinkImage(assinaturaTecnicoInputStream, 100, 197);
							assinaturaTecnico.setImageBitmap(assinaturaTecnicoBitmap);
						} catch (IOException e) {

                            IOUtilities.logException(FichaGerenciamentoActivity.this,e);
							ErrorHandler.handle(getFragmentManager(), e);
						}
					}
				});

		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// Sized after show(), once the dialog window exists, to the screen less 16 pixels in each
		// direction.
		alertDialog.getWindow().setLayout(UiUtilities.getScreenWidth(this) - 16, UiUtilities.getScreenHeight(this) - 16);

	}

	/**
	 * Both the back key and the up arrow end here. Only "Sim" finishes the activity, and since the
	 * alert is not cancelable it closes only through its buttons.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder aviso = new AlertDialog.Builder(this);
		aviso.setTitle("Voltar para a tela de Oficina");
		aviso.setMessage(
				"Todas as informações não enviadas serão perdidas!" +
				" Tem certeza que deseja voltar para a tela de Oficina?")
		.setCancelable(false);
		aviso.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						FichaGerenciamentoActivity.this.finish();
					}
				});
		aviso.setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		aviso.show();
	}

	/**
	 * Switches the action bar to tab navigation; consultants get Entrega and then Serviços, while
	 * others get only Serviços. Each listener hides its fragment when unselected and shows it when
	 * selected, adding a new one only if the field is null, and setupActionBar runs on each
	 * selection.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void buildTabs(){

		final String TAB_ENTREGA = "Entrega";
		final String TAB_SERVICOS = "Serviços";

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle("Ficha de Gerenciamento");

		if (PreferenceHelper.isViewDemo(getApplicationContext())) {
			actionBar.setSubtitle("DEMO");
		}

		if(visualizacaoConsultor){
			actionBar.addTab(actionBar.newTab().setText(TAB_ENTREGA).setTabListener(new ActionBar.TabListener() {

				@Override
				public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
					if (fgFichaGerenciamentoEntrega != null) {
						ft.hide(fgFichaGerenciamentoEntrega);
					}
				}

				public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

					FichaGerenciamentoActivity.this.setupActionBar();
					if (fgFichaGerenciamentoEntrega == null){
						fgFichaGerenciamentoEntrega = Fragment.instantiate(
								FichaGerenciamentoActivity.this, FichaGerenciamentoFragment.class.getName(), null);

						ft.add(R.id.container_gerenciamento_activity, fgFichaGerenciamentoEntrega, "fgFichaGerenciamentoEntrega");
					} else {
						ft.show(fgFichaGerenciamentoEntrega);
					}
				}

				@Override
				public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}
			}));
		}

		actionBar.addTab(actionBar.newTab().setText(TAB_SERVICOS).setTabListener(new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (fgFichaGerenciamento != null) {
					ft.hide(fgFichaGerenciamento);
				}
			}

			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

				FichaGerenciamentoActivity.this.setupActionBar();
				if (fgFichaGerenciamento == null){
					fgFichaGerenciamento = Fragment.instantiate(
							FichaGerenciamentoActivity.this, FichaGerenciamentoFragment.class.getName(), null);

					ft.add(R.id.container_gerenciamento_activity, fgFichaGerenciamento, "fgFichaGerenciamento");
				} else {
					ft.show(fgFichaGerenciamento);
				}
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	/**
	 * Queues removal of the fragment in the caller's transaction, which the caller still has to
	 * commit, and reinstalls the layout through setupView.
	 */
	public void detach(FragmentTransaction fts, Fragment fgEntrada) {
		fts.remove(fgEntrada);
		this.setupView();
	}

	/**
	 * Replaces the field with a new Serviços fragment and adds it in its own committed
	 * transaction. A freshly instantiated fragment is not added yet, so the add runs on every
	 * call, and instances added earlier remain in the container.
	 */
	public void Servicos() {

		setupActionBar();
		fgFichaGerenciamento = Fragment.instantiate(this, FichaGerenciamentoFragment.class.getName(), null);
		fragTrans = fragmentManager.beginTransaction();
		if (!fgFichaGerenciamento.isAdded()) {

			fragTrans.add(R.id.container_gerenciamento_activity, fgFichaGerenciamento);
		}
		fragTrans.commit();
	}

	/**
	 * Same steps as Servicos for the Entrega fragment, reassigning fgFichaGerenciamentoEntrega.
	 */
	public void Entrega() {

		setupActionBar();

		fgFichaGerenciamentoEntrega = Fragment.instantiate(this, FichaGerenciamentoEntregaFragment.class.getName(), null);
		fragTrans = fragmentManager.beginTransaction();
		if (!fgFichaGerenciamentoEntrega.isAdded()) {
			fragTrans.add(R.id.container_gerenciamento_activity, fgFichaGerenciamentoEntrega);
		}
		fragTrans.commit();
	}

	/**
	 * Requests the evidence list for this order in the online branch, with an empty check-in
	 * number; the answer replaces listaAssinatura in onTaskFinished. It is called from onCreate
	 * and each time the save popup opens, and the declared JSONException can come from building
	 * the request JSON.
	 */
	private void carregaListaEvidencias() throws JSONException, InterruptedException {

		ListaEvidencias loListaEvidencias = new ListaEvidencias();
		loListaEvidencias.setFilial(HYUNDAIMobile.FilialOnline);
		loListaEvidencias.setNroCheckin("");
		loListaEvidencias.setNroOS(String.valueOf(nroOs));

        PostTask carregaEvidencias = new PostTask(FichaGerenciamentoActivity.this, FichaGerenciamentoActivity.this.listener, loListaEvidencias.toJson().toString(), Service.Operation.LISTA_EVIDENCIAS);
        carregaEvidencias.execute();
    }

    /**
     * Serializes every solicitation into a JSON array and POSTs it to MANTER_FICHA_GERENCIAMENTO,
     * and in demo mode nothing is sent. Being static, it relies on activity and httpResponse
     * having been set by onCreate, and it passes httpResponse as the request's listener.
     */
    public static void salvarAlteracoesServicos() throws JSONException {


		JSONArray listaParametros = new JSONArray();

		for (SolicitacoesFichaGerenciamento item : FichaGerenciamentoActivity.solicitacoesFichaGerenciamentoList) {
			listaParametros.put(item.toJson());
		}

		if (!PreferenceHelper.isViewDemo(activity.getApplicationContext())){

			httpRequestC = new HttpRequestC(FichaGerenciamentoActivity.activity, httpResponse);
			Log.i("JSON", listaParametros.toString());
			httpRequestC.execute(PreferenceHelper.getBaseUrl(FichaGerenciamentoActivity.activity) +
						Service.FICHA_GERENCIAMENTO +
						Service.Operation.MANTER_FICHA_GERENCIAMENTO,
					"POST", listaParametros.toString());
		}

	}

	/**
	 * Order number of the most recently created instance.
	 */
	public static int getNroOs() {
		return nroOs;
	}

	/**
	 * Acts only on successful PostTask answers with a non-null result; failures and null results
	 * are ignored here.
	 */
	@Override
	public void onTaskFinished(String result, Object objetoReferencia, Service.Operation operation, boolean sucessfully) {

		if (sucessfully) {

			if (result != null) {

				switch (operation) {
					case LISTA_EVIDENCIAS:

						try {
							// A parse error keeps the previous listaAssinatura, so the checks
							// below then use the older list.
							ListaEvidenciasResposta listaEvidenciasResposta = new ListaEvidenciasResposta(new JSONObject(result));
							listaAssinatura = listaEvidenciasResposta.getEvidenciasAssinaturaList();
						} catch (JSONException e) {

                            IOUtilities.logException(FichaGerenciamentoActivity.this,e);
                            e.printStackTrace();
						}

						// Prompts for the customer pickup signature only when all of these hold:
						// consultant mode, no pickup signature listed, none sent in this session,
						// IS_RECUPERA_DOCUMENTOS_FRAGMENT and IS_QUALIDADE both false, and the
						// consultant six-step signature listed.
						if(!verificaAssinaturaRetiradaSeisPassos() && visualizacaoConsultor && !clienteAssinouRetiradaCheckinSeisPassos && !isRecuperaDocumentosFragment && !isControleQualidade) {

							if(verificaAssinaturaRetiradaSeisPassosConsultor())
								buildAvisoAssinaturaRetiradaCheckinSeisPassos();
						}



						break;

					// Runs after either signature dialog's evidence post succeeds. listaAssinatura
					// is not reloaded first, so the consultant check uses the last evidence list.
					case MANTER_EVIDENCIA_CHECKIN:

						if(visualizacaoConsultor && verificaAssinaturaRetiradaSeisPassosConsultor()) {

							ChecklistEmail checklistEmail = new ChecklistEmail("");

							// Asks the server for this order's six-step checklist with an empty
							// e-mail body, and the failure message calls this printing. Only error
							// codes are shown: anything but 200 or 202 opens a dialog such as
							// "Servidor retornou erro 500", followed by the body and error body
							// text.
							fabricaHyundaiInterface.ObterCheckList(Integer.parseInt(filial.getCodigoEmpresa()), Integer.parseInt(filial.getCodigoRevenda()), nroOs, checklistEmail).enqueue(new Callback<ResponseBody>() {
								@Override
								public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
									if (response.code() != 200 && response.code() != HttpURLConnection.HTTP_ACCEPTED) {
										StringBuilder sb = new StringBuilder();
										sb.append("Servidor retornou erro ");
										sb.append(response.code());
										try {
											if (response.body()!=null) {
												sb.append("\n").append(response.body().string());
											}

											if (response.errorBody()!=null) {
												sb.append("\n").append(response.errorBody().string());
											}

										} catch (IOException e) {

										}

										// If reading a body fails, the message keeps what was
										// appended so far, at least the status code.
										DialogHelper.showOkDialog(fragmentManager, "Erro!", sb.toString(), null);
									}
								}

								@Override
								public void onFailure(Call<ResponseBody> call, Throwable t) {
									// Reached on network or conversion failures, where no HTTP
									// response exists.
									DialogHelper.showOkDialog(fragmentManager, "Erro!", "Não foi possível imprimir a Ficha de Seis Passos", null);
								}
							});

						}

						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * A successful HttpRequestC event only logs.
	 */
	@Override
	public void onEventSuccess() {
		Log.i("REQUEST_STATUS", "Success");
	}

	@Override
	public void onEventFailed() {
		Log.i("REQUEST_STATUS", "Failed");
        DialogHelper.showOkDialog(this.getFragmentManager(), "Erro!", "Não foi possível concluir a operação", null);
    }

	@Override
	public void onEventSuccess(String result) {
		//Do Nothing
	}

	/**
	 * Demo data comes from the operation name with every "/" removed, looked up as a string
	 * resource and parsed as a JSON array. Any failure, such as a missing resource or invalid
	 * JSON, yields an empty array, so the demo opens with no solicitations.
	 */
	private JSONArray obterFichaGerenciamentoDemo() {

		try {

			int identifier = getResources().getIdentifier(Service.Operation.OBTER_FICHA_GERENCIAMENTO.toString().replace("/", ""),
					"string", getPackageName());
			String dados = getResources().getString(identifier);

			return new JSONArray(dados);
		} catch (Exception e) {

			return new JSONArray();
		}
	}

	/**
	 * Collects the customer pickup signature for the six-step check-in with the same drawing
	 * dialog as buildAssinaturaSalvar. Here the file always goes under the order's own folder, and
	 * the evidence uses part code 198 and is always sent as INCLUIR with sequence 0. After queuing
	 * the post it hides the menu button and sets clienteAssinouRetiradaCheckinSeisPassos.
	 */
	@Override
	public void buildPopupAssinaturaClienteRetirada(){

		final LayoutInflater inflater = LayoutInflater.from(this);
		final DrawView novaAssinatura = new DrawView(this);
		View novaAssinaturaView = inflater.inflate(R.layout.assinatura, null);
		Button limparButton = (Button) novaAssinaturaView.findViewById(R.id.btLimpar);
		LinearLayout llWrapSign = (LinearLayout)novaAssinaturaView.findViewById(R.id.ll_wrap_sign);
		final LinearLayout signImageParent = (LinearLayout) novaAssinaturaView.findViewById(R.id.signImageParent);

		signImageParent.addView(novaAssinatura);

		llWrapSign.setLayoutParams(new LinearLayout.LayoutParams((UiUtilities.getScreenWidth(this) - 48), 0, 100f));

		limparButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				novaAssinatura.clear();
			}
		});


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Assinatura do Cliente de Retirada do Checkin 6 Passos");
		alertDialogBuilder.setView(novaAssinaturaView);
		alertDialogBuilder.setNegativeButton("Fechar",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						return;
					}
				}
		);

		alertDialogBuilder.setPositiveButton("Gravar Assinatura",
				new DialogInterface.OnClickListener()
				{
					@SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int id) {

						try{
							@SuppressLint("PrivateApi") Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
							method.invoke(null);
						}catch(Exception e){

                            e.printStackTrace();
                        }

						File sd = Environment.getExternalStorageDirectory();

						File loFile = new File(sd, "hyundai-mobile"+ "/evidencias" + "/" + nroOs + "/" + "assinaturaRetiradaSeisPassos" + nroOs +".jpg");
						// The Uri names the path, so it still points at the file recreated just
						// below.
						Uri uri = Uri.fromFile(loFile);
						try {
							if (loFile.exists()) {
								loFile.delete();
								loFile.createNewFile();
							} else {
								loFile.createNewFile();
							}
						} catch (IOException e) {

                            final String ERRO =  "ERRO";

                            Log.e(ERRO, e.getMessage());
						}

						final String ERRO =  "ERRO:";
						signImageParent.setDrawingCacheEnabled(true);
						Bitmap assinaturaBmp = signImageParent.getDrawingCache(true);
						try (FileOutputStream loFos = new FileOutputStream(loFile)) {
							assinaturaBmp.compress(Bitmap.CompressFormat.JPEG, 100,loFos);
						} catch (IOException e) {

							Log.e(ERRO, e.toString());
						}

						EvidenciaDois loEvidencia = new EvidenciaDois();
						loEvidencia.setCaminhoFoto("assinaturaRetiradaSeisPassos" + nroOs + ".jpg");
						loEvidencia.setCodigoParteVeiculo(198);
						loEvidencia.setDescricaoParteVeiculo("assinaturaRetiradaSeisPassos");
						// This label is exactly what verificaAssinaturaRetiradaSeisPassos searches
						// for, so once a later evidence list includes it, the prompt and the menu
						// button stop appearing.
						loEvidencia.setObservacao("assinaturaRetiradaSeisPassos");
						loEvidencia.setSequenciaEvidencia(0);
						loEvidencia.setCamera(true);

						EvidenciaMultipart sendEvidencia = new EvidenciaMultipart();
						sendEvidencia.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
						sendEvidencia.setCodigoTipoVeiculo(28);
						sendEvidencia.setCodigoParteVeiculo(198);
						sendEvidencia.setDescricaoParteVeiculo(loEvidencia.getDescricaoParteVeiculo());
						sendEvidencia.setPosition(0);
						sendEvidencia.setMode(ModoOperacao.INCLUIR);
						sendEvidencia.setSequenciaEvidencia(0);
						sendEvidencia.setObservacao(loEvidencia.getObservacao());
						sendEvidencia.setImageName(loEvidencia.getCaminhoFoto());
						sendEvidencia.setImageUri(uri);
						sendEvidencia.setNroOS(nroOs);

						manterEvidenciaTask = new PostTask(FichaGerenciamentoActivity.this, listener, sendEvidencia, Service.Operation.MANTER_EVIDENCIA_CHECKIN);
						manterEvidenciaTask.execute();
						// Hides the button and marks the signature as sent right after queuing the
						// post and before its answer, so neither the menu nor the prompt offers it
						// again in this session.
						botaoAssinaturaClienteCheckinSeisPassos.setVisible(false);
						clienteAssinouRetiradaCheckinSeisPassos = true;
					}
				});

		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// Not cancelable, so the back key and outside touches do not close it; only Fechar or
		// Gravar Assinatura do.
		alertDialog.setCancelable(false);
		alertDialog.getWindow().setLayout(UiUtilities.getScreenWidth(this) - 16, UiUtilities.getScreenHeight(this) - 16);

	}

	/**
	 * Returns true as soon as any listed evidence has the observation
	 * "assinaturaRetiradaSeisPassos", the customer pickup signature. The match is exact and
	 * case-sensitive, and an empty list gives false.
	 */
	public boolean verificaAssinaturaRetiradaSeisPassos(){

		for (EvidenciasAssinatura objetosEvidenciasAssinatura : listaAssinatura) {
			if(objetosEvidenciasAssinatura.getObservacao().equals("assinaturaRetiradaSeisPassos"))
				return true;
		}
		return false;
	}

	/**
	 * Same scan for "AssinaturaSeisPassos", the consultant six-step signature; this label differs
	 * from the customer one in case and wording, so neither check ever matches the other's
	 * evidence.
	 */
	public boolean verificaAssinaturaRetiradaSeisPassosConsultor(){

		for (EvidenciasAssinatura objetosEvidenciasAssinatura : listaAssinatura) {
			if(objetosEvidenciasAssinatura.getObservacao().equals("AssinaturaSeisPassos"))
				return true;
		}
		return false;
	}

	/**
	 * Asks whether to collect the missing pickup signature now: "Sim" opens
	 * buildPopupAssinaturaClienteRetirada and "Não" just closes. The alert is not cancelable, so
	 * one of the two must be chosen.
	 */
	public void buildAvisoAssinaturaRetiradaCheckinSeisPassos(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage("Assinatura de retirada do checkin 6 passos do cliente está faltando.\nVocê gostaria de coletá-la" +
									" agora?");
		alertDialogBuilder.setTitle("AVISO!");
		alertDialogBuilder.setNegativeButton("Não",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i){
						return;
					}
				}
		);

		alertDialogBuilder.setPositiveButton("Sim",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i){
						buildPopupAssinaturaClienteRetirada();
					}
				}
		);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		alertDialog.setCancelable(false);
	}

}
