/*
 * Lets the user photograph one checklist point of a six-step vehicle inspection, shows that
 * point's existing evidences in a grid, and uploads the new photo with a typed comment. onCreate
 * reads the step (passo) and the point's zero-based position from the intent extras, creates the
 * storage folders and loads the point's evidences from the static step lists of
 * InspecaoCondicaoVeiculoActivity. Tapping the image runs tirarFoto, which names the file and
 * opens the camera; onActivityResult decodes the photo for preview, keeps it in imageFile and
 * unlocks saving. Saving sends a multipart request off the main thread, and on success
 * setRetornoEvidenciaInspecao appends the static evidencia to the point's list, rebinds the step's
 * list view and closes the popup. tirarFoto must run before onActivityResult and the upload, since
 * both depend on the fileName it sets.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.api.ApiLinxDMSDemo;
import br.linx.dmscore.model.evidenciainspecao.MobChecklistMecEvidenciaResponse;
import br.linx.dmscore.repository.evidenciainspecao.EvidenciaInspecaoRepository;
import br.linx.dmscore.repositoryImp.evidenciainspecao.EvidenciaInspecaoRepositoryImpl;
import br.linx.dmscore.service.evidenciainspecao.EvidenciaInspecaoService;
import br.linx.dmscore.util.takepicture.CameraUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.Evidencia;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FotoPopup extends Activity {

    private HyundaiMobileApp ldmApp;
    private File cacheDir;
    private ImageButton exit, enviar;
    /**
     * Step number 1 to 6; it picks which static checklist list of InspecaoCondicaoVeiculoActivity
     * is read and written, and forms one folder level of the photo path.
     */
    public int passo;
    /**
     * One-based number of the checklist point; list lookups use index - 1, while folder paths and
     * the upload's sequenciaPontoChecklist use index itself.
     */
    private int index;
    private ImageView foto;
    public static String observacao;
    /**
     * Parallel to obsLista: entry i of each belongs to the same stored evidence, because both are
     * filled in the same loop step.
     */
    private List<String> uriList;
    /**
     * imageFile is set only by a successful onActivityResult and is the file the upload thread
     * sends.
     */
    private File file, imageFile;
    private EvidenciaGridAdapter evidenciaAdapter;
    private GridView gvEvidencia;
    /**
     * Name of the photo being captured, always starting with "/" so it can be appended right after
     * the point folder; set by tirarFoto and read by onActivityResult and the upload thread.
     */
    private String fileName;
    /**
     * Static so the response handler can fill it and add it to the point's evidence list; onCreate
     * replaces it with a fresh instance each time the popup opens.
     */
    public static Evidencia evidencia;
    private List<Evidencia> listaEvidencia;
    private List<String> obsLista;
    /**
     * Passed to the camera launch so its result is recognised in onActivityResult.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    public static String caminhoFoto = "";
    private Uri fileUri;
    private FragmentManager fragmentManager;
    /**
     * Static comment field; its text is read when the upload runs and again when the response is
     * stored.
     */
    public static EditText comentario;
    private EvidenciaInspecaoRepository evidenciaInspecaoRepository;
    /**
     * Holds the upload subscription created on each save press.
     */
    CompositeDisposable compositeDisposable;
    /**
     * Gates the save button: true only after a photo was captured and read back, reset to false
     * when a capture is cancelled or fails.
     */
    private boolean midiaAdicionada;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.passos_foto_popup);
        // The request runs asynchronously and its result is not awaited, so the rest of onCreate,
        // including folder creation, continues at once.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        evidencia = new Evidencia();

        // Used for the help and warning dialogs and for error reporting.
        fragmentManager = getFragmentManager();

        listaEvidencia = new ArrayList<>();
        ldmApp = (HyundaiMobileApp) getApplication();
        uriList = new ArrayList<>();
        obsLista = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        evidenciaInspecaoRepository = new EvidenciaInspecaoRepositoryImpl(getEvidenciaInspecaoService());

        compositeDisposable = new CompositeDisposable();

        // Without extras index and passo stay 0, so none of the step branches below match and the
        // grid starts empty.
        if (bundle != null) {
            // The extra holds a zero-based position; adding 1 gives the point number. Example:
            // position 0 gives index 1, folder ".../1" and list item 0.
            index = bundle.getInt("index") + 1;
            passo = bundle.getInt("passo");
        }
        comentario = (EditText) findViewById(R.id.edit3);
        // Base folder for all evidences of the current service order.
        cacheDir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/evidencias/" + InspecaoCondicaoVeiculoActivity.ordemServico);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        exit = (ImageButton) findViewById(R.id.btn_cancelar_foto);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Grid that lists the point's already stored evidences.
        gvEvidencia = (GridView) findViewById(R.id.gv_evidencias);

        // The thread is built once per screen and run in a new thread on each save press. It reads fileName,
        // imageFile, passo, index and the comment text when it runs, not when it is built, so it
        // sends the last captured photo.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The MIME type follows the name: "/evidencia-3.jpg" becomes "/EVIDENCIA-3.JPG",
                // which contains "JPG", so "image/jpg" is used. tirarFoto only produces ".jpg"
                // names, so the video branch is never reached from this screen.
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse(fileName.toUpperCase().contains("JPG") ? "image/jpg" : "video/mp4"),
                        imageFile
                );

                // The part is named "Arquivo" and carries the bare file name, for example
                // "evidencia-3.jpg" without the leading slash.
                MultipartBody.Part arquivo = MultipartBody.Part.createFormData("Arquivo", imageFile.getName(), requestBody);

                // Company and dealer codes come from the current branch held by HYUNDAIMobile and
                // are sent as plain text parts.
                RequestBody codigoempresa = RequestBody.create(
                        MediaType.parse("multipart/form-data"), HYUNDAIMobile.getFilial().getCodigoEmpresa()
                );
                RequestBody codigorevenda = RequestBody.create(
                        MediaType.parse("multipart/form-data"), HYUNDAIMobile.getFilial().getCodigoRevenda()
                );

                RequestBody ordemServico = RequestBody.create(
                        MediaType.parse("multipart/form-data"), String.valueOf(InspecaoCondicaoVeiculoActivity.ordemServico)
                );

                // No item sequence is set; null is passed to the repository in its place.
                RequestBody sequenciaItem = null;

                RequestBody sequenciaPasso = RequestBody.create(
                        MediaType.parse("multipart/form-data"), String.valueOf(passo)
                );

                RequestBody sequenciaPontoChecklist = RequestBody.create(
                        MediaType.parse("multipart/form-data"), String.valueOf(index)
                );

                RequestBody nomeArquivo = RequestBody.create(
                        MediaType.parse("multipart/form-data"), imageFile.getName()
                );

                // This local shadows the static observacao field; the comment text is taken at
                // upload time, so edits made after the photo was taken are included.
                RequestBody observacao = RequestBody.create(
                        MediaType.parse("multipart/form-data"), comentario.getText().toString()
                );

                // The request is subscribed on the I/O scheduler and observed on the main thread,
                // so the success handler can update views and finish the activity.
                compositeDisposable.add(evidenciaInspecaoRepository.manterEvidenciaInspecao(
                        codigoempresa,
                        codigorevenda,
                        ordemServico,
                        sequenciaItem,
                        sequenciaPasso,
                        sequenciaPontoChecklist,
                        arquivo,
                        nomeArquivo,
                        observacao
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(retorno -> setRetornoEvidenciaInspecao(retorno),
                                t -> {
                                    // ErrorHandler takes an Exception, so any Throwable that is
                                    // not one (an Error, say) is wrapped before being reported.
                                    if (t instanceof Exception)
                                        ErrorHandler.handle(getFragmentManager(), (Exception) t);
                                    else
                                        ErrorHandler.handle(getFragmentManager(), new Exception(t));
                                })
                );
            }
        });

        enviar = (ImageButton) findViewById(R.id.btn_salvar_foto);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successfully read photo sets this flag, so saving before capturing shows
                // the warning instead of uploading a null file.
                if (midiaAdicionada) {
                    // Wrapping the prepared Thread as a Runnable in a new Thread lets the same job
                    // run on every press, since one Thread object can be started only once.
                    new Thread(thread).start();
                } else {
                    DialogHelper.showOkDialog(fragmentManager, "Atenção!", "Adicione uma mídia antes de salvar.", null);
                }
            }
        });

        foto = (ImageView) findViewById(R.id.img_1);
        // Each tap recomputes the file name and launches the camera again.
        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tirarFoto();
            }
        });
        // Creates the per-step, per-point folder whose path matches the one onActivityResult reads
        // the photo from, with fileName appended.
        file = new File(Environment.getExternalStorageDirectory(),
                "/hyundai-mobile/evidencias/" + InspecaoCondicaoVeiculoActivity.ordemServico + "/" + passo + "/" + index);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The six branches differ only in which step list they read. Evidences without a photo
        // path are skipped in both lists at once, which keeps uriList and obsLista aligned.
        // Backslashes in stored paths become "|", so "a\b\c.jpg" is listed as "a|b|c.jpg".
        if(passo == 1){
            uriList = new ArrayList<>();
            if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(index - 1).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(index - 1).getEvidencia().size() > 0) {
                for (Evidencia evidencia : InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(index - 1).getEvidencia()) {
                    if (evidencia.getCaminhoFoto() != null) {
                        uriList.add(evidencia.getCaminhoFoto().replace("\\", "|"));
                        obsLista.add(evidencia.getObservacao());
                    }
                }
            }
        } else if(passo == 2){
            uriList = new ArrayList<>();
            if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.get(index - 1).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.get(index - 1).getEvidencia().size() > 0) {
                for (Evidencia evidencia : InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.get(index - 1).getEvidencia()) {
                    if (evidencia.getCaminhoFoto() != null) {
                        uriList.add(evidencia.getCaminhoFoto().replace("\\", "|"));
                        obsLista.add(evidencia.getObservacao());
                    }
                }
            }
        } else if(passo == 3){
            uriList = new ArrayList<>();
            if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(index - 1).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(index - 1).getEvidencia().size() > 0) {
                for (Evidencia evidencia : InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(index - 1).getEvidencia()) {
                    if (evidencia.getCaminhoFoto() != null) {
                        uriList.add(evidencia.getCaminhoFoto().replace("\\", "|"));
                        obsLista.add(evidencia.getObservacao());
                    }
                }
            }
        } else if(passo == 4){
            uriList = new ArrayList<>();
            if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.get(index - 1).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.get(index - 1).getEvidencia().size() > 0) {
                for (Evidencia evidencia : InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.get(index - 1).getEvidencia()) {
                    if (evidencia.getCaminhoFoto() != null) {
                        uriList.add(evidencia.getCaminhoFoto().replace("\\", "|"));
                        obsLista.add(evidencia.getObservacao());
                    }
                }
            }
        } else if(passo == 5){
            uriList = new ArrayList<>();
            if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(index - 1).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(index - 1).getEvidencia().size() > 0) {
                for (Evidencia evidencia : InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(index - 1).getEvidencia()) {
                    if(evidencia.getCaminhoFoto() != null){
                        uriList.add(evidencia.getCaminhoFoto().replace("\\", "|"));
                        obsLista.add(evidencia.getObservacao());
                    }
                }
            }
        } else if(passo == 6){
            uriList = new ArrayList<>();
            if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(index - 1).getEvidencia() != null && InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(index - 1).getEvidencia().size() > 0) {
                for (Evidencia evidencia : InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(index - 1).getEvidencia()){
                    if(evidencia.getCaminhoFoto() != null){
                        uriList.add(evidencia.getCaminhoFoto().replace("\\", "|"));
                        obsLista.add(evidencia.getObservacao());
                    }
                }
            }
        }
        // The adapter receives both parallel lists and this activity as its context.
        evidenciaAdapter = new EvidenciaGridAdapter(this, this, uriList, obsLista);
        gvEvidencia.setAdapter(evidenciaAdapter);

        setupActionBar();
    }

    /**
     * Demo mode, read from preferences, selects the demo API client; otherwise the live client is
     * used. Both use the saved base URL with the "/LinxDms/" path.
     */
    private EvidenciaInspecaoService getEvidenciaInspecaoService() {
        if (PreferenceHelper.isViewDemo(this.getApplicationContext())) {
            return new ApiLinxDMSDemo(PreferenceHelper.getBaseUrl(this), "/LinxDms/", this.getApplicationContext(), true).createService(EvidenciaInspecaoService.class);
        } else {
            return new ApiLinxDMS(PreferenceHelper.getBaseUrl(this), "/LinxDms/", true).createService(EvidenciaInspecaoService.class);
        }
    }

    /**
     * Returns 0 for a null list, so a point with no evidence yet gets "evidencia-1".
     */
    private int quantidadeEvidencias(List<Evidencia> lista) {
        return lista == null ? 0 : lista.size();
    }

    /**
     * Builds the photo name from the point's stored evidence count, so taking a photo again before
     * saving reuses the same name and the camera writes over the earlier file. If passo is outside
     * 1 to 6, fileName keeps its previous value.
     */
    public void tirarFoto() {
        if (passo == 1) {
            // New photos are numbered from the item's current evidence count. With two evidences
            // the file is "/evidencia-3.jpg". A null list counts as zero evidences. The leading
            // "/" lets the name be appended straight after index.
            fileName = "/evidencia-" + (quantidadeEvidencias(InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(index - 1).getEvidencia()) + 1) + ".jpg";
        } else if (passo == 2) {
            fileName = "/evidencia-" + (quantidadeEvidencias(InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.get(index - 1).getEvidencia()) + 1) + ".jpg";
        } else if (passo == 3) {
            fileName = "/evidencia-" + (quantidadeEvidencias(InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(index - 1).getEvidencia()) + 1) + ".jpg";
        } else if (passo == 4) {
            fileName = "/evidencia-" + (quantidadeEvidencias(InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.get(index - 1).getEvidencia()) + 1) + ".jpg";
        } else if (passo == 5) {
            fileName = "/evidencia-" + (quantidadeEvidencias(InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(index - 1).getEvidencia()) + 1) + ".jpg";
        } else if (passo == 6) {
            fileName = "/evidencia-" + (quantidadeEvidencias(InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(index - 1).getEvidencia()) + 1) + ".jpg";

        }

        // The relative path mirrors the folder layout used in onCreate and onActivityResult:
        // order, step, point, then the file name.
        fileUri = ImageUtilities.getOutputImageFileUri(getApplicationContext(), "/evidencias/" + InspecaoCondicaoVeiculoActivity.ordemServico + "/" + passo + "/" + index + fileName);

        // The path of the target URI is published in the static caminhoFoto.
        caminhoFoto = fileUri.getPath();

        // The last argument, from preferences, selects the built-in camera; the result comes back
        // to onActivityResult under CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
        CameraUtil.takePicture(this, fileUri, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, PreferenceHelper.useBuildInCamera(this));
    }

    /**
     * Runs on the main thread after a successful upload. Each step branch scans its list but acts
     * only on position index - 1. When the point already has a list, the server's photo id, the
     * comment and the server's file path are stored in evidencia, which is appended to that same
     * list; when it has none, a new list holding evidencia is created. The list is then set back
     * on the point and the step's list view gets its adapter again so it redraws.
     */
    private void setRetornoEvidenciaInspecao(MobChecklistMecEvidenciaResponse response) {

        if (passo == 1) {
            for (int j = 0; j < InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.size(); j++) {
                if (index - 1 == j) {
                    if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(j).getEvidencia() != null) {
                        listaEvidencia = new ArrayList<>();
                        listaEvidencia = InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(j).getEvidencia();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        evidencia.setCaminhoFoto(response.getCaminhoArquivo());
                        listaEvidencia.add(evidencia);
                    } else {
                        listaEvidencia = new ArrayList<>();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        listaEvidencia.add(evidencia);
                    }
                }
            }
            // Stores the list back on the point; in the existing-list branch this is the same list
            // object that was just appended to.
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(index - 1).setEvidencia(listaEvidencia);
            // Setting the shared adapter again makes the first step's list redraw with the new
            // evidence.
            PrimeiroPassoFragment.passoUm.setAdapter(InspecaoCondicaoVeiculoActivity.adapter1);
        } else if (passo == 2) {
            for (int j = 0; j < InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.size(); j++) {
                if (index - 1 == j) {
                    if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.get(j).getEvidencia() != null) {
                        listaEvidencia = new ArrayList<>();
                        listaEvidencia = InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.get(j).getEvidencia();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        evidencia.setCaminhoFoto(response.getCaminhoArquivo());
                        listaEvidencia.add(evidencia);
                    } else {
                        listaEvidencia = new ArrayList<>();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        listaEvidencia.add(evidencia);
                    }
                }
            }
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoDois.get(index - 1).setEvidencia(listaEvidencia);
            SegundoPassoFragment.passoDois.setAdapter(InspecaoCondicaoVeiculoActivity.adapter2);
        } else if (passo == 3) {
            for (int j = 0; j < InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.size(); j++) {
                if (index - 1 == j) {
                    if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(j).getEvidencia() != null) {
                        listaEvidencia = new ArrayList<>();
                        listaEvidencia = InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(j).getEvidencia();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        evidencia.setCaminhoFoto(response.getCaminhoArquivo());
                        listaEvidencia.add(evidencia);
                    } else {
                        listaEvidencia = new ArrayList<>();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        listaEvidencia.add(evidencia);
                    }
                }
            }
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.get(index - 1).setEvidencia(listaEvidencia);
            TerceiroPassoFragment.passoTres.setAdapter(InspecaoCondicaoVeiculoActivity.adapter3);
        } else if (passo == 4) {
            for (int j = 0; j < InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.size(); j++) {
                if (index - 1 == j) {
                    if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.get(j).getEvidencia() != null) {
                        listaEvidencia = new ArrayList<>();
                        listaEvidencia = InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.get(j).getEvidencia();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        evidencia.setCaminhoFoto(response.getCaminhoArquivo());
                        listaEvidencia.add(evidencia);
                    } else {
                        listaEvidencia = new ArrayList<>();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        listaEvidencia.add(evidencia);
                    }
                }
            }
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoQuatro.get(index - 1).setEvidencia(listaEvidencia);
            QuartoPassoFragment.passoQuatro.setAdapter(InspecaoCondicaoVeiculoActivity.adapter4);
        } else if (passo == 5) {
            for (int j = 0; j < InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.size(); j++) {
                if (index - 1 == j) {
                    if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(j).getEvidencia() != null) {
                        listaEvidencia = new ArrayList<>();
                        listaEvidencia = InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(j).getEvidencia();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        evidencia.setCaminhoFoto(response.getCaminhoArquivo());
                        listaEvidencia.add(evidencia);
                    } else {
                        listaEvidencia = new ArrayList<>();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        listaEvidencia.add(evidencia);
                    }
                }
            }
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoCinco.get(index - 1).setEvidencia(listaEvidencia);
            QuintoPassoFragment.passoCinco.setAdapter(InspecaoCondicaoVeiculoActivity.adapter5);
        } else if (passo == 6) {
            for (int j = 0; j < InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.size(); j++) {
                if (index - 1 == j) {
                    if (InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(j).getEvidencia() != null) {
                        listaEvidencia = new ArrayList<>();
                        listaEvidencia = InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(j).getEvidencia();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        evidencia.setCaminhoFoto(response.getCaminhoArquivo());
                        listaEvidencia.add(evidencia);
                    } else {
                        listaEvidencia = new ArrayList<>();
                        evidencia.setIdFoto(response.getIdFoto());
                        evidencia.setObservacao(comentario.getText().toString());
                        listaEvidencia.add(evidencia);
                    }
                }
            }
            InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.get(index - 1).setEvidencia(listaEvidencia);
            SextoPassoFragment.passoSeis.setAdapter(InspecaoCondicaoVeiculoActivity.adapter6);
        }

        // The popup closes only after a successful response; on an error it stays open, so the
        // user can retry the save.
        finish();
    }

    /**
     * super.onActivityResult is not called, hence the lint suppression.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other request codes are ignored.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The method is hidden from the public SDK, so it is looked up by reflection;
                    // if that fails the exception is only printed and the photo is still
                    // processed.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    //ratio do bitmap
                    options.inSampleSize = 3;

                    // The path must equal the one tirarFoto gave the camera; fileName starts with
                    // "/", giving for example ".../1/evidencia-3.jpg".
                    Bitmap bitmapOrg = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() +
                            "/hyundai-mobile/evidencias/" + InspecaoCondicaoVeiculoActivity.ordemServico + "/" + passo + "/" + index + fileName, options);

                    imageFile = new File(Environment.getExternalStorageDirectory() +
                            "/hyundai-mobile/evidencias/" + InspecaoCondicaoVeiculoActivity.ordemServico + "/" + passo + "/" + index + fileName);

                    // Opening the stream throws when the file is missing, which sends control to
                    // the catch block before midiaAdicionada is set, even though decodeFile alone
                    // would have returned null without throwing.
                    FileInputStream inputStream = new FileInputStream(imageFile);
                    byte[] buffer = new byte[(int) imageFile.length()];
                    inputStream.read(buffer);
                    inputStream.close();

                    foto.setImageBitmap(bitmapOrg);

                    // From here on the save button uploads imageFile.
                    midiaAdicionada = true;

                    PrimeiroPassoFragment.refresh();

                } catch (Exception ex) {
                    // On any failure the flag keeps its previous value and only a toast is shown.
                    Toast.makeText(this, "Não foi possível inserir a foto", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled retake disables saving even if an earlier capture in this popup
                // succeeded.
                midiaAdicionada = false;
                Toast.makeText(this, "Picture was not taken 1 ", Toast.LENGTH_SHORT).show();
            } else {
                midiaAdicionada = false;
                Toast.makeText(this, "Picture was not taken 2 ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the custom view, home icon and title, with the Up arrow that onOptionsItemSelected
     * routes to onBackPressed.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        //Exibe botao voltar na Action Bar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Manutenção de Evidências");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids are passed to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through the same confirmation dialog as the back key.
                onBackPressed();
                break;
            case R.id.ajuda_actbar:
                ActionBarManager.help(
                        fragmentManager,
                        "Clique no icone para " + "inserir uma nova foto, "
                                + "adicione uma observação "
                                + "se necessário e clique"
                                + " em confirmar.");
                break;
            case R.id.configuracoes_actbar:
                // Opens the app's configuration screen and registers this class name as the
                // caller.
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity
                        .setChamador(getClass().getName());
                break;
            case R.id.sair_actbar:
                // Leaves to the app's login class.
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the shared workshop menu that supplies the help, settings and exit ids handled
        // above.
        inflater.inflate(R.menu.action_bar_oficina, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation in a dialog that can't be dismissed by touching outside;
        // "Sim" finishes the popup and drops any photo not yet uploaded, while "Não" only closes
        // the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Voltar para a tela de Dashboard");
        builder.setMessage("Todas as informações não enviadas serão perdidas! Tem " +
                "certeza que deseja voltar para a tela de Inspeção da Condição do Veículo?").setCancelable(false);
        builder.setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        finish();
                    }

                }
        );
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
