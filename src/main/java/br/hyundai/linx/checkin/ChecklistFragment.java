/*
 * Shows the check-in checklist screen: a row of category buttons above an item list, fields for
 * mileage, fuel level, prism number and color, vehicle value and a free observation, and a
 * documentation photo icon. The host activity must implement ChecklistListener,
 * EvidenciasListener, ManutencaoSolicitacaoActivity.ManutencaoListener and OnPostTaskListener.
 * onCreate casts the activity to each of these and pulls categories, items, evidences and vehicle
 * data from it. Edits to observation, fuel, prism and vehicle value are pushed back through
 * ChecklistListener callbacks. onResume asks for the current mileage once per fragment instance
 * and then posts a request for the item rules; prism lookups are posted the same way, with the
 * activity passed as the task's OnPostTaskListener. Evidence and request edits happen in separate
 * activities whose results come back through onActivityResult, and pending-item warnings are
 * recomputed whenever the fragment is hidden.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;
import linx.lib.model.checkin.Consultor;
import br.linx.dmscore.util.IOUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linx.lib.model.ModoOperacao;
import linx.lib.model.Prisma;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.checkin.BuscarPrismasChamada;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.CarregarRegrasItensCheckin;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.ImagemSketch;
import linx.lib.model.checkin.ItemChecklist;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemChecklistCategoria;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.TipoChecklistEnum;
import linx.lib.model.checkin.TipoServico;
import linx.lib.model.checkin.VeiculoCheckin;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.model.configuracao.Set;
import linx.lib.util.ErrorHandler;
import linx.lib.util.KeyboardUtils;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.quickAction.MenuAtalhoItem;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;

public class ChecklistFragment extends Fragment implements SolicitacoesAdapter.OnManterSolicitacaoListener {

    /**
     * Width and height handed to PopupHandler.definirTamanhoPopup when the prism popup is sized;
     * that helper decides what unit they are in.
     */
    public static final int HEIGHT_POPUP_PRISMA = 80;
    /**
     * Request code for ManutencaoEvidenciaActivity, started from the documentation popup;
     * onActivityResult checks for it before any other request code.
     */
    private static final int MANUTENCAO_EVIDENCIA_REQUEST = 1;
    private static final String MSG_BUSCAR_PRISMAS = "Buscando prismas...";
    private static final String MSG_CARREGAR_REGRAS_ITENS = "Carregando regras de itens de checklist...";
    /**
     * Request code used by onEditSolicitacao; on RESULT_OK, onActivityResult copies the returned
     * items into the request at the returned position.
     */
    public static final int REQ_MANUTENCAO_SOLICITACAO = 2;
    public static final int WIDTH_POPUP_PRISMA = 50;
    /**
     * Categories from the listener, each holding its items; one category button is built per
     * entry, in this order.
     */
    private List<ItemChecklistCategoria> itensChecklistCategorias;

    /**
     * Static, so the mileage last accepted in the onResume dialog is reachable through the class
     * rather than through one fragment instance.
     */
    public static Integer kmAux;
    private LinearLayout llChecklistFragment;
    public LinearLayout llChecklistValores;
    private LinearLayout llChecklistDivisor;
    private FrameLayout flChecklistLinhaHorizontal;
    private ImageView ivChecklistDivisorSeta;
    private TextView tvCountObsSize;
    /**
     * lvChecklistItens shows the items of the selected category through checklistItensAdapter;
     * lvPrismaPopup lives inside the prism popup.
     */
    private ListView lvPrismaPopup,lvChecklistItens;
    public RadioButton cbOk;
    private SeekBar sbCombustivel;
    private GridView gvItensCheckList;
    private ImageView ivEvidenciaDocumentacao;

    private ChecklistListener checklistListener;
    private ManutencaoSolicitacaoActivity.ManutencaoListener manutencaoListener;
    private EvidenciasListener evidenciasListener;
    /**
     * Replaced by a new adapter each time a category button is tapped, so refreshListView and
     * notifyAllListViews act on the adapter of the category currently shown.
     */
    private ChecklistCategoriaAdapter checklistItensAdapter;
    private EditText etNumeroPrisma;
    private EditText etQuilometragemNova;
    private EditText etValorVeiculo;
    private EditText etCorPrisma;
    private EditText etObservacao;
    /**
     * Observation box registered by setEditObservacaoSelecionado; the layout-change listener in
     * onCreateView moves focus back to it.
     */
    private EditText editObservacaoSelecionado;
    private Context context;
    private LinearLayout llItensChecklistCategorias;
    private View layoutPopupPrisma;
    private List<ImagemSketch> imagensSketch;
    /**
     * Flat list of photos attached to checklist items. onActivityResult keeps it in step with each
     * item's own evidence list and pushes it back with setEvidenciasChecklist after deletions.
     */
    private List<EvidenciaDois> evidenciasChecklist;
    /**
     * Items of the first category, used to build the adapter the list starts with.
     */
    private List<ItemChecklistApollo> itemCarregado;
    private Prisma prisma;
    private Integer quilometragem;
    private String chassiVeiculo;
    private List<Solicitacao> solicitacoes;
    private Consultor consultor;
    private PostTask buscarPrismasTask;
    private PostTask carregarRegrasItensTask;
    private FragmentManager fragManager;
    /**
     * Last mileage accepted by the mileage field's focus check; it changes only when an accepted
     * value differs from it.
     */
    private Integer quilometragemChecklist;
    private Activity activityCheckin;
    /**
     * tituloCategorias and listView are parallel lists: the button at index i has id i, and its
     * title is tituloCategorias.get(i). The category click handler relies on this to find a
     * category from a button id.
     */
    private List<String> tituloCategorias;
    private List<View> listView;
    private ArrayList<Pacote> pacotes;

    private ItensPrismaAdapter prismasAdapter;
    private PopupWindow pupupPrisma;
    /**
     * Maps a checklist item code to a list of problem codes; hasSolicitacao reads it.
     */
    private Map<Integer, List> solicitacoesExistentes;
    /**
     * The host activity as OnPostTaskListener, passed to each PostTask this fragment starts.
     */
    private OnPostTaskListener listener;
    private List<ItemRegraCheckin> itensRegraCheckin;
    private List<EvidenciaDois> evidencias;
    private List<TipoVeiculo> tiposVeiculo;
    private Double valorVeiculo;
    /**
     * Every item of every category gathered into one list; evidence matching in onCreate, the
     * warning pass and the evidence results all walk this list.
     */
    private List<ItemChecklistApollo> itensChecklistApollo;
    private List<Prisma> prismas;
    private int categoriaSelecionada;
    /**
     * Mileage dialog built in onResume. Tapping the mileage field reopens it, and so does the
     * "Fechar" button of the mileage alert.
     */
    AlertDialog dialogAlertaQuilometragem;
    /**
     * Set at the end of the first onResume, so the mileage dialog is built, and possibly shown,
     * once per fragment instance; a recreated fragment starts again at false.
     */
    private boolean alertaKmExibido = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The consultant comes from the activity's launch extras; buscarPrismas later parses its
        // code, so the prism lookup depends on this extra.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null)
            consultor = bundle.getParcelable("consultor");
        // When restoring, the fragment saved under "checklistFragment" in onSaveInstanceState is
        // looked up and its activity is used. Both listeners still end up as the current activity,
        // because the casts after these blocks assign them unconditionally.
        if (savedInstanceState != null) {
            final ChecklistFragment fragment = (ChecklistFragment) getFragmentManager().getFragment(savedInstanceState, "checklistFragment");
           checklistListener = (ChecklistListener) fragment.getActivity();
        } else
            checklistListener = (ChecklistListener) getActivity();
        if (savedInstanceState != null) {
            final ChecklistFragment fragment = (ChecklistFragment) getFragmentManager().getFragment(savedInstanceState, "checklistFragment");
            manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) fragment.getActivity();
        } else
            manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) getActivity();

        fragManager = getFragmentManager();
        checklistListener = (ChecklistListener) getActivity();
        manutencaoListener = (ManutencaoSolicitacaoActivity.ManutencaoListener) getActivity();
        // The chassis is sent with the rules request and passed to the request editor in
        // onEditSolicitacao.
        chassiVeiculo = checklistListener.getChassiVeiculo();
        context = getActivity().getApplicationContext();
        activityCheckin = getActivity();
        solicitacoes = checklistListener.getSolicitacoes();
        listView = new ArrayList<>();
        tituloCategorias = new ArrayList<>();
        itemCarregado = new ArrayList<>();
        // The host must implement EvidenciasListener or this cast throws ClassCastException; a
        // null list from either getter is replaced by a new empty list here.
        evidenciasListener = (EvidenciasListener) getActivity();
        if (evidenciasListener.getEvidencias() == null)
            evidencias  = new ArrayList();
        else
            evidencias = evidenciasListener.getEvidencias();

        if (evidenciasListener.getEvidenciasChecklist() == null)
            evidenciasChecklist  = new ArrayList();
        else
            evidenciasChecklist = evidenciasListener.getEvidenciasChecklist();

        imagensSketch = checklistListener.getImagensSketch();
        categoriaSelecionada = 0;

        itensChecklistCategorias = checklistListener.getItensChecklistCategoria();
        HashMap categoriaImagem = new HashMap();
        HashMap categoriaDescricao = new HashMap<>();
        for (ItemChecklistCategoria itemChecklistCategoria: itensChecklistCategorias) {
            categoriaImagem.put(itemChecklistCategoria.getCodigoCategoria(),itemChecklistCategoria.getUrlImagem());
            categoriaDescricao.put(itemChecklistCategoria.getCodigoCategoria(), itemChecklistCategoria.getDescricaoCategoria());
        }
        pacotes = (ArrayList<Pacote>) checklistListener.getPacotes();

        itensChecklistApollo = new ArrayList<>();
        for (ItemChecklistCategoria categoria : itensChecklistCategorias){
            itensChecklistApollo.addAll(categoria.getItens());
        }
        // Each item receives the photos from CheckinActivity.evidenciaListChecklist whose
        // checklist code equals its item code; an item with no match keeps the evidence list it
        // already had. Example: photos coded 10, 10 and 12 give item 10 two photos and item 12
        // one.
        if (itensChecklistApollo != null && itensChecklistApollo.size() > 0){
            if (CheckinActivity.evidenciaListChecklist != null && CheckinActivity.evidenciaListChecklist.size() > 0 ){
                for (ItemChecklistApollo itemChecklistApollo: itensChecklistApollo){
                    List<EvidenciaDois> evidenciaDoisList = new ArrayList<>();
                    for (EvidenciaDois evidenciaDois: CheckinActivity.evidenciaListChecklist){
                        if (evidenciaDois.getCodigoChecklist() == itemChecklistApollo.getCodigoItemChecklist()){
                            evidenciaDoisList.add(evidenciaDois);
                        }
                    }
                    if (evidenciaDoisList.size() > 0){
                        itemChecklistApollo.setEvidencias(evidenciaDoisList);
                    }
                }
            }
        }

        // Needs at least one category, because get(0) throws IndexOutOfBoundsException on an empty
        // list. The list starts on the first category, which matches the button highlighted first
        // in onCreateView.
        itemCarregado.addAll(itensChecklistCategorias.get(0).getItens());

        checklistItensAdapter = new ChecklistCategoriaAdapter(getContext(), itemCarregado, ChecklistFragment.this, getActivity() );

        listener = (OnPostTaskListener) getActivity();

        itensRegraCheckin = new ArrayList<>();

        // Vehicle data is read once here; onHiddenChanged reads mileage and evidences again when
        // the fragment is shown.
        quilometragem = checklistListener.getQuilometragem();
        tiposVeiculo = checklistListener.getTiposVeiculo();
        solicitacoesExistentes = checklistListener.getSolicitacoesExistentes();
        valorVeiculo = checklistListener.getValorVeiculo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog view and its prefilled field are inflated on every resume, but only the first
        // pass, guarded by alertaKmExibido, builds a dialog from them; later resumes keep the
        // first dialog and its field.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View viewAlerta = getActivity().getLayoutInflater().inflate(R.layout.checklist_quilometragem_popup, null);
        alert.setView(viewAlerta);
        final EditText edt = (EditText) viewAlerta.findViewById(R.id.edit1);
        // Prefilled with the mileage recorded for the vehicle.
        edt.setText(String.valueOf(checklistListener.getVeiculoCliente().getQuilometragem()));


        alert.setTitle("Atenção!");
        alert.setMessage("Insira a quilometragem atual: ");
        // The positive button gets a null listener here and its click listener is replaced in
        // onShow. This keeps the dialog open when validation fails, whereas a plain
        // positive-button listener would dismiss it on every click.
        alert.setPositiveButton("Concluído", null);
        if(!alertaKmExibido){
        dialogAlertaQuilometragem = alert.create();
        dialogAlertaQuilometragem.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button button = dialogAlertaQuilometragem.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // An empty entry shows an inline error. A value below the recorded mileage
                        // opens an alert and leaves the dialog open. A value different from the
                        // mileage field is applied, and the rules are reloaded. An unchanged value
                        // just closes the dialog. With 50000 recorded and shown: 49000 alerts,
                        // 50000 closes, 52000 is applied.
                        int checkQuilometragem = checklistListener.getVeiculoCliente().getQuilometragem();
                        if(TextUtils.isEmpty(edt.getText())){
                            edt.setError("Favor inserir a quilometragem!");
                        } else if(checkQuilometragem > Integer.parseInt(edt.getText().toString())) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activityCheckin);
                            alert.setTitle("Atenção");
                            alert.setMessage("A quilometragem deve possuir valor superior ou igual ao registro do veículo e deve ser diferente de zero.\n");

                            alert.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });


                            alert.show();
                        } else if ((!etQuilometragemNova.getText().toString().equals(edt.getText().toString()))) {
                            refreshListView();
                            String kmAtual = edt.getText().toString();
                            etQuilometragemNova.setText(kmAtual);
                            quilometragem = Integer.parseInt(edt.getText().toString());
                            kmAux = Integer.parseInt(edt.getText().toString());
                            checklistListener.setQuilometragemNova(quilometragem);
                            carregarRegrasItens();
                            dialogAlertaQuilometragem.dismiss();
                        } else {
                            dialogAlertaQuilometragem.dismiss();
                        }

                    }
                });
            }
        });
        // The dialog is shown only when the agenda status color is "#f9f9f9" or "#FFFF00". For any
        // other status, the prefilled recorded mileage is applied at once, the same way an
        // accepted entry is, including the rule request.
        if (CheckinActivity.agendaCliente.getCorStatus().equals("#f9f9f9") || CheckinActivity.agendaCliente.getCorStatus().equals("#FFFF00") ){
            dialogAlertaQuilometragem.show();
        }else {
            refreshListView();
            String kmAtual = edt.getText().toString();
            etQuilometragemNova.setText(kmAtual);
            quilometragem = Integer.parseInt(edt.getText().toString());
            kmAux = Integer.parseInt(edt.getText().toString());
            checklistListener.setQuilometragemNova(quilometragem);
            carregarRegrasItens();
        }
        alertaKmExibido = true;
        }
        // etQuilometragemNova is assigned in onCreateView, which runs before onResume, so it
        // exists here; tapping it reopens the first dialog.
        etQuilometragemNova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlertaQuilometragem.show();
            }
        });

    }

    @Override
    public void onPause() {
        // Flushes the checklist state to the activity before the fragment pauses.
        checklistListener.updateChecklist();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page recomputes the pending warnings; becoming visible does nothing here.
        if (!isVisibleToUser) {
            updateChecklistWarnigs();
        }
    }

    private void updateChecklistWarnigs(){
        // Clears every category button's error before recomputing, so only categories that still
        // have a pending item end up flagged.
        for (View view: listView) {
            Button btCategoria = (Button) view;
            btCategoria.setError(null);
        }
        if (itensChecklistApollo != null){
            for (ItemChecklistApollo checklistApollo : itensChecklistApollo) {
                // An item qualifies in two cases. The first is when it is marked for repair and
                // has no observation. The second is when it is neither repair nor OK, has a
                // description, and is not an OK_NOK_NA item marked not applicable. Example: an
                // OK_NOK_NA item with neither OK nor repair does not qualify while not-applicable
                // is set, and does qualify once it is unset.
                if (checklistApollo.isReparar() && (checklistApollo.getObservacao() == null || checklistApollo.getObservacao().equals("")) || !checklistApollo.isReparar() && !checklistApollo.isOk() && checklistApollo.getDescricaoItem() != null && !(checklistApollo.isNaoAplicavel() && checklistApollo.getTipoChecklistEnum() == TipoChecklistEnum.OK_NOK_NA)) {
                    // Each qualifying item first has its alert cleared, and the sketch images of
                    // its category are flagged.
                    checklistApollo.setAlerta(false);
                    for (ImagemSketch imagemSketch : imagensSketch)
                        if (checklistApollo.getCodigoCategoria() == imagemSketch.getCodigoCategoria()) {
                            imagemSketch.setAlerta(true);
                        }
                    // Only the second kind of qualifying item gets its alert set and its category
                    // button marked "Item pendente"; a repair item without an observation does
                    // not. The button is found by comparing its text with the item's category
                    // title.
                    if (!checklistApollo.isReparar() && !checklistApollo.isOk() && !(checklistApollo.isNaoAplicavel() && checklistApollo.getTipoChecklistEnum() == TipoChecklistEnum.OK_NOK_NA)) {
                        checklistApollo.setAlerta(true);
                        for (View view : listView) {
                            Button btCategoria = (Button) view;
                            if (btCategoria.getText().equals(checklistApollo.getTituloCategoria())) {
                                btCategoria.setError("Item pendente");
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.checkin_checklist_fragment, container, false);

        llChecklistFragment = (LinearLayout) view.findViewById(R.id.ll_checklist_fragment);
        LinearLayout  categoryButtonsLayout = (LinearLayout) view.findViewById(R.id.ll_categorias_botoes);
        tvCountObsSize = (TextView) view.findViewById(R.id.tvCountObsSize);
        etQuilometragemNova = (EditText) view.findViewById(R.id.etQuilometragemNova);
        etNumeroPrisma = (EditText) view.findViewById(R.id.etNumeroPrisma);
        etCorPrisma = (EditText) view.findViewById(R.id.etCorPrisma);
        etObservacao = (EditText) view.findViewById(R.id.etObservacao);
        sbCombustivel = (SeekBar) view.findViewById(R.id.sbCombustivel);
        llChecklistValores = (LinearLayout) view.findViewById(R.id.ll_checklist_valores);
        ivEvidenciaDocumentacao = (ImageView) view.findViewById(R.id.iv_checklist_evidencias);
        llChecklistDivisor = (LinearLayout) view.findViewById(R.id.ll_checklist_divisor);
        flChecklistLinhaHorizontal = (FrameLayout) view.findViewById(R.id.fl_checklist_divisor);
        ivChecklistDivisorSeta = (ImageView) view.findViewById(R.id.iv_checklist_divisor_seta);
        gvItensCheckList = (GridView) view.findViewById(R.id.gvItensCheckList);
        llItensChecklistCategorias = (LinearLayout) view.findViewById(R.id.ll_itens_checklist_categorias);
        lvChecklistItens = (ListView) view.findViewById(R.id.lv_checklist_itens);

        // After any layout change, such as the keyboard resizing the screen, focus returns to the
        // observation box registered through setEditObservacaoSelecionado.
        llChecklistFragment.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (editObservacaoSelecionado != null)
                    editObservacaoSelecionado.requestFocus();
            }
        });

        // Each category button gets weight 1, so the buttons share the row width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        // Button ids start at 0 and rise by one per button, matching indexes into
        // tituloCategorias; setOnClickDinamicCategoria uses the id as that index.
        int id=0;
        boolean selecao = false;
        for (ItemChecklistCategoria categoriaApollo : itensChecklistCategorias){
            Button button = new Button(getActivity());
            button.setId(id);
            button.setPadding(16, 0, 16, 0);
            button.setText(categoriaApollo.getDescricaoCategoria());
            button.setLayoutParams(layoutParams);
            button.setBackgroundColor(getResources().getColor(R.color.vw_azul_escuro));
            // Only the first button starts highlighted, matching the first category's items loaded
            // in onCreate.
            if (selecao == false) {
                button.setBackgroundColor(getResources().getColor(R.color.vw_azul_claro));
                selecao = true;
            }

            categoryButtonsLayout.addView(button);
            listView.add(button); // add the new button object to the list.
            tituloCategorias.add(categoriaApollo.getDescricaoCategoria());
            id++;
        }
        for (View v : listView)
        {
            v.setOnClickListener(setOnClickDinamicCategoria());
        }

        Drawable draw = getResources().getDrawable(R.drawable.barrabravos);
        sbCombustivel.setBackgroundDrawable(draw);
        // Without a fuel level, the bar is still drawn and positioned below, but its changes are
        // not reported.
        if (checklistListener.hasNivelCombustivel()) {
            sbCombustivel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // snap to steps of 12; the last step goes to 100
                    int valor = (seekBar.getProgress() <= 0 || seekBar.getProgress() > 12) ? 0 : 12;
                    // Traced: progress 5 starts at 12 and stays 12; 30 starts at 0 and climbs to
                    // 24; 90 ends at 84; 97 climbs to 96, which is replaced by 100; 0 stays 0.
                    if (seekBar.getProgress() > 0)
                        while ((valor + 12) <= seekBar.getProgress())
                            valor = valor + 12;
                    seekBar.setProgress(valor < 96 ? valor : 100);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only positions on the 12 grid are reported, as progress / 12: 36 reports 3
                    // and 0 reports 0. Position 100 reports 8, and so does 96 while dragging.
                    // Positions off the grid report nothing.
                    if ((progress % 12) == 0)
                        checklistListener.onNivelCombustivelChanged((progress / 12));
                    if (progress == 100)
                        checklistListener.onNivelCombustivelChanged(8);
                }
            });
        }
        // Levels up to 4 are scaled by 25; higher ones go to the odd position 2 * level - 9, the
        // one onNivelCombustivelChanged maps back to them. If the listener is attached,
        // setProgress calls it: level 3 gives 75, which is not a multiple of 12, so nothing is
        // reported; level 4 gives 100, which the listener reports as 8; level 6 gives 36, which
        // reports 3, read back as level 6.
        if (checklistListener.getNivelCombustivel() <= 4 ) {
            sbCombustivel.setProgress(checklistListener.getNivelCombustivel() * 25);
        }else
        sbCombustivel.setProgress((checklistListener.getNivelCombustivel() * 2 - 9) * 12);

        etObservacao.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etObservacao.setText(checklistListener.getObservacao());

        etObservacao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Up to 150 characters, each change is forwarded and the counter shows what is
                // left, so 140 typed shows "(10)". Past 150, a dialog is shown instead, and the
                // listener keeps the last text that fit.
                if (s.length() <= 150){
                    checklistListener.onObservacaoChanged(s.toString());
                    int countObsSize = 150 - s.length();
                    tvCountObsSize.setText("(" + countObsSize + ")");
                } else {
                    DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", "Observação deve conter no máximo 150 caracteres.", null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the counter for the initial text, before any typing.
        int countObsSize = 150 - etObservacao.getText().toString().length();
        tvCountObsSize.setText("(" + countObsSize + ")");

        etQuilometragemNova.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etNumeroPrisma.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // A null prism number leaves the field empty.
        if (checklistListener.getNumeroPrisma() != null)
            etNumeroPrisma.setText(checklistListener.getNumeroPrisma().toString());

        etCorPrisma.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etCorPrisma.setText(checklistListener.getCorPrisma());



        // With the DMS preference set to the SISDIA key, the prism fields cannot be typed into:
        // tapping the number opens a popup filled by a server lookup, and the chosen prism fills
        // both fields. Any other DMS allows free typing, forwarded on each change.
        if (PreferenceHelper.getDevDms(activityCheckin).equals(Set.DMS_SISDIA.key())) {
            etCorPrisma.setFocusable(false);
            etCorPrisma.setClickable(false);
            etNumeroPrisma.setFocusable(false);

            etNumeroPrisma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildPopupPrisma();
                    // The popup is already showing when it is sized here; buildPopupPrismaView
                    // then wires its list and starts the lookup.
                    PopupHandler.definirTamanhoPopup(activityCheckin, WIDTH_POPUP_PRISMA, HEIGHT_POPUP_PRISMA, pupupPrisma);
                    buildPopupPrismaView();
                }
            });
        } else {
            etCorPrisma.setFocusable(true);
            etCorPrisma.setClickable(true);

            etNumeroPrisma.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field is reported as 0; any other text goes through
                    // Integer.valueOf.
                    if (s.length() != 0)
                        checklistListener.onNumeroPrismaChanged(Integer.valueOf(s.toString()));
                    else
                        checklistListener.onNumeroPrismaChanged(0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etNumeroPrisma.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A lone "0" is cleared when the field gains focus, and an empty field is
                    // reset to "0" when it loses focus, so the watcher above reports 0 in both
                    // states.
                    if (hasFocus) {
                        if (etNumeroPrisma.getText().toString().equals("0"))
                            etNumeroPrisma.setText("");
                    } else {
                        if (etNumeroPrisma.getText().toString().equals(""))
                            etNumeroPrisma.setText("0");
                    }
                }
            });

            etCorPrisma.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checklistListener.onCorPrismaChanged(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // Releasing a touch on any of these fields collapses the header through
        // mostrarEsconderCabecalho(false); returning false lets the field handle the touch as
        // usual.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    checklistListener.mostrarEsconderCabecalho(false);
                return false;
            }
        };

        etCorPrisma.setOnTouchListener(onTouchListener);
        etNumeroPrisma.setOnTouchListener(onTouchListener);
        etObservacao.setOnTouchListener(onTouchListener);

        lvChecklistItens = (ListView) view.findViewById(R.id.lv_checklist_itens);
        lvChecklistItens.setAdapter(checklistItensAdapter);

        gerenciaEvidenciasDocumentacao();

           // The Apollo DMS shows the categorized list; any other DMS hides the category section
           // and shows the grid.
           if (PreferenceHelper.getDevDms(activityCheckin).equals(Set.DMS_APOLLO.key())) {
               gvItensCheckList.setVisibility(View.GONE);
               llItensChecklistCategorias.setVisibility(View.VISIBLE);
               lvChecklistItens.setAdapter(checklistItensAdapter);
           } else {
               llItensChecklistCategorias.setVisibility(View.GONE);
               gvItensCheckList.setVisibility(View.VISIBLE);
           }
           // Tapping the divider hides the keyboard and toggles the values panel: a gone panel
           // expands, a visible one collapses.
           llChecklistDivisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                if (llChecklistValores.getVisibility() == View.GONE)
                    recolherChecklist(false);
                else recolherChecklist(true);

            }
        });


        lvChecklistItens.setAdapter(checklistItensAdapter);

        // When the service order is already open, the inputs are disabled and the method returns
        // here. In that case neither the mileage focus check nor the vehicle value field below is
        // set up, and etValorVeiculo stays null.
        if (CheckinActivity.agendaCliente.isOrdemServicoAberta()){
            llChecklistFragment.setEnabled(false);
            categoryButtonsLayout.setEnabled(false);
            tvCountObsSize.setEnabled(false);
            etQuilometragemNova.setEnabled(false);
            etNumeroPrisma.setEnabled(false);
            etCorPrisma.setEnabled(false);
            etObservacao.setEnabled(false);
            sbCombustivel.setEnabled(false);
            ivEvidenciaDocumentacao.setEnabled(false);
            return view;
        }else {

            // Alert shown when the mileage field loses focus with a value that fails the check.
            // Its only button, "Fechar", reopens the mileage dialog from onResume.
            AlertDialog.Builder alertQuilometragem = new AlertDialog.Builder(activityCheckin);
            alertQuilometragem.setTitle("Atenção");
            alertQuilometragem.setMessage("A quilometragem deve possuir valor superior ou igual ao registro do veículo e deve ser diferente de zero.\n");

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etQuilometragemNova.requestFocus();
                    if (activityCheckin.getActionBar().getSelectedNavigationIndex() != 1) {
                        activityCheckin.getActionBar().setSelectedNavigationItem(1);
                    }
                    dialog.dismiss();
                }
            };

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogAlertaQuilometragem.show();
                }
            };

            alertQuilometragem.setNegativeButton("Fechar", cancelListener);
            etQuilometragemNova.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // An empty field counts as 0, which the check below rejects.
                    VeiculoCheckin veiculoCliente = checklistListener.getVeiculoCliente();
                    int quilometragem;

                    if (!etQuilometragemNova.getText().toString().trim().isEmpty()) {
                        quilometragem = Integer.parseInt(etQuilometragemNova.getText().toString());
                    }  else {
                        quilometragem = 0;
                    }

                    if (!hasFocus) {
                        // Runs on focus loss only. The value is accepted when it is above 0 and
                        // at least the recorded mileage. With recorded 50000: 40000 alerts,
                        // 50000 is accepted, and 0 always alerts.
                        if (quilometragem >= veiculoCliente.getQuilometragem() && quilometragem > 0) {
                            if (quilometragemChecklist == null || quilometragem != quilometragemChecklist) {
                                quilometragemChecklist = quilometragem;
                            }
                        } else {
                            alertQuilometragem.show();
                        }
                    }


                }
            });

        }

        // Prefilled from getValorVeiculo(), which must not be null because toString is called on
        // it.
        etValorVeiculo = (EditText) view.findViewById(R.id.etValorVeiculoNF);
        etValorVeiculo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etValorVeiculo.setText(checklistListener.getValorVeiculo().toString());
        etValorVeiculo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty is reported as 0.0; any other text goes through Double.valueOf.
                if (s.length() != 0)
                    checklistListener.onValorVeiculoChanged(Double.valueOf(s.toString()));
                else
                    checklistListener.onValorVeiculoChanged(0.0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etValorVeiculo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same "0" and empty swap as the prism number field, so the watcher reports 0.0 in
                // both states.
                if (hasFocus) {
                    if (etValorVeiculo.getText().toString().equals("0"))
                        etValorVeiculo.setText("");
                } else {
                    if (etValorVeiculo.getText().toString().equals(""))
                        etValorVeiculo.setText("0");
                }
            }
        });

        return view;
    }

    /**
     * Reattaches the current adapter and notifies it; notifyAllListViews does the same for callers
     * outside this class.
     */
    private void refreshListView() {
        lvChecklistItens.setAdapter(checklistItensAdapter);
        checklistItensAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the evidence list from the listener again, replacing the field. It turns the
     * documentation icon red when any evidence carries the documentation part code; nothing here
     * sets the icon back. The click handler opens the documentation popup.
     */
    private void gerenciaEvidenciasDocumentacao() {
        evidenciasListener = (EvidenciasListener) getActivity();
        evidencias = evidenciasListener.getEvidencias();
        for (EvidenciaDois evidencia : evidencias) {
            if (evidencia.getCodigoParteVeiculo() == CheckinActivity.CODIGO_PARTE_VEICULO_DOCUMENTACAO) {
                    ivEvidenciaDocumentacao.setImageResource(R.drawable.camera_big_red);
            }
        }

        ivEvidenciaDocumentacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    /**
     * Collapses only a visible panel and expands only a gone one; any other combination does
     * nothing. Expanding plays a slide-down animation on the panel, divider line and arrow, and
     * shows the header; collapsing hides it.
     */
    public void recolherChecklist(boolean recolher) {
        if (recolher && llChecklistValores.getVisibility() == View.VISIBLE) {
            llChecklistValores.setVisibility(View.GONE);
            ivChecklistDivisorSeta.setImageResource(R.drawable.seta_baixo);
            checklistListener.mostrarEsconderCabecalho(false);
        } else if (!recolher && llChecklistValores.getVisibility() == View.GONE) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(activityCheckin, R.drawable.set_slide_down_from_top_animation);
            llChecklistValores.startAnimation(slideDownAnimation);
            flChecklistLinhaHorizontal.startAnimation(slideDownAnimation);
            ivChecklistDivisorSeta.startAnimation(slideDownAnimation);
            llChecklistValores.setVisibility(View.VISIBLE);
            ivChecklistDivisorSeta.setImageResource(R.drawable.seta_cima);
            checklistListener.mostrarEsconderCabecalho(true);
        }
    }

    public void setEditObservacaoSelecionado(EditText editObservacaoSelecionado){
        this.editObservacaoSelecionado = editObservacaoSelecionado;
    }

    /**
     * Inflates the prism layout with the activity's rl_busca_prisma_popup view as root, then shows
     * it centered in a focusable popup that lets the keyboard open.
     */
    private void buildPopupPrisma() {
        LinearLayout viewGroup = (LinearLayout) activityCheckin.findViewById(R.id.rl_busca_prisma_popup);
        LayoutInflater layoutInflater = (LayoutInflater) activityCheckin.getSystemService(activityCheckin.LAYOUT_INFLATER_SERVICE);
        layoutPopupPrisma = layoutInflater.inflate(R.layout.busca_prisma_popup, viewGroup);

        pupupPrisma = new PopupWindow(activityCheckin);
        pupupPrisma.setContentView(layoutPopupPrisma);
        pupupPrisma.setFocusable(true);
        pupupPrisma.setBackgroundDrawable(new BitmapDrawable());

        pupupPrisma.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pupupPrisma.showAtLocation(layoutPopupPrisma, Gravity.CENTER, 0, 0);
    }

    /**
     * Each lookup starts with a fresh empty list and adapter, and both are handed to the listener
     * through onPrismasChanged and onPrismaAdapterChanged. The listener therefore holds the same
     * objects the popup list shows.
     */
    private void buildPopupPrismaView() {
        prismas = new ArrayList<>();
        prismasAdapter = new ItensPrismaAdapter(activityCheckin, prismas);
        checklistListener.onPrismasChanged(prismas);
        checklistListener.onPrismaAdapterChanged(prismasAdapter);

        lvPrismaPopup = (ListView) layoutPopupPrisma.findViewById(R.id.lv_buscar_prisma);
        lvPrismaPopup.setAdapter(prismasAdapter);
        lvPrismaPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The chosen prism is pushed to the listener and written into both fields, then
                // the popup closes. In this mode the fields have no text watchers, so these
                // setText calls do not report a second time.
                prisma = (Prisma) lvPrismaPopup.getItemAtPosition(position);
                if(String.valueOf(prisma.getNumeroPrisma()).length() > 0){
                    checklistListener.onNumeroPrismaChanged(prisma.getNumeroPrisma());
                }else{
                    checklistListener.onNumeroPrismaChanged(0);
                }
                checklistListener.onCorPrismaChanged(prisma.getCorPrisma());
                etNumeroPrisma.setText(String.valueOf(prisma.getNumeroPrisma()));
                etCorPrisma.setText(prisma.getCorPrisma());

                pupupPrisma.dismiss();
            }
        });
        buscarPrismas();
    }

    private void buscarPrismas() {
        BuscarPrismasChamada buscarPrismas = new BuscarPrismasChamada();
        // Integer.parseInt throws NumberFormatException when the consultant code is not numeric. A
        // JSON error is logged and handled, and no request is sent.
        buscarPrismas.setCodigoConsultor(Integer.parseInt(consultor.getCodigoConsultor()));
        buscarPrismas.setFilial(HYUNDAIMobile.getFilial());
        try {
            buscarPrismasTask = new PostTask(activityCheckin, listener, buscarPrismas.toJson().toString(), Service.Operation.BUSCAR_PRISMAS_CHECKIN, MSG_BUSCAR_PRISMAS);
            buscarPrismasTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            ErrorHandler.handle(fragManager, e);
        }
    }

    @Override
    public void abrirPopupVideo(List<VideoMidia> videos) {

    }

    /**
     * The popup starts with an entry built from MenuAtalhoItem(null); each following entry carries
     * an evidence and its index in evidencias. Documentation evidences are listed, and other
     * evidences appear only in demo view when they have a demo photo.
     */
    private void showPopup(View v) {
        EvidenciasPopup evidenciaPopup = new EvidenciasPopup(getActivity(), "Documentação", ivEvidenciaDocumentacao);

        evidenciaPopup.addActionItem(new MenuAtalhoItem(null));

        if (evidencias != null) {
            for (EvidenciaDois evidencia : evidencias) {
                if (evidencia.getCodigoParteVeiculo() == CheckinActivity.CODIGO_PARTE_VEICULO_DOCUMENTACAO){
                    evidenciaPopup.addActionItem(new MenuAtalhoItem(evidencias.indexOf(evidencia), evidencia));
                } else {
                    if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidencia.getCaminhoFotoDemo() != null) {
                            evidenciaPopup.addActionItem(new MenuAtalhoItem(evidencias.indexOf(evidencia), evidencia));
                    }
                }
            }
        }
        evidenciaPopup.setOnActionItemClickListener(new EvidenciasPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(EvidenciasPopup evidenciaPopup, int position, int acaoPosition) {
                // An acaoPosition of -1 means a new evidence: INCLUIR mode, empty observation,
                // sequence 0. Any other value is an index into evidencias, whose observation,
                // sequence and photo name are carried for ALTERAR. Example: 2 edits
                // evidencias.get(2), sending its demo photo in demo view when it has one, and its
                // regular photo otherwise.
                EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();
                evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
                evidenciaMultipart.setCodigoFilial(HYUNDAIMobile.getFilial().getCodigoFilial());
                evidenciaMultipart.setCodigoTipoVeiculo(7);
                evidenciaMultipart.setCodigoParteVeiculo(CheckinActivity.CODIGO_PARTE_VEICULO_DOCUMENTACAO);
                evidenciaMultipart.setDescricaoParteVeiculo("Documentação");
                evidenciaMultipart.setPosition(acaoPosition);
                if (acaoPosition == -1) {
                    evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                    evidenciaMultipart.setObservacao("");
                    evidenciaMultipart.setSequenciaEvidencia(0);
                } else {
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
                    evidenciaMultipart.setObservacao(evidencias.get(acaoPosition).getObservacao());
                    evidenciaMultipart.setSequenciaEvidencia(evidencias.get(acaoPosition).getSequenciaEvidencia());
                    if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()) && evidencias.get(acaoPosition).getCaminhoFotoDemo() != null) {
                        evidenciaMultipart.setImageName(evidencias.get(acaoPosition).getCaminhoFotoDemo());
                        evidenciaMultipart.setDemo(true);
                    } else {
                        evidenciaMultipart.setImageName(evidencias.get(acaoPosition).getCaminhoFoto());
                    }
                }
                // The result returns to onActivityResult under MANUTENCAO_EVIDENCIA_REQUEST.
                Intent it = new Intent(getActivity(), ManutencaoEvidenciaActivity.class);
                it.putExtra("checkin", evidenciasListener.getCodigoCheckin());
                it.putExtra("evidencia_multipart", evidenciaMultipart);
                startActivityForResult(it, MANUTENCAO_EVIDENCIA_REQUEST);
            }
        });
        evidenciaPopup.show(v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores this fragment in the bundle under the key that onCreate reads back when
        // restoring.
        getFragmentManager().putFragment(outState, "checklistFragment", this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MANUTENCAO_EVIDENCIA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The edit activity returns the EvidenciaMultipart with a mode. Checklist modes update
            // an item's evidence list and evidenciasChecklist; the plain modes change the
            // documentation list evidencias.
            EvidenciaMultipart evidenciaMultipart = (EvidenciaMultipart) data.getParcelableExtra("evidencia_multipart");
            EvidenciaDois evidenciaDois = null;
            switch (evidenciaMultipart.getMode()) {
                // The new photo is added to each item whose code equals the returned item code,
                // and appended to evidenciasChecklist once per matching item. The matching item's
                // evidence list must not be null.
                case INCLUIR_CHECKLIST:
                    evidenciaDois = new EvidenciaDois();
                    evidenciaDois.setCaminhoFoto(evidenciaMultipart.getImageName());
                    evidenciaDois.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    evidenciaDois.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    evidenciaDois.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    evidenciaDois.setCamera(true);
                    evidenciaDois.setObservacao(evidenciaMultipart.getObservacao());
                    for (ItemChecklistApollo checklistApollo: itensChecklistApollo){
                        if (checklistApollo.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()){

                            evidenciaDois.setCodigoChecklist(checklistApollo.getCodigoItemChecklist());
                            itensChecklistApollo.get(itensChecklistApollo.indexOf(checklistApollo)).getEvidencias().add(evidenciaDois);
                            evidenciasChecklist.add(evidenciaDois);
                        }
                    }
                    break;
                // Edits in place the evidence at the returned position in the listener's general
                // list. Its observation is taken from the matching item rather than from the
                // result, and stays as it was when no item matches.
                case ALTERAR_CHECKLIST:
                    evidenciaDois = evidenciasListener.getEvidenciasGeral().get(evidenciaMultipart.getPosition());
                    evidenciaDois.setCaminhoFoto(evidenciaMultipart.getImageName());
                    evidenciaDois.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    evidenciaDois.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    evidenciaDois.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    evidenciaDois.setCamera(true);
                    for (ItemChecklistApollo checklistApollo: itensChecklistApollo){
                        if (checklistApollo.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()){
                            evidenciaDois.setObservacao(checklistApollo.getObservacao());
                        }
                    }

                    break;
                // Appends to evidencias and pushes the list back. It then reopens the
                // documentation popup so the new entry is visible, and refreshes the icon through
                // gerenciaEvidenciasDocumentacao.
                case INCLUIR:
                    evidenciaDois = new EvidenciaDois();
                    evidenciaDois.setCaminhoFoto(evidenciaMultipart.getImageName());
                    evidenciaDois.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    evidenciaDois.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    evidenciaDois.setObservacao(evidenciaMultipart.getObservacao());
                    evidenciaDois.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    evidenciaDois.setCamera(true);
                    evidencias.add(evidenciaDois);
                    evidenciasListener.setEvidencias(evidencias);
                    showPopup(ivEvidenciaDocumentacao);
                    gerenciaEvidenciasDocumentacao();
                    break;
                // A returned image name containing "demo" leaves the stored photo and demo path as
                // they were; any other name replaces the photo and clears the demo path. The
                // camera flag ends up false only while a demo path remains.
                case ALTERAR:
                    evidenciaDois = evidencias.get(evidenciaMultipart.getPosition());
                    if (!evidenciaMultipart.getImageName().contains("demo")) {
                        evidenciaDois.setCaminhoFoto(evidenciaMultipart.getImageName());
                        evidenciaDois.setCaminhoFotoDemo(null);
                    }
                    evidenciaDois.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    evidenciaDois.setDescricaoParteVeiculo(evidenciaMultipart.getDescricaoParteVeiculo());
                    evidenciaDois.setObservacao(evidenciaMultipart.getObservacao());
                    evidenciaDois.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    if (evidenciaDois.getCaminhoFotoDemo() !=  null)
                        evidenciaDois.setCamera(false);
                    else
                        evidenciaDois.setCamera(true);
                    showPopup(ivEvidenciaDocumentacao);

                    break;
                // Removes the evidence by position, then deletes its photo file in the checkins
                // folder for this check-in code under the app's external storage folder; the
                // boolean returned by File.delete is not checked.
                case EXCLUIR:
                    evidenciaDois = evidencias.get(evidenciaMultipart.getPosition());
                    evidencias.remove(evidenciaMultipart.getPosition());
                    new File(Environment.getExternalStorageDirectory() + File.separator + "hyundai-mobile" + File.separator + "checkins" + File.separator + evidenciasListener.getCodigoCheckin() + File.separator + evidenciaDois.getCaminhoFoto()).delete();

                    break;
                // Removes by sequence number, first from each matching item's list and then from
                // evidenciasChecklist, and pushes the flat list back to the listener.
                case EXCLUIR_CHECKLIST:

                    for (ItemChecklistApollo checklistApollo : itensChecklistApollo){
                        if (checklistApollo.getCodigoItemChecklist() == evidenciaMultipart.getCodigoItemChecklist()){
                            for (int i = 0; i < checklistApollo.getEvidencias().size(); i++){
                                if (checklistApollo.getEvidencias().get(i).getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()){
                                    checklistApollo.getEvidencias().remove(i);
                                }
                            }
                        }
                    }
                    for (int j = 0; j < evidenciasChecklist.size(); j++){
                        if (evidenciasChecklist.get(j).getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()){
                            evidenciasChecklist.remove(j);

                        }
                    }
                    evidenciasListener.setEvidenciasChecklist(evidenciasChecklist);


                    break;
            }
            // After any evidence result, the current adapter is refreshed so the item rows show
            // the change.
            checklistItensAdapter.notifyDataSetChanged();

        } else if (resultCode == Activity.RESULT_OK) {
            // Any other request that returns RESULT_OK carries a Solicitacao, but only
            // REQ_MANUTENCAO_SOLICITACAO is handled.
            Solicitacao solicitacao = data.getParcelableExtra("solicitacao");
            switch (requestCode) {
                case REQ_MANUTENCAO_SOLICITACAO:
                    // A position of -1, which is also the default when the extra is missing,
                    // leaves the list unchanged. Otherwise only the item list of the request at
                    // that position is replaced.
                    int posicao = data.getIntExtra("posicao", -1);
                    if (posicao != -1) {
                        solicitacoes.get(posicao).setItensSolicitacao(solicitacao.getItensSolicitacao());
                    }
                    break;
            }
        }
    }

    @Override
    public void abrirPopupMidia(PacoteMidias pacoteMidias) {
    }

    @Override
    public void onEditSolicitacao(Solicitacao solicitacao, int posicao) {
        // Opens the request editor with the request, its position, the chassis and the listener's
        // predefined requests; the result comes back to onActivityResult under
        // REQ_MANUTENCAO_SOLICITACAO.
        Intent it = new Intent(context, ManutencaoSolicitacaoActivity.class);
        it.putExtra("solicitacao", solicitacao);
        it.putExtra("posicao", posicao);
        it.putExtra("chassiVeiculo", chassiVeiculo);
        it.putExtra("codigoAgenda", 0);
        it.putExtra("ppso", 1);
        it.putParcelableArrayListExtra("solicitacoesPreDeterminadas", manutencaoListener.getSolicitacoesPreDefinidas());
        startActivityForResult(it, REQ_MANUTENCAO_SOLICITACAO);
    }

    @Override
    public void onRemoveSolicitacao(Solicitacao solicitacao) {

    }

    @Override
    public void onSelecionarPacote(Solicitacao solicitacao, int position) {

    }

    /**
     * Removes the request tied to the given checklist item. When several requests match, the loop
     * keeps the last one, so only that one is removed: requests for items 10, 12 and 10 lose the
     * third. A null list becomes an empty one on this fragment only.
     */
    public void excluirSolicitacaoAutomatica(int codigoItemChecklist){
        if (solicitacoes == null) {
            solicitacoes = new ArrayList<>();
        }
        Solicitacao  solicitacao = null;
        for (Solicitacao solicitacao1 : solicitacoes){
            if (solicitacao1.getCodigoItemChecklist() == codigoItemChecklist){
                solicitacao = solicitacao1;
            }
        }
        if (solicitacao != null)
            solicitacoes.remove(solicitacao);
    }


    /**
     * Looks up the problem codes stored for the request's checklist item and reports whether the
     * request's problem is among them. Example: with item 5 mapped to [3, 7], a request for item 5
     * with problem 7 gives true, and one for item 6 gives false. The map value is cast to
     * ArrayList, so a stored list of another class throws ClassCastException.
     */
    public boolean hasSolicitacao(Solicitacao solicitacao) {

        List<Integer> produtos = (ArrayList<Integer>) solicitacoesExistentes.get(solicitacao.getCodigoItemChecklist());
        if (produtos != null) {
            for (Integer p : produtos) {
                if (solicitacao.getCodigoProblema() == p) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible reads mileage and evidences from the listeners again; being hidden
        // recomputes the warnings, as setUserVisibleHint does.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            quilometragem = checklistListener.getQuilometragem();
            evidencias = evidenciasListener.getEvidencias();
        }

        if (hidden) {
            updateChecklistWarnigs();
        }
    }
    public void notifyAllListViews(){
        lvChecklistItens.setAdapter(checklistItensAdapter);
        checklistItensAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the chassis, the branch and the mileage held by checklistListener.getQuilometragem(),
     * not the quilometragem field, to load the item rules. The task is posted with the activity as
     * its listener.
     */
    public void carregarRegrasItens() {
        CarregarRegrasItensCheckin carregarRegras = new CarregarRegrasItensCheckin();
        int kmBanco = checklistListener.getQuilometragem();
        carregarRegras.setFilial(HYUNDAIMobile.getFilial());
        carregarRegras.setChassi(chassiVeiculo);
        carregarRegras.setKmAtual(kmBanco);

        try {
            carregarRegrasItensTask = new PostTask(getActivity(), listener, carregarRegras.toJson().toString(), Service.Operation.CARREGAR_REGRAS_ITENS_CHECKIN, MSG_CARREGAR_REGRAS_ITENS);
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            ErrorHandler.handle(fragManager, e);
        }

        carregarRegrasItensTask.execute();
    }

    /**
     * Callbacks the host activity provides: getters for the vehicle, check-in data and lists this
     * fragment shows, and on...Changed methods that receive each field edit.
     * mostrarEsconderCabecalho(true) accompanies expanding the values panel, and false accompanies
     * collapsing it or touching an input.
     */
    public interface ChecklistListener {

        List<ItemChecklist> getItensChecklist();

        List<ItemChecklistApollo> getItensChecklistApollo();

        List<Solicitacao> getSolicitacoes();

        VeiculoCheckin getVeiculoCliente();

        String getChassiVeiculo();

        String getCorPrisma();

        Cliente getClienteCheckin();

        Integer getQuilometragem();

        List<TipoVeiculo> getTiposVeiculo();

        String getObservacao();

        boolean hasNivelCombustivel();

        int getNivelCombustivel();

        List<ItemRegraCheckin> getItensRegraCheckin();

        Map getSolicitacoesExistentes();

        Integer getNumeroPrisma();

        List<TipoServico> getTiposServicos();

        void onObservacaoChanged(String observacao);

        void onNumeroPrismaChanged(Integer numero);

        void onCorPrismaChanged(String cor);

        void onValorVeiculoChanged(Double valor);

        void mostrarEsconderCabecalho(boolean carregarInformacoes);

        void notifySolicitacoes();

        void onQuilometragemChanged(Integer quilometragem);

        void onNivelCombustivelChanged(int nivel);

        void onPrismasChanged(List<Prisma> prismas);

        void onPrismaAdapterChanged(ItensPrismaAdapter adapter);

        void updateChecklist();

        List<ImagemSketch> getImagensSketch();

        Double getValorVeiculo();

        void removeEvidenciasItemChecklist(int codigoItemChecklist);

        boolean itemChecklistPossuiEvidencia(int codigoItemChecklist);

        List<Pacote> getPacotes();

        void setQuilometragemNova(Integer quilometragemNova);

        List<ItemChecklistCategoria> getItensChecklistCategoria();

    }

    /**
     * Evidence access the host provides: the documentation list (getEvidencias), the list that
     * checklist edits index by position (getEvidenciasGeral), the flat checklist list, and the
     * check-in code used in file paths and intents.
     */
    public interface EvidenciasListener {

        List<EvidenciaDois> getEvidencias();

        List<EvidenciaDois> getEvidenciasGeral();

        List<TipoVeiculo>getTiposVeiculos();

        List<TipoServico> getTiposServicos();

        void setEvidencias(List<EvidenciaDois> evidencias);

        int getCodigoTipoVeiculo();

        int getCodigoCheckin();

        void onCodigoTipoVeiculoChanged(int codigoTipoVeiculo);

        List<CampoChave> getListaObservacoesGeral();

        void removerEvidenciaChecklist(EvidenciaMultipart evidenciaMultipart);

        List<EvidenciaDois> getEvidenciasChecklist();

        void setEvidenciasChecklist (List<EvidenciaDois> evidenciasChecklist);
    }

    /**
     * Builds the handler shared by all category buttons. It flushes the checklist through
     * updateChecklist, gathers the items of each category whose description equals the tapped
     * button's title, recolors the buttons and swaps in a new adapter over those items.
     */
    View.OnClickListener setOnClickDinamicCategoria() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checklistListener.updateChecklist();
                lvChecklistItens.setAdapter(null);
                List<ItemChecklistApollo> itensDinamicos = new ArrayList<>();
                for (ItemChecklistCategoria itemChecklistCategoria : itensChecklistCategorias){
                    // v.getId() indexes tituloCategorias, which works because ids were assigned in
                    // button order starting at 0. Two categories with the same description would
                    // both be shown.
                    if (tituloCategorias.get(v.getId()).equals(itemChecklistCategoria.getDescricaoCategoria())){
                        itensDinamicos.addAll(itemChecklistCategoria.getItens());
                    }
                }
                for (View view : listView) {
                    Button btCategoria = (Button) view;
                    // The tapped button turns vw_azul_claro, and every other one takes
                    // apptheme_color rather than the vw_azul_escuro the buttons were created with.
                    if (btCategoria.getId() == v.getId()) {
                        v.setBackgroundColor(getResources().getColor(R.color.vw_azul_claro));
                    } else {
                        btCategoria.setBackgroundColor(getResources().getColor(R.color.apptheme_color));
                    }
                }
                // The new adapter replaces the field, so later refreshes and evidence results act
                // on this category's list.
                checklistItensAdapter = new ChecklistCategoriaAdapter(getContext(), itensDinamicos, ChecklistFragment.this, getActivity());
                lvChecklistItens.setAdapter(checklistItensAdapter);
                checklistItensAdapter.notifyDataSetChanged();
            }
        };
    }

}
