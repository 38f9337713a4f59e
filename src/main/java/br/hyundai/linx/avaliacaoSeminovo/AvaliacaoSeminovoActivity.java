/*
 * Runs the screen where a used-vehicle evaluation is filled in and sent. It loads the form fields
 * and existing repairs from the server, shows them in three action-bar tabs (checklist, repairs
 * drawn over vehicle sketches, summary), and finally posts the evaluation in send or cancel mode.
 * onCreate starts CarregarCamposAvaliacaoTask. Its result fills visoes, itensChecklist and the
 * component lists, adds the tabs and only then starts CarregarReparosTask, so the tabs and the
 * repair list depend on that order. Each tab is an AbaConteudo fragment that is built again on
 * every selection; while it is built it copies the shared form fields into avaliacaoSeminovoBd,
 * replaces the locally stored record of this evaluation, and restores values from that record. An
 * optional popup chains brand, model, year and version lookups through PostTask to fetch six
 * market prices that can be copied into the market-value field.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import static linx.lib.util.TextFormatter.formatCurrency;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.util.IOUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import linx.lib.model.AvaliacaoSeminovoBancoLocal;
import linx.lib.model.Filial;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.Regiao;
import linx.lib.model.Resposta;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.Visao;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovo;
import linx.lib.model.avaliacaoSeminovo.AvaliacaoSeminovoBd;
import linx.lib.model.avaliacaoSeminovo.BuscarCotacaoIcarrosChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarCotacaoIcarrosResposta;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosChamada;
import linx.lib.model.avaliacaoSeminovo.BuscarDadosIntegracaoICarrosResposta;
import linx.lib.model.avaliacaoSeminovo.CarregarCamposAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.CarregarCamposAvaliacaoSeminovoResposta;
import linx.lib.model.avaliacaoSeminovo.CarregarReparosChamada;
import linx.lib.model.avaliacaoSeminovo.CarregarReparosResposta;
import linx.lib.model.avaliacaoSeminovo.ComponenteVeiculo;
import linx.lib.model.avaliacaoSeminovo.ComponenteVeiculoEscolhido;
import linx.lib.model.avaliacaoSeminovo.Cotacao;
import linx.lib.model.avaliacaoSeminovo.CotacaoIcarros;
import linx.lib.model.avaliacaoSeminovo.DadosIcarros;
import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;
import linx.lib.model.avaliacaoSeminovo.ItemChecklist;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoChamada;
import linx.lib.model.avaliacaoSeminovo.ManterAvaliacaoSeminovoResposta;
import linx.lib.model.avaliacaoSeminovo.NotaComponenteVeiculo;
import linx.lib.model.configuracao.Set;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.quickAction.MenuAtalhoItem;
import linx.lib.util.ui.ActionBarManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in activity fields that the inner AbaConteudo fragments read and write directly.
 * A view found while one tab is built, such as etQuilometragem, etObservacao or etNotaVeiculo, is
 * still read when later tabs are built or when the evaluation is sent, and only the checklist tab
 * creates those three. The activity is also the OnPostTaskListener given to every PostTask it
 * starts, so the model, version and price answers for the popup all arrive in onTaskFinished.
 */
@SuppressWarnings("deprecation")
public class AvaliacaoSeminovoActivity extends Activity implements OnPostTaskListener{

	/**
	 * Tags that select what an AbaConteudo builds. onCreateView tests abaClicada against them with
	 * ==, which matches because each Aba receives one of these same constant objects.
	 * onTabSelected also uses the value as the fragment tag, and onResume compares the summary tag
	 * by its text.
	 */
	private static final String          CHECKLIST                 =   "avaliacao_checklist",
	                                     REPAROS                   =   "avaliacao_reparo",
	                                     RESUMO                    =   "avaliacao_resumo",
	                                     COTACAO                   =   "avaliacao_cotacao";

	/**
	 * Form snapshot for local storage. Each tab build copies the current field values into it and
	 * passes it to salvarDadosBancoLocal, which replaces the stored record of this evaluation, so
	 * values typed before a tab switch are kept. The checklist and quote branches read that record
	 * back as JSON.
	 */
	private AvaliacaoSeminovoBd          avaliacaoSeminovoBd;
	private EditText                     etNotaVeiculo             ,   etQuilometragem        , 
	                                     etObservacao              ,   etValorGastos          ,
	                                     etValorAvalicao           ,   etValorMercado 		  ,
	                                     etLoja                    ,   etValorCotacao         , 
	                                     etPopupQuilometragem;
	private List<NotaComponenteVeiculo>  notasComponentes;
	/**
	 * Index in tiposVeiculo of the evaluation's vehicle type, found by CarregarCampos; the header
	 * of every tab shows that entry's description in upper case.
	 */
	private int                          posicaoTipoVeiculo;
	private List<TipoVeiculo>            tiposVeiculo;
	private FragmentManager              fragManager;
	private List<ItemChecklist>          itensChecklist;  
	/**
	 * Views of the vehicle type in use, each with a sketch photo and clickable parts and regions.
	 * CarregarCampos sets it before any tab exists, because the Aba constructor, alterarImagem and
	 * the repair loader all walk it.
	 */
	private List<Visao>                  visoes;
	private TextView                     tvCliente           ,   tvVeiculo,
	                                     tvData              ,   tvCor,
	                                     tvCombustivel       ,   tvPlaca,
	                                     tvCodigo			 ,   tvTipoVeiculo,
	                                     tvValorReparos,         tvValorTotalGastos              ,
	                                     tvQtdEvidencias     ,   tvNotaVeiculo,
	                                     tvPopupAnoModelo;

	/**
	 * Index of the visão shown in the Reparos tab. The field outlives the fragment, so when
	 * reloadAbaReparo rebuilds the tab after an item change, the same view is drawn again instead
	 * of the first one.
	 */
	public  int                          abaSelecionada      =   0;
	private LinearLayout                 llEstadosConservacao,   
		                                 llCotacoes,
		                                 llCotacaoIcarros,
		                                 llBuscaCotacaoIcarros,
		                                 llICarrosMinBr,
	 	                                 llICarrosMedBr,
	 	                                 llICarrosMaxBr,
	 	                                 llICarrosMinUf,
	 	                                 llICarrosMedUf,
	 	                                 llICarrosMaxUf;
	private FrameLayout                  flCabecalho;
	private HashMap<String, Integer>     mapSketchsDemo;
	private ImageLoader                  imageLoader;
	private static final byte            THREAD_POOL_SIZE  =   1;
	/**
	 * Pixel size of a drawn sketch; region fractions are multiplied by these. 800x500, 600x375 and
	 * 450x281 all keep about a 1.6 aspect ratio. They are static, so onCreate's adjustment stays
	 * in effect for later instances.
	 */
	private  static int                  VISION_WIDTH 	   =   800,
	        							 VISION_HEIGHT 	   =   500;
	private View                         rootView;
	private HyundaiMobileApp             ldmApp;
	private RespostaLogin                respostaLogin;
	/**
	 * Repair items of the evaluation. CarregarReparosTask fills it from the server,
	 * onActivityResult adds and edits entries, the summary grid shows it, and alterarImagem
	 * colours regions from it. Positions in this list are what updateItem and the popup menu's
	 * item ids refer to.
	 */
	private List<ItemAvaliacao>          arrayAvaliacaoItem;
	private AvaliacaoSeminovoGridAdapter gridAdapter;
	private View                         fragViewCotacao         =   null;
	private Uri                          novaFotoUri;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int             CAMERA_PIC_REQUEST      =   1000;
	private static final int             NOVO_ITEM_REQUEST       =   2000;
	private static final int             MANUTENCAO_ITEM_REQUEST =   3000;
	/**
	 * Location label and part code of the region last tapped for a new item. onSaveInstanceState
	 * keeps them, so they survive recreation while the item activity is in front.
	 */
	private String                       novoLocal;
	/**
	 * updateItem holds the index in arrayAvaliacaoItem of the item being edited, with -1 meaning
	 * none. It is set just before the maintenance activity is started with MANUTENCAO_ITEM_REQUEST
	 * and is reset once that result is handled.
	 */
	private int                          codigoParteVeiculoClicado,
	                                     updateItem              =   -1;
	
	private CarregarCamposAvaliacaoSeminovoResposta      carregarCamposAvaliacaoResposta;
	private CarregarCamposAvaliacaoSeminovoChamada       carregarCamposAvaliacaoChamada;
	private ManterAvaliacaoSeminovoChamada               manterAvaliacaoChamada;
	private ManterAvaliacaoSeminovoResposta              manterAvaliacaoResposta;
	private CarregarReparosResposta                      carregarReparo;
	private AvaliacaoSeminovo                            avaliacaoSeminovo;
	private CarregarReparosChamada                       carregarReparoChamada;
	private File                                         tempPath;
	/**
	 * Total of repairs plus informed expenses as last computed for the summary, capped at
	 * 9.99999999999E9.
	 */
	private Double                                       valorGastos             =   0.0;
	private List<ComponenteVeiculo>                      componentesVeiculo;
	/**
	 * Grade chosen per vehicle component; the spinner listener keeps one entry per component code.
	 * It is replaced by the stored list each time the checklist tab is built and is sent unchanged
	 * with the evaluation.
	 */
	private List<ComponenteVeiculoEscolhido>             componentesVeiculosEscolhidos;
	/**
	 * Lookup tables by id for brands, models and versions, rebuilt by the loadSpinner methods; the
	 * selection listeners read by spinner position from the parallel lists instead.
	 */
	private HashMap<String, DadosIcarros>                marcasIcarrosMap,
	                                                     versoesIcarrosMap,
	                                                     modelosIcarrosMap;
	private ArrayList<DadosIcarros>                      marcasIcarros;
	private List<DadosIcarros>                           modelosIcarros,
	                                                     versoesIcarros;
	private List<String>                                 versoesIcarrosLista,
	                                                     modelosIcarrosLista;
	/**
	 * Checklist codes. The checklist tab restores them from local storage, and
	 * getItensChecklistMarcados later refills the same list in place; the field stays null until
	 * that tab has been built.
	 */
	private ArrayList<String>                            arrayItensChecklist     =   null,
	                                                     marcasIcarrosLista;
	private ArrayAdapter<String>                         adapterMarcaIcarros;
	int x = 0;
	private PopupWindow                                  popupICarros;
	private View                                         layoutICarrosPopup;
	private Spinner                                      spPopupMarca,
	                                                     spPopupModelo,
	                                                     spPopupVersao;
	private ArrayAdapter<String>                         adapterModeloIcarros,
	                                                     adapterVersaoIcarros;
	private static final String MSG_BUSCAR_DADOS_ICARROS = "Carregando Dados...";
	/**
	 * Marks which list the next BUSCAR_CODIGO_ICARROS answer fills. Models and versions use the
	 * same operation, so carregarModelosICarros and carregarVersoesICarros set this to
	 * TABELA_MODELO or TABELA_VERSAO before posting, and an answer is matched to whichever request
	 * started last.
	 */
	private static       String BUSCAR_DADOS_ICARROS     = "";
	/**
	 * Codes chosen in the popup spinners. An empty code means the "Selecione" placeholder at
	 * position 0 is selected, and validarCamposPedido treats it as missing.
	 */
	private String                                       codigoMarcaIcarrosSelecionada = "";
	private String                                       codigoModeloIcarrosSelecionado = "";
	private String                                       codigoVersaoIcarrosSelecionada = "";
	private ImageView                                    ivAvaliacaoCotacaoIcarros;
	private Button 										 btPopupBuscarCotacao;
	private View 										 vPopupVoltarBuscaCotacao;
	
	/**
	 * The latest lookup request; every brand, year or search action replaces it with a new
	 * PostTask.
	 */
	private PostTask                                     buscarDadosIcarrosTask;
	private OnPostTaskListener                           listener;
	private List<Cotacao>                                cotacoes;
	private MenuItem                                     menuItem;
	/**
	 * Stored JSON for this evaluation, read again by the checklist and quote branches. The summary
	 * branch restores its values from this object without reading storage again, so it sees the
	 * record as of the last such read.
	 */
	private JSONObject                                   dadosBancoLocal;
	/**
	 * anoMod is the model year chosen in the picker, with 0 meaning none. quilometragemIcarros is
	 * the km sent in the price request, and the checklist tab copies it back into its field once
	 * atualizaQuilometragemAvaliacao is set.
	 */
	private int                                          anoMod                       = 0,
	                                                     quilometragemIcarros         = 0;
	
	/**
	 * The six market prices: minimum, average and maximum, for the country and for the state. If
	 * any is nonzero a quote exists; they are seeded from the incoming evaluation, replaced by
	 * each price answer and sent with the evaluation.
	 */
	private double                                       iCarrosMinBr,
	                                                     iCarrosMedBr,
	                                                     iCarrosMaxBr,
	                                                     iCarrosMinUf,
	                                                     iCarrosMedUf,
	                                                     iCarrosMaxUf;
	private TextView                                     tvICarrosMinBr,
	                                                     tvICarrosMedBr,
	                                                     tvICarrosMaxBr,
	                                                     tvICarrosMinUf,
	                                                     tvICarrosMedUf,
	                                                     tvICarrosMaxUf;
	/**
	 * Set only when the user agrees, in the popup, to copy the popup km into the evaluation; from
	 * then on the checklist tab shows quilometragemIcarros and its edits update it.
	 */
	private boolean                                      atualizaQuilometragemAvaliacao = false;
	/**
	 * Keeps the first-build marking of checklist items from running again, so items unchecked
	 * later stay unchecked when tabs are rebuilt.
	 */
	private boolean                                      itensChecklistIniciaisMarcados = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_avaliacao_seminovo);
		// File names that visões carry in demo mode, mapped to drawables bundled with the app.
		// alterarImagem looks a visão's photo path up here instead of loading it, so demo visões
		// must use one of these seven names.
		mapSketchsDemo = new HashMap<String, Integer>();
		mapSketchsDemo.put("sketch_lateral_direita.JPG", R.drawable.sketch_lateral_direita);
		mapSketchsDemo.put("sketch_frente.JPG", R.drawable.sketch_frente);
		mapSketchsDemo.put("sketch_traseira.JPG", R.drawable.sketch_traseira);
		mapSketchsDemo.put("sketch_lateral_esquerda.JPG", R.drawable.sketch_lateral_esquerda);
		mapSketchsDemo.put("sketch_interior.JPG", R.drawable.sketch_interior);
		mapSketchsDemo.put("sketch_101.JPG", R.drawable.sketch_101);
		mapSketchsDemo.put("sketch_102.JPG", R.drawable.sketch_102);
		
		ldmApp       =  (HyundaiMobileApp) this.getApplication();
		fragManager  =  this.getFragmentManager();
		// The listener passed to PostTask from inner classes, where this would not be the
		// activity.
		listener     =  this;
	    carregarReparoChamada  = new CarregarReparosChamada();
	    
	    // The login answer is the data stored with the efetuarLogin validity record. It decides
	    // whether the price popup is offered and supplies the user code sent in both send and
	    // cancel requests.
	    ValidadeOperacao validadeEfetuarLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
	    
	    try {
	    	respostaLogin                              =  new RespostaLogin(validadeEfetuarLogin.getDados());
		    avaliacaoSeminovoBd                      =  new AvaliacaoSeminovoBd();

		    Intent intent  =  getIntent();
		    // The evaluation being edited, passed by the caller; almost every method dereferences
		    // it, so the extra must be present.
		    avaliacaoSeminovo  = intent.getParcelableExtra("avaliacao");
		    
		    // The brand list and its display labels come from the caller and must be parallel,
		    // since brand spinner positions index marcasIcarros; the six prices start from the
		    // evaluation's saved quote.
		    if(respostaLogin.isIntegraICarros()){
			    marcasIcarros       =  intent.getParcelableArrayListExtra("marcasLista");
			    marcasIcarrosLista  =  intent.getStringArrayListExtra("marcasIcarrosLista");
			    
			    iCarrosMinBr  =  avaliacaoSeminovo.getCotacao().getPrecoMinBrasil();
				iCarrosMedBr  =  avaliacaoSeminovo.getCotacao().getPrecoMedBrasil();
				iCarrosMaxBr  =  avaliacaoSeminovo.getCotacao().getPrecoMaxBrasil();
			
				iCarrosMinUf  =  avaliacaoSeminovo.getCotacao().getPrecoMinUf();
				iCarrosMedUf  =  avaliacaoSeminovo.getCotacao().getPrecoMedUf();
				iCarrosMaxUf  =  avaliacaoSeminovo.getCotacao().getPrecoMaxUf();
	    	}
		    
		    imageLoader           =  new ImageLoader(this, THREAD_POOL_SIZE);
		    // Placeholder shown until a sketch loads. It is shrunk with the sizes current at this
		    // point, before the screen adjustment further down.
		    imageLoader.setPlaceholder(ImageUtilities.shrinkImage(getResources().openRawResource(R.drawable.imagem_carro_generico), VISION_HEIGHT, VISION_WIDTH));
			arrayAvaliacaoItem    =  new ArrayList<ItemAvaliacao>();
			// A fixed temporary folder on external storage, emptied of files on every start, or
			// created if it does not exist.
			tempPath              =  new File(Environment.getExternalStorageDirectory().getPath() + "/BravosMobile/temp/");
	    	limparDiretorio(tempPath);
			
			
			carregarCamposAvaliacaoChamada  =  new CarregarCamposAvaliacaoSeminovoChamada();
			carregarCamposAvaliacaoChamada.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
			carregarCamposAvaliacaoChamada.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
			
			// Runs asynchronously, so the rest of onCreate finishes before any field data exists;
			// tabs appear only when the task's result has been handled.
			new CarregarCamposAvaliacaoTask().execute(carregarCamposAvaliacaoChamada.toJsonObject().toString());
	    	
	    	// This request object is reused by the send action; the cancel action builds a fresh
	    	// one.
	    	manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
	    }catch (JSONException | IOException e){
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
		
		// Shrinks the sketch on small or low-density screens. With density below 1, a screen under
		// 460 px high gets 450x281 and any other gets 600x375. At density exactly 1, a screen
		// under 700 px high also gets 600x375, and higher densities keep the current values, which
		// are 800x500 unless an earlier instance changed them.
		final float densidade     =  getResources().getDisplayMetrics().density;
		final int   alturaTela   =  getResources().getDisplayMetrics().heightPixels;
		if( densidade < 1){
		    if (alturaTela < 460){
		    	VISION_WIDTH   =  450;
		    	VISION_HEIGHT  =  281;
		    }else {
		    	VISION_WIDTH   =  600;
		    	VISION_HEIGHT  =  375;
		    }
		}

		if(densidade == 1 && alturaTela < 700){
			VISION_WIDTH   =  600;
	    	VISION_HEIGHT  =  375;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image cache through a fresh ImageLoader, not through the imageLoader field.
		new ImageLoader(this).clearCache();
	}
	
	/**
	 * Builds the repairs request from the evaluation's branch and code plus the online branch's
	 * flag. It is called only after CarregarCampos, because naming each repair needs the parts in
	 * visoes.
	 */
	private void carregarReparosVeiculo(){
		
		carregarReparoChamada.setCodigoFilial(avaliacaoSeminovo.getCodigoFilial());
		carregarReparoChamada.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
		carregarReparoChamada.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
		
		try {
			new CarregarReparosTask().execute(carregarReparoChamada.toJsonObject().toString());
		} catch (JSONException e) {
			IOUtilities.logException(this, e);
			ErrorHandler.handle(fragManager, e);
		}
	   
		
	}	
	
	/**
	 * Shows itensChecklist in the grid; the adapter gets the stored codes as the ones selected.
	 */
	private void loadItensCheckList(View viewChecklist, ArrayList<String> codigosSelecionados){
		
		GridView gvItensChecklist = (GridView)viewChecklist.findViewById(R.id.gvItensCheckList);
		
		ItensChecklistAdapter itensChecklistAdapter = new ItensChecklistAdapter(this, (ArrayList<ItemChecklist>) itensChecklist, codigosSelecionados);
		gvItensChecklist.setAdapter(itensChecklistAdapter);
		
	}
	
	/**
	 * Fills one component's spinner with the grade descriptions in notasComponentes order, so
	 * spinner position and list index match. The spinner's id is the component's index in
	 * componentesVeiculo, which the listener uses to find the component. The listener keeps
	 * componentesVeiculosEscolhidos in step with the selection.
	 */
	private void loadSpinnerNotaEstadoConservacao(final ArrayList<NotaComponenteVeiculo> notasEstadoConservacao, final Spinner spGenerico) 
		                                           throws Exception {       
		ArrayAdapter<String> loadEC = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    for (int i = 0; i < notasEstadoConservacao.size(); i++) {
	    	loadEC.add(notasEstadoConservacao.get(i).getDescricaoNotaEstadoConservacao());
		}
	    loadEC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spGenerico.setAdapter(loadEC);        
	        
	    spGenerico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedItemView,int posicao, long id) {
			ComponenteVeiculoEscolhido componenteVeiculoEscolhido =   new ComponenteVeiculoEscolhido();
			int                        idSpinner                  =   (spGenerico).getId();
			

			componenteVeiculoEscolhido.setCodigoComponenteVeiculo(componentesVeiculo.get(idSpinner).getCodigoComponenteVeiculo());
			
		    // Position 0 is treated as "no grade": any position above it stores or replaces the
		    // entry for this component. For example, picking position 3 on spinner 2 stores
		    // component 2's code with grade 3's code. Picking 0 drops that component's entry.
		    if(posicao > 0){
		    	componenteVeiculoEscolhido.setCodigoNotaComponenteVeiculo(notasEstadoConservacao.get(posicao).getCodigoNotaEstadoConservacao());

	    		boolean inserido = false;
		    	for (int i = 0; i < componentesVeiculosEscolhidos.size(); i++) {
		    		
		    		if(componentesVeiculosEscolhidos.get(i).getCodigoComponenteVeiculo().equals(componenteVeiculoEscolhido.getCodigoComponenteVeiculo())){
		    			componentesVeiculosEscolhidos.set(i, componenteVeiculoEscolhido);
		    			inserido = true;
		    		}
		    	}
		    	if(!inserido){
		    		componentesVeiculosEscolhidos.add(componenteVeiculoEscolhido);
		    	}
		    	
		    }else{
		    	for (int i = 0; i < componentesVeiculosEscolhidos.size(); i++) {
		    		
		    		if(componentesVeiculosEscolhidos.get(i).getCodigoComponenteVeiculo().equals(componenteVeiculoEscolhido.getCodigoComponenteVeiculo())){
		    			componentesVeiculosEscolhidos.remove(i);
		    		}
		    	}
		    }
	    }

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		
	});         
}

	/**
	 * Parses the field data. If the answer reports an error it is shown and no tabs are created.
	 * Otherwise the method picks the evaluation's vehicle type, stores its visões, the checklist
	 * items, grades and components, and finally adds the tabs.
	 */
	private void CarregarCampos(String respostaWS) throws JSONException, Exception{
		
		carregarCamposAvaliacaoResposta = new CarregarCamposAvaliacaoSeminovoResposta(new JSONObject(respostaWS));
		
		
		if(!carregarCamposAvaliacaoResposta.getResposta().isOk()){
			ErrorHandler.handle(fragManager, new ServiceException(carregarCamposAvaliacaoResposta.getResposta()));
		} else {
			
			tiposVeiculo = carregarCamposAvaliacaoResposta.getTiposVeiculo();
			int posicao = 0;
			// Linear scan for the evaluation's vehicle type code. If the code is absent, get runs
			// past the end and throws, the exception reaches the handler in onPostExecute, and no
			// tabs are added.
			while(avaliacaoSeminovo.getCodigoTipoVeiculo() != carregarCamposAvaliacaoResposta.getTiposVeiculo().get(posicao).getCodigoTipoVeiculo()){
				posicao++;
			}
			
			visoes = carregarCamposAvaliacaoResposta.getTiposVeiculo().get(posicao).getVisoesVeiculo();
			this.posicaoTipoVeiculo = posicao;
			
			itensChecklist = carregarCamposAvaliacaoResposta.getItensChecklist();
			
			// Only code and description are copied into new objects for the grade and component
			// lists.
			notasComponentes = new ArrayList<NotaComponenteVeiculo>();
			for (int i = 0; i < carregarCamposAvaliacaoResposta.getNotasComponenteVeiculo().size(); i++) {
				NotaComponenteVeiculo notaComponenteVeiculo = new NotaComponenteVeiculo();
				notaComponenteVeiculo.setCodigoNotaEstadoConservacao(carregarCamposAvaliacaoResposta.getNotasComponenteVeiculo().get(i).getCodigoNotaEstadoConservacao());
				notaComponenteVeiculo.setDescricaoNotaEstadoConservacao((carregarCamposAvaliacaoResposta.getNotasComponenteVeiculo().get(i).getDescricaoNotaEstadoConservacao()));
				notasComponentes.add(notaComponenteVeiculo);
			}
			
			componentesVeiculo = new ArrayList<ComponenteVeiculo>();	
			for (int i = 0; i < carregarCamposAvaliacaoResposta.getComponenteVeiculos().size(); i++) {
				ComponenteVeiculo componenteVeiculo = new ComponenteVeiculo();
				componenteVeiculo.setCodigoComponenteVeiculo(carregarCamposAvaliacaoResposta.getComponenteVeiculos().get(i).getCodigoComponenteVeiculo());
				componenteVeiculo.setDescricaoComponenteVeiculo(carregarCamposAvaliacaoResposta.getComponenteVeiculos().get(i).getDescricaoComponenteVeiculo());
				componentesVeiculo.add(componenteVeiculo);
				
			}
			// Must come last: the Aba constructor reads visoes, and the first tab added becomes
			// selected, which builds its content at once.
			CarregarAbasVisoes();
		}
	}

	@SuppressLint("NewApi")
	private void CarregarAbasVisoes() {
		ActionBar abs = this.getActionBar();
		// The navigation-mode check keeps a second call from adding the three tabs again.
		if(abs.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS){
			abs.addTab(abs.newTab().setText("CheckList").setTabListener(new TabListener(new Aba(this, CHECKLIST))), 0);
			abs.addTab(abs.newTab().setText("Reparos").setTabListener(new TabListener(new Aba(this, REPAROS))), 1);
			abs.addTab(abs.newTab().setText("Resumo").setTabListener(new TabListener(new Aba(this, RESUMO))), 2);
			abs.setDisplayHomeAsUpEnabled(true);
			abs.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Demo mode shows a fixed title and a DEMO subtitle; otherwise the title is hidden.
			if(PreferenceHelper.isViewDemo(getApplicationContext())) {
					abs.setTitle("Avaliação de Seminovos");
					abs.setSubtitle("DEMO");
			}else{
					abs.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void reloadAbaReparo() {		
		ActionBar abs = this.getActionBar();
		if(abs.getTabCount()>1){
			abs.removeTabAt(1);
			abs.addTab(abs.newTab().setText("Reparos").setTabListener(new TabListener(new Aba(this, REPAROS))), 1, true);
		}
		
	}

	/** The tab content as a public static class, the only kind a FragmentTransaction adds (target SDK 26 and up). */
	public static class Aba extends AbaConteudo {
		public Aba(AvaliacaoSeminovoActivity activity, String abaClicada) {
			activity.super(activity, abaClicada);
		}
	}

	/**
	 * Attaches the tab's fragment to the content frame on selection and removes it on unselection,
	 * so switching tabs rebuilds each tab's view and repeats its save to local storage.
	 */
	private class TabListener implements ActionBar.TabListener {
		private AbaConteudo abaConteudo;
		
		public TabListener(AbaConteudo conteudo){
			abaConteudo = conteudo; 
		}
		@SuppressLint("NewApi")
		@Override
		public void onTabSelected(Tab tab, FragmentTransaction trans){
			trans.add(R.id.flAvaliacaoSeminovo, abaConteudo, abaConteudo.getText());
		}
		@SuppressLint("NewApi")
		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction trans){
			trans.remove(abaConteudo);
		}
		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
		}
	}
	
	/**
	 * Branch sent with send and cancel requests: the evaluation's own branch code with the online
	 * branch's flag.
	 */
	public Filial getFilial(){
		Filial filial = new Filial();
		filial.setCodigoFilial(avaliacaoSeminovo.getCodigoFilial());
		filial.setBandeira(HYUNDAIMobile.FilialOnline.getBandeira());
		
		return filial;
	}
	/**
	 * Recomputes the summary totals. Repairs are the sum of every item price that is not empty, as
	 * parsed by CurrencyTextWatcher.limparString. With item prices of 1000.0 and 250.5 and
	 * informed expenses of 100.0, the labels show 1250.5 for repairs and 1350.5 in total. The
	 * views are found through the activity, so the summary tab must be attached.
	 */
	private void atualizarResumo(){
		tvValorTotalGastos = (TextView) findViewById(R.id.tvValorTotalGastos);
		tvQtdEvidencias    = (TextView) findViewById(R.id.tvQtdeEvidencias);
        tvQtdEvidencias.setText(String.valueOf(arrayAvaliacaoItem.size()));
		
        Double valorlReparos = 0.0;
	    for(ItemAvaliacao item : arrayAvaliacaoItem){
			if(item.getPreco().length() > 0){
				 valorlReparos += CurrencyTextWatcher.limparString(item.getPreco());
			}
		}
	    
	    Double valorGastosInformado = 0.0;
	    if(etValorGastos.getText().length() > 0 && etValorGastos != null){
	    		valorGastosInformado = CurrencyTextWatcher.limparString(etValorGastos.getText().toString());
	    }
	    // Caps both figures at 9.99999999999E9: repairs of 9.5E9 plus expenses of 1.0E9 give
	    // 1.05E10, which is not below the cap, so the total shown is the cap.
	    double MAX_VALUE_RESUMO = 9.99999999999E9;
	    if(valorlReparos > MAX_VALUE_RESUMO) {
	    	valorlReparos = Double.valueOf(MAX_VALUE_RESUMO);
	    }
	    Double maxValue = Double.valueOf(MAX_VALUE_RESUMO);
	    if(valorlReparos + valorGastosInformado < MAX_VALUE_RESUMO) {
	    	valorGastos = valorlReparos + valorGastosInformado;
	    }else {
	    	valorGastos = maxValue;
	    }
	    tvValorReparos.setText(TextFormatter.formatCurrency(valorlReparos));
	    tvValorTotalGastos.setText(TextFormatter.formatCurrency(valorGastos));
	}

	/**
	 * Redraws the frame for the visão at index pos: the sketch photo first, then one translucent
	 * box per region of each part, added after the photo so they sit on top and receive taps.
	 * Region values are fractions of the sketch. With 800x500, a region at x 0.25, y 0.1, width
	 * 0.2 and height 0.3 becomes a 160x150 box with left and top margins of 200 and 50.
	 */
	private void alterarImagem(final RelativeLayout frame, final int pos){
		
		RelativeLayout.LayoutParams   param;   
		RelativeLayout.LayoutParams   paramImg;

		frame.removeAllViews();
		paramImg = new RelativeLayout.LayoutParams(VISION_WIDTH, VISION_HEIGHT);
		ImageView  img  =  new ImageView(frame.getContext());
		img.setImageBitmap(imageLoader.getPlaceholder());
		// Demo mode shows the bundled drawable named in mapSketchsDemo; otherwise imageLoader
		// fetches the photo path at the current sketch size.
		if(PreferenceHelper.isViewDemo(this)) {
			img.setImageResource(mapSketchsDemo.get(visoes.get(pos).getCaminhoFoto()));
		}else {
			imageLoader.loadImage(visoes.get(pos).getCaminhoFoto(), VISION_HEIGHT, VISION_WIDTH, img);
		}
		img.setLayoutParams(paramImg);
		frame.addView(img);
		
		for (final ParteVeiculo parteVeiculo : visoes.get(pos).getPartesVeiculo()){
			for (final Regiao regiao : parteVeiculo.getRegioes()){
				int    x  =  (int)Math.round( regiao.getLargura() * VISION_WIDTH) ;
			    int    y  =  (int)Math.round( regiao.getAltura()  * VISION_HEIGHT) ;
			    
			    param    =  new RelativeLayout.LayoutParams(x, y);
			    x        =  (int) Math.round( regiao.getX()        * VISION_WIDTH);
			    y        =  (int) Math.round( regiao.getY()        * VISION_HEIGHT);
				param.setMargins(x, y, 0, 0);
				
				RelativeLayout avaliacao  =  new RelativeLayout(frame.getContext());
				avaliacao.setLayoutParams(param);
				avaliacao.setBackgroundColor(Color.BLACK);
				avaliacao.setAlpha(0.2f);
				
				// Regions of parts that already have a repair item are highlighted
				for(int i = 0; i < arrayAvaliacaoItem.size(); i++){
					if(arrayAvaliacaoItem.get(i).getCodigoParteVeiculo() == parteVeiculo.getCodigoParteVeiculo()){
						avaliacao.setBackgroundColor(Color.rgb(178, 34, 34));
						avaliacao.setAlpha(0.5f);	
					}
				}
				
				frame.addView(avaliacao);

				// Every region of a part opens the same menu for that part, carrying its
				// description and code.
				avaliacao.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						processarClick(parteVeiculo.getDescricaoParteVeiculo(), parteVeiculo.getCodigoParteVeiculo(), v);
					}
				});

			}
		}
	}
	
	/**
	 * Shows a popup menu for a tapped part. The first entry, with id -1, creates a new item, and
	 * one entry follows for each existing item on that part, added with the item's index in
	 * arrayAvaliacaoItem. The click listener reads id -1 as "new" and any other id as that index.
	 */
	public void processarClick(final String descricao, final int codigoParteVeiculo, final View vw){
		
		final AvaliacaSeminovoMenuAtalhos menuAtalhos =  new AvaliacaSeminovoMenuAtalhos(AvaliacaoSeminovoActivity.this, descricao);
		
		menuAtalhos.addActionItem(new MenuAtalhoItem(-1 , codigoParteVeiculo , descricao));
		
		for(int i = 0; i < arrayAvaliacaoItem.size(); i++){
			if(arrayAvaliacaoItem.get(i).getCodigoParteVeiculo() == codigoParteVeiculo){
				menuAtalhos.addActionItem(new MenuAtalhoItem(i , arrayAvaliacaoItem.get(i)));
			}
		}
		menuAtalhos.setOnActionItemClickListener(new AvaliacaSeminovoMenuAtalhos.OnActionItemClickListener() {
			@Override   
			public void onItemClick(AvaliacaSeminovoMenuAtalhos source, int pos, int actionId) {
				MenuAtalhoItem atalhoItem = source.getActionItem(pos);
				// A new item starts with no photo, empty note and price, and the tapped part,
				// label, branch and evaluation; the maintenance activity fills it and returns it
				// under NOVO_ITEM_REQUEST.
				if (actionId == -1) {
					novoLocal 				  = atalhoItem.getLocal(); 
					codigoParteVeiculoClicado = atalhoItem.getCodigoParteVeiculo();

					
					ItemAvaliacao item =  new ItemAvaliacao();
					item.setFoto(Uri.EMPTY);
					item.setCodigoParteVeiculo(codigoParteVeiculoClicado);
					item.setLocal(novoLocal);
					item.setObservacao("");
					item.setPreco("");
					item.setCodigoFilial(avaliacaoSeminovo.getCodigoFilial());
					item.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());

					Intent wizard = new Intent(AvaliacaoSeminovoActivity.this, AvaliacaoSeminovoManutencaoItemActivity.class);
					wizard.putExtra("item", item);
					startActivityForResult(wizard, NOVO_ITEM_REQUEST);
					
				} else {

					// Editing an existing item: updateItem records its index so onActivityResult
					// knows which entry to replace or delete; mode 2 is passed to the maintenance
					// activity.
					ItemAvaliacao item  =  arrayAvaliacaoItem.get(actionId);
					updateItem          =  actionId;
					Intent wizard       =  new Intent(AvaliacaoSeminovoActivity.this, AvaliacaoSeminovoManutencaoItemActivity.class);
					wizard.putExtra("item", item);
					wizard.putExtra("mode", 2);
					startActivityForResult(wizard, MANUTENCAO_ITEM_REQUEST);
				}
			}
		});
		menuAtalhos.show(vw);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ItemAvaliacao item;
	    switch(requestCode){
	    	// After a camera capture, a new item is built with the photo Uri if the capture
	    	// succeeded, or with no photo, and is handed to the maintenance activity as a new
	    	// item.
	    	case CAMERA_PIC_REQUEST:
	    		try {
		    		item  =  new ItemAvaliacao();
					if(resultCode == RESULT_OK){
						item.setFoto(novaFotoUri);
					}else{
						item.setFoto(Uri.EMPTY);
					}
					item.setCodigoParteVeiculo(codigoParteVeiculoClicado);
					item.setLocal(novoLocal);
					item.setObservacao("");
					item.setPreco("");
					
					Intent wizard = new Intent(this, AvaliacaoSeminovoManutencaoItemActivity.class);
					wizard.putExtra("item", item);
					this.startActivityForResult(wizard, NOVO_ITEM_REQUEST);
	    		} catch(Exception e) {
	                Log.e("BravosMobile", e.getMessage());
	            }
	    		break;
	    	// Result 1 appends the returned item, so it shows in the grid and colours its part's
	    	// regions.
	    	case NOVO_ITEM_REQUEST:		    		
	    		if(resultCode == 1){
	    			item = intent.getParcelableExtra("item");
	    			arrayAvaliacaoItem.add(item);
	    			reloadAbaReparo();
					if(gridAdapter != null){
		    			gridAdapter.notifyDataSetChanged();
		    		}
	    		}
	    		break;
	    	case MANUTENCAO_ITEM_REQUEST:
	    		// result 1: item changed; result 3: item deleted
	    		if(updateItem >= 0 ){
	    			if(resultCode == 1){
	    				item =  (ItemAvaliacao) intent.getParcelableExtra("item");
		    			// Remove and re-insert at the same index keeps the edited item in its
		    			// place, so other items' indexes do not shift.
		    			arrayAvaliacaoItem.remove(updateItem);
		    			arrayAvaliacaoItem.add(updateItem, item);
		    			reloadAbaReparo();
						if(gridAdapter != null){
			    			gridAdapter.notifyDataSetChanged();
			    		}
	    			}else if(resultCode == 3){	    				
	    				arrayAvaliacaoItem.remove(updateItem);
	    				reloadAbaReparo();
						if(gridAdapter != null){
			    			gridAdapter.notifyDataSetChanged();
			    		}
	    			}
	    			// Reset so a later result with no edit in progress is ignored.
	    			updateItem = -1; 
	    		}
	    		break;
	    }
	}
	
	/**
	 * Deletes the plain files directly inside the folder, leaving subfolders, and returns true. If
	 * listFiles returns null it returns true without deleting anything. A missing folder is
	 * created and false is returned. The result does not report whether each delete succeeded.
	 */
	public static boolean limparDiretorio(File diretorio){
		boolean limpo;
		
		if(diretorio.exists()) {
			File[] arquivos = diretorio.listFiles();
			if(arquivos == null) {
				return true;
			}
			limpo = true;
			for(int i = 0; i < arquivos.length; i++){
				if(!arquivos[i].isDirectory()){
					arquivos[i].delete();
				}
			}
		} else {
			diretorio.mkdirs();
			limpo = false;
		}
		return limpo;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_avaliacao_seminovo_activity,
				menu);
		// Kept so the notification calls can update this menu entry later.
		menuItem = menu.findItem(R.id.notificacoes_actbar);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.ajuda_actbar:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Ajuda");
			alertDialogBuilder
					.setMessage(
							"Navegue entre as abas [CheckList, Reparos e Resumo] que estão na parte superior da tela. Preencha os campos necessários e tire fotos dos reparos.")
					.setCancelable(false);
			alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.show();
			break;
		case R.id.notificacoes_actbar:
			try {
				// Marks the stored notifications as read and updates the menu entry kept in
				// menuItem.
				NotificacaoController.marcarNotificacoesComoLidas(
						ldmApp.getDatabaseManager(), menuItem);
			} catch (JSONException e) {
				IOUtilities.logException(this, e);
				ErrorHandler.handle(fragManager, e);
			}
			break;
		case R.id.configuracoes_actbar:
			ActionBarManager.config(ldmApp.getConfigClass(), this, false);
			ConfiguracaoActivity.setChamador(this.getClass().getName());
			break;
		case R.id.sair_actbar:
			ActionBarManager.exit(ldmApp.getLoginClass(), this);
			break;
		case R.id.cancelar_actbar:
			AlertDialog.Builder alertValidaCancelar = new AlertDialog.Builder(this);
			alertValidaCancelar.setTitle("Cancelar");
			alertValidaCancelar.setMessage(
		            "Tem certeza que deseja cancelar esta avaliação?")
					.setCancelable(false);
			alertValidaCancelar.setPositiveButton("Sim",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel sends only mode "C", branch, evaluation code and user; no
							// form data goes with it.
							manterAvaliacaoChamada = new ManterAvaliacaoSeminovoChamada();
							manterAvaliacaoChamada.setModo("C");
							manterAvaliacaoChamada.setFilial(getFilial());
							manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
							manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
							try {
								new ManterAvaliacaoTask(manterAvaliacaoChamada.getModo()).execute(manterAvaliacaoChamada.toJsonObject()
										.toString());
							} catch (JSONException e) {
								IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
								ErrorHandler.handle(fragManager, e);
							}
						}
					});
			alertValidaCancelar.setNegativeButton("Não",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertValidaCancelar.show();

			break;

		case R.id.enviar_actbar:
			// Send requires the summary's evaluation value to parse to something other than 0, so
			// the summary tab must have been built; otherwise an alert points the user to that
			// tab.
			if (etValorAvalicao != null && CurrencyTextWatcher.limparString(etValorAvalicao.getText().toString()) != 0  && !etValorAvalicao.getText().equals("")) {
				AlertDialog.Builder alertEnviar = new AlertDialog.Builder(this);
				alertEnviar.setTitle("Enviar Avaliação");
				alertEnviar.setMessage("Tem certeza que deseja enviar esta avaliação agora?").setCancelable(false);
				alertEnviar.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								manterAvaliacaoChamada.setModo("A");
								manterAvaliacaoChamada.setFilial(getFilial());
								manterAvaliacaoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
								manterAvaliacaoChamada.setItensChecklist(getItensChecklistMarcados());
								manterAvaliacaoChamada.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
		 
								if(etObservacao.getText().length() > 0){
									manterAvaliacaoChamada.setObservacao(etObservacao.getText().toString());
								}
								if(etQuilometragem.getText().length() > 0){
									// Only digits are kept, so a field showing "12.345" is sent as
									// 12345.
									manterAvaliacaoChamada.setQuilometragem(Integer.parseInt(etQuilometragem.getText().toString().replaceAll("\\D", "")));
								}
								// An empty grade is sent as "-1"; the checklist tab turns a stored
								// negative grade back into an empty field.
								manterAvaliacaoChamada.setNotaVeiculo(etNotaVeiculo.getText().toString().equals("") ? "-1" : etNotaVeiculo.getText().toString());
								if(etValorMercado != null && etValorMercado.getText().length() > 0) {
									manterAvaliacaoChamada.setValorMercado(CurrencyTextWatcher.limparString(etValorMercado.getText().toString()));
								}else {
									manterAvaliacaoChamada.setValorMercado(0.0);
								}
								if(etValorGastos != null && etValorGastos.getText().length() > 0){
									manterAvaliacaoChamada.setValorGastos(CurrencyTextWatcher.limparString(etValorGastos.getText().toString()));
								}else {
									manterAvaliacaoChamada.setValorGastos(0.0);
								}

								manterAvaliacaoChamada.setComponentesVeiculoEscolhidos(componentesVeiculosEscolhidos);
								
								manterAvaliacaoChamada.setValorAvaliacao(CurrencyTextWatcher.limparString(etValorAvalicao.getText().toString()));
								// The six prices are copied only if any is nonzero; otherwise an
								// empty CotacaoIcarros object is sent.
								CotacaoIcarros cotacao = new CotacaoIcarros();
								if(	iCarrosMinBr != 0 ||
									iCarrosMedBr != 0 ||
									iCarrosMaxBr != 0 ||
									iCarrosMinUf != 0 ||
									iCarrosMedUf != 0 ||
									iCarrosMaxUf != 0){
								
									cotacao.setPrecoMinBrasil(iCarrosMinBr);
									cotacao.setPrecoMedBrasil(iCarrosMedBr);
									cotacao.setPrecoMaxBrasil(iCarrosMaxBr);
									cotacao.setPrecoMinUf(iCarrosMinUf);
									cotacao.setPrecoMedUf(iCarrosMedUf);
									cotacao.setPrecoMaxUf(iCarrosMaxUf);
								}
								
								manterAvaliacaoChamada.setCotacao(cotacao);
								
								try {
									new ManterAvaliacaoTask(manterAvaliacaoChamada.getModo()).execute(manterAvaliacaoChamada.toJsonObject()
											.toString());
								} catch (JSONException e) {
									IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
									ErrorHandler.handle(fragManager, e);
								}
							}
						});
				alertEnviar.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				alertEnviar.show();
			} else {
				AlertDialog.Builder alertCorrigir = new AlertDialog.Builder(this);
				alertCorrigir.setTitle("Valor Avaliação não Inserido");
				alertCorrigir.setMessage("Favor inserir o Valor da Avaliação, na aba resumo!")
						.setCancelable(false);
				alertCorrigir.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				alertCorrigir.show();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Replaces the default back behaviour: the user is asked first and, on yes, the evaluation
	 * list is opened and this activity finished.
	 */
	public void onBackPressed() {
		AlertDialog.Builder alertDialogProxima = new AlertDialog.Builder(this);
		alertDialogProxima.setTitle("Voltar para tela das lista de Avaliações");
		alertDialogProxima
				.setMessage(
						"Tem certeza que deseja voltar para tela de listas de avaliação?")
				.setCancelable(false);
		alertDialogProxima.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(getApplicationContext(),
								AvaliacaoSeminovoListaActivity.class);
						startActivity(intent);
						finish();
					}
				});
		alertDialogProxima.setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogProxima.show();
	}

	/**
	 * Collects the codes of checked items into the shared arrayItensChecklist, which is cleared
	 * and refilled on every call; callers get that field, not a new list. It assumes the checklist
	 * tab has been built, because that is where the list is created.
	 */
	public ArrayList<String> getItensChecklistMarcados(){
		arrayItensChecklist.clear();
		for(ItemChecklist checklist : itensChecklist){
			if(checklist.isChecado()){
				arrayItensChecklist.add(checklist.getCodigoItemChecklist());
			}
		}
		return arrayItensChecklist;
	}

	/**
	 * Content of one tab. As an inner class it reads and writes the activity's fields directly.
	 * abaClicada selects which of the four layouts onCreateView builds.
	 */
	public class AbaConteudo extends Fragment{
		private String abaClicada;
		private List<String> visionTabs;
		
		public void setAbaClicada(String abaClicada) {
			this.abaClicada = abaClicada;
		}

		/**
		 * Takes the tab's tag and the descriptions of the visões. It needs visoes to be set, which
		 * is why tabs are only created after CarregarCampos.
		 */
		public AbaConteudo(Context context, String abaClicada){
			this.abaClicada = abaClicada;
			visionTabs      = new ArrayList<String>();
			for(Visao visao : visoes){
				visionTabs.add(visao.getDescricaoVisaoVeiculo());
			}
		}
		
		public String getText(){
			return abaClicada;
		}
		
		/**
		 * Replaces the stored record of this evaluation: any row with its code is deleted and the
		 * snapshot's JSON is inserted, so there is at most one row per evaluation.
		 */
		private void salvarDadosBancoLocal(AvaliacaoSeminovoBd avaliacaoSeminovoBancoLocal) {
			AvaliacaoSeminovoBancoLocal  avaliacaoSeminovoBdControl  =  new AvaliacaoSeminovoBancoLocal();
			avaliacaoSeminovoBdControl.setCodigoAvaliacaoSemiNovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
			
			try {
				avaliacaoSeminovoBdControl.setDados(avaliacaoSeminovoBancoLocal.toJsonObject());
				ldmApp.getDatabaseManager().deleteAvaliacaoSemiNovo(avaliacaoSeminovoBdControl);
				ldmApp.getDatabaseManager().insertAvaliacaoSemiNovo(avaliacaoSeminovoBdControl);
			} catch (JSONException e) {
				IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
				ErrorHandler.handle(fragManager, e);
			}				
		}
		
		/**
		 * The summary totals are recomputed each time that tab resumes, after its views exist, so
		 * they reflect items added or changed meanwhile.
		 */
		public void onResume() {
			super.onResume();
			if(abaClicada.equals("avaliacao_resumo")){
				atualizarResumo();
			}	    	
	    }
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			super.onCreateView(inflater, container, savedInstanceState);

			if (container == null) {
				return null;
			}
			View             viewChecklist      =  null,
					         viewResumo         =  null,
					         viewAba            =  null;
			
			// Checklist tab. It creates the km, grade and note fields that the other tabs and the
			// send action read later. Stored values for checklist codes, component grades, note,
			// km, grade and quotes are restored from local storage, and one grade spinner is added
			// per component.
			if(abaClicada == CHECKLIST){
				
				// Quotes are read from the quote view if it exists; otherwise cotacoes is left
				// empty and is filled from storage further down.
				armazenarCotacoesNaLista();
				avaliacaoSeminovoBd.setCotacoes(cotacoes);
				
				viewChecklist = inflater.inflate(R.layout.avaliacao_seminovo_checklist, container, false);           
				llEstadosConservacao			=  (LinearLayout) viewChecklist.findViewById(R.id.llEstadosConservacao);
				flCabecalho                     =  (FrameLayout)  viewChecklist.findViewById(R.id.flCabecalho);
				etQuilometragem                 =  (EditText)     viewChecklist.findViewById(R.id.etQuilometragem);
				// After the user accepts the popup km, a rebuilt checklist shows that value in
				// pt-BR grouping, so 12345 appears as "12.345".
				if(quilometragemIcarros != 0 && atualizaQuilometragemAvaliacao){
					String s = String.valueOf(quilometragemIcarros);
					String number = !s.toString().equals("") ? s : "";
					NumberFormat f = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
			        if (!number.toString().equals("")) {
			            etQuilometragem.setText(f.format(Integer.parseInt(number.toString().replaceAll("\\D", ""))));
			       }
				}
				
				// Regroups the km as it is typed and keeps the evaluation's km in step. Typing
				// "1234" gives "1.234"; adding a "5" makes "1.2345", which is stripped to 12345
				// and shown as "12.345", and setQuilometragem receives 12345. Clearing the field
				// leaves the evaluation's km unchanged.
				etQuilometragem.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if(s != null && s.length() > 0) {

							// Detached while reformatting so setText does not re-trigger this watcher
							etQuilometragem.removeTextChangedListener(this);

							// Once atualizaQuilometragemAvaliacao is set, quilometragemIcarros
							// follows each edit, so a rebuilt tab shows the latest km.
							if (quilometragemIcarros != 0 && atualizaQuilometragemAvaliacao) {
								quilometragemIcarros = Integer.parseInt(s.toString().replaceAll("\\D", ""));
							}

							String number = !s.toString().equals("") ? s.toString() : "";
							NumberFormat f = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
							if (!s.toString().equals("")) {
								number = f.format(Integer.parseInt(number.toString().replaceAll("\\D", "")));
							}

							etQuilometragem.setText(number);
							// The stored number drops the dots, which pt-BR uses as grouping
							// separators.
							avaliacaoSeminovo.setQuilometragem(number.length() > 0 ? Integer.parseInt(number.replaceAll("\\.", "")) : 0);
							etQuilometragem.setSelection(number.length());

							etQuilometragem.addTextChangedListener(this);
						}
					}
				});
				tvNotaVeiculo                 =  (TextView)     viewChecklist.findViewById(R.id.tv_nota_veiculo);
				etNotaVeiculo                 =  (EditText)     viewChecklist.findViewById(R.id.et_nota_veiculo);
				// Copies each edit of the grade into the evaluation. The watcher is detached
				// around setText so the same text does not trigger it again.
				etNotaVeiculo.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
		                if(s != null && s.length() > 0) {
		                    etNotaVeiculo.removeTextChangedListener(this);                   
		                    etNotaVeiculo.setText(s.toString());
		                    avaliacaoSeminovo.setNotaVeiculo(s.toString());
		                    etNotaVeiculo.setSelection(s.length());
		                    
		                    etNotaVeiculo.addTextChangedListener(this);
		                }
						
					}
				});
					// The grade field and its label are hidden unless the configured DMS setting
					// equals that Set constant's key.
					if(!PreferenceHelper.getDevDms(getApplicationContext()).equals(Set.DMS_APOLLO.key())) {
						etNotaVeiculo.setVisibility(View.GONE);
						tvNotaVeiculo.setVisibility(View.GONE);
					}

				
				etObservacao                 = (EditText)   viewChecklist.findViewById(R.id.etObservacao);
				// Copies each edit of the note into the evaluation, detaching the watcher the same
				// way to avoid re-entry.
				etObservacao.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}
					
					@Override
					public void afterTextChanged(Editable s) {
		                if(s != null && s.length() > 0) {
		                    etObservacao.removeTextChangedListener(this);
		                    etObservacao.setText(s.toString());
		                    avaliacaoSeminovo.setObservacao(s.toString());
		                    etObservacao.setSelection(s.length());
		                    
		                    etObservacao.addTextChangedListener(this);
		                }

						
					}
				});
				
				// Reads the stored record; without one an empty JSON object is used, so each has()
				// check below fails and nothing is restored.
				AvaliacaoSeminovoBancoLocal avaliacaoControleBancoLocal = ldmApp.getDatabaseManager().getAvaliacaoSemiNovoByCodigoAvaliacao(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
				
				dadosBancoLocal =  new JSONObject();
				
				if(avaliacaoControleBancoLocal != null){
					 dadosBancoLocal = avaliacaoControleBancoLocal.getDados();
				}
				
				JSONArray itensChecklistBd     =  new JSONArray();
				arrayItensChecklist            =  new ArrayList<String>();
				// Stored checklist codes become the selection passed to the checklist grid.
				if( dadosBancoLocal.has("ItensChecklist")){
					try {
						itensChecklistBd = dadosBancoLocal.getJSONArray("ItensChecklist");
						for (int i = 0; i < itensChecklistBd.length(); i++) {							
							arrayItensChecklist.add(itensChecklistBd.getString(i));
						}
						avaliacaoSeminovoBd.setItensCheckList(arrayItensChecklist);
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}				
					
				}
				
				JSONArray componenteVeiculoEscolhido     =  new JSONArray();
				// The component grades are always replaced by the stored ones, or by an empty
				// list, each time this tab is built.
				componentesVeiculosEscolhidos            =  new ArrayList<ComponenteVeiculoEscolhido>();
				if( dadosBancoLocal.has("ComponentesVeiculo")){
					try {
						componenteVeiculoEscolhido = dadosBancoLocal.getJSONArray("ComponentesVeiculo");
						for (int i = 0; i < componenteVeiculoEscolhido.length(); i++) {
							ComponenteVeiculoEscolhido controle = new ComponenteVeiculoEscolhido((JSONObject) componenteVeiculoEscolhido.get(i));
							componentesVeiculosEscolhidos.add(controle);
						}
						avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(componentesVeiculosEscolhidos);
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}
				}
				
				if (dadosBancoLocal.has("Observacao")) {
					try {
						etObservacao.setText((dadosBancoLocal.getString("Observacao")));
						avaliacaoSeminovoBd.setObservacao(etObservacao.getText().toString());
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}
				}
				
				// The stored km is replaced by the popup km once the user has accepted it, shown
				// with pt-BR grouping.
				if(dadosBancoLocal.has("Quilometragem")){
					try {
						if(quilometragemIcarros != 0 && atualizaQuilometragemAvaliacao) {
							String number = String.valueOf(quilometragemIcarros);
							NumberFormat f = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
							if (!number.equals("")) {
								etQuilometragem.setText(f.format(Integer.parseInt(number.replaceAll("\\D", ""))));
							}
						}else {
							etQuilometragem.setText((dadosBancoLocal.getString("Quilometragem")));
						}
						avaliacaoSeminovoBd.setQuilometragem(etQuilometragem.getText().toString());
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}
				}
				
				if (dadosBancoLocal.has("NotaVeiculo")) {
					try {
						// A negative stored grade (-1, saved for an empty one) is shown as empty.
						etNotaVeiculo.setText(Double.parseDouble(dadosBancoLocal.getString("NotaVeiculo")) >= 0 ? (dadosBancoLocal.getString("NotaVeiculo")) : "");
						avaliacaoSeminovoBd.setNotaVeiculo(etNotaVeiculo.getText().toString().equals("") ? "-1" : etNotaVeiculo.getText().toString());
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}
				}
				
				
				// Stored quotes are loaded only when none were read from a quote view.
				if(cotacoes.isEmpty()){
					
					JSONArray cotacoesBancoLocal     =  new JSONArray();
					if( dadosBancoLocal.has("Cotacoes")){
						try {
							cotacoesBancoLocal = dadosBancoLocal.getJSONArray("Cotacoes");
							for (int i = 0; i < cotacoesBancoLocal.length(); i++) {
								Cotacao controle = new Cotacao((JSONObject) cotacoesBancoLocal.get(i));
								cotacoes.add(controle);
							}
							avaliacaoSeminovoBd.setCotacoes(cotacoes);
						} catch (JSONException e) {
							IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
							ErrorHandler.handle(fragManager, e);
						}
					}
				}
				
				loadItensCheckList(viewChecklist, arrayItensChecklist);
				
				// One row per component: its description and a grade spinner, each taking half the
				// width.
				for (int i = 0; i < componentesVeiculo.size(); i++) {
					LinearLayout componente = new LinearLayout(getApplicationContext()); 
					componente.setOrientation(LinearLayout.HORIZONTAL);
					
					LayoutParams imparParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
					imparParam.setMargins(0, 3, 0, 0);
					
					TextView descricao = new TextView(AvaliacaoSeminovoActivity.this);
					descricao.setText(componentesVeiculo.get(i).getDescricaoComponenteVeiculo());
					descricao.setLayoutParams(imparParam);
					
					
					descricao.setTextAppearance(getApplicationContext(),android.R.attr.textAppearanceSmall);
					descricao.setGravity(Gravity.CENTER_VERTICAL);
					
					
					componente.addView(descricao);
							
				    
				    Spinner spGenerico = new Spinner(AvaliacaoSeminovoActivity.this);
					spGenerico.setLayoutParams(imparParam);
					// The spinner id is the component's index in componentesVeiculo
					spGenerico.setId(i);
					spGenerico.setGravity(Gravity.CENTER_VERTICAL);
					
					try {
						loadSpinnerNotaEstadoConservacao((ArrayList<NotaComponenteVeiculo>) notasComponentes, spGenerico);
					} catch (Exception e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}
					
					
					
					// Preselects the stored grade: for the stored entry with this component's
					// code, the spinner is set to the index of the grade with the same code.
					for (int j = 0; j < componentesVeiculosEscolhidos.size(); j++) {
						if(componentesVeiculo.get(i).getCodigoComponenteVeiculo().equals(componentesVeiculosEscolhidos.get(j).getCodigoComponenteVeiculo())){
							for (int k = 0; k < notasComponentes.size(); k++) {
								if(componentesVeiculosEscolhidos.get(j).getCodigoNotaComponenteVeiculo().equals(notasComponentes.get(k).getCodigoNotaEstadoConservacao())){
									spGenerico.setSelection(k);									
								}
							}
						}
					}

					
					
				    componente.setLayoutParams(imparParam);   
				    componente.addView(spGenerico);

				    llEstadosConservacao.addView(componente);
				    
				}
				
				// Saving here replaces the stored record with what this tab just restored and
				// built.
				avaliacaoSeminovoBd.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
				
				salvarDadosBancoLocal(avaliacaoSeminovoBd);
			}else if (abaClicada == REPAROS){
				// Repairs tab. The shared fields are first copied into the snapshot and saved,
				// with an empty grade stored as "-1". Then one button per visão switches the
				// sketch, and the sketch at abaSelecionada is drawn.
				armazenarCotacoesNaLista();
				avaliacaoSeminovoBd.setCotacoes(cotacoes);
				avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(componentesVeiculosEscolhidos);
				avaliacaoSeminovoBd.setItensCheckList(getItensChecklistMarcados());
				
				if(etObservacao.getText().length() > 0){
					avaliacaoSeminovoBd.setObservacao(etObservacao.getText().toString());
				}else {
					avaliacaoSeminovoBd.setObservacao("");
				}
				if(etQuilometragem.getText().length() > 0){
					avaliacaoSeminovoBd.setQuilometragem(etQuilometragem.getText().toString());
				}else {
					avaliacaoSeminovoBd.setQuilometragem("");
				}
				if(etNotaVeiculo.getText().length() > 0){
					avaliacaoSeminovoBd.setNotaVeiculo(etNotaVeiculo.getText().toString());
				}else {
					avaliacaoSeminovoBd.setNotaVeiculo("-1");
				}
				salvarDadosBancoLocal(avaliacaoSeminovoBd);				
				viewAba = inflater.inflate(R.layout.avaliacao_seminovo_relative_layout, container, false); 
				final RelativeLayout frame = (RelativeLayout) viewAba.findViewById(R.id.rlFrame);
				LinearLayout llAbas      =  (LinearLayout)     viewAba.findViewById(R.id.llAbas);   
				
				Button                      botao;

				// A button's id is its visão index, which the click passes to alterarImagem and
				// stores as abaSelecionada.
				for(int i = 0; i < visoes.size(); i++){
					
					botao =  new Button(getApplicationContext());
					LinearLayout.LayoutParams     botaoParam 		 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
					botaoParam.setMargins(0, 10, 0, 0);
					botao.setLayoutParams(botaoParam);
					botao.setText(visoes.get(i).getDescricaoVisaoVeiculo());
					botao.setId(i);
					botao.setTextColor(Color.DKGRAY);
					botao.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							alterarImagem(frame, v.getId());
							abaSelecionada = v.getId();
						}
					});
					llAbas.addView(botao);
					 
				}
				alterarImagem(frame, abaSelecionada);				
			} else if(abaClicada == RESUMO){
				// Summary tab. It saves the snapshot, then sets up the repair grid, the value
				// fields with currency formatting, and the price popup icon when the login allows
				// it. Stored expenses, evaluation value and market value are restored from
				// dadosBancoLocal.
				armazenarCotacoesNaLista();
				avaliacaoSeminovoBd.setCotacoes(cotacoes);
				avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(componentesVeiculosEscolhidos);
				avaliacaoSeminovoBd.setItensCheckList(getItensChecklistMarcados());
				
				if(etObservacao.getText().length() > 0){
					avaliacaoSeminovoBd.setObservacao(etObservacao.getText().toString());
				}else {
					avaliacaoSeminovoBd.setObservacao("");
				}
				if(etQuilometragem.getText().length() > 0){
					avaliacaoSeminovoBd.setQuilometragem(etQuilometragem.getText().toString());
				}else {
					avaliacaoSeminovoBd.setQuilometragem("");
				}
				if(etNotaVeiculo.getText().length() > 0){
					avaliacaoSeminovoBd.setNotaVeiculo(etNotaVeiculo.getText().toString());
				}else {
					avaliacaoSeminovoBd.setNotaVeiculo("-1");
				}
				salvarDadosBancoLocal(avaliacaoSeminovoBd);
				
				viewResumo = inflater.inflate(R.layout.avaliacao_seminovo_resumo, container, false);            
				// The activity's root view; buildPopupCotacaoIcarros finds the popup's root layout
				// through it, so the popup needs this tab to have been built.
				rootView   = findViewById(android.R.id.content).getRootView();

				GridView             gvAvaliacao;
				
				gvAvaliacao    =  (GridView) viewResumo.findViewById(R.id.gvAvaliacaoSeminovo);
				gridAdapter    =  new AvaliacaoSeminovoGridAdapter(getActivity());
				gridAdapter.setLayoutInflater(getLayoutInflater());
				gridAdapter.setArrayAvaliacaoItem((ArrayList<ItemAvaliacao>) arrayAvaliacaoItem);
				gvAvaliacao.setAdapter(gridAdapter);
				
				// Tapping a repair opens it for editing, the same path as an existing item chosen
				// from the sketch menu.
				gvAvaliacao.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						ItemAvaliacao item  =  arrayAvaliacaoItem.get(position);
						updateItem          =  position;
						Intent wizard       =  new Intent(AvaliacaoSeminovoActivity.this, AvaliacaoSeminovoManutencaoItemActivity.class);
						
						wizard.putExtra("item", item);
						wizard.putExtra("mode", 2);
						startActivityForResult(wizard, MANUTENCAO_ITEM_REQUEST);
					}
				});
				tvValorReparos        = (TextView) viewResumo.findViewById(R.id.tvValorEvidencias);			
				etValorMercado        = (EditText) viewResumo.findViewById(R.id.etValorMercado);
				etValorGastos         = (EditText) viewResumo.findViewById(R.id.etValorGastos);
				etValorAvalicao       = (EditText) viewResumo.findViewById(R.id.etValorAvaliacao);
				ivAvaliacaoCotacaoIcarros = (ImageView) viewResumo.findViewById(R.id.ivAvaliacaoCotacaoIcarros);
				// Without the price integration the popup icon is hidden, so the popup cannot be
				// opened.
				if(!respostaLogin.isIntegraICarros()){
					ivAvaliacaoCotacaoIcarros.setVisibility(View.GONE);
				}
				tvValorReparos.setText(formatCurrency(0));        		
				etValorMercado.addTextChangedListener(new CurrencyTextWatcher(etValorMercado));
				etValorGastos.addTextChangedListener(new CurrencyTextWatcher(etValorGastos));
				etValorAvalicao.addTextChangedListener(new CurrencyTextWatcher(etValorAvalicao));
				// The popup window is created first and then its views are wired, since the second
				// step looks views up in the inflated popup layout.
				ivAvaliacaoCotacaoIcarros.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						buildPopupCotacaoIcarros();
						buildPopupCotacaoIcarrosView();
					}
				});
				
				// Key events copy the current text into the snapshot as it is typed.
				etValorMercado.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(etValorMercado.getText().length() > 0){
							avaliacaoSeminovoBd.setValorMercado(etValorMercado.getText().toString());							
						}
						return false;
					}
				});
				
				etValorAvalicao.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(etValorAvalicao.getText().length() > 0){
							avaliacaoSeminovoBd.setValorAvaliacao(etValorAvalicao.getText().toString());							
						}
						return false;
					}
				});
				
				// Recomputes the total from the typed expenses plus the repairs label. With
				// repairs showing 1250.5 and expenses of 100.0 the total shows 1350.5. A sum above
				// 9.99999999999E9 shows the cap.
				etValorGastos.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(etValorGastos.getText().length() > 0){
							valorGastos =  Double.valueOf(0);
							valorGastos += CurrencyTextWatcher.limparString(etValorGastos.getText().toString()) + CurrencyTextWatcher.limparString(tvValorReparos.getText().toString());
							if(valorGastos > 9.99999999999E9){
								valorGastos = 9.99999999999E9;
							} 
							tvValorTotalGastos.setText(TextFormatter.formatCurrency(valorGastos));
							avaliacaoSeminovoBd.setValorGastos(etValorGastos.getText().toString());
						}
						return false;
					}
				});
				
				if (dadosBancoLocal.has("ValorGastos")) {
					try {
						etValorGastos.setText((dadosBancoLocal.getString("ValorGastos")));	
						avaliacaoSeminovoBd.setValorGastos(etValorGastos.getText().toString());
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}				
				}
				if (dadosBancoLocal.has("ValorAvaliacao")) {
					try {
						etValorAvalicao.setText((dadosBancoLocal.getString("ValorAvaliacao")));
						avaliacaoSeminovoBd.setValorAvaliacao(etValorAvalicao.getText().toString());
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}				
				}
				
				if(dadosBancoLocal.has("ValorMercado")){
					try {
						etValorMercado.setText((dadosBancoLocal.getString("ValorMercado")));
						avaliacaoSeminovoBd.setValorMercado(etValorMercado.getText().toString());
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}				
				}
				
				// Saved again so the restored money values are part of the stored record.
				salvarDadosBancoLocal(avaliacaoSeminovoBd);
			}else if(abaClicada == COTACAO){
				// Quote tab. It saves the shared fields, reloads the stored quotes, fills the
				// first store/value pair and adds a row for each further quote. The last value
				// field can append new rows on Done.
				avaliacaoSeminovoBd.setComponentesVeiculoEscolhidos(componentesVeiculosEscolhidos);
				avaliacaoSeminovoBd.setItensCheckList(getItensChecklistMarcados());
				if(etObservacao.getText().length() > 0){
					avaliacaoSeminovoBd.setObservacao(etObservacao.getText().toString());
				}else {
					avaliacaoSeminovoBd.setObservacao("");
				}
				if(etQuilometragem.getText().length() > 0){
					avaliacaoSeminovoBd.setQuilometragem(etQuilometragem.getText().toString());
				}else {
					avaliacaoSeminovoBd.setQuilometragem("");
				}
				if(etNotaVeiculo.getText().length() > 0){
					avaliacaoSeminovoBd.setNotaVeiculo(etNotaVeiculo.getText().toString());
				}else {
					avaliacaoSeminovoBd.setNotaVeiculo("-1");
				}
				
				AvaliacaoSeminovoBancoLocal  avaliacaoControleBancoLocal = ldmApp.getDatabaseManager().getAvaliacaoSemiNovoByCodigoAvaliacao(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
				
				dadosBancoLocal =  new JSONObject();
				
				if(avaliacaoControleBancoLocal != null){
					 dadosBancoLocal = avaliacaoControleBancoLocal.getDados();
				}
				
				JSONArray cotacoesBancoLocal     =  new JSONArray();
				// cotacoes is reset here, so the quotes shown come only from local storage.
				cotacoes                         =  new ArrayList<Cotacao>();
				if( dadosBancoLocal.has("Cotacoes")){
					try {
						cotacoesBancoLocal = dadosBancoLocal.getJSONArray("Cotacoes");
						for (int i = 0; i < cotacoesBancoLocal.length(); i++) {
							Cotacao controle = new Cotacao((JSONObject) cotacoesBancoLocal.get(i));
							cotacoes.add(controle);
						}
						avaliacaoSeminovoBd.setCotacoes(cotacoes);
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}
				}
				fragViewCotacao = inflater.inflate(R.layout.avaliacao_seminovo_cotacao, container, false);
				flCabecalho     = (FrameLayout) fragViewCotacao.findViewById(R.id.flCabecalho);
				llCotacoes	    = (LinearLayout) fragViewCotacao.findViewById(R.id.llCotacoes);
				etLoja   = (EditText) fragViewCotacao.findViewById(R.id.etLoja);
				etValorCotacao	  = (EditText) fragViewCotacao.findViewById(R.id.etValorCotacao);
				etLoja.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				loadViewsCotacoes();
				
				etValorCotacao.addTextChangedListener(new CurrencyTextWatcher(etValorCotacao));
				criarCotacaoAdicional(etLoja, etValorCotacao);
				salvarDadosBancoLocal(avaliacaoSeminovoBd);
			}
			
			// No branch built a view; the quote view is tested through the field, which keeps its
			// last value between builds.
			if(viewResumo == null && viewChecklist == null && viewAba == null && fragViewCotacao == null){
				return null;
			}
			
			// The repairs branch already assigned viewAba, so it needs no reassignment here.
			if(abaClicada == CHECKLIST){
				viewAba =  viewChecklist;
			}else if(abaClicada == RESUMO){
				viewAba =  viewResumo;
			}else if(abaClicada == REPAROS){
	        }else if(abaClicada == COTACAO){
				viewAba = fragViewCotacao;
	        }
			// Each tab layout has its own header frame, into which a fresh header is inflated.
			flCabecalho = (FrameLayout) viewAba.findViewById(R.id.flCabecalho);
			
			View  cabecalho  =  getLayoutInflater().inflate(R.layout.avaliacao_seminovo_cabecalho, null);
			flCabecalho.addView(cabecalho);

			tvCliente      =  (TextView) viewAba.findViewById(R.id.tvCliente);
			tvCodigo       =  (TextView) viewAba.findViewById(R.id.tvCodigo);
			tvCombustivel  =  (TextView) viewAba.findViewById(R.id.tvCombustivel);
			tvCor          =  (TextView) viewAba.findViewById(R.id.tvCor);
			tvData         =  (TextView) viewAba.findViewById(R.id.tv_aprovacao_proposta_data); 
			tvPlaca        =  (TextView) viewAba.findViewById(R.id.tvPlaca);
			tvVeiculo      =  (TextView) viewAba.findViewById(R.id.tvVeiculo);
			tvTipoVeiculo  =  (TextView) viewAba.findViewById(R.id.tvTipoVeiculo);

			tvCliente         .setText(avaliacaoSeminovo.getNomeCliente());
			tvCodigo          .setText(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
			tvCombustivel     .setText(avaliacaoSeminovo.getDescricaoCombustivel());
			tvCor             .setText(avaliacaoSeminovo.getCorExterna());
			tvData            .setText(avaliacaoSeminovo.getDataPedido());
			tvPlaca           .setText(avaliacaoSeminovo.getPlaca());
			tvVeiculo         .setText(avaliacaoSeminovo.getDescricaoModelo());
			// The evaluation object wins over stored values here. Since the watchers copy edits
			// into it, typed values survive a rebuild. A grade of "-1" and a km of 0 show as
			// empty, and a km such as 12345 is regrouped to "12.345" by the km watcher.
			etNotaVeiculo.setText(avaliacaoSeminovo.getNotaVeiculo().equals("-1") ?  "" : String.valueOf(avaliacaoSeminovo.getNotaVeiculo()));
			etQuilometragem.setText(avaliacaoSeminovo.getQuilometragem()  >  0 ? String.valueOf(avaliacaoSeminovo.getQuilometragem())  : "" );
			// A non-empty note on the evaluation replaces the field; otherwise the field keeps
			// what it had.
			if (avaliacaoSeminovo.getObservacao() != null && !avaliacaoSeminovo.getObservacao().isEmpty()) {
				etObservacao.setText(avaliacaoSeminovo.getObservacao());
			} else {
				String out = etObservacao.getText().toString().trim();
				if (out.equals("")) {
					etObservacao.setText(out);
				}					
			}
			
			// Items whose code is in the evaluation's list are marked as checked. This runs only
			// on the first tab build, so later unchecks are kept.
			if(!itensChecklistIniciaisMarcados){
				for(ItemChecklist checklist : itensChecklist ){
					for( String item : avaliacaoSeminovo.getCodigosItemChecklist() ){
						if(checklist.getCodigoItemChecklist().equals(item)){
							checklist.setChecado(true);
						}
					}
				}
				itensChecklistIniciaisMarcados = true;
			}
			
			// The header shows the description of the type found by CarregarCampos, in upper case.
			tvTipoVeiculo.setVisibility(View.VISIBLE);
			tvTipoVeiculo.setText(tiposVeiculo.get(posicaoTipoVeiculo).getDescricaoTipoVeiculo().toUpperCase());
				
			return viewAba;
		}
		
		/**
		 * Inflates the price popup layout into the root layout found from rootView and shows it as
		 * a focusable window centred on screen. The empty BitmapDrawable background follows the
		 * common PopupWindow practice that lets outside taps close the window.
		 */
		public void buildPopupCotacaoIcarros(){
			LinearLayout rootLayouPopup =  (LinearLayout) rootView.findViewById(R.id.ll_avaliacao_icarros_popup); 
			LayoutInflater inflater     =  (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
			layoutICarrosPopup          =  inflater.inflate(R.layout.avaliacao_seminovo_icarros_popup, rootLayouPopup);

			popupICarros = new PopupWindow(this.getActivity());
			popupICarros.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupICarros.setContentView(layoutICarrosPopup);
			popupICarros.setFocusable(true);
			popupICarros.setBackgroundDrawable(new BitmapDrawable());
			popupICarros.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupICarros.showAtLocation(layoutICarrosPopup, Gravity.CENTER, 0, 0);
		}
		
		@SuppressLint("ValidFragment")
		public void buildPopupCotacaoIcarrosView(){
			spPopupMarca              = (Spinner)   layoutICarrosPopup.findViewById(R.id.sp_avaliacao_icarros_popup_marca);
			spPopupModelo             = (Spinner)   layoutICarrosPopup.findViewById(R.id.sp_avaliacao_icarros_popup_modelo);
			spPopupVersao             = (Spinner)   layoutICarrosPopup.findViewById(R.id.sp_avaliacao_icarros_popup_versao);
			tvPopupAnoModelo          = (TextView)  layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_popup_ano_modelo);
			btPopupBuscarCotacao      = (Button)    layoutICarrosPopup.findViewById(R.id.bt_buscar_cotacao_icarros);
			vPopupVoltarBuscaCotacao  = 			layoutICarrosPopup.findViewById(R.id.v_avaliacao_voltar_busca_cotacao_icarros);
			
			llCotacaoIcarros          = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_cotacao_icarros);
			llBuscaCotacaoIcarros 	  = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_busca_cotacao_icarros);
			
			etPopupQuilometragem	  = (EditText)   layoutICarrosPopup.findViewById(R.id.et_avaliacao_icarros_popup_km);
			
			llICarrosMinBr            = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_minBr);
			llICarrosMedBr            = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_medBr);
			llICarrosMaxBr            = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_maxBr);
			llICarrosMinUf            = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_minUf);
			llICarrosMedUf            = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_medUf);
			llICarrosMaxUf            = (LinearLayout) layoutICarrosPopup.findViewById(R.id.ll_avaliacao_icarros_maxUf);
			
			tvICarrosMinBr            = (TextView) layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_minBr);
			tvICarrosMedBr            = (TextView) layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_medBr);
			tvICarrosMaxBr            = (TextView) layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_maxBr);
			tvICarrosMinUf            = (TextView) layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_minUf);
			tvICarrosMedUf            = (TextView) layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_medUf);
			tvICarrosMaxUf            = (TextView) layoutICarrosPopup.findViewById(R.id.tv_avaliacao_icarros_maxUf);
			
			// All six prices at 0 means there is no quote yet, so the search form is shown instead
			// of the prices.
			if(iCarrosMinBr == 0 && iCarrosMedBr == 0 && iCarrosMaxBr == 0 &&
			   iCarrosMinUf == 0 && iCarrosMedUf == 0 && iCarrosMaxUf == 0 ) {
				llBuscaCotacaoIcarros.setVisibility(View.VISIBLE);
				llCotacaoIcarros.setVisibility(View.GONE);
			}else{
				mostraCotacaoIcarros(iCarrosMinBr, iCarrosMedBr, iCarrosMaxBr, 
						iCarrosMinUf, iCarrosMedUf, iCarrosMaxUf);
			}
			spPopupModelo.setEnabled(false);
			spPopupVersao.setEnabled(false);
			tvPopupAnoModelo.setEnabled(false);
			if(!etQuilometragem.getText().toString().equals("")){
				etPopupQuilometragem.setText(etQuilometragem.getText().toString());
			}
			
			llICarrosMinBr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etValorMercado.setText(formatCurrency(iCarrosMinBr));
					popupICarros.dismiss();
					
				}
			});
			
			llICarrosMedBr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etValorMercado.setText(formatCurrency(iCarrosMedBr));
					popupICarros.dismiss();
					
				}
			});
			
			llICarrosMaxBr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etValorMercado.setText(formatCurrency(iCarrosMaxBr));
					popupICarros.dismiss();
					
				}
			});
			
			llICarrosMinUf.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etValorMercado.setText(formatCurrency(iCarrosMinUf));
					popupICarros.dismiss();
					
				}
			});
			
			llICarrosMedUf.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etValorMercado.setText(formatCurrency(iCarrosMedUf));
					popupICarros.dismiss();
					
				}
			});
			
			llICarrosMaxUf.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etValorMercado.setText(formatCurrency(iCarrosMaxUf));
					popupICarros.dismiss();
					
				}
			});
			
			vPopupVoltarBuscaCotacao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					llBuscaCotacaoIcarros.setVisibility(View.VISIBLE);
					llCotacaoIcarros.setVisibility(View.GONE);					
				}
			});
			
			// Tapping the year opens the number picker, whose confirmation also requests the
			// versions.
			tvPopupAnoModelo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopupAnoModelo();
					
				}
			});	
			
			// The search has three outcomes. A missing field raises an alert. A popup km that
			// differs from the evaluation's km asks first whether to copy it into the evaluation;
			// "Ok" copies it, sets atualizaQuilometragemAvaliacao and searches, while "Não" resets
			// and locks the popup km without searching. Otherwise the search runs with the popup
			// km.
			btPopupBuscarCotacao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if(validarCamposPedido()){
							AlertDialog.Builder alertDialogPedido = new AlertDialog.Builder(AvaliacaoSeminovoActivity.this);
			        		alertDialogPedido.setTitle("Campos obrigatórios!");
			        		alertDialogPedido.setMessage("Preencha os campos em destaque antes de enviar!")
							.setCancelable(false);
							alertDialogPedido.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {}
							});
							alertDialogPedido.show();
							
						}else if(avaliacaoSeminovo.getQuilometragem() != 0 && 
								!String.valueOf(avaliacaoSeminovo.getQuilometragem()).equals(etPopupQuilometragem.getText().toString().replace(".", ""))){
							// Compared without dots, so an evaluation km of 12345 matches a popup
							// "12.345" and no question is asked, while "15.000" differs and
							// triggers it.
							AlertDialog.Builder alertQuilometragem = new AlertDialog.Builder(AvaliacaoSeminovoActivity.this);
							alertQuilometragem.setTitle("Alerta!");
							alertQuilometragem.setMessage("O valor da quilometragem informado difere do valor informado na avaliação. Deseja atualizar a quilometragem da avaliação?").setCancelable(false);
							alertQuilometragem.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									String s = etPopupQuilometragem.getText().toString();
									String number = !s.toString().equals("") ? s: "";
									NumberFormat f = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
									if (!s.toString().equals("")) {
										number = f.format(Integer.parseInt(s.toString().replaceAll("\\D", "")));
									} 
									etQuilometragem.setText(number);
									avaliacaoSeminovo.setQuilometragem(number.length() > 0 ? Integer.parseInt(number.replaceAll("\\.", "")) : 0);
									etPopupQuilometragem.setText(etQuilometragem.getText().toString());
									// Stores the new km for the quote and sets the flag. From now
									// on the checklist tab shows this value when it is rebuilt,
									// and edits to its km field update it.
									quilometragemIcarros = Integer.parseInt(number.replaceAll("\\.", ""));
									atualizaQuilometragemAvaliacao = true;
									try {
										carregarCotacaoIcarros();
									} catch (JSONException e) {
										IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
										ErrorHandler.handle(fragManager, e);
									}
								}
							});
							alertQuilometragem.setNegativeButton("Não",  new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									etPopupQuilometragem.setText(etQuilometragem.getText().toString());
									etPopupQuilometragem.setEnabled(false);
								}
							});
							
							alertQuilometragem.show();
						
						}else{
							// With a matching km or a zero evaluation km, the popup km without
							// dots becomes the request km.
							quilometragemIcarros = Integer.parseInt(etPopupQuilometragem.getText().toString().replaceAll("\\.", ""));
							carregarCotacaoIcarros();
						}
						
						
					} catch (JSONException e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}				
				}
			});
			loadSpinnerMarcas();
		}
		
		// Returns true when a required field is missing
		public boolean validarCamposPedido(){
			
			boolean  enviarCotacao = false;
			// Only the km field's border is cleared at the start; the spinner and year borders
			// keep their red mark once set.
			etPopupQuilometragem.setBackgroundResource(0);
			
			if(codigoMarcaIcarrosSelecionada.equals("")){
				spPopupMarca.setBackgroundResource(R.drawable.red_rounded_border_1dp);
				enviarCotacao = true;
			}
			if(codigoModeloIcarrosSelecionado.equals("")){
				spPopupModelo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
				enviarCotacao = true;
			}
			if(codigoVersaoIcarrosSelecionada.equals("")){
				spPopupVersao.setBackgroundResource(R.drawable.red_rounded_border_1dp);
				enviarCotacao = true;
			}
			
			if(anoMod == 0){
				tvPopupAnoModelo.setBackgroundResource(R.drawable.red_rounded_border_1dp);
				enviarCotacao = true;
			}
			
			if(etPopupQuilometragem.getText().toString().equals("")){
				etPopupQuilometragem.setBackgroundResource(R.drawable.red_rounded_border_1dp);
				enviarCotacao = true;
			}
			
			return enviarCotacao;
		}
			
		
		/**
		 * Posts the price request with the online branch, chosen year, request km and version
		 * code. The version code must be numeric, which validation ensures by rejecting an empty
		 * one. The answer arrives in onTaskFinished under BUSCAR_COTACAO_ICARROS.
		 */
		public void carregarCotacaoIcarros() throws JSONException{
			BuscarCotacaoIcarrosChamada cotacaoIcarrosChamada = new BuscarCotacaoIcarrosChamada();
			cotacaoIcarrosChamada.setFilial(HYUNDAIMobile.FilialOnline);
			cotacaoIcarrosChamada.setAnoModelo(anoMod);
			cotacaoIcarrosChamada.setQuilometragem(quilometragemIcarros);
			cotacaoIcarrosChamada.setVersao(Integer.parseInt(codigoVersaoIcarrosSelecionada));
			
			buscarDadosIcarrosTask = new PostTask(AvaliacaoSeminovoActivity.this, listener, 
					cotacaoIcarrosChamada.toJsonObject().toString(), 
					Operation.BUSCAR_COTACAO_ICARROS, MSG_BUSCAR_DADOS_ICARROS);
			buscarDadosIcarrosTask.execute();
		}
		
		
		/**
		 * True when the year is divisible by 4, so "2016" gives true and "2018" false; text that
		 * is not a number throws NumberFormatException.
		 */
		public boolean validaAno(String numero) {
			int ano = Integer.parseInt(numero);
		    if(ano%4==0){
		        return true;
		    } else {
		        return false;
		    }
		}
		
		
		/**
		 * Fills the brand spinner from marcasIcarrosLista and starts with the first brand's code
		 * selected. The listener maps the spinner position to marcasIcarros, so both lists must be
		 * parallel.
		 */
		public void loadSpinnerMarcas(){
			adapterMarcaIcarros =  new ArrayAdapter<String>(AvaliacaoSeminovoActivity.this, android.R.layout.simple_spinner_item,marcasIcarrosLista );
			adapterMarcaIcarros.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			DadosIcarros codigoMarca = null;
			
			if(marcasIcarros.size() > 0){
				codigoMarca = marcasIcarros.get(0);
				codigoMarcaIcarrosSelecionada = codigoMarca.getId();
			}
			
			spPopupMarca.setAdapter(adapterMarcaIcarros);
			
			spPopupMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
					
					DadosIcarros codigoMarca = null;
					try{
						codigoMarca = marcasIcarros.get(position);
					} catch (Exception e) {
						IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
						ErrorHandler.handle(fragManager, e);
					}					
					
					codigoMarcaIcarrosSelecionada = codigoMarca.getId();
					
					// An empty code is the placeholder brand: model and version lists are reset to
					// a single "Selecione" entry, the year is cleared and disabled, and no request
					// is made.
					if(codigoMarcaIcarrosSelecionada.equals("")){
						modelosIcarrosLista = new ArrayList<String>();
						modelosIcarros      =  new ArrayList<DadosIcarros>();
						versoesIcarrosLista = new ArrayList<String>();
						versoesIcarros      =  new ArrayList<DadosIcarros>();
						
						spPopupModelo.setSelection(0);
						spPopupModelo.setEnabled(false);
						spPopupVersao.setSelection(0);
						spPopupVersao.setEnabled(false);
						tvPopupAnoModelo.setText("Selecione");
						anoMod = 0;
						tvPopupAnoModelo.setEnabled(false);
						
						try {
						modelosIcarros.add(new DadosIcarros("", "Selecione"));
						modelosIcarrosLista.add("Selecione");
						
						loadSpinnerModelos();
						
						versoesIcarros.add(new DadosIcarros("", "Selecione"));
						versoesIcarrosLista.add("Selecione");
						
						loadSpinnerVersoes();
						
						} catch (Exception e) {
							IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
							ErrorHandler.handle(fragManager, e);
						}					
						
					}else {
						// A real brand requests its models; the answer fills the model spinner in
						// onTaskFinished.
						try {
							carregarModelosICarros();
						} catch (JSONException e) {
							IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
							ErrorHandler.handle(fragManager, e);
						}
					}					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			// Built from marcasIcarros by id; for duplicate ids the later entry wins.
			marcasIcarrosMap = new HashMap<String, DadosIcarros>();
			
			for (DadosIcarros dados : marcasIcarros) {
				marcasIcarrosMap.put(dados.getId(), dados);				
			}
			
		}
		
		/**
		 * Requests the models of the chosen brand, with no model and year 0. The marker is set
		 * before posting so the answer is routed to the model list.
		 */
		public void carregarModelosICarros() throws JSONException{
			BUSCAR_DADOS_ICARROS = BuscarDadosIntegracaoICarrosChamada.TABELA_MODELO;
			BuscarDadosIntegracaoICarrosChamada marcasIcarrosChamada = new BuscarDadosIntegracaoICarrosChamada();
			marcasIcarrosChamada.setNomeTabela(BuscarDadosIntegracaoICarrosChamada.TABELA_MODELO);
			marcasIcarrosChamada.setIdMarca(codigoMarcaIcarrosSelecionada);
			marcasIcarrosChamada.setIdModelo("");
			marcasIcarrosChamada.setAnoModelo(0);
			
			buscarDadosIcarrosTask = new PostTask(AvaliacaoSeminovoActivity.this, listener, 
					marcasIcarrosChamada.toJsonObject().toString(), 
					Operation.BUSCAR_CODIGO_ICARROS, MSG_BUSCAR_DADOS_ICARROS);
			buscarDadosIcarrosTask.execute();
		}
		
		/**
		 * Wires one value field so that Done with both store and value filled appends a new row
		 * with its own store and currency fields and moves focus to the new store field. The new
		 * row gets the same behaviour, so rows can be added one after another.
		 */
		private void criarCotacaoAdicional(final EditText etLojaNova, final EditText etValorCotacaoNovo){
			
			// Confirming a filled value adds a new empty loja/valor row
			etValorCotacaoNovo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					boolean result = false;
					// Returning false when nothing was added leaves Done to its default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {

						if (!etLojaNova.getText().toString().trim().equals("")
								&& !etValorCotacaoNovo.getText().toString().trim().equals("")) {

							LinearLayout llCotacaoNova = new LinearLayout(getApplicationContext());
							llCotacaoNova.setOrientation(LinearLayout.HORIZONTAL);

							LayoutParams llCotacaoNovaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							llCotacaoNovaParams.setMargins(0, 0, 0, 5);
							llCotacaoNova.setLayoutParams(llCotacaoNovaParams);

							TextView tvLojaNova = new TextView(getApplicationContext());
							tvLojaNova.setText(getString(R.string.loja));
							tvLojaNova.setTextAppearance(getApplicationContext(), android.R.attr.textAppearanceLarge);
							tvLojaNova.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							tvLojaNova.setTextColor(Color.BLACK);
							tvLojaNova.setTextSize(18f);

							EditText etLojaNova1 = (EditText) getLayoutInflater().inflate(R.layout.edittext_textpersonname_template, null);
							LayoutParams etLojaNova1Params = new LayoutParams(0,  LayoutParams.WRAP_CONTENT, 1f);
							etLojaNova1.setLayoutParams(etLojaNova1Params);
							etLojaNova1.setImeOptions(EditorInfo.IME_ACTION_NEXT);

							TextView tvValorCotacao1 = new TextView(getApplicationContext());
							tvValorCotacao1.setText(getString(R.string.valor_reais));
							tvValorCotacao1.setTextAppearance(getApplicationContext(), android.R.attr.textAppearanceLarge);
							tvValorCotacao1.setTextColor(Color.BLACK);
							tvValorCotacao1.setTextSize(18f);

							LayoutParams tvValorCotacao1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvValorCotacao1Params.setMargins(50, 0, 0, 0);
							tvValorCotacao1.setLayoutParams(new LayoutParams(tvValorCotacao1Params));

							EditText etValorCotacao1 = (EditText) getLayoutInflater().inflate(R.layout.edittext_numberdecimal_template, null);
							LayoutParams etValorCotacao1Params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
							etValorCotacao1.setLayoutParams(etValorCotacao1Params);
							etValorCotacao1.addTextChangedListener(new CurrencyTextWatcher(etValorCotacao1));

							llCotacaoNova.addView(tvLojaNova);
							llCotacaoNova.addView(etLojaNova1);
							llCotacaoNova.addView(tvValorCotacao1);
							llCotacaoNova.addView(etValorCotacao1);

							llCotacoes.addView(llCotacaoNova);
							etLojaNova1.requestFocus();

							criarCotacaoAdicional(etLojaNova1, etValorCotacao1);
							result = true;
						}
					}
					return result;
				};
			});
		}
		/**
		 * Rebuilds cotacoes from the quote view's fields, which are read as alternating store and
		 * value in focus order. For fields "A", "R$ 10,00", "B", "R$ 5,00" it makes quote 0 (A, R$
		 * 10,00) and quote 1 (B, R$ 5,00); a trailing store without a value is dropped. With no
		 * quote view the list ends up empty.
		 */
		private void armazenarCotacoesNaLista(){
			cotacoes = new ArrayList<Cotacao>();
			List<View> listView = new ArrayList<View>();
			
			if(fragViewCotacao != null){
				listView = fragViewCotacao.getFocusables(View.FOCUSABLES_TOUCH_MODE);

				int i = 0,
					cont = 0;
				String descricaoCotacao    = "";
				String valorCotacao        = "";

				// Focusable fields come in pairs: loja description followed by its value
				for(View v : listView){
					EditText vCotacao = (EditText) v;
					if(i == 0){
						descricaoCotacao = vCotacao.getText().toString();
						i++;
					} else if(i == 1){
						valorCotacao = vCotacao.getText().toString();
						Cotacao cotacao = new Cotacao();
						cotacao.setCodigoCotacao(cont);
						cotacao.setDescricaoCotacao(descricaoCotacao);
						cotacao.setValorCotacao(valorCotacao);
						cotacoes.add(cotacao);
						cont++;
						i = 0;
					}
				}
			}
		}
		/**
		 * Shows stored quotes. Only the list's first entry can go into the fixed store and value
		 * fields, because the counter advances for every entry. Later qualifying entries each get
		 * a new row wired through criarCotacaoAdicional.
		 */
		private void loadViewsCotacoes(){
			int i =0;
			if(!cotacoes.isEmpty()){
				for (Cotacao cotacao : cotacoes) {
					// An entry qualifies if it has a store name, or a value that is neither empty
					// nor "R$ 0,00".
					if(cotacao.getDescricaoCotacao().length()  > 0 || (!cotacao.getValorCotacao().equals("R$ 0,00") && !cotacao.getValorCotacao().isEmpty())){
						if(i == 0) {
							etLoja.setText(cotacao.getDescricaoCotacao());
							etValorCotacao.setText(cotacao.getValorCotacao());
						} else {
							LinearLayout llCotacaoNova = new LinearLayout(getApplicationContext());
							llCotacaoNova.setOrientation(LinearLayout.HORIZONTAL);

							LayoutParams llCotacaoNovaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							llCotacaoNovaParams.setMargins(0, 0, 0, 5);
							llCotacaoNova.setLayoutParams(llCotacaoNovaParams);

							TextView tvLojaNova = new TextView(getApplicationContext());
							tvLojaNova.setText(getString(R.string.loja));
							tvLojaNova.setTextAppearance(getApplicationContext(), android.R.attr.textAppearanceLarge);
							tvLojaNova.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
							tvLojaNova.setTextColor(Color.BLACK);
							tvLojaNova.setTextSize(18f);

							final EditText etLojaNova1 = (EditText) getLayoutInflater().inflate(R.layout.edittext_textpersonname_template, null);
							LayoutParams etLojaNova1Params = new LayoutParams(0,  LayoutParams.WRAP_CONTENT, 1f);
							etLojaNova1.setLayoutParams(etLojaNova1Params);
							etLojaNova1.setText(cotacao.getDescricaoCotacao());
							etLojaNova1.setImeOptions(EditorInfo.IME_ACTION_NEXT);

							TextView tvValorCotacao1 = new TextView(getApplicationContext());
							tvValorCotacao1.setText(getString(R.string.valor_reais));
							tvValorCotacao1.setTextAppearance(getApplicationContext(), android.R.attr.textAppearanceLarge);
							tvValorCotacao1.setTextColor(Color.BLACK);
							tvValorCotacao1.setTextSize(18f);

							LayoutParams tvValorCotacao1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvValorCotacao1Params.setMargins(50, 0, 0, 0);
							tvValorCotacao1.setLayoutParams(new LayoutParams(tvValorCotacao1Params));

							EditText etValorCotacao1 = (EditText) getLayoutInflater().inflate(R.layout.edittext_numberdecimal_template, null);
							LayoutParams etValorCotacao1Params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
							etValorCotacao1.setLayoutParams(etValorCotacao1Params);
							etValorCotacao1.addTextChangedListener(new CurrencyTextWatcher(etValorCotacao1));
							etValorCotacao1.setText(cotacao.getValorCotacao());

							llCotacaoNova.addView(tvLojaNova);
							llCotacaoNova.addView(etLojaNova1);
							llCotacaoNova.addView(tvValorCotacao1);
							llCotacaoNova.addView(etValorCotacao1);

							llCotacoes.addView(llCotacaoNova);
							etValorCotacao1.requestFocus();
							criarCotacaoAdicional(etLojaNova1, etValorCotacao1);
						}
					}
					i++;
				}
				
			}
		}
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);

	    if (savedInstanceState.containsKey("cameraImageUri")) {
	    	novaFotoUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
	    }
	    if (savedInstanceState.containsKey("codigoParteVeiculo")) {
	    	codigoParteVeiculoClicado = savedInstanceState.getInt("codigoParteVeiculo");
	    }
	    if (savedInstanceState.containsKey("novoLocal")) {
	    	novoLocal = savedInstanceState.getString("novoLocal");
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (novaFotoUri != null) {
	    	outState.putString("cameraImageUri", novaFotoUri.toString());    
	    }	    
	    // A part code of 0 is not saved and so comes back as the field's default 0.
	    if(codigoParteVeiculoClicado != 0){
	    	outState.putInt("codigoParteVeiculo", codigoParteVeiculoClicado);    
	    }
	    if(novoLocal != null){
	    	outState.putString("novoLocal", novoLocal);    
	    }
	    
	}	
	
	@Override
	public void onTaskFinished(String result, Object sender, Operation operation,
			boolean retry) {
		if (retry) {			
			if (result != null) {
				try {					
					JSONObject    json    =  new JSONObject(result);
					Resposta       resp    =  new Resposta(json.getJSONObject("Resposta"));
					
					if (resp.isOk()){
						switch (operation) {
						case BUSCAR_CODIGO_ICARROS:
							try {
								BuscarDadosIntegracaoICarrosResposta icarrosRespostaBase = new BuscarDadosIntegracaoICarrosResposta(new JSONObject(result));
								
								if(icarrosRespostaBase.getResposta().isOk()){
									// Each list is rebuilt with "Selecione" at index 0, so spinner
									// positions keep matching list indexes and position 0 stays
									// the empty code.
									if(BUSCAR_DADOS_ICARROS.equals(BuscarDadosIntegracaoICarrosChamada.TABELA_MODELO)){
										
										spPopupModelo.setEnabled(true);
										modelosIcarrosLista = new ArrayList<String>();
										modelosIcarros = new ArrayList<DadosIcarros>();
										
										modelosIcarrosLista.add("Selecione");
										modelosIcarros.add(new DadosIcarros("", "Selecione"));
										
										for (DadosIcarros dadosIcarros : icarrosRespostaBase.getCodigos()) {
											modelosIcarros.add(dadosIcarros);
											modelosIcarrosLista.add(dadosIcarros.getNome());
										}
										
										loadSpinnerModelos();
										
									}else if(BUSCAR_DADOS_ICARROS.equals(BuscarDadosIntegracaoICarrosChamada.TABELA_VERSAO)){
										spPopupVersao.setEnabled(true);
										versoesIcarrosLista = new ArrayList<String>();
										versoesIcarros = new ArrayList<DadosIcarros>();
										
										versoesIcarrosLista.add("Selecione");
										versoesIcarros.add(new DadosIcarros("", "Selecione"));
										
										for (DadosIcarros dadosIcarros : icarrosRespostaBase.getCodigos()) {
											versoesIcarros.add(dadosIcarros);
											versoesIcarrosLista.add(dadosIcarros.getNome());
										}
										
										loadSpinnerVersoes();
									}
								}else{
									ErrorHandler.handle(fragManager, new ServiceException(icarrosRespostaBase.getResposta()));
								}								
							} catch (JSONException e) {
								IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
								ErrorHandler.handle(fragManager, e);
							}
							break;
						case BUSCAR_COTACAO_ICARROS:
							
							// A successful price answer replaces all six stored prices, which are
							// then sent with the evaluation.
							BuscarCotacaoIcarrosResposta icarrosRespostaCotacao = new BuscarCotacaoIcarrosResposta(new JSONObject(result));
							if(icarrosRespostaCotacao.getResposta().isOk()){
								iCarrosMinBr = icarrosRespostaCotacao.getCotacao().getPrecoMinBrasil();
								iCarrosMedBr = icarrosRespostaCotacao.getCotacao().getPrecoMedBrasil(); 
								iCarrosMaxBr = icarrosRespostaCotacao.getCotacao().getPrecoMaxBrasil();
								iCarrosMinUf = icarrosRespostaCotacao.getCotacao().getPrecoMinUf();
								iCarrosMedUf = icarrosRespostaCotacao.getCotacao().getPrecoMedUf();
								iCarrosMaxUf = icarrosRespostaCotacao.getCotacao().getPrecoMaxUf();
								mostraCotacaoIcarros(iCarrosMinBr, iCarrosMedBr, iCarrosMaxBr,
									iCarrosMinUf, iCarrosMedUf, iCarrosMaxUf);
							}else{
								ErrorHandler.handle(fragManager, new ServiceException(icarrosRespostaCotacao.getResposta()));
							}
								
							break;
						default:
							break;
						}					
					} else {
						// A failed answer shows only its first message.
						ErrorHandler.handle(fragManager, new Exception(resp.getMensagens().get(0)));
					}					

				} catch (Exception e) {
					IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}
			} else {
				ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
			}
		}
	}
	
	/**
	 * Switches the popup to the price view and writes each price rounded to at most two decimals.
	 * DecimalFormat("#.##") uses the device locale, so 45230.456 becomes "45230.46" or "45230,46"
	 * before formatCurrency. The parameters shadow the fields with the same names.
	 */
	public void mostraCotacaoIcarros(double iCarrosMinBr, double iCarrosMedBr, double iCarrosMaxBr, 
			double iCarrosMinUf, double iCarrosMedUf, double iCarrosMaxUf){
		DecimalFormat decimalFormat = new DecimalFormat("#.##");	
		llCotacaoIcarros.setVisibility(View.VISIBLE);
		llBuscaCotacaoIcarros.setVisibility(View.GONE);
		tvICarrosMinBr.setText(formatCurrency(String.valueOf(decimalFormat.format(iCarrosMinBr))));
		tvICarrosMedBr.setText(formatCurrency(String.valueOf(decimalFormat.format(iCarrosMedBr))));
		tvICarrosMaxBr.setText(formatCurrency(String.valueOf(decimalFormat.format(iCarrosMaxBr))));
		tvICarrosMinUf.setText(formatCurrency(String.valueOf(decimalFormat.format(iCarrosMinUf))));
		tvICarrosMedUf.setText(formatCurrency(String.valueOf(decimalFormat.format(iCarrosMedUf))));
		tvICarrosMaxUf.setText(formatCurrency(String.valueOf(decimalFormat.format(iCarrosMaxUf))));

	}
	
	/**
	 * Fills the model spinner from modelosIcarrosLista and starts with the first code, the
	 * placeholder's empty one. Choosing the placeholder resets the versions to a single
	 * "Selecione" entry and clears and disables the year; choosing a real model enables the year.
	 */
	public void loadSpinnerModelos(){
		adapterModeloIcarros =  new ArrayAdapter<String>(AvaliacaoSeminovoActivity.this, android.R.layout.simple_spinner_item,modelosIcarrosLista );
		adapterModeloIcarros.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		DadosIcarros codigoModelo = null;
		
		if(modelosIcarros.size() > 0){
			codigoModelo = modelosIcarros.get(0);
			codigoModeloIcarrosSelecionado = codigoModelo.getId();
		}
		
		spPopupModelo.setAdapter(adapterModeloIcarros);
		
		spPopupModelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				DadosIcarros codigoModelo = null;
				try{
					codigoModelo = modelosIcarros.get(position);
				} catch (Exception e) {
					IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}					
				
				codigoModeloIcarrosSelecionado = codigoModelo.getId();
				if(codigoModeloIcarrosSelecionado.equals("")){
					versoesIcarros      =  new ArrayList<DadosIcarros>();
					versoesIcarrosLista = new ArrayList<String>();
					
					versoesIcarros.add(new DadosIcarros("", "Selecione"));
					versoesIcarrosLista.add("Selecione");
					
					loadSpinnerVersoes();
					tvPopupAnoModelo.setText("Selecione");
					anoMod = 0;
					tvPopupAnoModelo.setEnabled(false);
				}else{
					tvPopupAnoModelo.setEnabled(true);
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		modelosIcarrosMap = new HashMap<String, DadosIcarros>();
		
		for (DadosIcarros dados : modelosIcarros) {
			modelosIcarrosMap.put(dados.getId(), dados);				
		}
	}
	
	/**
	 * Fills the version spinner and starts with its first code. Choosing a real version shows the
	 * search button; choosing the placeholder leaves the button as it was.
	 */
	public void loadSpinnerVersoes(){
		adapterVersaoIcarros =  new ArrayAdapter<String>(AvaliacaoSeminovoActivity.this, android.R.layout.simple_spinner_item,versoesIcarrosLista );
		adapterVersaoIcarros.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		DadosIcarros codigoVersao = null;
		
		if(versoesIcarros.size() > 0){
			codigoVersao = versoesIcarros.get(0);
			codigoVersaoIcarrosSelecionada = codigoVersao.getId();
		}
		
		spPopupVersao.setAdapter(adapterVersaoIcarros);
		
		spPopupVersao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				
				DadosIcarros codigoVersao = null;
				try{
					codigoVersao = versoesIcarros.get(position);
				} catch (Exception e) {
					e.printStackTrace();
				}					
				
				codigoVersaoIcarrosSelecionada = codigoVersao.getId();
				
				if(!codigoVersaoIcarrosSelecionada.equals("")){
					btPopupBuscarCotacao.setVisibility(View.VISIBLE);

				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		versoesIcarrosMap = new HashMap<String, DadosIcarros>();
		
		for (DadosIcarros dados : versoesIcarros) {
			versoesIcarrosMap.put(dados.getId(), dados);				
		}
	}
	
	/**
	 * Requests the versions for the chosen brand, model and year. The year is parsed from the year
	 * label, which showPopupAnoModelo sets just before calling this.
	 */
	public void carregarVersoesICarros() throws JSONException{
		BUSCAR_DADOS_ICARROS = BuscarDadosIntegracaoICarrosChamada.TABELA_VERSAO;
		BuscarDadosIntegracaoICarrosChamada marcasIcarrosChamada = new BuscarDadosIntegracaoICarrosChamada();
		marcasIcarrosChamada.setNomeTabela(BuscarDadosIntegracaoICarrosChamada.TABELA_VERSAO);
		marcasIcarrosChamada.setIdMarca(codigoMarcaIcarrosSelecionada);
		marcasIcarrosChamada.setIdModelo(codigoModeloIcarrosSelecionado);
		marcasIcarrosChamada.setAnoModelo(Integer.parseInt(tvPopupAnoModelo.getText().toString()));
		
		buscarDadosIcarrosTask = new PostTask(AvaliacaoSeminovoActivity.this, listener, 
				marcasIcarrosChamada.toJsonObject().toString(), 
				Operation.BUSCAR_CODIGO_ICARROS, MSG_BUSCAR_DADOS_ICARROS);
		buscarDadosIcarrosTask.execute();
	}
	
	/**
	 * Dialog with a year picker from 1980 to the current year, starting at 2016. Confirming stores
	 * the year, shows it on the label, requests the versions and closes the dialog; the other
	 * button only closes it.
	 */
	public void showPopupAnoModelo(){
		final Dialog d = new Dialog(AvaliacaoSeminovoActivity.this);
	    d.setTitle("Ano Modelo");
	    d.setContentView(R.layout.number_picker_dialog);
	    Button b1 = (Button) d.findViewById(R.id.button1);
	    Button b2 = (Button) d.findViewById(R.id.button2);
	    final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
	    np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    np.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
	    np.setMinValue(1980);
	    np.setWrapSelectorWheel(false);
	    np.setValue(2016);
	    b1.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            anoMod = np.getValue();
	            tvPopupAnoModelo.setText(String.valueOf(anoMod));
	            try {
					carregarVersoesICarros();
				} catch (JSONException e) {
					IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}
	            d.dismiss();
	        }
	    });
	    b2.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            d.dismiss();
	        }
	    });
	    d.show();
		
	}
	
	/**
	 * Fetches the evaluation's field data. The result goes to CarregarCampos, then the repairs
	 * request starts. While it runs, a progress dialog with a Cancelar button is shown.
	 */
	private class CarregarCamposAvaliacaoTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AvaliacaoSeminovoActivity.this);
			progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					cancel(true);
				}
			});
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		    	public void onCancel(DialogInterface dialog) {
		    		cancel(true);
		    	}
		    });
			progressDialog.setTitle("");
			progressDialog.setMessage("Carregando avaliação...");
			// The later setCancelable(false) wins, so back and outside taps do not close the
			// dialog. Only Cancelar cancels the task, and per AsyncTask a cancelled task skips
			// onPostExecute, so no tabs are built.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				byte[]      in  =  HttpRequest.post(getApplicationContext(),Operation.CARREGAR_CAMPOS_AVALIACAO_SEMINOVO, params[0]);
				
				return IOUtilities.readString(in);
			} catch (IOException e) {
				// The exception text is returned as the result. It is not JSON, so parsing it in
				// CarregarCampos throws and the error is shown by the catch in onPostExecute.
				return e.toString();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {

					progressDialog.dismiss();
					// CarregarCampos sets visoes, which the repairs task needs to name each
					// repair, so the repairs request must follow it.
					CarregarCampos(result);
					carregarReparosVeiculo();
					
				} catch (Exception e) {
					IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}

			} else {
				progressDialog.dismiss();
				ErrorHandler.handle(fragManager, new ServiceException());
			}
		}
	}
		
	/**
	 * Posts the send or cancel request. The progress dialog is shown from the constructor, before
	 * execute is called. On success, an alert and a stored notification carry the evaluation code,
	 * and the alert's OK opens the evaluation list.
	 */
	private class ManterAvaliacaoTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		String modo;
		String mensagem;
		
		public ManterAvaliacaoTask(String modo) {
			this.modo = modo;
		    progressDialog = new ProgressDialog(AvaliacaoSeminovoActivity.this);
		    progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which) {
		    		cancel(true);
		    	}
		    });
		    progressDialog.setCancelable(true);
		    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		    	public void onCancel(DialogInterface dialog) {
		    		cancel(true);
		    	}
		    });
		    // Only modes "A" and "C" get a progress message or a success text.
		    if(modo.equals("A"))
		       progressDialog.setMessage("Enviando avaliação...");
		    if(modo.equals("C"))
		    	progressDialog.setMessage("Cancelando avaliação...");
		    
			progressDialog.setTitle("");
			progressDialog.setCancelable(false);
		    progressDialog.show();
		}			

		@Override
		protected String doInBackground(String... params) {
			try {
				byte[]      in  =  HttpRequest.post(getApplicationContext(), 
						Operation.MANTER_AVALIACAO_SEMINOVO, params[0]);
				
				return IOUtilities.readString(in);
			} catch (IOException e) {
				return e.toString();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {

					progressDialog.dismiss();
					manterAvaliacaoResposta = new ManterAvaliacaoSeminovoResposta(new JSONObject(result));
					
					if (!manterAvaliacaoResposta.getResposta().isOk()){
						ErrorHandler.handle(fragManager, new ServiceException(manterAvaliacaoResposta.getResposta()));
					} else {
						
						if(modo.equals("A"))
					       mensagem = " enviada com sucesso!";
					    if(modo.equals("C"))					    	
					    	mensagem = " cancelada com sucesso!";
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AvaliacaoSeminovoActivity.this);
						// For evaluation 123 in mode "A" the message reads "Avaliação 123 enviada
						// com sucesso!".
						alertDialogBuilder.setMessage("Avaliação " + manterAvaliacaoResposta.getCodigoAvaliacaoSeminovo() + mensagem).setCancelable(false).setNeutralButton("OK", new OkOnClickListener());
						String msg = "Avaliação " + manterAvaliacaoResposta.getCodigoAvaliacaoSeminovo() + mensagem;

						NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, msg);
					    
					    alertDialogBuilder.create().show();
					    progressDialog.dismiss();
					}
					
				} catch (Exception e) {
					IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}

			} else {
				progressDialog.dismiss();
				ErrorHandler.handle(fragManager, new ServiceException());
			}

		}

	}
	
	/**
	 * Opens the evaluation list after a successful send or cancel; this activity is not finished
	 * here.
	 */
	private class OkOnClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			
			Intent intent  =  new Intent(AvaliacaoSeminovoActivity.this, AvaliacaoSeminovoListaActivity.class);
			startActivityForResult(intent, 0);		
			dialog.cancel();
		}
	}
	
	/**
	 * Loads the evaluation's repairs into arrayAvaliacaoItem. Each item gets its part code, photo
	 * path, note, formatted price, repair sequence, branch, evaluation code and the name of its
	 * part.
	 */
	private class CarregarReparosTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AvaliacaoSeminovoActivity.this);
			progressDialog.setButton("Cancelar", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					cancel(true);
				}
			});
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		    	public void onCancel(DialogInterface dialog) {
		    		cancel(true);
		    	}
		    });
			progressDialog.setTitle("");
			progressDialog.setMessage("Carregando reparos...");
			progressDialog.setCancelable(false);	
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				byte[]      in  =  HttpRequest.post(getApplicationContext(), 
						Operation.CARREGAR_REPAROS_AVALIACAO_SEMINOVO, params[0]);
				
				return IOUtilities.readString(in);
			} catch (IOException e) {
				return e.toString();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {

					progressDialog.dismiss();
					JSONObject    json    =  new JSONObject(result);
					Resposta       resp    =  new Resposta(json.getJSONObject("Resposta"));
					

					if (!resp.isOk()){
						ErrorHandler.handle(fragManager, new ServiceException(resp));
					} else {
						carregarReparo  = new CarregarReparosResposta(new JSONObject(result));
						
						for(int i = 0; i < carregarReparo.getReparos().size(); i++){
							ItemAvaliacao item                =   new ItemAvaliacao();
							item.setCodigoParteVeiculo(carregarReparo.getReparos().get(i).getCodigoParteVeiculo());
							item.setCaminhoFoto(carregarReparo.getReparos().get(i).getCaminhoFoto());
							item.setObservacao(carregarReparo.getReparos().get(i).getObservacao());
							// The price is stored as formatted text, and atualizarResumo parses it
							// back with limparString.
							item.setPreco(formatCurrency(carregarReparo.getReparos().get(i).getValor()));
							item.setSequenciaReparo(carregarReparo.getReparos().get(i).getSequenciaReparo());
							item.setCodigoFilial(avaliacaoSeminovo.getCodigoFilial());
							item.setCodigoAvaliacaoSeminovo(avaliacaoSeminovo.getCodigoAvaliacaoSeminovo());
							
							// An empty photo path becomes Uri.EMPTY; any other path is parsed as
							// the item's photo Uri.
							if(item.getCaminhoFoto().length() == 0){
								item.setFoto(Uri.EMPTY);
							} else{
								item.setFoto(Uri.parse(item.getCaminhoFoto()));
							}
							
							// The label is the description of the part with the item's code,
							// searched through every visão; if parts in several visões match, the
							// last one found wins, and with no match the label stays unset.
							for(int j = 0; j < visoes.size(); j++){
								for(int k = 0; k < visoes.get(j).getPartesVeiculo().size(); k++){
									if(item.getCodigoParteVeiculo() == visoes.get(j).getPartesVeiculo().get(k).getCodigoParteVeiculo()){
										item.setLocal(visoes.get(j).getPartesVeiculo().get(k).getDescricaoParteVeiculo());
									}
								}
							}
							arrayAvaliacaoItem.add(item);
						}
					}

				} catch (Exception e) {
					IOUtilities.logException(AvaliacaoSeminovoActivity.this, e);
					ErrorHandler.handle(fragManager, e);
				}

			} else {
				progressDialog.dismiss();
				ErrorHandler.handle(fragManager, new ServiceException());
			}
		}
	}
}
