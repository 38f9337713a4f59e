/*
 * Runs the screen where one repair on a used-car evaluation is created, edited or deleted, with an
 * optional photo as evidence. onCreate fills the form from the ItemAvaliacao passed in the "item"
 * extra and picks where its photo comes from. Tapping the photo opens the camera, and
 * onActivityResult shrinks the captured file for display. The Save and Delete menu actions each
 * build a Reparo and send it with a PostTask. onTaskFinished reads the server reply, copies the
 * new sequence and photo path onto the item, and returns the item to the caller. The two photo Uri
 * fields carry the camera state across recreation of the activity.
 */
package br.hyundai.linx.avaliacaoSeminovo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.takepicture.CameraUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import linx.lib.model.avaliacaoSeminovo.ItemAvaliacao;
import linx.lib.model.avaliacaoSeminovo.ManterReparoVeiculoResposta;
import linx.lib.model.avaliacaoSeminovo.Reparo;
import linx.lib.util.CurrencyTextWatcher;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.BaseOnClickListener;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONObject;

public class AvaliacaoSeminovoManutencaoItemActivity extends Activity implements OnPostTaskListener {
	
	/**
	 * These result codes are this class's own values and hide the platform constants, which are -1
	 * and 0. Callers must therefore compare against these constants, not Activity's.
	 */
	public static final int RESULT_OK = 1, RESULT_CANCELED = 2, RESULT_DELETE = 3;
	
	private static final String EXCLUIR_REPARO_MSG = "Excluindo reparo...";
	private static final String SALVAR_REPARO_MSG = "Salvando reparo...";

	public static final int CREATE_MODE = 1, EDIT_MODE = 2;
	
	/**
	 * CAMERA_PIC_REQUEST is the request code sent to the camera and checked in onActivityResult.
	 * Photos are shown and placeholders are built at 300x300.
	 */
	private static final int CAMERA_PIC_REQUEST = 1, PIC_WIDTH = 300, PIC_HEIGHT = 300;
	
	/**
	 * The activity itself, kept so that the inner ExcluirListener can pass it to PostTask as the
	 * callback.
	 */
	private OnPostTaskListener listener;
	
	private Context context;
	private Intent intent;
	private FragmentManager fragManager;
	
	private EditText etPreco, etObservacao; 
	private ImageView ivEvidencia;
	private TextView tvLocal;
	private LinearLayout llAvisoMemoria;
	/**
	 * novaFotoUri is set on every tap of the photo, even if the capture is then cancelled.
	 * novaFotoUriAux is set only after a capture succeeds, so saving and the retained instance use
	 * only photos that were actually taken.
	 */
	private Uri novaFotoUri, novaFotoUriAux;
	
	private MenuItem menuItemExcluir;
	private int mode;
	private ItemAvaliacao itemAvaliacao;
	private ManterReparoVeiculoResposta manterReparoVeiculoResposta;
	private Reparo reparo;
	private PostTask manterReparoTask;
	private ImageLoader imageLoader;
	private static final byte THREAD_POOL_SIZE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.context = getApplicationContext();
		this.fragManager = getFragmentManager();
		this.listener = this;
				
		setupView();		
		setListeners();
		
		intent = getIntent();
		
		// If the extra is missing, the mode defaults to CREATE_MODE, which hides the Delete menu
		// item.
		mode = intent.getIntExtra("mode", CREATE_MODE);
		
		// All form filling, and the ImageLoader the other methods rely on, happen only when an
		// "item" extra is present.
		if((itemAvaliacao = (ItemAvaliacao) intent.getParcelableExtra("item")) != null) {
			
			imageLoader = new ImageLoader(this, THREAD_POOL_SIZE);
			
			try {
				// The generic car image is shrunk to 300x300 and shown while a remote photo loads.
				// If it cannot be read, the error is only logged.
				imageLoader.setPlaceholder(ImageUtilities.shrinkImage(this.context.getResources().openRawResource(R.drawable.imagem_carro_generico), PIC_WIDTH, PIC_HEIGHT));
			} catch (IOException e) { 
				IOUtilities.logException(this, e); 
			} 
						
			// A photo retained across a configuration change is always shown. A stored photo is
			// shown only for an item the server already knows (sequence not 0) that has a
			// non-empty photo URI. Otherwise the "new picture" icon is shown.
			Object retained = getLastNonConfigurationInstance();
			
			if(retained instanceof Uri || (itemAvaliacao.getSequenciaReparo() != 0 && itemAvaliacao.getFoto() != null && !itemAvaliacao.getFoto().equals(Uri.EMPTY))) { 
				
				
				if(retained instanceof Uri) {
					
					novaFotoUriAux = (Uri)retained;
					File file;
					
					try {
						
						file = new File(novaFotoUriAux.getPath());
						
						try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
							ivEvidencia.setImageBitmap(ImageUtilities.shrinkImage(stream, PIC_WIDTH, PIC_HEIGHT));
						}
						
						itemAvaliacao.setFoto(novaFotoUriAux); 
						 
					} catch (IOException e) {
						IOUtilities.logException(this, e);
						ErrorHandler.handle(fragManager, e);
					}
					
				} else if(PreferenceHelper.isViewDemo(this)) { 
					
					// In demo mode the photo is read from the local folder hyundai-mobile under
					// external storage, using the item's photo path. If the read fails, the loader
					// fetches the same path instead.
					File file = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/" + itemAvaliacao.getCaminhoFoto());
					
					try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
						
						ivEvidencia.setImageBitmap(ImageUtilities.shrinkImage(stream, PIC_WIDTH, PIC_HEIGHT));
						 
					} catch (IOException e) {
						IOUtilities.logException(this, e);
						imageLoader.loadImageDrawable(itemAvaliacao.getCaminhoFoto(), PIC_WIDTH, PIC_HEIGHT, ivEvidencia, this);
					}
					
				} else {
					
					// The cached bitmap is dropped first, so the image is reloaded rather than
					// served from an earlier, possibly replaced entry.
					imageLoader.removeBitmapFromCache(itemAvaliacao.getCaminhoFoto());
					imageLoader.loadImage(itemAvaliacao.getCaminhoFoto(), PIC_WIDTH, PIC_HEIGHT, ivEvidencia);
					
				}
				
			} else {
				ivEvidencia.setImageResource(R.drawable.new_picture);
				ivEvidencia.setScaleType(ImageView.ScaleType.CENTER);
			}
			
			tvLocal.setText(itemAvaliacao.getLocal());
			
			// The watcher is attached before setText, so the initial price also passes through the
			// currency formatting.
			etPreco.addTextChangedListener(new CurrencyTextWatcher(etPreco));  
			etPreco.setText(itemAvaliacao.getPreco());
			
			etObservacao.setText(itemAvaliacao.getObservacao());
			
		}		
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If the activity was recreated while the camera was open, this puts back the target file
		// path that onActivityResult needs to find the captured photo.
		if (savedInstanceState.containsKey("cameraImageUri")) {
			novaFotoUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCodde, int resultCode, Intent data) {
		super.onActivityResult(requestCodde, resultCode, data);
		
		// the camera reports the platform result code, not this class's RESULT_OK
		if(requestCodde == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) { 
			
			File file;
			
			try {
				
				// The captured file is compressed in place first. It is then reopened and shrunk
				// to 300x300 for display, so the item and later uploads point at the compressed
				// file.
				ImageUtilities.compressImage(new File(novaFotoUri.getPath()));
				
				file = new File(novaFotoUri.getPath());
				
				try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
					ivEvidencia.setImageBitmap(ImageUtilities.shrinkImage(stream, PIC_WIDTH, PIC_HEIGHT));
				}
				
				itemAvaliacao.setFoto(novaFotoUri); 
				
				// A photo is marked as ready to save only after it was compressed and displayed
				// without an IOException.
				novaFotoUriAux = Uri.parse(novaFotoUri.toString());
				 
			} catch (IOException e) {
				IOUtilities.logException(this, e);
				ErrorHandler.handle(fragManager, e);
			}
			
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (novaFotoUri != null) {
			outState.putString("cameraImageUri", novaFotoUri.toString());
		}	
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {  
		// The confirmed photo is handed to the next instance across a configuration change.
		// onCreate checks for a Uri here before any stored photo.
		return novaFotoUriAux != null ? novaFotoUriAux : null; 
	}

	@Override
	public void onTaskFinished(String result, Object tag, Service.Operation operation, boolean success) {
		
		// Clearing the task reference means a finished request is no longer tracked, whatever its
		// outcome.
		manterReparoTask = null;
		
		switch(operation) {
		
		case MANTER_REPARO_VEICULO:
			if(success) {
				if(result != null) {
					try {
						
						manterReparoVeiculoResposta = new ManterReparoVeiculoResposta(new JSONObject(result));
												
						if(manterReparoVeiculoResposta.getResposta().isOk()) {
							
							// A new repair gets its sequence from the server here. Outside demo
							// mode, the server's photo path also replaces the locally set file
							// name.
							itemAvaliacao.setSequenciaReparo(manterReparoVeiculoResposta.getSequenciaReparo());
							
							if(!PreferenceHelper.isViewDemo(this)) {
								itemAvaliacao.setCaminhoFoto(manterReparoVeiculoResposta.getCaminhoFoto());
							}
							
							Intent intent = new Intent();
							intent.putExtra("item", (Parcelable) itemAvaliacao);
													
							// The mode of the request just sent picks the result code. Insert
							// ("I") and update ("A") return RESULT_OK (1), and delete ("E")
							// returns RESULT_DELETE (3), each with the updated item.
							if(reparo.getModo().equals("I") || reparo.getModo().equals("A")) {
								setResult(RESULT_OK, intent);
			    			} else if(reparo.getModo().equals("E")) {
			    				setResult(RESULT_DELETE, intent);
			    			}
							
							finish();
							
						} else
							ErrorHandler.handle(fragManager, new ServiceException(manterReparoVeiculoResposta.getResposta()));
						
					} catch(Exception e) {
						IOUtilities.logException(this, e);
						ErrorHandler.handle(fragManager, e);
					}
				} else
					ErrorHandler.handle(fragManager, new ServiceException());
			}
			break;
		default:
			break;
		}
		
	}
	
	private void setupView() {
		
		setContentView(R.layout.manutencao_item_activity);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Avaliação de Seminovos - Reparos");
		
		etPreco = (EditText)findViewById(R.id.etPreco);
		etObservacao = (EditText)findViewById(R.id.etObservacao);
		ivEvidencia = (ImageView)findViewById(R.id.ivFoto);
		tvLocal = (TextView)findViewById(R.id.tvLocal);
		llAvisoMemoria = (LinearLayout) findViewById(R.id.ll_aviso_memoria);
		// The memory warning is shown only when memory is low and the external camera app is used,
		// not the built-in one.
		llAvisoMemoria.setVisibility(isLowMemory() && !PreferenceHelper.useBuildInCamera(getApplicationContext()) ? View.VISIBLE : View.GONE);
	}
	
	private boolean isLowMemory() {
		final long ACTIVE_MIN_MEM = 2048L; // MB
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);
		
		// availMem is in bytes, and dividing by 1048576 gives MB. For example, 1.5 GB free gives
		// 1536 MB, which is at most 2048, so memory counts as low.
		return mi.availMem / 1048576L <= ACTIVE_MIN_MEM;
	}
	
	private void setListeners() {
		
		ivEvidencia.setOnClickListener(view -> {
			
			// The file name includes the repair sequence. Sequence 7 gives
			// ItemAvaliacaoManuSeq7.jpg, and a repair not yet saved (sequence 0) gives
			// ItemAvaliacaoManuSeq0.jpg.
			novaFotoUri = ImageUtilities.getOutputImageFileUri(context, "ItemAvaliacaoManuSeq" + itemAvaliacao.getSequenciaReparo() + ".jpg");
			
			// If no output file Uri could be made, the tap does nothing and the camera is not
			// opened.
			if(novaFotoUri != null) {
				
				CameraUtil.takePicture(this, novaFotoUri, CAMERA_PIC_REQUEST, PreferenceHelper.useBuildInCamera(this));
				
			}
				
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_manutencao_item_activity, menu);
		menuItemExcluir = menu.findItem(R.id.excluir_item_actbar);
		if(mode == CREATE_MODE)
			menuItemExcluir.setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.salvar_item_actbar:
			// An empty observation blocks saving, and the price may stay empty.
			if(etObservacao.getText().toString().length() == 0) 
				DialogHelper.showOkDialog(fragManager, "Atenção", "Insira uma observação no reparo antes de salvá-lo.", null);
			else {
				itemAvaliacao.setObservacao(etObservacao.getText().toString());
				itemAvaliacao.setPreco(etPreco.getText().toString());
				
				reparo = new Reparo();
				
				reparo.setCodigoAvaliacaoSeminovo(itemAvaliacao.getCodigoAvaliacaoSeminovo());
				reparo.setCodigoFilial(itemAvaliacao.getCodigoFilial());
				reparo.setCodigoParteVeiculo(itemAvaliacao.getCodigoParteVeiculo());
				reparo.setObservacao(itemAvaliacao.getObservacao());
				// The item keeps the price as formatted text, while the Reparo gets it cleaned by
				// limparString for the server.
				reparo.setValor(CurrencyTextWatcher.limparString(itemAvaliacao.getPreco()));				
				
				// A photo is attached only if one was captured in this session or retained across
				// recreation. The local file name is used as the item's photo path until the
				// server replies.
				if(novaFotoUriAux != null) {
					reparo.setUriImagem(novaFotoUriAux);
					reparo.setNomeArquivo(novaFotoUriAux.getPath());
					itemAvaliacao.setCaminhoFoto(novaFotoUriAux.getLastPathSegment());
				}
				
				// Sequence 0 marks a repair the server has not stored yet, so it is inserted
				// ("I"). Any other sequence updates that repair ("A"), after its cached bitmap is
				// dropped.
				if(itemAvaliacao.getSequenciaReparo() == 0)
					reparo.setModo("I");
				else{
					imageLoader.removeBitmapFromCache(itemAvaliacao.getCaminhoFoto());
					reparo.setSequenciaReparo(itemAvaliacao.getSequenciaReparo());
					reparo.setModo("A");
				}
				
				manterReparoTask = new PostTask(this, listener, reparo, Service.Operation.MANTER_REPARO_VEICULO, SALVAR_REPARO_MSG);
				manterReparoTask.execute();
				
			}
			
			break;
			
		case R.id.excluir_item_actbar:
			DialogHelper.showConfirmDialog(fragManager, "Excluir Reparo", "Tem certeza que deseja excluir este reparo?", new ExcluirListener(), null);
			break;
			
		default:
			return super.onOptionsItemSelected(item);
			
		}
		
		return true;
	}
	
	/**
	 * Runs when the delete dialog is confirmed. It sends an "E" Reparo that carries only the
	 * identifying codes and sequence, with no observation, value or photo.
	 */
	private class ExcluirListener extends BaseOnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			
			// The cached photo is dropped before the request is sent, so a later load of the same
			// path does not show the deleted repair's image.
			imageLoader.removeBitmapFromCache(itemAvaliacao.getCaminhoFoto());
			
			reparo = new Reparo();
						
			reparo.setCodigoFilial(itemAvaliacao.getCodigoFilial());
			reparo.setSequenciaReparo(itemAvaliacao.getSequenciaReparo());
			reparo.setModo("E");
			reparo.setCodigoAvaliacaoSeminovo(itemAvaliacao.getCodigoAvaliacaoSeminovo());
			reparo.setCodigoParteVeiculo(itemAvaliacao.getCodigoParteVeiculo());
			
			manterReparoTask = new PostTask(AvaliacaoSeminovoManutencaoItemActivity.this, listener, reparo, Service.Operation.MANTER_REPARO_VEICULO, EXCLUIR_REPARO_MSG);
			manterReparoTask.execute();
			
		}
	}

}
