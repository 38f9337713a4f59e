/*
 * Shows the check-in summary: a grid of the check-in's evidence photos plus four signature
 * buttons, and lets the user edit grid entries and draw signatures before sending. The hosting
 * activity supplies the evidence lists, vehicle types and check-in code through two listener
 * interfaces, so onCreate must run before onCreateView, and the activity must implement both
 * interfaces. Tapping a grid entry starts ManutencaoEvidenciaActivity, and onActivityResult writes
 * that screen's answer back into the shared evidence list before onUpdateGrid rebuilds the grid.
 * Each signature popup first requests the check-in's signature list; on save it writes a JPEG,
 * appends an entry to the evidence list and posts it. onTaskFinished handles both kinds of
 * response and refreshes listAssinatura, which decides between inclusion and update on the next
 * save. A static flag on CheckinActivity, whether the service order is open, selects receipt or
 * delivery signatures, grid editing and the send menu's title.
 */
package br.hyundai.linx.checkin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.HyundaiMobileApp;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import linx.lib.model.ModoOperacao;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.EvidenciasAssinatura;
import linx.lib.model.checkin.ListaEvidencias;
import linx.lib.model.checkin.ListaEvidenciasResposta;
import linx.lib.model.checkin.ManterEvidenciaCheckinResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.draw.DrawView;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every PostTask started here gets onPostTaskListener, which onCreate sets to this instance. So
 * both the signature-list request and the evidence saves report back to onTaskFinished, and both
 * kinds of result share the fields below.
 */
public class ResumoFragment extends Fragment implements OnPostTaskListener {
    /**
     * Request code for the maintenance screen. onActivityResult acts only on this code together
     * with RESULT_OK, so a cancelled edit leaves evidencias as it was.
     */
    private static final int MANUTENCAO_EVIDENCIA_REQUEST = 1;
    /**
     * Progress message passed to every MANTER_EVIDENCIA_CHECKIN PostTask started by the three
     * signature popups.
     */
    private static final String SALVAR_EVIDENCIA_MSG = "Salvando Evidência...";

    /**
     * Vehicle type with code 9, found by gerenciaEvidenciaAssinatura. Its first view's first part
     * becomes parteAssinatura. If several types carry code 9, the last one in the list wins.
     */
    private TipoVeiculo tipoAssinatura;

    /**
     * Signatures reported for this check-in, replaced whenever onTaskFinished parses a response.
     * The popups search it by observation text (Assinatura, AssinaturaEntrega or
     * AssinaturaConsultorCheckin) and then either send ALTERAR with the reported sequence number
     * or send INCLUIR with sequence 0. The list starts empty, so a first save made before any
     * response has arrived goes out as INCLUIR.
     */
    private List<EvidenciasAssinatura> listAssinatura;
    /**
     * Latch for client receipt saves. buildPopupAssinaturaCliente sets it and reads it to choose
     * ALTERAR.
     */
    private boolean gravouCliente;
    /**
     * The same latch for consultant saves. It is set when listAssinatura holds an
     * AssinaturaConsultorCheckin entry and is never cleared in this class, so after that every
     * consultant save, from the receipt or the delivery button, goes out as ALTERAR.
     */
    private boolean gravouConsultor;
    /**
     * Vehicle types read from the evidence listener in onCreate. The client receipt popup looks up
     * the part code of type 9 in this list.
     */
    private List<TipoVeiculo> tiposVeiculo;

    /**
     * Callbacks the hosting activity must provide, because onCreate casts the activity to this
     * type. The send menu calls callEnviarCheckin after the signature check. The maintenance
     * intent takes its observation list from getListaObservacoes. setAssinatura receives the
     * client receipt signature. The instance itself is also handed to ResumoAdapter along with the
     * grid entries.
     */
    public interface ResumoListener {
        public void callEnviarCheckin();
        public String getDescricaoParteChecklist(EvidenciaDois evidencia);
        public void setAssinatura(EvidenciaDois assinatura);
        public List<CampoChave> getListaObservacoes(EvidenciaDois evidencia);
        public List<TipoVeiculo> getTiposVeiculo();
    }

    /**
     * Signature thumbnail size in pixels. It is used as the target when shrinking a signature
     * image, and after a successful save it also becomes the literal width and height of all four
     * buttons' layout params.
     */
    private static final int PIC_ASSINATURA_WIDTH = 222;
    private static final int PIC_ASSINATURA_HEIGHT = 125;

    /**
     * evidencias is the full list from the listener's getEvidenciasGeral, and evidenciasAux is the
     * subset shown in the grid. Grid positions index evidenciasAux, but the position sent to the
     * maintenance screen is the index in evidencias.
     */
    private List<EvidenciaDois> evidenciasAux, evidencias;

    /**
     * Both listener fields point at the hosting activity. listener supplies the evidence lists,
     * vehicle types and check-in code, and gerenciaEvidenciaAssinatura assigns it again from
     * getActivity.
     */
    private ChecklistFragment.EvidenciasListener listener;
    private ResumoListener resumoListener;
    private GridView gvResumo;
    private ImageLoader imageLoader;
    /**
     * Login data parsed from the local database. Only its default branch code is read here, and
     * every evidence parcel built in this class carries that code.
     */
    private RespostaLogin respostaLogin;
    private PostTask manterEvidenciaTask;
    private OnPostTaskListener onPostTaskListener;
    /**
     * Current signature entries, found by observation text in onCreateView and onUpdateGrid or set
     * by a popup save. A field that is null, or whose part code is 0, gets the tap placeholder on
     * its button. verificaAssinaturas, by contrast, only tests for null.
     */
    private EvidenciaDois evidenciaAssinaturaCliente, evidenciaAssinaturaConsultor,evidenciaAssinaturaClienteEntrega;
    /**
     * First part of the first view of vehicle type 9. The client delivery popup copies its
     * description onto the new entry.
     */
    private ParteVeiculo parteAssinatura;
    /**
     * The consultant signature is drawn on both consultant buttons, while each client button shows
     * only its own signature.
     */
    private ImageButton btAssinaturaConsultor, btAssinaturaCliente, btAssinaturaConsultorEntrega,btAssinaturaClienteEntrega;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPostTaskListener = this;


        imageLoader = new ImageLoader(getActivity());
        HyundaiMobileApp app = (HyundaiMobileApp) getActivity().getApplication();
        // Login result cached under the operation name efetuarLogin. Its data holds the JSON
        // parsed into respostaLogin below.
        ValidadeOperacao validadeLogin = app.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        listener = (ChecklistFragment.EvidenciasListener) getActivity();
        evidencias = listener.getEvidenciasGeral();
        evidenciasAux = new ArrayList<>();
        listAssinatura = new ArrayList<>();
        resumoListener = (ResumoListener) getActivity();
        setHasOptionsMenu(true);

        try {
            respostaLogin = new RespostaLogin(validadeLogin.getDados());
        } catch (JSONException exception) {
            IOUtilities.logException(getActivity(), exception);
            ErrorHandler.handle(getFragmentManager(), exception);
        }

        tiposVeiculo = listener.getTiposVeiculos();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            evidencias = listener.getEvidenciasGeral();
            onUpdateGrid();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkin_resumo_fragment, container, false);

        gvResumo = (GridView) v.findViewById(R.id.gvResumoCheckin);

        btAssinaturaCliente = (ImageButton) v.findViewById(R.id.bt_checkin_assinatura_cliente);
        btAssinaturaClienteEntrega = v.findViewById(R.id.bt_checkin_assinatura_cliente_rec);
        btAssinaturaConsultor = (ImageButton) v.findViewById(R.id.bt_checkin_assinatura_consultor);
        btAssinaturaConsultorEntrega = v.findViewById(R.id.bt_checkin_assinatura_consultor_rec);
        btAssinaturaCliente.setImageResource(R.drawable.amarok_pcarros);
        gvResumo.setEmptyView(v.findViewById(R.id.llEmptyContentResumo));

        // Signatures and special parts stay out of the grid
        for(EvidenciaDois evidencia : evidencias) {
            // Code 0 is excluded like the listed part codes, the same as in onUpdateGrid.
            if (evidencia.getCodigoParteVeiculo() != 187 &&
                    evidencia.getCodigoParteVeiculo() != Evidencia.CODIGO_ASSINATURA &&
                    evidencia.getCodigoParteVeiculo() != 185 &&
                    evidencia.getCodigoParteVeiculo() != 0 &&
                    evidencia.getCodigoParteVeiculo() != 188 &&
                    evidencia.getCodigoParteVeiculo() != 189 &&
                    evidencia.getCodigoParteVeiculo() != 190 &&
                    evidencia.getCodigoParteVeiculo() != 191 &&
                    evidencia.getCodigoParteVeiculo() != 192 &&
                    evidencia.getCodigoParteVeiculo() != 193 &&
                    evidencia.getCodigoParteVeiculo() != 194 &&
                    evidencia.getCodigoParteVeiculo() != 195 &&
                    evidencia.getCodigoParteVeiculo() != 196 &&
                    evidencia.getCodigoParteVeiculo() != 197 &&
                    evidencia.getCodigoParteVeiculo() != 199 &&
                    evidencia.getCodigoParteVeiculo() != 198)

            {
                evidenciasAux.add(evidencia);
            } else {
                // In demo mode an excluded entry that carries a demo photo still goes to the grid,
                // and it is then not assigned to any signature field.
                if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidencia.getCaminhoFotoDemo() != null) {
                    evidenciasAux.add(evidencia);
                } else {
                    // The observation text, not the part code, decides which signature field an
                    // entry fills. When several entries share a text, the last one in the list
                    // wins. An excluded entry whose text matches none of the three is neither
                    // shown nor kept.
                    if (evidencia.getObservacao() != null && evidencia.getObservacao().equals("Assinatura")) {
                        evidenciaAssinaturaCliente = evidencia;
                    } else if (evidencia.getObservacao() != null && evidencia.getObservacao().equals("AssinaturaEntrega")){
                        evidenciaAssinaturaClienteEntrega = evidencia;
                    } else if (evidencia.getObservacao() != null && evidencia.getObservacao().equals("AssinaturaConsultorCheckin")){
                        evidenciaAssinaturaConsultor = evidencia;
                    }
                }
            }
        }
        // Once the service order is open no click listener is set, so the grid cannot be edited.
        if (!CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
            gvResumo.setOnItemClickListener((parent, view, position, id) -> {
                EvidenciaDois evidenciaDois;
                // A grid entry without a photo opens itself too, with no image to show.
                if (evidenciasAux.get(position).getCaminhoFoto() == null) {
                    evidenciaDois = evidenciasAux.get(position);
                } else {
                    evidenciaDois = evidenciasAux.get(position);
                }

                // The maintenance screen receives everything through this parcel and returns it,
                // possibly changed, under the same extra name. onActivityResult then reads the
                // position and mode from it.
                EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

                evidenciaMultipart.setCodigoCheckin(listener.getCodigoCheckin());
                evidenciaMultipart.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
                // Grid entries are always sent with vehicle type code 1, while the signature saves
                // send 27 or 10.
                evidenciaMultipart.setCodigoTipoVeiculo(1);
                evidenciaMultipart.setCodigoItemChecklist(evidenciaDois.getCodigoChecklist());
                evidenciaMultipart.setCodigoParteVeiculo(evidenciaDois.getCodigoParteVeiculo());
                evidenciaMultipart.setDescricaoParteVeiculo(evidenciaDois.getDescricaoParteVeiculo());
                // This is the index in the full evidencias list, not the grid position.
                // onActivityResult uses it to reach the entry, so evidencias must keep its order
                // while the maintenance screen is open.
                evidenciaMultipart.setPosition(evidencias.indexOf(evidenciaDois));

                // Checklist photos go out in ALTERAR_CHECKLIST mode, and on return only their
                // photo name and sequence are updated. Other entries use ALTERAR, which also
                // copies the part, description and observation back.
                if (evidenciaDois.isChecklist()) {
                    evidenciaMultipart.setCodigoParteVeiculo(evidenciaDois.getCodigoParteVeiculo());
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR_CHECKLIST);
                } else {
                    evidenciaMultipart.setCodigoParteVeiculo(evidenciaDois.getCodigoParteVeiculo());
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
                }
                evidenciaMultipart.setObservacao(evidenciaDois.getObservacao());
                evidenciaMultipart.setSequenciaEvidencia(evidenciaDois.getSequenciaEvidencia());

                // A real photo takes priority. The demo photo is used only in demo mode, and the
                // parcel is then flagged as demo. When neither exists, no image name is set.
                if (evidenciaDois.getCaminhoFoto() != null) {
                    evidenciaMultipart.setImageName(evidenciaDois.getCaminhoFoto());
                } else if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidenciaDois.getCaminhoFotoDemo() != null) {
                    evidenciaMultipart.setImageName(evidenciaDois.getCaminhoFotoDemo());
                    evidenciaMultipart.setDemo(true);
                }

                Intent manutencaoActivity = new Intent(getActivity(), ManutencaoEvidenciaActivity.class);
                manutencaoActivity.putExtra("checkin", listener.getCodigoCheckin());
                manutencaoActivity.putExtra("evidencia_multipart", evidenciaMultipart);
                // putParcelableArrayListExtra takes an ArrayList, so this cast succeeds only if
                // the listener's observation list really is one.
                manutencaoActivity.putParcelableArrayListExtra("observacao", (ArrayList<? extends Parcelable>) resumoListener.getListaObservacoes(evidenciaDois));
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with MANUTENCAO_EVIDENCIA_REQUEST.
                startActivityForResult(manutencaoActivity, MANUTENCAO_EVIDENCIA_REQUEST);
            });
        }

        // A missing consultant signature, or one with part code 0, puts the tap placeholder on a
        // white background on both consultant buttons.
        if (evidenciaAssinaturaConsultor == null || evidenciaAssinaturaConsultor.getCodigoParteVeiculo() == 0) {
            btAssinaturaConsultor.setImageResource(R.drawable.click);
            btAssinaturaConsultor.setBackgroundColor(android.graphics.Color.WHITE);


            btAssinaturaConsultorEntrega.setImageResource(R.drawable.click);
            btAssinaturaConsultorEntrega.setBackgroundColor(android.graphics.Color.WHITE);

        } else {
            imageLoader = new ImageLoader(getActivity());

            // In demo mode, a signature made on this device (the camera flag) is read straight
            // from the demo folder checkins/0, and other demo signatures go through
            // loadImageDrawable. Outside demo mode, loadImageDirect loads the stored path onto
            // both buttons.
            if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                if (evidenciaAssinaturaConsultor.isCamera()) {
                    // Example: the photo name assinaturaConsultor42.jpg gives
                    // checkins/0/assinaturaConsultor42.jpg inside the app folder on external
                    // storage. The demo folder is always 0, whatever the check-in code.
                    File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaConsultor.getCaminhoFoto());
                    File folderDemo = new File(arquivo.getParent());
                    // The folder is created if it is missing. A missing file still makes
                    // FileInputStream throw FileNotFoundException, which is an IOException, so it
                    // is logged and shown through ErrorHandler.
                    if (!folderDemo.exists()) {
                        folderDemo.mkdirs();
                    }
                    // Each shrinkImage call reads through its own stream, so two streams are
                    // opened on the same file to fill two buttons. try-with-resources closes both.
                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo));
                         BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(arquivo))) {
                        btAssinaturaConsultor.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                        btAssinaturaConsultorEntrega.setImageBitmap(ImageUtilities.shrinkImage(in2, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                    } catch (IOException e) {
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
                    }
                } else {
                    imageLoader.loadImageDrawable(evidenciaAssinaturaConsultor.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaConsultor, getActivity());
                }
            } else {
                imageLoader.loadImageDirect(evidenciaAssinaturaConsultor.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaConsultor);
                imageLoader.loadImageDirect(evidenciaAssinaturaConsultor.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaConsultorEntrega);
            }
        }

        // The client delivery button follows the same three-way choice as the consultant block,
        // but draws on its own button only.
        if (evidenciaAssinaturaClienteEntrega == null || evidenciaAssinaturaClienteEntrega.getCodigoParteVeiculo() == 0) {
            btAssinaturaClienteEntrega.setImageResource(R.drawable.click);
            btAssinaturaClienteEntrega.setBackgroundColor(android.graphics.Color.WHITE);
        } else {
            imageLoader = new ImageLoader(getActivity());

            if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                if (evidenciaAssinaturaClienteEntrega.isCamera()) {
                    File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaClienteEntrega.getCaminhoFoto());
                    File folderDemo = new File(arquivo.getParent());
                    if (!folderDemo.exists()) {
                        folderDemo.mkdirs();
                    }
                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo))) {
                        btAssinaturaClienteEntrega.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                    } catch (IOException e) {
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
                    }
                } else {
                    imageLoader.loadImageDrawable(evidenciaAssinaturaClienteEntrega.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaClienteEntrega, getActivity());
                }
            } else {
                imageLoader.loadImageDirect(evidenciaAssinaturaClienteEntrega.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaClienteEntrega);
            }
        }

        // The client receipt button makes the same choice. It replaces the drawable set on it
        // above, except where loading fails.
        if (evidenciaAssinaturaCliente == null || evidenciaAssinaturaCliente.getCodigoParteVeiculo() == 0) {
            btAssinaturaCliente.setImageResource(R.drawable.click);
            btAssinaturaCliente.setBackgroundColor(android.graphics.Color.WHITE);
        } else {
            imageLoader = new ImageLoader(getActivity());

            if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                if (evidenciaAssinaturaCliente.isCamera()) {
                    File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaCliente.getCaminhoFoto());
                    File folderDemo = new File(arquivo.getParent());
                    if (!folderDemo.exists()) {
                        folderDemo.mkdirs();
                    }
                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo))) {
                        btAssinaturaCliente.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                    } catch (IOException e) {
                        IOUtilities.logException(getActivity(), e);
                        ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
                    }
                } else {
                    imageLoader.loadImageDrawable(evidenciaAssinaturaCliente.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaCliente, getActivity());
                }
            } else {
                imageLoader.loadImageDirect(evidenciaAssinaturaCliente.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaCliente);
            }
        }

        gvResumo.setAdapter(new ResumoAdapter(getActivity(), resumoListener, evidenciasAux));

        evidencias = listener.getEvidenciasGeral();

        // Runs after the signature fields are known. It requires a vehicle type with code 9 whose
        // first view has at least one part.
        gerenciaEvidenciaAssinatura();

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.enviar_actbar:
                try {
                    if(verificaAssinaturas()){
                        resumoListener.callEnviarCheckin();
                    }
                } catch (Exception e) {
                    IOUtilities.logException(getActivity(), e);
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
                }
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The open service order selects the stage. When the order is open, the consultant and client
     * delivery signatures are required; otherwise the consultant and client receipt signatures
     * are. Only null fields fail, so an entry loaded with part code 0, shown as a placeholder,
     * still passes. One consultant field serves both stages.
     */
    private boolean verificaAssinaturas() {
        if(CheckinActivity.agendaCliente.isOrdemServicoAberta() && (evidenciaAssinaturaConsultor == null || evidenciaAssinaturaClienteEntrega == null)){
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Assinaturas de entrega do cliente e a do consultor são obrigatorias.", null);
            return false;
        } else if(!CheckinActivity.agendaCliente.isOrdemServicoAberta() && (evidenciaAssinaturaConsultor == null || evidenciaAssinaturaCliente == null)){
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Assinaturas de recebimento do cliente e a do consultor são obrigatorias.", null);
            return false;
        }
        return true;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and closes the stream in finally, even if
     * compress throws. A null stream means the caller could not open the file and has already
     * logged that, so nothing is written.
     */
    private void comprimeAssinatura(Bitmap b, FileOutputStream fos) {
        if (fos == null) {
            return;
        }
        try {
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
            }
        }
    }

    @SuppressLint("InflateParams")
    public void buildPopupAssinaturaCliente() {
        final DrawView mDrawView = new DrawView(getActivity());
        View assinaturaView = View.inflate(getActivity(), R.layout.assinatura, null);
        Button btLimpar = assinaturaView.findViewById(R.id.btLimpar);
        LinearLayout llWrapSign = assinaturaView.findViewById(R.id.ll_wrap_sign);
        LinearLayout llSignImageParent = assinaturaView.findViewById(R.id.signImageParent);
        TextView descricao_assinatura_textview = assinaturaView.findViewById(R.id.descricao_assinatura_textview);
        descricao_assinatura_textview.setText(R.string.descricao_assinatura_cliente_resumo_fragment);
        llSignImageParent.addView(mDrawView);

        // The wrapper is as wide as the screen minus 48 pixels (16 times 3). Its height is 0 with
        // weight 100, so its height comes from the weight.
        llWrapSign.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 16 * 3, 0, 100));
        btLimpar.setOnClickListener(v -> {
            mDrawView.clear();
        });

        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            e.printStackTrace();
        }
        AlertDialog.Builder alert_clientee = new AlertDialog.Builder(getActivity());
        alert_clientee.setTitle("Assinatura do Cliente");
        alert_clientee.setView(assinaturaView);

        alert_clientee.setNegativeButton("Fechar", (dialog, whichButton) -> {
            //cancelo
        });
        alert_clientee.setPositiveButton("Gravar Assinatura", (dialog, whichButton) -> {
            // Example: check-in 42 saves to checkins/42/assinatura42.jpg in the app folder on
            // external storage, or to checkins/0/assinatura42.jpg in demo mode. The file name
            // keeps the check-in code in both cases.
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "hyundai-mobile/checkins/" + listener.getCodigoCheckin() + "/" + "assinatura" + listener.getCodigoCheckin() + ".jpg");

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                file = new File(path, "hyundai-mobile/checkins/0/" + "assinatura" + listener.getCodigoCheckin() + ".jpg");
                File folderDemo = new File(file.getParent());

                if (!folderDemo.exists()) {
                    folderDemo.mkdirs();
                }
            }

            Uri uri = Uri.fromFile(file);
            try {
                // Any old file is replaced by an empty one before writing. A failure here is only
                // logged, and the FileOutputStream below opens the same path again.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else {
                    file.createNewFile();
                }
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO", e.getMessage());
            }
            // The DrawView sits inside llSignImageParent, so that layout's drawing cache is a
            // bitmap of the drawn strokes.
            llSignImageParent.setDrawingCacheEnabled(true);

            Bitmap b = llSignImageParent.getDrawingCache(true);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO:", e.toString());
            }
            comprimeAssinatura(b, fos);

            // Local entry for the fragment. Its part code 197 is one of the codes kept out of the
            // grid, and its observation Assinatura is how onUpdateGrid finds it again. The posted
            // parcel uses a different part code, taken from vehicle type 9.
            EvidenciaDois evidencia = new EvidenciaDois();
            evidencia.setCaminhoFoto("assinatura" + listener.getCodigoCheckin() + ".jpg");
            evidencia.setCodigoParteVeiculo(197);
            evidencia.setObservacao("Assinatura");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);


            // An entry is appended on every save, so saving twice leaves two Assinatura entries,
            // and the scans in onUpdateGrid keep the last one.
            evidencias.add(evidencia);

            EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

            // If several entries carry Assinatura, the sequence number of the last one is sent.
            for(EvidenciasAssinatura assinatura : listAssinatura) {
                if (assinatura.getObservacao().equals("Assinatura")) {
                    gravouCliente = true;
                    evidenciaMultipart.setSequenciaEvidencia(assinatura.getSequenciaEvidencia());
                }
            }

            // gravouCliente is a field and is never set back to false here. Once a save has found
            // a match, every later client receipt save goes out as ALTERAR.
            if (gravouCliente){
                // ALTERAR keeps the sequence number copied in the loop above, while INCLUIR sends
                // 0.
                evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
            }
            else {
                evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                evidenciaMultipart.setSequenciaEvidencia(0);
            }
            evidenciaMultipart.setCodigoCheckin(listener.getCodigoCheckin());
            evidenciaMultipart.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
            evidenciaMultipart.setCodigoTipoVeiculo(1);

            // Part code looked up for vehicle type 9. The type code 1 set above is overwritten
            // with 27 a few lines down, so 27 is the value sent.
            evidenciaMultipart.setCodigoParteVeiculo(TipoVeiculo.getCodigoParteVeiculo(tiposVeiculo, 9));
            evidenciaMultipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            evidenciaMultipart.setPosition(0);
            evidenciaMultipart.setCodigoTipoVeiculo(27);
            // The field is set before the post has any answer, so verificaAssinaturas counts the
            // signature as given from this point on.
            evidenciaAssinaturaCliente = evidencia;
            evidenciaMultipart.setObservacao(evidencia.getObservacao());

            evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
            evidenciaMultipart.setImageUri(uri);

            // The response arrives in onTaskFinished as MANTER_EVIDENCIA_CHECKIN. There it redraws
            // the buttons in demo mode and is then also read as a signature list.
            manterEvidenciaTask = new PostTask(getActivity(), onPostTaskListener, evidenciaMultipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN, SALVAR_EVIDENCIA_MSG);
            manterEvidenciaTask.execute();
            // The button is redrawn from the file just written, using the same choice between the
            // check-in folder and the demo folder as the save above.
            File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + listener.getCodigoCheckin() + "/" + evidencia.getCaminhoFoto());
            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidencia.getCaminhoFoto());
                File folderDemo = new File(arquivo.getParent());

                if (!folderDemo.exists()) {
                    folderDemo.mkdirs();
                }
            }
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo))) {
                btAssinaturaCliente.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AlertDialog alert = alert_clientee.create();
        alert.show();

        Window window = alert.getWindow();
        Objects.requireNonNull(window);
        // After it is shown, the dialog window is sized to the screen minus 16 pixels in each
        // dimension.
        window.setLayout(UiUtilities.getScreenWidth(getActivity()) - (int) (16 * 1f), UiUtilities.getScreenHeight(getActivity()) - (int) (16 * 1f));
    }

    @SuppressLint("InflateParams")
    public void buildPopupAssinaturaClienteEntrega () {

        final DrawView mDrawView = new DrawView(getActivity());
        View assinaturaView = View.inflate(getActivity(), R.layout.assinatura, null);
        Button btLimpar = assinaturaView.findViewById(R.id.btLimpar);
        LinearLayout llWrapSign = assinaturaView.findViewById(R.id.ll_wrap_sign);
        LinearLayout llSignImageParent = assinaturaView.findViewById(R.id.signImageParent);
        TextView descricao = assinaturaView.findViewById(R.id.descricao_assinatura_textview);
        descricao.setText(R.string.descricao_popup_assinatura_cliente_entrega_resumo_fragment);
        descricao.setVisibility(View.VISIBLE);
        llSignImageParent.addView(mDrawView);

        llWrapSign.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 16 * 3, 0, 100));
        btLimpar.setOnClickListener(v -> {
            mDrawView.clear();
        });

        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            e.printStackTrace();
        }
        AlertDialog.Builder alert_clientee = new AlertDialog.Builder(getActivity());
        alert_clientee.setTitle("Assinatura do Cliente");
        alert_clientee.setView(assinaturaView);

        alert_clientee.setNegativeButton("Fechar", (dialog, whichButton) -> {
            //cancelo
        });
        alert_clientee.setPositiveButton("Gravar Assinatura", (dialog, whichButton) -> {
            File path = Environment.getExternalStorageDirectory();
            // Example: check-in 42 saves to checkins/42/AssinaturaEntrega42.jpg, or to
            // checkins/0/AssinaturaEntrega42.jpg in demo mode.
            File file = new File(path, "hyundai-mobile/checkins/" + listener.getCodigoCheckin() + "/" + "AssinaturaEntrega" + listener.getCodigoCheckin() + ".jpg");

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                file = new File(path, "hyundai-mobile/checkins/0/" + "AssinaturaEntrega" + listener.getCodigoCheckin() + ".jpg");
                File folderDemo = new File(file.getParent());

                if (!folderDemo.exists()) {
                    folderDemo.mkdirs();
                }
            }

            Uri uri = Uri.fromFile(file);
            try {
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else {
                    file.createNewFile();
                }
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO", e.getMessage());
            }
            llSignImageParent.setDrawingCacheEnabled(true);

            Bitmap b = llSignImageParent.getDrawingCache(true);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO:", e.toString());
            }
            comprimeAssinatura(b, fos);

            EvidenciaDois evidencia = new EvidenciaDois();
            evidencia.setCaminhoFoto("AssinaturaEntrega" + listener.getCodigoCheckin() + ".jpg");
            evidencia.setCodigoParteVeiculo(197);
            // The description comes from parteAssinatura, so gerenciaEvidenciaAssinatura must have
            // run before this save. The parcel copies the same description.
            evidencia.setDescricaoParteVeiculo(parteAssinatura.getDescricaoParteVeiculo());
            evidencia.setObservacao("AssinaturaEntrega");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            evidencias.add(evidencia);

            EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

            // Only a delivery signature found in listAssinatura makes this save ALTERAR.
            boolean gravouEntrega = false;
            for(EvidenciasAssinatura assinatura : listAssinatura) {
                if (assinatura.getObservacao().equals("AssinaturaEntrega")) {
                    gravouEntrega = true;
                    evidenciaMultipart.setSequenciaEvidencia(assinatura.getSequenciaEvidencia());
                }
            }
            if (gravouEntrega){
                evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
            }
            else {
                evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                evidenciaMultipart.setSequenciaEvidencia(0);
            }
            evidenciaMultipart.setCodigoCheckin(listener.getCodigoCheckin());
            evidenciaMultipart.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
            evidenciaMultipart.setCodigoTipoVeiculo(1);

            // Part 197 and vehicle type 27 are sent. The type code 1 set just above is
            // overwritten.
            evidenciaMultipart.setCodigoParteVeiculo(197);
            evidenciaMultipart.setCodigoTipoVeiculo(27);
            evidenciaMultipart.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());
            evidenciaMultipart.setPosition(0);
            // Set before the post is answered, like the receipt field, so the delivery check in
            // verificaAssinaturas passes from here on.
            evidenciaAssinaturaClienteEntrega = evidencia;
            evidenciaMultipart.setObservacao(evidencia.getObservacao());

            evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
            evidenciaMultipart.setImageUri(uri);

            manterEvidenciaTask = new PostTask(getActivity(), onPostTaskListener, evidenciaMultipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN, SALVAR_EVIDENCIA_MSG);
            manterEvidenciaTask.execute();
            File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + listener.getCodigoCheckin() + "/" + evidencia.getCaminhoFoto());
            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidencia.getCaminhoFoto());
                File folderDemo = new File(arquivo.getParent());

                if (!folderDemo.exists()) {
                    folderDemo.mkdirs();
                }
            }
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo))) {
                btAssinaturaClienteEntrega.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AlertDialog alert = alert_clientee.create();
        alert.show();

        Window window = alert.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(UiUtilities.getScreenWidth(getActivity()) - (int) (16 * 1f), UiUtilities.getScreenHeight(getActivity()) - (int) (16 * 1f));

    }

    @SuppressLint("InflateParams")
    public void buildPopupAssinaturaConsultor() {

        final DrawView mDrawView = new DrawView(getActivity());
        View assinaturaView = View.inflate(getActivity(), R.layout.assinatura, null);
        Button btLimpar = assinaturaView.findViewById(R.id.btLimpar);
        LinearLayout llWrapSign = assinaturaView.findViewById(R.id.ll_wrap_sign);

        LinearLayout llSignImageParent = assinaturaView.findViewById(R.id.signImageParent);
        llSignImageParent.addView(mDrawView);

        llWrapSign.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities.getScreenWidth(getActivity()) - 16 * 3, 0, 100));
        btLimpar.setOnClickListener(v -> {
            mDrawView.clear();
        });

        try {
            carregaListaEvidencias();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            e.printStackTrace();
        }
        AlertDialog.Builder alert_consultore = new AlertDialog.Builder(getActivity());
        alert_consultore.setTitle("Assinatura do Consultor");
        alert_consultore.setView(assinaturaView);

        alert_consultore.setNegativeButton("Fechar", (dialog, whichButton) -> {
            //cancelo
        });
        alert_consultore.setPositiveButton("Gravar Assinatura", (dialog, whichButton) -> {
            File path = Environment.getExternalStorageDirectory();
            // Example: check-in 42 saves to checkins/42/assinaturaConsultor42.jpg, or to
            // checkins/0/assinaturaConsultor42.jpg in demo mode.
            File file = new File(path, "hyundai-mobile/checkins/" + listener.getCodigoCheckin() + "/" + "assinaturaConsultor" + listener.getCodigoCheckin() + ".jpg");

            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                file = new File(path, "hyundai-mobile/checkins/0/" + "assinaturaConsultor" + listener.getCodigoCheckin() + ".jpg");
                File folderDemo = new File(file.getParent());

                if (!folderDemo.exists()) {
                    folderDemo.mkdirs();
                }
            }

            Uri uri = Uri.fromFile(file);
            try {
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else {
                    file.createNewFile();
                }
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO", e.getMessage());
            }
            llSignImageParent.setDrawingCacheEnabled(true);

            Bitmap b = llSignImageParent.getDrawingCache(true);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                IOUtilities.logException(getActivity(), e);
                Log.e("ERRO:", e.toString());
            }
            comprimeAssinatura(b, fos);

            EvidenciaDois evidencia = new EvidenciaDois();
            evidencia.setCaminhoFoto("assinaturaConsultor" + listener.getCodigoCheckin() + ".jpg");
            // Part 185 is kept out of the grid. The parcel below sends 185 with vehicle type 10,
            // not the 27 used for client signatures.
            evidencia.setCodigoParteVeiculo(185);
            evidencia.setDescricaoParteVeiculo("AssinaturaConsultorCheckin");
            evidencia.setObservacao("AssinaturaConsultorCheckin");
            evidencia.setSequenciaEvidencia(0);
            evidencia.setCamera(true);

            evidencias.add(evidencia);

            EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

            // If several entries carry AssinaturaConsultorCheckin, the sequence number of the last
            // one is sent.
            for(EvidenciasAssinatura assinatura : listAssinatura) {
                if (assinatura.getObservacao().equals("AssinaturaConsultorCheckin")) {
                    gravouConsultor = true;
                    evidenciaMultipart.setSequenciaEvidencia(assinatura.getSequenciaEvidencia());
                }
            }
            if (gravouConsultor){
                evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
            }
            else {
                evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                evidenciaMultipart.setSequenciaEvidencia(0);
            }
            evidenciaMultipart.setCodigoCheckin(listener.getCodigoCheckin());
            evidenciaMultipart.setCodigoFilial(respostaLogin.getFilialPadrao().getCodigoFilial());
            evidenciaMultipart.setCodigoTipoVeiculo(10);

            evidenciaMultipart.setCodigoParteVeiculo(185);
            evidenciaMultipart.setDescricaoParteVeiculo("AssinaturaConsultorCheckin");
            evidenciaMultipart.setPosition(0);
            evidenciaAssinaturaConsultor = evidencia;

            // Replaces a previous consultant signature in the list with the new one
            List<EvidenciaDois> list = listener.getEvidencias();
            // Searches the listener's list for the previous consultant entry. The first match is
            // removed and the loop stops, so at most one older entry goes. The new entry is
            // appended after the loop whether or not a match was found.
            for (EvidenciaDois evidenciaDois : listener.getEvidencias()) {
                if (evidenciaDois.getObservacao() != null && evidenciaDois.getObservacao().equals("AssinaturaConsultorCheckin")){
                    evidenciaAssinaturaConsultor = evidencia;
                    list.remove(evidenciaDois);
                    break;
                }
            }
            list.add(evidenciaAssinaturaConsultor);
            // The changed list is passed back through setEvidencias.
            listener.setEvidencias(list);

            evidenciaMultipart.setObservacao(evidencia.getObservacao());

            evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
            evidenciaMultipart.setImageUri(uri);

            manterEvidenciaTask = new PostTask(getActivity(), onPostTaskListener, evidenciaMultipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN, SALVAR_EVIDENCIA_MSG);
            manterEvidenciaTask.execute();
            File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + listener.getCodigoCheckin() + "/" + evidencia.getCaminhoFoto());
            if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidencia.getCaminhoFoto());
                File folderDemo = new File(arquivo.getParent());

                if (!folderDemo.exists()) {
                    folderDemo.mkdirs();
                }
            }
            // Both consultant buttons get the new image, each read through its own stream of the
            // saved file.
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo));
                 BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(arquivo))) {
                btAssinaturaConsultorEntrega.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                btAssinaturaConsultor.setImageBitmap(ImageUtilities.shrinkImage(in2, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
            } catch (IOException e) {
                IOUtilities.logException(getActivity(), e);
                ErrorHandler.handle(getActivity().getFragmentManager(), e);
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AlertDialog alert = alert_consultore.create();
        alert.show();

        Window window = alert.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(UiUtilities.getScreenWidth(getActivity()) - (int) (16 * 1f), UiUtilities.getScreenHeight(getActivity()) - (int) (16 * 1f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == MANUTENCAO_EVIDENCIA_REQUEST) && (resultCode == Activity.RESULT_OK)) {

            EvidenciaMultipart evidenciaMultipart = data.getParcelableExtra("evidencia_multipart");

            // Entries without a photo are removed at that position until one with a photo sits
            // there, and each removal shifts the later entries down. Example: at position 3, if
            // entries 3 and 4 lack photos and entry 5 has one, two entries are removed and the
            // former entry 5 is edited at position 3.
            while (evidencias.get(evidenciaMultipart.getPosition()).getCaminhoFoto() == null) {
                evidencias.remove(evidenciaMultipart.getPosition());
            }

            switch (evidenciaMultipart.getMode()) {
                case ALTERAR: {
                    EvidenciaDois evidencia = evidencias.get(evidenciaMultipart.getPosition());
                    // Image names containing demo are never written back, so a demo photo does not
                    // replace the entry's own photo path.
                    if (!evidenciaMultipart.getImageName().contains("demo"))
                        evidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                    evidencia.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    evidencia.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    evidencia.setObservacao(evidenciaMultipart.getObservacao());
                    evidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    break;
                }

                case ALTERAR_CHECKLIST:
                    EvidenciaDois evidencia = evidencias.get(evidenciaMultipart.getPosition());
                    if (!evidenciaMultipart.getImageName().contains("demo"))
                        evidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                    evidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    break;

                case EXCLUIR: {
                    EvidenciaDois evidenciaDois = evidencias.get(evidenciaMultipart.getPosition());
                    evidencias.remove(evidenciaMultipart.getPosition());
                    // The photo file is removed from the check-in's folder, or from checkins/0 in
                    // demo mode, using the same path rule as the saves.
                    File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + listener.getCodigoCheckin() + "/" + evidenciaDois.getCaminhoFoto());
                    if (PreferenceHelper.isViewDemo(getContext().getApplicationContext())) {
                        arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaDois.getCaminhoFoto());
                        File folderDemo = new File(arquivo.getParent());
                        if (!folderDemo.exists()) {
                            folderDemo.mkdirs();
                        }
                    }
                    arquivo.delete();
                    // The check-in's own list loses the entry; evidencias here is only the
                    // Resumo's copy, with the signature and checklist photos added.
                    listener.getEvidencias().remove(evidenciaDois);
                    break;
                }

                case EXCLUIR_CHECKLIST: {
                    // The listener drops the checklist link first, then the entry is removed from
                    // evidencias by position and from the check-in's own list.
                    listener.removerEvidenciaChecklist(evidenciaMultipart);
                    listener.getEvidencias().remove(evidencias.remove(evidenciaMultipart.getPosition()));
                    break;
                }
            }
            onUpdateGrid();
            // The activity receives the current client receipt signature after every change made
            // in the maintenance screen, once the client has signed.
            if (evidenciaAssinaturaCliente != null)
                resumoListener.setAssinatura(evidenciaAssinaturaCliente);
        }

    }

    /**
     * Finds the signature vehicle type and its first part, then sets the four button listeners.
     * Receipt buttons open their popup only while the service order is not open, and delivery
     * buttons only while it is. Otherwise a long toast explains why. Both consultant buttons open
     * the same consultant popup.
     */
    private void gerenciaEvidenciaAssinatura() {
        listener = (ChecklistFragment.EvidenciasListener) getActivity();

        for (TipoVeiculo tipoVeiculo : listener.getTiposVeiculos()) {
            if (tipoVeiculo.getCodigoTipoVeiculo() == 9) {
                tipoAssinatura = tipoVeiculo;
            }
        }

        // Needs the type with code 9 to exist and its first view to have at least one part.
        // Otherwise this line throws.
        parteAssinatura = tipoAssinatura.getVisoesVeiculo().get(0).getPartesVeiculo().get(0);
        parteAssinatura.setDescricaoParteVeiculo(parteAssinatura.getDescricaoParteVeiculo());
        btAssinaturaCliente.setOnClickListener(v -> {
            if (!CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
                buildPopupAssinaturaCliente();
            } else {
                Toast toast = Toast.makeText(v.getContext(),"Não é possivel assinar o recebimento após gerar a ordem de serviço.",Toast.LENGTH_LONG);
                toast.show();
            }
        });
        btAssinaturaClienteEntrega.setOnClickListener(v -> {
            if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
                buildPopupAssinaturaClienteEntrega ();
            } else {
                Toast toast = Toast.makeText(v.getContext(),"Não é possivel assinar entrega antes de gerar a ordem de serviço.",Toast.LENGTH_LONG);
                toast.show();
            }
        });
        btAssinaturaConsultor.setOnClickListener(v -> {
            if(!CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
                buildPopupAssinaturaConsultor();
            } else {
                Toast toast = Toast.makeText(v.getContext(),"Não é possivel assinar o recebimento após gerar a ordem de serviço.",Toast.LENGTH_LONG);
                toast.show();
            }
        });
        btAssinaturaConsultorEntrega.setOnClickListener(v -> {
            if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
                buildPopupAssinaturaConsultor();
            } else {
                Toast toast = Toast.makeText(v.getContext(),"Não é possivel assinar entrega antes de gerar a ordem de serviço.",Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Rebuilds the grid from the listener's current list, and does nothing until onCreateView has
     * found the grid. The signature fields are only ever set here, never cleared, so a signature
     * that disappears from the list keeps its last value.
     */
    public void onUpdateGrid() {
        if (gvResumo != null) {
            evidenciasAux = new ArrayList<>();

            evidencias = listener.getEvidenciasGeral();

            // Null entries are removed in place, and i is stepped back so that the element shifted
            // into the freed slot is checked too. Example: in [A, null, null, B], removing index 1
            // moves the second null there, and i-- makes the loop look at index 1 again.
            for (int i = 0; i < evidencias.size(); i++) {
                if (evidencias.get(i) == null) {
                    evidencias.remove(i);
                    i--;
                }
            }

            // Signatures and special parts stay out of the grid
            for(EvidenciaDois evidencia : evidencias) {
                // Same filter as onCreateView: excluded codes, 0 among them, reach the grid only
                // as demo photos. Otherwise they fill the signature fields by observation text,
                // and the last match wins.
                if (evidencia.getCodigoParteVeiculo() != 187 &&
                        evidencia.getCodigoParteVeiculo() != Evidencia.CODIGO_ASSINATURA &&
                        evidencia.getCodigoParteVeiculo() != 185 &&
                        evidencia.getCodigoParteVeiculo() != 0 &&
                        evidencia.getCodigoParteVeiculo() != 188 &&
                        evidencia.getCodigoParteVeiculo() != 189 &&
                        evidencia.getCodigoParteVeiculo() != 190 &&
                        evidencia.getCodigoParteVeiculo() != 191 &&
                        evidencia.getCodigoParteVeiculo() != 192 &&
                        evidencia.getCodigoParteVeiculo() != 193 &&
                        evidencia.getCodigoParteVeiculo() != 194 &&
                        evidencia.getCodigoParteVeiculo() != 195 &&
                        evidencia.getCodigoParteVeiculo() != 196 &&
                        evidencia.getCodigoParteVeiculo() != 197 &&
                        evidencia.getCodigoParteVeiculo() != 199 &&
                        evidencia.getCodigoParteVeiculo() != 198
                ) {
                    evidenciasAux.add(evidencia);
                } else {
                    if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidencia.getCaminhoFotoDemo() != null) {
                        evidenciasAux.add(evidencia);
                    } else {
                        if (evidencia.getObservacao() != null && evidencia.getObservacao().equals("Assinatura")) {
                            evidenciaAssinaturaCliente = evidencia;
                        } else if (evidencia.getObservacao() != null && evidencia.getObservacao().equals("AssinaturaEntrega")) {
                            evidenciaAssinaturaClienteEntrega = evidencia;
                        } else if (evidencia.getObservacao() != null && evidencia.getObservacao().equals("AssinaturaConsultorCheckin")) {
                            evidenciaAssinaturaConsultor = evidencia;
                        }
                    }
                }
            }
            gvResumo.setAdapter(new ResumoAdapter(getActivity(), resumoListener, evidenciasAux));
        }
    }

    /**
     * Requests the check-in's evidence list with the online branch, the check-in code as text and
     * an empty service order number. The answer replaces listAssinatura in onTaskFinished. If
     * toJson throws JSONException, nothing is sent, and the popups log the error and open anyway.
     */
    private void carregaListaEvidencias() throws JSONException {
        ListaEvidencias listaEvidenciasRequest = new ListaEvidencias();
        listaEvidenciasRequest.setFilial(HYUNDAIMobile.FilialOnline);
        listaEvidenciasRequest.setNroCheckin(String.valueOf(listener.getCodigoCheckin()));
        listaEvidenciasRequest.setNroOS("");
        PostTask carregaListaEvidenciasRequest = new PostTask(getActivity(), onPostTaskListener, listaEvidenciasRequest.toJson().toString(), Service.Operation.LISTA_EVIDENCIAS);
        carregaListaEvidenciasRequest.execute();
    }

    @Override
    public void onTaskFinished(String result, Object data, Service.Operation operation, boolean sucesso) {
        if (sucesso) {
            if (result != null) {
                switch (operation) {
                    case MANTER_EVIDENCIA_CHECKIN: {
                        try {
                            ManterEvidenciaCheckinResposta manterEvidenciaCheckinResposta = new ManterEvidenciaCheckinResposta(new JSONObject(result));
                            if (manterEvidenciaCheckinResposta.getResposta().isOk()) {

                                // Runs only in demo mode when a client receipt signature exists. A
                                // signature made on this device is read from checkins/0, and any
                                // other goes through loadImageDrawable.
                                if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidenciaAssinaturaCliente != null || PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidenciaAssinaturaCliente != null) {
                                    if (evidenciaAssinaturaCliente != null && evidenciaAssinaturaCliente.isCamera()) {
                                        File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaCliente.getCaminhoFoto());
                                        File folderDemo = new File(arquivo.getParent());
                                        if (!folderDemo.exists()) {
                                            folderDemo.mkdirs();
                                        }
                                        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo))) {
                                            btAssinaturaCliente.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                                        } catch (IOException e) {
                                            IOUtilities.logException(getActivity(), e);
                                            ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
                                        }
                                    } else {
                                        imageLoader.loadImageDrawable(evidenciaAssinaturaCliente.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaCliente, getActivity());
                                    }
                                }

                                // The same demo-mode redraw for the client delivery button.
                                if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidenciaAssinaturaClienteEntrega != null || PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidenciaAssinaturaClienteEntrega != null) {
                                    if (evidenciaAssinaturaClienteEntrega.isCamera()) {
                                        File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaClienteEntrega.getCaminhoFoto());
                                        File folderDemo = new File(arquivo.getParent());
                                        if (!folderDemo.exists()) {
                                            folderDemo.mkdirs();
                                        }
                                        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo))) {
                                            btAssinaturaClienteEntrega.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                                        } catch (IOException e) {
                                            IOUtilities.logException(getActivity(), e);
                                            ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
                                        }
                                    } else {
                                        imageLoader.loadImageDrawable(evidenciaAssinaturaClienteEntrega.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaClienteEntrega, getActivity());
                                    }
                                }


                                // The consultant signature is redrawn on both consultant buttons,
                                // from the demo folder or through loadImageDrawable.
                                if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidenciaAssinaturaConsultor != null || PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidenciaAssinaturaConsultor != null) {
                                    if (evidenciaAssinaturaConsultor != null && evidenciaAssinaturaConsultor.isCamera()) {
                                        File arquivo = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/" + evidenciaAssinaturaConsultor.getCaminhoFoto());
                                        File folderDemo = new File(arquivo.getParent());
                                        if (!folderDemo.exists()) {
                                            folderDemo.mkdirs();
                                        }
                                        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(arquivo));
                                             BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(arquivo))) {
                                            btAssinaturaConsultorEntrega.setImageBitmap(ImageUtilities.shrinkImage(in, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                                            btAssinaturaConsultor.setImageBitmap(ImageUtilities.shrinkImage(in2, PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH));
                                        } catch (IOException e) {
                                            IOUtilities.logException(getActivity(), e);
                                            ErrorHandler.handle(Objects.requireNonNull(getActivity()).getFragmentManager(), e);
                                        }
                                    } else {
                                        imageLoader.loadImageDrawable(evidenciaAssinaturaConsultor.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaConsultorEntrega, getActivity());
                                        imageLoader.loadImageDrawable(evidenciaAssinaturaConsultor.getCaminhoFoto(), PIC_ASSINATURA_HEIGHT, PIC_ASSINATURA_WIDTH, btAssinaturaConsultor, getActivity());
                                    }
                                }

                                // All four buttons are fixed at 222 by 125 pixels. The two client
                                // buttons share one LayoutParams object and the two consultant
                                // buttons share another, so a later change to either object
                                // affects both of its buttons.
                                LinearLayout.LayoutParams asinWidth = (LinearLayout.LayoutParams) btAssinaturaCliente.getLayoutParams();
                                asinWidth.width = PIC_ASSINATURA_WIDTH;
                                asinWidth.height = PIC_ASSINATURA_HEIGHT;

                                LinearLayout.LayoutParams asinWidthConsul = (LinearLayout.LayoutParams) btAssinaturaConsultor.getLayoutParams();
                                asinWidthConsul.width = PIC_ASSINATURA_WIDTH;
                                asinWidthConsul.height = PIC_ASSINATURA_HEIGHT;

                                btAssinaturaCliente.setLayoutParams(asinWidth);
                                btAssinaturaClienteEntrega.setLayoutParams(asinWidth);

                                btAssinaturaConsultor.setLayoutParams(asinWidthConsul);
                                btAssinaturaConsultorEntrega.setLayoutParams(asinWidthConsul);

                                // The client receipt signature, once given, is passed to the
                                // activity after every successful save, including consultant and
                                // delivery saves.
                                if (evidenciaAssinaturaCliente != null)
                                    resumoListener.setAssinatura(evidenciaAssinaturaCliente);
                            } else {
                                // A response that is not ok is shown as a ServiceException, and
                                // the code then still falls through to the list parsing below.
                                ErrorHandler.handle(getFragmentManager(), new ServiceException(manterEvidenciaCheckinResposta.getResposta()));
                            }
                        } catch (JSONException e) {
                            IOUtilities.logException(getActivity(), e);
                            ErrorHandler.handle(getFragmentManager(), e);
                        }
                    }
                    // falls through: the response is also read as the signature list
                    case LISTA_EVIDENCIAS:
                        // A parse failure leaves listAssinatura as it was. A successful parse
                        // replaces the whole list, so after a save response it holds whatever
                        // signatures ListaEvidenciasResposta reads from that response.
                        try {
                            ListaEvidenciasResposta listaEvidenciasResposta = new ListaEvidenciasResposta(new JSONObject(result));
                            listAssinatura = listaEvidenciasResposta.getEvidenciasAssinaturaList();

                        } catch (JSONException e) {
                            IOUtilities.logException(getActivity(), e);
                            e.printStackTrace();
                        }
                    break;
                }
            } else {
                // Only reached when the task succeeded but returned no text.
                ErrorHandler.handle(getFragmentManager(), new Exception("Sem resposta do servidor."));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_resumo_fragment, menu);
        if(CheckinActivity.agendaCliente.isOrdemServicoAberta()){
            menu.findItem(R.id.enviar_actbar).setTitle("Enviar entrega");
        }
    }
}
