/*
 * Shows each checklist item as a row where the user marks it OK, repair or not applicable, types
 * an observation and opens photo evidence for it. getView reuses rows through ViewHolder, draws
 * them from the ItemChecklistApollo objects and attaches listeners that write the user's choices
 * straight back into those same objects, so the list passed in is the shared state other code
 * reads. Choosing OK or not applicable also asks the fragment to drop the item's automatic request
 * and asks the activity to delete the item's evidence. showPopupEvidencia lists the item's
 * existing evidence and starts ManutencaoEvidenciaActivity through the fragment, so the result
 * comes back to the fragment.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linx.lib.model.ModoOperacao;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.model.checkin.ItemRegraCheckin;
import linx.lib.model.checkin.ItemRegraCheckinItem;
import linx.lib.model.checkin.Pacote;
import linx.lib.model.checkin.SolicitacaoAssociada;
import linx.lib.model.checkin.TipoChecklistEnum;
import linx.lib.model.checkin.TipoServico;
import linx.lib.util.quickAction.MenuAtalhoItem;

public class ChecklistCategoriaAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private ChecklistFragment checklistFragment;

    private List<ItemChecklistApollo> itensChecklist;
    private List<String> listObservacao;
    private List<TipoVeiculo> tiposVeiculo;
    private List<Pacote> pacotes;
    private List<TipoServico> tiposServicos;
    private boolean todosItensChecados;
    /**
     * Keyed by adapter position; the shown code creates this map but never fills it.
     */
    private HashMap<Integer, Boolean> cbOkMarcados;
    /**
     * Per position, the option list (placeholder plus associated requests) last built for that row
     * in getView.
     */
    private HashMap<Integer, ArrayList<CampoChave>> observacoesListMap;
    private HashMap<Integer, Integer> observacoesMap;
    /**
     * Last row View bound for each position; since rows are recycled, one View can end up stored
     * under several positions.
     */
    private HashMap<Integer, View> viewByPosition;
    /**
     * Per category code, an inner map created in the constructor for each category that has an
     * item with a non-null observation.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> observacoesCategoriasMap;
    private HashMap<String, Integer> solicitacoesIncluidasMap;

    private ChecklistFragment.ChecklistListener checklistListener;
    private ChecklistFragment.EvidenciasListener evidenciasListener;

    /**
     * Request code given to startActivityForResult, so the fragment's result handling must check
     * for this value.
     */
    private static final int MANUTENCAO_EVIDENCIA_REQUEST = 1;

    /**
     * The fragment's activity is cast to both listener interfaces, so it must implement them or
     * construction fails with ClassCastException; packages, service types and vehicle types are
     * read from it once here.
     */
    ChecklistCategoriaAdapter(Context context, List<ItemChecklistApollo> itensChecklist, ChecklistFragment checklistFragment, Activity activity) {
        this.context = context;
        this.itensChecklist = itensChecklist;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checklistFragment = checklistFragment;
        this.evidenciasListener = (ChecklistFragment.EvidenciasListener) checklistFragment.getActivity();
        this.checklistListener = (ChecklistFragment.ChecklistListener) checklistFragment.getActivity();
        this.pacotes = this.checklistListener.getPacotes();
        this.tiposServicos = this.checklistListener.getTiposServicos();
        this.activity = activity;
        this.todosItensChecados = false;
        this.cbOkMarcados = new HashMap<>();
        this.observacoesMap = new HashMap<>();
        this.observacoesCategoriasMap = new HashMap<>();
        this.viewByPosition = new HashMap<>();

        // Puts one empty inner map per category of an item whose observation is non-null; when the
        // category already has an entry, the existing map is stored again, so duplicates keep a
        // single entry.
        for(ItemChecklistApollo item : itensChecklist){
            if(item.getObservacao() != null){
                HashMap<Integer, Integer> observacoes = new HashMap<>();
                if(observacoesCategoriasMap.containsKey(item.getCodigoCategoria())){
                    observacoes = observacoesCategoriasMap.get(item.getCodigoCategoria());
                    observacoesCategoriasMap.put(item.getCodigoCategoria(), observacoes);
                }else{
                    observacoesCategoriasMap.put(item.getCodigoCategoria(), observacoes);
                }
            }
        }

        this.observacoesListMap = new HashMap<>();
        tiposVeiculo = this.checklistListener.getTiposVeiculo();
    }

    @Override
    public int getCount() {
        return itensChecklist.size();
    }

    @Override
    public Object getItem(int position) {
        return itensChecklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated without a parent and their views looked up once; recycled rows
        // reuse the holder kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.checkin_checklist_adapter, null);
            holder = new ViewHolder();
            holder.llCheckinChecklistAdapter = convertView.findViewById(R.id.ll_checkin_checklist_adapter);
            holder.llItem = convertView.findViewById(R.id.ll_checkin_checklist_adapter_item);
            holder.tvDescricaoItem = convertView.findViewById(R.id.tv_checkin_checklist_item);
            holder.rgOkReparar = convertView.findViewById(R.id.rg_checkin_ckecklist_ok_reparar);
            holder.rbReparar = convertView.findViewById(R.id.rb_checkin_checklist_reparo);
            holder.rbOk = convertView.findViewById(R.id.rb_checkin_checklist_ok);
            holder.rbNA = convertView.findViewById(R.id.rb_checkin_checklist_nao_aplicavel);
            holder.ivAlerta = convertView.findViewById(R.id.iv_checkin_checklist_alerta);
            holder.spObservacaoCheckList = convertView.findViewById(R.id.sp_checkin_checklist_observacao);
            holder.llTitulo = convertView.findViewById(R.id.ll_checkin_checklist_adapter_titulo);
            holder.ivEvidenciaChecklist = convertView.findViewById(R.id.iv_evidencia_checklist);

            // Controls are disabled only when a row is first inflated while the open-service-order
            // flag is set, so a recycled row keeps whatever enabled state it received at inflate
            // time.
            if(CheckinActivity.agendaCliente != null && CheckinActivity.agendaCliente.isOrdemServicoAberta()){
                holder.rbNA.setEnabled(false);
                holder.rbOk.setEnabled(false);
                holder.rbReparar.setEnabled(false);
                holder.llItem.setEnabled(false);
                holder.ivAlerta.setEnabled(false);
                holder.rgOkReparar.setEnabled(false);
                holder.llTitulo.setEnabled(false);
                holder.ivEvidenciaChecklist.setEnabled(false);
                holder.spObservacaoCheckList.setEnabled(false);
                holder.llCheckinChecklistAdapter.setEnabled(false);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        viewByPosition.put(position, convertView);

        // The holder position is rewritten on every bind, and the listeners below read
        // holder2.position when they fire, so a recycled row always acts on the item it currently
        // shows.
        holder.rgOkReparar.setTag(position);
        holder.position = position;

        ArrayAdapter<CampoChave> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);

        // The list starts with key 0 as a placeholder and gets one entry per associated request
        // from rules whose category and item code both match this item; for example, a rule for
        // category 3 whose item 10 has two requests gives item 10 of category 3 a list of three
        // entries.
        ArrayList<CampoChave> list = new ArrayList<>();
        list.add(new CampoChave(0, "Selecione"));

        for (ItemRegraCheckin itens : checklistListener.getItensRegraCheckin()) {
            if (itens.getCategoria() == itensChecklist.get(position).getCodigoCategoria()) {
                for (ItemRegraCheckinItem item : itens.getItens()) {
                    if (item.getCodigoItemChecklist() == itensChecklist.get(position).getCodigoItemChecklist()) {
                        for (SolicitacaoAssociada solicitacoes : item.getSolicitacoesAssociadas()) {
                            list.add(new CampoChave(solicitacoes.getCodigoProblema(), solicitacoes.getDescricaoProblema()));
                        }
                    }
                }
            }
        }

        // Rows never show the category title; only the item part is visible.
        holder.llTitulo.setVisibility(View.GONE);
        holder.llItem.setVisibility(View.VISIBLE);
        holder.tvDescricaoItem.setText(itensChecklist.get(position).getDescricaoItem());

        // Wear items get an orange background and others white, set every time because recycled
        // rows may carry the other color.
        if (itensChecklist.get(position).isItemDesgaste()) {
            holder.llCheckinChecklistAdapter.setBackgroundColor(context.getResources().getColor(R.color.orange_light));
        } else {
            holder.llCheckinChecklistAdapter.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Restores the saved observation and puts the cursor after it; otherwise the text is
        // cleared so a recycled row does not show the previous item's text.
        if(itensChecklist.get(holder.position).getObservacao() != null && !itensChecklist.get(holder.position).getObservacao().isEmpty()){
            holder.spObservacaoCheckList.setText(itensChecklist.get(holder.position).getObservacao());
            holder.spObservacaoCheckList.setSelection(holder.spObservacaoCheckList.getText().length());
        }else{
            holder.spObservacaoCheckList.setText("");
        }

        holder.ivAlerta.setVisibility(itensChecklist.get(position).isAlerta() ? View.VISIBLE : View.GONE);

        holder.ivEvidenciaChecklist.setOnClickListener(v -> showPopupEvidencia(v, position));

        // Picks the radio by child index (0 OK, 1 repair, 2 not applicable), so it depends on the
        // layout's child order; the setRb calls below then set each button explicitly, so an item
        // with none of the three flags ends with all three unchecked.
        if (itensChecklist.get(position).isOk()) {
            holder.rgOkReparar.check(holder.rgOkReparar.getChildAt(0).getId());
        } else if (itensChecklist.get(position).isReparar()) {
            holder.rgOkReparar.check(holder.rgOkReparar.getChildAt(1).getId());
        } else if (itensChecklist.get(position).isNaoAplicavel()) {
            holder.rgOkReparar.check(holder.rgOkReparar.getChildAt(2).getId());
        }

        setRbOk(holder.rbOk, itensChecklist.get(position).isOk(), itensChecklist.get(holder.position).getTipoChecklistEnum());
        setRbReparar(holder.rbReparar, itensChecklist.get(position).isReparar(), itensChecklist.get(holder.position).getTipoChecklistEnum());
        setRbNA(holder.rbNA, itensChecklist.get(position).isNaoAplicavel(), itensChecklist.get(holder.position).getTipoChecklistEnum());

        observacoesListMap.put(position, list);
        holder.listaObservacoes = list;

        adapter.clear();
        adapter.addAll(holder.listaObservacoes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Focusing the observation field collapses the fragment's values panel when that panel is
        // visible.
        holder.spObservacaoCheckList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if(hasFocus && checklistFragment.llChecklistValores.getVisibility() == View.VISIBLE){
                    checklistFragment.recolherChecklist(true);
                }
            }
        });

        final ViewHolder holder2 = holder;
        // The old watcher is removed before the new one is added; without this, a recycled field
        // would collect watchers that still write into items bound earlier.
        holder.spObservacaoCheckList.removeTextChangedListener(holder.observacaoWatcher);
        holder.spObservacaoCheckList.addTextChangedListener(holder.observacaoWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the field has focus are saved, so the setText calls during
                // binding, which can still trigger the old watcher, do not overwrite an item's
                // observation.
                if(holder2.spObservacaoCheckList.hasFocus()){
                    itensChecklist.get(holder2.position).setObservacao(holder2.spObservacaoCheckList.getText().toString());
                }
            }
        });

        // OK keeps the three flags mutually exclusive, then removes any automatic request and any
        // evidence for the item and resets the camera icon to the default.
        holder.rbOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRbOk(holder2.rbOk, true, itensChecklist.get(holder2.position).getTipoChecklistEnum());
                setRbReparar(holder2.rbReparar, false, itensChecklist.get(holder2.position).getTipoChecklistEnum());
                setRbNA(holder2.rbNA, false, itensChecklist.get(holder2.position).getTipoChecklistEnum());

                itensChecklist.get(holder2.position).setReparar(false);
                itensChecklist.get(holder2.position).setOk(true);
                itensChecklist.get(holder2.position).setNaoAplicavel(false);

                // Remove solicitacao automatica a matriz de regras
                checklistFragment.excluirSolicitacaoAutomatica(itensChecklist.get(holder2.position).getCodigoItemChecklist());

                int codigoItemChecklist = itensChecklist.get(holder2.position).getCodigoItemChecklist();

                if(checklistListener.itemChecklistPossuiEvidencia(codigoItemChecklist)){
                    checklistListener.removeEvidenciasItemChecklist(codigoItemChecklist);
                    holder2.ivEvidenciaChecklist.setImageResource((R.drawable.camera_big));
                }
            }
        });

        // Unlike OK and not applicable, choosing repair keeps the item's automatic request and its
        // evidence.
        holder.rbReparar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRbOk(holder2.rbOk, false, itensChecklist.get(holder2.position).getTipoChecklistEnum());
                setRbReparar(holder2.rbReparar, true, itensChecklist.get(holder2.position).getTipoChecklistEnum());
                setRbNA(holder2.rbNA, false, itensChecklist.get(holder2.position).getTipoChecklistEnum());

                itensChecklist.get(holder2.position).setReparar(true);
                itensChecklist.get(holder2.position).setOk(false);
                itensChecklist.get(holder2.position).setNaoAplicavel(false);
            }
        });

        // Not applicable clears the other two flags and, like OK, removes the automatic request
        // and existing evidence.
        holder.rbNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRbOk(holder2.rbOk, false, itensChecklist.get(holder2.position).getTipoChecklistEnum());
                setRbReparar(holder2.rbReparar, false, itensChecklist.get(holder2.position).getTipoChecklistEnum());
                setRbNA(holder2.rbNA, true, itensChecklist.get(holder2.position).getTipoChecklistEnum());

                itensChecklist.get(holder2.position).setReparar(false);
                itensChecklist.get(holder2.position).setOk(false);
                itensChecklist.get(holder2.position).setNaoAplicavel(true);

                // Remove solicitacao automatica a matriz de regras
                checklistFragment.excluirSolicitacaoAutomatica(itensChecklist.get(holder2.position).getCodigoItemChecklist());

                int codigoItemChecklist = itensChecklist.get(holder2.position).getCodigoItemChecklist();

                if(checklistListener.itemChecklistPossuiEvidencia(codigoItemChecklist)){
                    checklistListener.removeEvidenciasItemChecklist(codigoItemChecklist);
                    holder2.ivEvidenciaChecklist.setImageResource((R.drawable.camera_big));
                }
            }
        });
        // The icon is first reset to the default because rows are recycled, then turned red if any
        // evidence in the general list has this item's checklist code.
        holder.ivEvidenciaChecklist.setImageResource((R.drawable.camera_big));
        // Icone vermelho quando o item ja possui evidencia
        for (EvidenciaDois evidencia : evidenciasListener.getEvidenciasGeral()) {
            if (evidencia != null && itensChecklist != null) {
                if (itensChecklist.get(position) != null && evidencia.getCodigoChecklist() == itensChecklist.get(position).getCodigoItemChecklist()) {
                    holder.ivEvidenciaChecklist.setImageResource((R.drawable.camera_big_red));
                }
            }
        }
        return convertView;
    }

    /**
     * Sets the OK button's checked state and its look for the checklist type. SIM_NAO shows a
     * labelled check with wrap-content size and a 28-pixel end margin; OK_NOK and OK_NOK_NA show a
     * 48 by 48 pixel button with no text and a transparent button drawable, where the background
     * drawable shows the state. Any other constant throws, and a null type throws
     * NullPointerException from the switch.
     */
    private void setRbOk(RadioButton rb, Boolean isChecked, TipoChecklistEnum type) {
        rb.setChecked(isChecked);

        LinearLayout.LayoutParams params;

        switch (type) {
            case SIM_NAO:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(28);
                rb.setBackgroundResource(0);
                rb.setText(context.getString(R.string.checklist_rbok_sim));
                rb.setButtonDrawable(isChecked ? ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_on_ok_vw) : ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_off_vw));
                rb.setLayoutParams(params);
                break;

            case OK_NOK_NA:
            case OK_NOK:
                params = new LinearLayout.LayoutParams(48, 48);
                params.setMarginEnd(32);
                rb.setText("");
                rb.setButtonDrawable(android.R.color.transparent);
                rb.setLayoutParams(params);
                rb.setBackground(isChecked ? ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_on_ok_vw) : ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_off_vw));
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * Same layout rules as setRbOk, using the repair drawables, the repair label for SIM_NAO and a
     * 24-pixel end margin in that case.
     */
    private void setRbReparar(RadioButton rb, Boolean isChecked, TipoChecklistEnum type) {
        rb.setChecked(isChecked);

        LinearLayout.LayoutParams params;

        switch (type) {
            case SIM_NAO:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(24);
                rb.setBackgroundResource(0);
                rb.setText(context.getString(R.string.checklist_reparar_nao));
                rb.setButtonDrawable(isChecked ? ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_on_reparo_vw) : ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_off_reparo_vw));
                rb.setLayoutParams(params);
                break;

            case OK_NOK_NA:
            case OK_NOK:
                params = new LinearLayout.LayoutParams(48, 48);
                params.setMarginEnd(32);
                rb.setText("");
                rb.setButtonDrawable(android.R.color.transparent);
                rb.setLayoutParams(params);
                rb.setBackground(isChecked ? ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_on_reparo_vw) : ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_off_reparo_vw));
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * For OK_NOK and SIM_NAO the not-applicable button is made INVISIBLE, so it still takes up its
     * space and the other buttons stay aligned; only OK_NOK_NA shows it, with a state-dependent
     * background.
     */
    private void setRbNA(RadioButton rb, Boolean isChecked, TipoChecklistEnum type) {
        rb.setChecked(isChecked);

        switch (type) {
            case OK_NOK:
            case SIM_NAO:
                rb.setVisibility(View.INVISIBLE);
                break;

            case OK_NOK_NA:
                rb.setBackground(isChecked ? ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_on_disabled_focused_holo_light) :
                        ContextCompat.getDrawable(context, R.drawable.apptheme_btn_check_off_disabled_focused_holo_light));
                rb.setVisibility(View.VISIBLE);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * Builds a popup whose first entry is the new-evidence action, followed by one entry for each
     * evidence belonging to this item, and starts the evidence screen for whichever entry is
     * picked.
     */
    void showPopupEvidencia(View view, final int position) {

        final EvidenciasPopup popupEvidencias = new EvidenciasPopup(this.checklistFragment.getActivity(), "Evidência", view);

        MenuAtalhoItem novaEvidencia = new MenuAtalhoItem(null);
        popupEvidencias.addActionItem(novaEvidencia);
        // The counter advances for every evidence in the general list, matching or not, so each
        // entry's index is that evidence's index in getEvidenciasGeral(); for example, with [A for
        // item 5, B for item 7, C for item 5], item 5 gets entries 0 and 2, and the listener below
        // reads the same index back with get(idx).
        int contador = 0;
        for (EvidenciaDois evidenciaDois : this.evidenciasListener.getEvidenciasGeral()) {
            if (evidenciaDois.getCodigoChecklist() == itensChecklist.get(position).getCodigoItemChecklist()) {
                MenuAtalhoItem atalhoItem = new MenuAtalhoItem(contador, evidenciaDois);
                popupEvidencias.addActionItem(atalhoItem);
                contador++;
            } else {
                contador++;
            }
        }
        popupEvidencias.setOnActionItemClickListener((source, pos, idx) -> {

            // The request carries the check-in and branch codes, fixed vehicle type and vehicle
            // part codes, the item's description and code, and the row position, so the result can
            // be matched to this item.
            EvidenciaMultipart evidenciaChecklist = new EvidenciaMultipart();
            evidenciaChecklist.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
            evidenciaChecklist.setCodigoFilial(HYUNDAIMobile.getFilial().getCodigoFilial());
            evidenciaChecklist.setCodigoTipoVeiculo(16);
            evidenciaChecklist.setCodigoParteVeiculo(183);
            evidenciaChecklist.setDescricaoParteVeiculo(itensChecklist.get(position).getDescricaoItem());
            evidenciaChecklist.setCodigoItemChecklist(itensChecklist.get(position).getCodigoItemChecklist());
            evidenciaChecklist.setPosition(idx);

            evidenciaChecklist.setPositionChecklist(position);

            // A null observation is sent as an empty string.
            if(itensChecklist.get(position).getObservacao() != null){
                evidenciaChecklist.setObservacao(itensChecklist.get(position).getObservacao());
            }else{
                evidenciaChecklist.setObservacao("");
            }

            // idx -1: nova evidencia; caso contrario, indice da evidencia existente
            if (idx==-1) {
                // A new evidence starts at sequence 0; an existing one keeps its sequence and
                // photo path so the evidence screen edits it instead of adding another.
                evidenciaChecklist.setMode(ModoOperacao.INCLUIR_CHECKLIST);
                evidenciaChecklist.setSequenciaEvidencia(0);
            } else {
                EvidenciaDois evidenciaDois = evidenciasListener.getEvidenciasGeral().get(idx);
                evidenciaChecklist.setPosition(idx);
                evidenciaChecklist.setMode(ModoOperacao.ALTERAR_CHECKLIST);
                evidenciaChecklist.setSequenciaEvidencia(evidenciaDois.getSequenciaEvidencia());
                evidenciaChecklist.setImageName(evidenciaDois.getCaminhoFoto());
            }

            Intent it = new Intent(context, ManutencaoEvidenciaActivity.class);
            it.putExtra("evidencia_multipart", evidenciaChecklist);
            // Started from the fragment rather than the activity, so the result reaches the
            // fragment under MANUTENCAO_EVIDENCIA_REQUEST.
            checklistFragment.startActivityForResult(it, MANUTENCAO_EVIDENCIA_REQUEST);
        });
        // Without an anchor view the popup is built but never shown.
        if (view != null) {
            popupEvidencias.show(view);
        }
    }

    /**
     * Caches a row's views together with its current position and the watcher attached to its
     * observation field, so a rebind can detach that watcher before adding a new one.
     */
    private class ViewHolder {
        public LinearLayout llCheckinChecklistAdapter;
        public LinearLayout llTitulo;
        public LinearLayout llItem;
        public TextView tvTituloCategoria;
        public TextView tvDescricaoItem;
        public RadioGroup rgOkReparar;
        public RadioButton rbReparar;
        public RadioButton rbOk;
        public RadioButton rbNA;
        public ImageView ivAlerta;
        public ImageView ivEvidenciaChecklist;
        public EditText spObservacaoCheckList;
        /**
         * Kept so getView can remove exactly this watcher before adding the next.
         */
        public TextWatcher observacaoWatcher;
        public ArrayList<CampoChave> listaObservacoes;
        public int position;
        public CheckBox cbOk;
    }
}
