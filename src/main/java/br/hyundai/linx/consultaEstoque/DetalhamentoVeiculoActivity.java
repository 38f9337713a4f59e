/*
 * Shows the details of one stock vehicle received in the launching intent and lets the user add,
 * delete or choose cover photos and reserve the vehicle. onCreate fills label/value text views,
 * builds a photo gallery and loads the first photo into a large preview. Camera captures, photo
 * changes and reservations each go out through a PostTask, whose answer comes back to
 * onTaskFinished and is dispatched by Operation to processManterFoto or processManterReserva.
 * State shared across these steps includes the previewed gallery index, the camera target URI and
 * photo type, the running photo task, and a delete request held back until a cover change
 * succeeds. The vehicle's photo list is changed in place as responses arrive and is handed back to
 * ConsultaEstoqueActivity when the user leaves.
 */
package br.hyundai.linx.consultaEstoque;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.model.consultaEstoque.Estoque;
import br.linx.dmscore.util.IOUtilities;
import br.linx.dmscore.util.takepicture.CameraUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import linx.lib.model.Filial;
import linx.lib.model.Foto;
import linx.lib.model.Resposta;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.consultaEstoque.ManterReservaVeiculoChamada;
import linx.lib.model.consultaEstoque.ManterReservaVeiculoResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.AlertaResponseUtil;
import linx.lib.util.ErrorHandler;
import linx.lib.util.NotificacaoController;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.io.ImageUtilities;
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
 * Implements OnPostTaskListener so that every PostTask started here, photo or reservation, reports
 * its JSON answer to onTaskFinished.
 */
public class DetalhamentoVeiculoActivity extends Activity implements OnPostTaskListener {

    /**
     * Request code passed to CameraUtil.takePicture and matched in onActivityResult to recognise
     * the camera's result.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    /**
     * Target size for every preview bitmap; note that all calls pass the height before the width.
     */
    private static final short IMAGEVIEW_WIDTH = 600, IMAGEVIEW_HEIGHT = 300;
    private static final String INCLUIR_FOTO_MSG = "Salvando foto...";
    private static final String EXCLUIR_FOTO_MSG = "Excluindo foto...";
    private static final String ALTERAR_FOTO_MSG = "Definindo foto como capa...";

    private HyundaiMobileApp ldmApp;
    private Menu menu;
    private MenuItem menuItem;
    /**
     * File URI the camera writes to. It is set just before the camera starts and read in
     * onActivityResult, so it is saved and restored with the instance state in case the activity
     * is recreated while the camera is in front.
     */
    private Uri novaFotoUri;
    private FragmentManager fragManager;
    private Context activityContext;
    /**
     * Bound to the same view id as imagemPrincipal; the demo-mode paths draw through this field
     * and the other paths through imagemPrincipal.
     */
    private ImageView iv;
    /**
     * Same object as this, kept so the anonymous listeners can pass the activity without naming
     * the outer class.
     */
    private Activity detalhamentoVeiculoActivity;

    private Gallery galeriaFotos;
    private ImageButton capaFoto;
    private ImageButton excluirFoto;
    private ImageView imagemPrincipal;
    private TextView bandeira, familia, modelo, anoFabricacao, combustivel, preco, diasEstoque, quilometragem, corExterna, placa, chassi, opcionais, filialEstoque, vagaEstoque, situacao, disponibilidade;

    /**
     * Index into the vehicle's photo list of the photo in the large preview; the delete and cover
     * listeners act on it. It starts at 0, so before any tap those actions target the first photo.
     */
    private int positionClique;

    private ConsultaEstoqueDetalhamentoGalleryAdapter galleryAdapter;

    /**
     * The latest photo request; it is handed across configuration changes by
     * onRetainNonConfigurationInstance and reattached in onCreate.
     */
    private PostTask manterFotoTask;
    private RespostaLogin respostaLogin;

    /**
     * Vehicle taken from the intent extra "veiculoDetalhado"; its photo list is given to the
     * gallery adapter and changed in place by processManterFoto.
     */
    private Estoque veiculoDetalhado;
    /**
     * "C" or "M", chosen by the camera menu item; onActivityResult uses it to pick the chassis or
     * the model as the photo's vehicle identifier.
     */
    private String tipoFoto;

    /**
     * Delete request waiting for a cover change to succeed; onTaskFinished sends it and clears it
     * after the next successful response.
     */
    private Foto excluirPendente;

    private static final String RESERVAR_VEICULO_MSG = "Reservando veículo...";
    private PostTask manterReservaVeiculoTask;

    /**
     * Always this activity; passed to every PostTask and to attach as the callback target.
     */
    private OnPostTaskListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_estoque_detalhamento_activity);
        this.ldmApp = (HyundaiMobileApp) this.getApplication();
        this.listener = this;
        fragManager = getFragmentManager();
        activityContext = DetalhamentoVeiculoActivity.this;
        detalhamentoVeiculoActivity = DetalhamentoVeiculoActivity.this;


        // Reads the stored login answer from the local database; respostaLogin supplies the
        // default branch and user code for every request built later. If parsing fails the error
        // is shown and respostaLogin stays null.
        ValidadeOperacao respostaLoginDB = this.ldmApp
                .getDatabaseManager()
                .getValidadeOperacaoByOperacao("efetuarLogin");

        try {
            this.respostaLogin = new RespostaLogin(
                    respostaLoginDB.getDados());
        } catch (JSONException e1) {
            ErrorHandler.handle(fragManager, e1);
        }

        // Binds every view field, so it must run before any field is filled below.
        this.setupView();

        veiculoDetalhado = this.getIntent().getParcelableExtra("veiculoDetalhado");

        // Without the extra the views keep their layout defaults, no gallery adapter is created
        // and no listeners are installed.
        if (veiculoDetalhado != null) {

            bandeira.setText(veiculoDetalhado.getMarca());
            familia.setText(veiculoDetalhado.getFamilia());
            modelo.setText(veiculoDetalhado.getDescricaoModelo());
            // The combined text always contains " / ", so processarCampo never hides this field
            // even when both years are missing.
            processarCampo(anoFabricacao, "Ano Fabr/Mod", veiculoDetalhado.getAnoFabricacao() + " / " + veiculoDetalhado.getAnoModelo());
            processarCampo(combustivel, "Combustível", veiculoDetalhado.getCombustivel());
            processarCampo(preco, "Preço", TextFormatter.formatCurrency(veiculoDetalhado.getPreco().doubleValue()));
            // Picks singular or plural: a value of 1 gives "1 dia", 5 gives "5 dias" and 0 gives
            // "0 dias".
            processarCampo(diasEstoque, "Dias em Estoque", String.format(veiculoDetalhado.getDiasEmEstoque().intValue() == 1 ? "%s dia" : "%s dias", veiculoDetalhado.getDiasEmEstoque()));
            processarCampo(quilometragem, "Quilometragem", TextFormatter.formatNumber(veiculoDetalhado.getQuilometragem().intValue()) + " km");
            processarCampo(chassi, "Chassi", veiculoDetalhado.getChassi());
            processarCampo(corExterna, "Cor", veiculoDetalhado.getCorExterna());
            processarCampo(placa, "Placa", TextFormatter.formatPlaca(veiculoDetalhado.getPlaca()));
            processarCampo(chassi, "Chassi", veiculoDetalhado.getChassi());

            // Each optional is followed by the platform line separator, so two items "A" and "B"
            // become "A\nB\n" with a trailing break; with no items the field keeps its layout
            // text.
            if (veiculoDetalhado.getOpcionais().size() > 0) {

                String descricoesOpcionais = "";
                for (String opcional : veiculoDetalhado.getOpcionais())
                    descricoesOpcionais = descricoesOpcionais.concat(opcional)
                            .concat(System.getProperty("line.separator"));
                processarCampo(opcionais, "Opcionais", descricoesOpcionais);
            }

            processarCampo(filialEstoque, "Filial", veiculoDetalhado.getNomeFilial());
            processarCampo(vagaEstoque, "Vaga", veiculoDetalhado.getLocalizacao());
            processarCampo(situacao, "Situação", veiculoDetalhado.getSituacao());
            processarCampo(disponibilidade, "Disponibilidade", veiculoDetalhado.getDisponibilidade().getDescricao());

            galleryAdapter = new ConsultaEstoqueDetalhamentoGalleryAdapter(getApplicationContext(), veiculoDetalhado.getFotosVeiculo(), this);
            galeriaFotos.setAdapter(galleryAdapter);

            // The cover bitmap is evicted so the image loader's next request for it does not come
            // from its cache.
            if (veiculoDetalhado.getFotosVeiculo().size() > 0) {
                galleryAdapter.getImageLoader().removeBitmapFromCache(veiculoDetalhado.getFotoCapa());
                // In demo mode each photo entry is a file name under a folder on external storage,
                // read and shrunk directly; if reading fails the same name is handed to
                // loadImageDrawable instead.
                if (PreferenceHelper.isViewDemo(this)) {
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/bravos-mobile/" + veiculoDetalhado.getFotosVeiculo().get(0));
                    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imgFile))) {
                        iv.setImageBitmap(ImageUtilities.shrinkImage(bis, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH));
                    } catch (IOException e) {
                        IOUtilities.logException(this, e);
                        galleryAdapter.getImageLoader().loadImageDrawable(veiculoDetalhado.getFotosVeiculo().get(0), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, this);
                    }
                } else {
                    // Outside demo mode the first list entry is handed to the image loader, which
                    // draws into the preview.
                    galleryAdapter.getImageLoader().loadImage(veiculoDetalhado.getFotosVeiculo().get(0), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, imagemPrincipal);
                }
            } else {

                // With no photos the preview shows the loader's placeholder, and both buttons are
                // hidden because each needs an existing photo at positionClique.
                imagemPrincipal.setImageBitmap(galleryAdapter.getImageLoader().getPlaceholder());
                excluirFoto.setVisibility(View.GONE);

                capaFoto.setVisibility(View.GONE);
            }

            this.setListeners();
        }

        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Detalhamento de Veículo");
        if (PreferenceHelper.isViewDemo(getApplicationContext())) {
            actionBar.setSubtitle("DEMO");
        }

        // If a photo task was retained across a configuration change it is reattached so its
        // answer reaches this new instance; only manterFotoTask is handed over this way.
        Object obj = this.getLastNonConfigurationInstance();
        if (obj instanceof PostTask) {
            manterFotoTask = (PostTask) obj;
            manterFotoTask.attach(this, this.listener);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Restores the camera target and photo type saved in onSaveInstanceState, so
        // onActivityResult can still find the captured file after a recreation.
        if (state.containsKey("cameraImageUri"))
            novaFotoUri = Uri.parse(state.getString("cameraImageUri"));
        tipoFoto = state.getString("tipoFoto");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes and cancelled captures are ignored; novaFotoUri then stays set but
        // unused.
        if (requestCode == CAMERA_PIC_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    // The captured file is compressed in place before upload; an IOException here
                    // shows an error and no request is sent.
                    ImageUtilities.compressImage(new File(novaFotoUri.getPath()));
                    Foto novaFoto = new Foto();
                    novaFoto.setModo("I");
                    // Model photos use the model code as identifier and flag the stock search for
                    // refreshing; any other type uses the chassis.
                    if (tipoFoto.equals("M")) {
                        novaFoto.setTipoFoto("M");
                        novaFoto.setIdentificadorVeiculo(veiculoDetalhado.getModelo());
                        PreferenceHelper.setAtualizarBusca(DetalhamentoVeiculoActivity.this, true);
                    } else {
                        novaFoto.setTipoFoto("C");
                        novaFoto.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
                    }
                    novaFoto.setUriImagem(novaFotoUri);
                    novaFoto.setNome(novaFotoUri.getPath());
                    // A new photo is never sent as cover; processManterFoto later promotes it if
                    // it turns out to be the only photo.
                    novaFoto.setCapa(false);
                    novaFoto.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                    // The Foto goes as the task parameter and returns as param in onTaskFinished,
                    // where its mode "I" selects the insert branch.
                    manterFotoTask = new PostTask(this, this.listener, novaFoto, Operation.MANTER_FOTO_VEICULO, INCLUIR_FOTO_MSG);
                    manterFotoTask.execute();
                } catch (IOException e) {
                    ErrorHandler.handle(fragManager, e);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (novaFotoUri != null)
            savedInstanceState.putString("cameraImageUri", novaFotoUri.toString());
        // Saved even when null; onRestoreInstanceState then reads back null.
        savedInstanceState.putString("tipoFoto", tipoFoto);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Evicts every photo of this vehicle from the loader cache and detaches the adapter;
        // without a vehicle no adapter exists, which the null check covers.
        if (veiculoDetalhado != null)
            for (String url : veiculoDetalhado.getFotosVeiculo())
                galleryAdapter.getImageLoader().removeBitmapFromCache(url);

        galeriaFotos.setAdapter(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.action_bar_detalhamento_veiculo_activity, menu);
        // The reserve item stays only when the availability description is exactly "Disponível";
        // Objects.equals tolerates a null description.
        if (veiculoDetalhado != null && !Objects.equals(veiculoDetalhado.getDisponibilidade().getDescricao(), "Disponível")) {
            menu.removeItem(R.id.reservar_actbar);
        }
        // The menu is kept so processManterReserva can remove the reserve item later, and the
        // notifications item is the target for notification updates.
        this.menu = menu;
        menuItem = menu.findItem(R.id.notificacoes_actbar);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Runs each time the menu is prepared, including after invalidateOptionsMenu,
            // reloading the stored notifications into the notifications item.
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

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.sair_actbar:
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            case R.id.ajuda_actbar:
                String quebraLinha = System.getProperty("line.separator");
                String msgAjuda = "Verifique as informações do veículo na coluna da esquerda." + quebraLinha
                        + "Insira mais fotos do veículo tocando no ícone da câmera na barra superior." + quebraLinha
                        + "Para reservar o veículo toque sobre o texto 'Reservar'.";
                ActionBarManager.help(fragManager, msgAjuda);
                break;
            case R.id.configuracoes_actbar:
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                break;
            case R.id.notificacoes_actbar:
                try {
                    NotificacaoController.marcarNotificacoesComoLidas(
                            ldmApp.getDatabaseManager(), menuItem);
                } catch (JSONException e1) {
                    ErrorHandler.handle(fragManager, e1);
                }
                break;
            case R.id.picture_chassi_actbar:
                // The file name uses the current photo count, so a vehicle with 3 photos captures
                // to "FotoDetalhamento3.jpg"; if no URI can be made the camera is not started.
                novaFotoUri = ImageUtilities.getOutputImageFileUri(
                        getApplicationContext(), "FotoDetalhamento" + veiculoDetalhado.getFotosVeiculo().size() + ".jpg");
                tipoFoto = "C";
                if (novaFotoUri != null)
                    CameraUtil.takePicture(this, novaFotoUri, CAMERA_PIC_REQUEST, PreferenceHelper.useBuildInCamera(this));
                break;
            case R.id.picture_modelo_actbar:
                novaFotoUri = ImageUtilities.getOutputImageFileUri(
                        getApplicationContext(), "FotoDetalhamento" + veiculoDetalhado.getFotosVeiculo().size() + ".jpg");
                tipoFoto = "M";
                if (novaFotoUri != null)
                    CameraUtil.takePicture(this, novaFotoUri, CAMERA_PIC_REQUEST, PreferenceHelper.useBuildInCamera(this));
                break;
            case R.id.reservar_actbar:
                // The reservation itself runs in ReservarVeiculoListener only when the user
                // confirms.
                DialogHelper.showConfirmDialog(fragManager, null,
                        "Tem certeza que deseja reservar este veículo?",
                        new ReservarVeiculoListener(), null);
                ConfiguracaoActivity.setChamador(this.getClass().getName());
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }


    @Override
    public void onBackPressed() {
        // Returns to ConsultaEstoqueActivity, clearing activities above it, and carries the
        // vehicle with its updated photos and availability; the result is RESULT_OK only when a
        // vehicle exists.
        Intent returnIntent = new Intent(this, ConsultaEstoqueActivity.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.putExtra("veiculoDetalhado", veiculoDetalhado);

        if (veiculoDetalhado == null)
            setResult(Activity.RESULT_CANCELED, returnIntent);
        else
            setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        // Detaching stops the running task from calling back into the instance being destroyed;
        // onCreate of the next instance reattaches it.
        if (manterFotoTask != null) {
            manterFotoTask.detach();
            return (manterFotoTask);
        }
        return (null);
    }

    @Override
    public void onTaskFinished(String json, Object param, Operation operation, boolean isOnline) {
        // A null answer is reported as "Sem resposta do servidor." and nothing is dispatched.
        if (json != null) {
            try {
                JSONObject jsonRaiz = new JSONObject(json);
                Resposta resposta = new Resposta(jsonRaiz.getJSONObject("Resposta"));
                // Only an answer whose "Resposta" object is ok reaches the per-operation handlers;
                // otherwise it becomes a ServiceException shown to the user.
                if (resposta.isOk()) {
                    switch (operation) {
                        case MANTER_FOTO_VEICULO:
                            // Answers delivered while offline do not update the screen.
                            if (isOnline)
                                processManterFoto((Foto) param, json);
                            break;
                        case MANTER_RESERVA_VEICULO:
                            if (isOnline)
                                if (!AlertaResponseUtil.possuiAlerta(this, json, null))
                                    processManterReserva(json);
                            break;
                    }

                    // Deletion queued while the new cover photo was being set
                    if (excluirPendente != null) {
                        manterFotoTask = new PostTask(this, this.listener, excluirPendente, Operation.MANTER_FOTO_VEICULO, "Excluindo foto...");
                        excluirPendente = null;
                        manterFotoTask.execute();
                    }
                } else {
                    ErrorHandler.handle(fragManager, new ServiceException(resposta));
                }
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            }
        } else {
            ErrorHandler.handle(fragManager, new Exception("Sem resposta do servidor."));
        }

    }

    private void setupView() {
        // Locks the screen to sensor landscape when the app is configured as landscape-only.
        if (HYUNDAIMobile.isLandscapeOnly(this.getApplicationContext()))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        imagemPrincipal = (ImageView) this.findViewById(R.id.ivPrincipal);

        bandeira = (TextView) this.findViewById(R.id.tvBandeira);
        familia = (TextView) this.findViewById(R.id.tvFamilia);
        modelo = (TextView) this.findViewById(R.id.tv_aprovacao_proposta_modelo);
        anoFabricacao = (TextView) this.findViewById(R.id.tvAnoFabricacao);
        combustivel = (TextView) this.findViewById(R.id.tvCombustivel);
        preco = (TextView) this.findViewById(R.id.tvPreco);
        diasEstoque = (TextView) this.findViewById(R.id.tvDiasEmEstoque);
        quilometragem = (TextView) this.findViewById(R.id.tvQuilometragem);
        corExterna = (TextView) this.findViewById(R.id.tvCorExterna);
        placa = (TextView) this.findViewById(R.id.tvPlaca);
        chassi = (TextView) this.findViewById(R.id.tvChassi);
        opcionais = (TextView) this.findViewById(R.id.tvDescricoesOpcionais);
        filialEstoque = (TextView) this.findViewById(R.id.tvFilialDeEstoque);
        vagaEstoque = (TextView) this.findViewById(R.id.tvVagaEstoque);
        situacao = (TextView) this.findViewById(R.id.tvDescricaoSituacao);
        disponibilidade = (TextView) this.findViewById(R.id.tvDescricaoDisponibilidade);

        excluirFoto = (ImageButton) this.findViewById(R.id.ibExcluirFoto);

        capaFoto = (ImageButton) this.findViewById(R.id.ibCapa);

        galeriaFotos = (Gallery) this.findViewById(R.id.gFotos);

        iv = (ImageView) this.findViewById(R.id.ivPrincipal);

    }

    private void setListeners() {

        galeriaFotos.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stores the tapped index so the delete and cover buttons act on the photo now
                // being previewed.
                positionClique = position;
                if (PreferenceHelper.isViewDemo(detalhamentoVeiculoActivity)) {
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/bravos-mobile/" + veiculoDetalhado.getFotosVeiculo().get(position));
                    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imgFile))) {
                        iv.setImageBitmap(ImageUtilities.shrinkImage(bis, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH));
                    } catch (IOException e) {
                        galleryAdapter.getImageLoader().loadImageDrawable(
                                veiculoDetalhado.getFotosVeiculo().get(position), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, detalhamentoVeiculoActivity);
                    }
                } else {
                    galleryAdapter.getImageLoader().loadImage(
                            veiculoDetalhado.getFotosVeiculo().get(position), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, imagemPrincipal);
                }

            }

        });

        capaFoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover change happens in AlterarFotoListener only when the user confirms.
                DialogHelper.showConfirmDialog(fragManager, null,
                        "Deseja definir esta foto como capa?",
                        new AlterarFotoListener(), null);
            }
        });

        excluirFoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deletion happens in ExcluirFotoListener only when the user confirms.
                DialogHelper.showConfirmDialog(fragManager, null,
                        "Deseja realmente remover esta foto?",
                        new ExcluirFotoListener(), null);
            }
        });

    }


    /**
     * Applies a successful photo answer to the local state, chosen by the mode of the Foto sent.
     */
    private void processManterFoto(Foto foto, String json) {
        // The finished task is dropped so nothing is retained across a configuration change unless
        // a follow-up task is started below.
        manterFotoTask = null;

        String msgNotificacao;
        if (json != null) {
            if (foto.getModo().equals("E")) {
                // If the path is no longer in the list nothing changes and no notification is
                // added. Otherwise it is removed and evicted from the cache, and the preview goes
                // back to index 0: deleting b from [a, b, c] leaves [a, c] with a shown.
                if (veiculoDetalhado.getFotosVeiculo().contains(foto.getCaminhoFoto())) {
                    int index = veiculoDetalhado.getFotosVeiculo().indexOf(foto.getCaminhoFoto());
                    galleryAdapter.getImageLoader().removeBitmapFromCache(veiculoDetalhado.getFotosVeiculo().get(index));
                    veiculoDetalhado.getFotosVeiculo().remove(index);

                    if (veiculoDetalhado.getFotosVeiculo().size() > 0) {
                        positionClique = 0;
                        if (PreferenceHelper.isViewDemo(this)) {
                            File imgFile = new File(Environment.getExternalStorageDirectory() + "/bravos-mobile/" + veiculoDetalhado.getFotosVeiculo().get(0));
                            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imgFile))) {
                                iv.setImageBitmap(ImageUtilities.shrinkImage(bis, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH));
                            } catch (FileNotFoundException e) {
                                galleryAdapter.getImageLoader().loadImageDrawable(
                                        veiculoDetalhado.getFotosVeiculo().get(0), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, this);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            galleryAdapter.getImageLoader().loadImage(
                                    veiculoDetalhado.getFotosVeiculo().get(0), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, imagemPrincipal);
                        }
                    } else {
                        // The last photo was deleted: the preview shows the generic car drawable,
                        // the cover is cleared and both buttons are hidden.
                        try (InputStream generico = getApplicationContext().getResources().openRawResource(R.drawable.imagem_carro_generico_grande)) {
                            imagemPrincipal.setImageBitmap(ImageUtilities.shrinkImage(generico, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        veiculoDetalhado.setFotoCapa(null);

                        excluirFoto.setVisibility(View.GONE);
                        capaFoto.setVisibility(View.GONE);
                    }

                    msgNotificacao = "Foto do veículo " + veiculoDetalhado.getDescricaoModelo() + " excluída com sucesso.";
                    try {
                        NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, msgNotificacao);
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                    // Tells the gallery the list it was given has changed.
                    galleryAdapter.notifyDataSetChanged();
                }
            } else if (foto.getModo().equals("A")) {
                // The local cover is updated only when the path is still among the vehicle's
                // photos.
                if (veiculoDetalhado.getFotosVeiculo().contains(foto.getCaminhoFoto())) {
                    veiculoDetalhado.setFotoCapa(foto.getCaminhoFoto());
                    msgNotificacao = "Nova capa para o veículo " + veiculoDetalhado.getDescricaoModelo() + " selecionada.";
                    try {
                        NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, msgNotificacao);
                    } catch (JSONException e) {
                        ErrorHandler.handle(fragManager, e);
                    }
                }
            } else if (foto.getModo().equals("I")) {
                try {
                    JSONObject jsons = new JSONObject(json);

                    if (PreferenceHelper.isViewDemo(detalhamentoVeiculoActivity)) {
                        // Demo mode records the captured file's last path segment; otherwise the
                        // path returned in "CaminhoFoto" is stored.
                        veiculoDetalhado.getFotosVeiculo().add(novaFotoUri.getLastPathSegment());
                    } else {
                        veiculoDetalhado.getFotosVeiculo().add(jsons.getString("CaminhoFoto"));
                    }
                    // A vehicle whose only photo is this one gets it as cover: the same Foto is
                    // reused with mode "A" and sent again, and its answer comes back through
                    // onTaskFinished into the "A" branch.
                    if (veiculoDetalhado.getFotosVeiculo().size() == 1) {
                        foto.setModo("A");
                        foto.setCaminhoFoto(jsons.getString("CaminhoFoto"));
                        foto.setCapa(true);
                        manterFotoTask = new PostTask(this, this.listener, foto, Operation.MANTER_FOTO_VEICULO, ALTERAR_FOTO_MSG);
                        manterFotoTask.execute();
                    }
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                galleryAdapter.notifyDataSetChanged();
                // The preview moves to the new photo at the end of the list; with 4 photos it
                // shows index 3.
                positionClique = veiculoDetalhado.getFotosVeiculo().size() - 1;

                if (PreferenceHelper.isViewDemo(this)) {
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/bravos-mobile/" + veiculoDetalhado.getFotosVeiculo().get(positionClique));
                    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imgFile))) {
                        iv.setImageBitmap(ImageUtilities.shrinkImage(bis, IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH));
                    } catch (FileNotFoundException e) {
                        galleryAdapter.getImageLoader().loadImageDrawable(
                                veiculoDetalhado.getFotosVeiculo().get(positionClique), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, iv, this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    galleryAdapter.getImageLoader().loadImage(
                            veiculoDetalhado.getFotosVeiculo().get(positionClique), IMAGEVIEW_HEIGHT, IMAGEVIEW_WIDTH, imagemPrincipal);
                }
                positionClique = veiculoDetalhado.getFotosVeiculo().size() - 1;
                // Shown again because they are hidden while the vehicle has no photos.
                excluirFoto.setVisibility(View.VISIBLE);
                capaFoto.setVisibility(View.VISIBLE);
                msgNotificacao = "Foto do veículo " + veiculoDetalhado.getDescricaoModelo() + " salva com sucesso.";
                try {
                    // This overload gets no menu item; the invalidateOptionsMenu call below makes
                    // onPrepareOptionsMenu reload the notifications into the item.
                    NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), msgNotificacao);
                } catch (JSONException e) {
                    ErrorHandler.handle(fragManager, e);
                }
                invalidateOptionsMenu();
            }
        }
    }

    private void processManterReserva(String json) {
        if (json != null) {
            try {
                // The full answer is parsed again here to read the confirmation message.
                ManterReservaVeiculoResposta manterReservaVeiculoRetorno = new ManterReservaVeiculoResposta(new JSONObject(json));

                Resposta resposta = manterReservaVeiculoRetorno.getResposta();

                if (manterReservaVeiculoRetorno.getResposta().isOk()) {
                    String msg = manterReservaVeiculoRetorno.getMensagemConfirmacao();
                    DialogHelper.showOkDialog(fragManager, null, msg, null);
                    // Marks the vehicle reserved locally, rewrites the availability field and
                    // removes the reserve item, so the vehicle sent back on exit carries the new
                    // state.
                    veiculoDetalhado.getDisponibilidade().setDescricao("RESERVADO");
                    veiculoDetalhado.getDisponibilidade().setCor("#d0c70f");
                    processarCampo(disponibilidade, "Disponibilidade", veiculoDetalhado.getDisponibilidade().getDescricao());
                    menu.removeItem(R.id.reservar_actbar);
                    NotificacaoController.adicionarNotificacao(ldmApp.getDatabaseManager(), menuItem, msg.toString());
                } else {
                    StringBuilder msgs = new StringBuilder();
                    for (String s : manterReservaVeiculoRetorno.getResposta().getMensagens()) {
                        msgs.append(s).append(System.getProperty("line.separator"));
                    }
                    // A failed answer is passed to ErrorHandler as a ServiceException built from
                    // its Resposta.
                    ErrorHandler.handle(fragManager, new ServiceException(resposta));
                }
            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            } catch (Exception e) {
                ErrorHandler.handle(fragManager, e);
            }
        } else {
            ErrorHandler.handle(fragManager, new Exception("Erro ao reservar o veículo."));
        }
    }

    /**
     * Shows "title:\n  value" with right and bottom margins of 10, so ("Combustível", "Flex")
     * becomes "Combustível:\n  Flex". A null or empty value hides the view instead of showing an
     * empty label. Callers ignore the returned view.
     */
    private TextView processarCampo(TextView tv, String titulo, String valor) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, 0, 10, 10);

        if (valor != null && !valor.isEmpty() && valor.length() > 0) {
            tv.setText(titulo + ":\n  " + valor);
            tv.setLayoutParams(lp);
        } else {
            tv.setVisibility(View.GONE);
        }

        return tv;
    }

    private String getFilial() {
        // Joins the two codes with a dot: empresa 1 and revenda 2 give "1.2". The reservation
        // sends this as its branch code, separate from the Filial built from the login.
        return veiculoDetalhado.getEmpresa() + "." + veiculoDetalhado.getRevenda();
    }

    /**
     * On confirmation deletes the photo at positionClique; when that photo is the cover, a
     * replacement cover is requested first and the delete is held in excluirPendente until that
     * request succeeds.
     */
    private class ExcluirFotoListener extends BaseOnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Foto foto = new Foto();

            foto.setModo("E");
            foto.setTipoFoto("C");
            foto.setCaminhoFoto(veiculoDetalhado.getFotosVeiculo().get(positionClique));
            foto.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
            foto.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());

            // Deleting the cover also flags the stock search for refreshing.
            if (veiculoDetalhado.getFotosVeiculo().get(positionClique).equals(veiculoDetalhado.getFotoCapa())) {
                PreferenceHelper.setAtualizarBusca(activityContext, true);
                // The selected cover is not first, so the first photo becomes the new cover:
                // deleting cover b from [a, b, c] sets a as cover, then deletes b.
                if (positionClique > 0) {
                    Foto fotoCapa = new Foto();

                    fotoCapa.setModo("A");
                    fotoCapa.setTipoFoto("C");
                    fotoCapa.setCapa(true);
                    fotoCapa.setCaminhoFoto(veiculoDetalhado.getFotosVeiculo().get(0));
                    fotoCapa.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
                    fotoCapa.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());

                    manterFotoTask = new PostTask(DetalhamentoVeiculoActivity.this, listener, fotoCapa, Operation.MANTER_FOTO_VEICULO, ALTERAR_FOTO_MSG);
                    manterFotoTask.execute();
                    excluirPendente = foto;
                } else if (veiculoDetalhado.getFotosVeiculo().size() > 1) {
                    Foto fotoCapa = new Foto();

                    fotoCapa.setModo("A");
                    if (Boolean.TRUE.equals(veiculoDetalhado.getNovo())) {
                        fotoCapa.setTipoFoto("M");
                        fotoCapa.setIdentificadorVeiculo(veiculoDetalhado.getModelo());
                    } else {
                        fotoCapa.setTipoFoto("C");
                        fotoCapa.setIdentificadorVeiculo(veiculoDetalhado.getChassi());
                    }

                    fotoCapa.setCapa(true);
                    fotoCapa.setCaminhoFoto(veiculoDetalhado.getFotosVeiculo().get(positionClique + 1));
                    fotoCapa.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                    manterFotoTask = new PostTask(DetalhamentoVeiculoActivity.this, listener, fotoCapa, Operation.MANTER_FOTO_VEICULO, ALTERAR_FOTO_MSG);
                    manterFotoTask.execute();
                    excluirPendente = foto;
                }
            }
            // Compares references: the delete goes out now unless this same Foto was just queued
            // behind a cover change.
            if (excluirPendente != foto) {
                manterFotoTask = new PostTask(DetalhamentoVeiculoActivity.this, listener, foto, Operation.MANTER_FOTO_VEICULO, EXCLUIR_FOTO_MSG);
                manterFotoTask.execute();
            }
        }
    }

    private class AlterarFotoListener extends BaseOnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Foto fotoCapa = new Foto();

            fotoCapa.setModo("A");
            fotoCapa.setTipoFoto("C");
            fotoCapa.setCaminhoFoto(veiculoDetalhado.getFotosVeiculo().get(positionClique));
            fotoCapa.setCapa(true);
            // Sends chassis and model joined by a comma as the identifier, for example "X,Y"; the
            // answer updates the local cover through the "A" branch of processManterFoto.
            fotoCapa.setIdentificadorVeiculo(veiculoDetalhado.getChassi() + "," + veiculoDetalhado.getModelo());
            fotoCapa.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
            PreferenceHelper.setAtualizarBusca(activityContext, true);
            manterFotoTask = new PostTask(DetalhamentoVeiculoActivity.this, listener, fotoCapa, Operation.MANTER_FOTO_VEICULO, ALTERAR_FOTO_MSG);
            manterFotoTask.execute();
        }
    }

    private class ReservarVeiculoListener extends BaseOnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Brand and branch code are copied from the login's default branch.
                Filial filial = new Filial();
                filial.setBandeira(respostaLogin.getFilialPadrao().getBandeira());
                filial.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());

                ManterReservaVeiculoChamada reservaVeiculoChamada = new ManterReservaVeiculoChamada();
                reservaVeiculoChamada.setChassi(veiculoDetalhado.getChassi());
                reservaVeiculoChamada.setCodigoUsuario(respostaLogin.getUsuario().getCodigoUsuario());
                reservaVeiculoChamada.setCodigoVeiculo(veiculoDetalhado.getVeiculo());
                reservaVeiculoChamada.setFilial(filial);
                reservaVeiculoChamada.setCodigoFilial(getFilial());
                // Sends "N" only when getNovo is TRUE; false or null sends "U".
                reservaVeiculoChamada.setNovoUsado(Boolean.TRUE.equals(veiculoDetalhado.getNovo()) ? "N" : "U");
                reservaVeiculoChamada.setPedidoFabrica(veiculoDetalhado.getPedidoFabrica());

                // The request is sent as a JSON string; its answer returns to onTaskFinished as
                // MANTER_RESERVA_VEICULO. This task is not retained across configuration changes.
                manterReservaVeiculoTask = new PostTask(DetalhamentoVeiculoActivity.this, listener, reservaVeiculoChamada.toJsonObject().toString(), Operation.MANTER_RESERVA_VEICULO, RESERVAR_VEICULO_MSG);
                manterReservaVeiculoTask.execute();

            } catch (JSONException e) {
                ErrorHandler.handle(fragManager, e);
            } catch (Exception e) {
                ErrorHandler.handle(fragManager, e);
            }
        }
    }
}
