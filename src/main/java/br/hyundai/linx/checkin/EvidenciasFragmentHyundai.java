/*
 * Lets the user mark damage on a vehicle sketch and link photo evidences to each mark. The toolbar
 * listeners in onCreateView pick a damage type and a mode. A touch on the sketch in mark mode adds
 * a marker view, records an EvidenciaMarcacao in the static marcacaoList and posts the whole list.
 * A click on a marker either confirms its deletion, which posts one delete per linked evidence, or
 * opens a popup that launches ManutencaoEvidenciaActivity, whose result onActivityResult applies
 * to evidencias. Saving renders the sketch to a PNG, posts the markers and then the sketch image,
 * and onTaskFinished handles the MANTER_EVIDENCIA_CHECKIN replies.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.ModoOperacao;
import linx.lib.model.checkin.CaminhoFotoHyundai;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMarcacao;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.EvidenciasHyundai;
import linx.lib.model.checkin.ManterEvidenciaCheckinResposta;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.quickAction.MenuAtalhoItem;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener so that the replies to the PostTasks it starts itself (listener is
 * this) come back to onTaskFinished.
 */
public class EvidenciasFragmentHyundai extends Fragment implements OnPostTaskListener {

    /**
     * Host activity seen through its EvidenciasListener interface; it supplies the checkin code
     * and the evidence list, and receives the list back after deletions.
     */
    private ChecklistFragment.EvidenciasListener evidenciasListener;
    /**
     * Latest delete or sketch task; each new call replaces it, so it only refers to the most
     * recent request.
     */
    private PostTask manterEvidenciaTask;
    /**
     * Evidences of this checkin; onCreateView replaces the empty list from onCreate with the one
     * from evidenciasListener, and the popup, onActivityResult and onTaskFinished all search it by
     * sequence.
     */
    private List<EvidenciaDois> evidencias;
    /**
     * Photo paths of the marker whose popup was opened last; the popup's item handler reads it
     * later to pick the sequence to edit.
     */
    private List<CaminhoFotoHyundai> sequenciaEvidencias;
    /**
     * After any tool click exactly one of the five damage flags is true, and marcar and deletar
     * are set as opposites; before any type click all five are false. sketchSalvo tells
     * onTaskFinished whether a MANTER_EVIDENCIA_CHECKIN reply belongs to the sketch or to a
     * deletion.
     */
    private boolean risco, dano, descascado, corrosao, trinca,
            marcar, deletar, sketchSalvo;
    private RelativeLayout llSketch;
    /**
     * Always this fragment; passed to every PostTask as the reply callback.
     */
    private OnPostTaskListener listener;
    /**
     * Marker views per damage type; the addClickListener methods walk the whole list, so a view
     * added to a list gets its click listener on the next call for that type.
     */
    private List<View> riscoImageViewList, danoImageViewList, corrosaoImageViewList, descascadoImageViewList, trincaImageViewList;
    private ImageView ivRisco, ivDano, ivCorrosao, ivDescascado, ivTrinca, ivDeletar, ivMarcar;
    /**
     * Static, so the markers outlive this fragment instance: onCreateView redraws them, a touch
     * appends to it, the confirmation dialog removes from it and manterEvidencias sends all of it.
     */
    public static List<EvidenciaMarcacao> marcacaoList;
    /**
     * Static sketch upload from the last salvarSketch call; its sequence number decides whether
     * the next save includes or updates the sketch, and onTaskFinished fills that number from the
     * server reply.
     */
    public static EvidenciaMultipart evidenciaSketch;
    /**
     * View id for the next marker placed by touch. onCreateView raises it past the ids of the
     * restored markers, and it is incremented only after the marker view is added to the sketch.
     */
    private int proximoIdMarcacao = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lists are created here, before onCreateView, because the restore loop there adds the
        // redrawn markers to them.
        riscoImageViewList = new ArrayList<View>();
        danoImageViewList = new ArrayList<View>();
        corrosaoImageViewList = new ArrayList<View>();
        descascadoImageViewList = new ArrayList<View>();
        trincaImageViewList = new ArrayList<View>();
        sequenciaEvidencias = new ArrayList<>();
        evidencias = new ArrayList<>();

        listener = this;
        setHasOptionsMenu(true);

        // The host activity must implement ChecklistFragment.EvidenciasListener, otherwise this
        // cast throws ClassCastException.
        evidenciasListener = (ChecklistFragment.EvidenciasListener) getActivity();

    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the toolbar and the sketch, redraws the stored markers, and in editable mode
        // attaches the tool, mode and touch listeners.
        View view = inflater.inflate(R.layout.evidencias_hyundai, container, false);

        llSketch = view.findViewById(R.id.ll_sketch);
        // Taken at view creation, so evidences added by the activity after this point are not seen
        // until the view is rebuilt.
        evidencias = evidenciasListener.getEvidencias();

        ivRisco = view.findViewById(R.id.iv_risco);
        ivDano = view.findViewById(R.id.iv_dano);
        ivCorrosao = view.findViewById(R.id.iv_corrosao);
        ivDescascado = view.findViewById(R.id.iv_descascado);
        ivTrinca = view.findViewById(R.id.iv_trinca);

        ivDeletar = view.findViewById(R.id.iv_deletar);
        ivMarcar = view.findViewById(R.id.iv_marcar);

        // Mark mode is the default, so a touch adds a marker until the delete tool is chosen.
        ivMarcar.setBackground(getResources().getDrawable(R.drawable.marcar_selecionado));
        marcar = true;

        // Redraws each stored marker with its own id, so that later clicks can find it in
        // marcacaoList again. Tipo codes "1" to "5" map to risco, dano, corrosao, descascado and
        // trinca; the checks are separate ifs, so a marker with any other code is still added as
        // an ImageView with no drawable.
        if(marcacaoList != null) {
            for (EvidenciaMarcacao marcacao : marcacaoList) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setId(marcacao.getId());
                proximoIdMarcacao = Math.max(proximoIdMarcacao, marcacao.getId() + 1);
                // Risco stores the view's left edge; the other types store the touch X and are
                // shifted by half the drawable width below, as at touch time.
                imageView.setX(marcacao.getX());
                imageView.setY(marcacao.getY());
                if (marcacao.getTipo().equals("1")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.risco_gota));
                    riscoImageViewList.add(imageView);
                    // Called once per restored marker, so the earlier views of the same type get
                    // their listener assigned again each time; only the final state matters.
                    addClickListenerRisco();
                }
                if (marcacao.getTipo().equals("2")) {
                    imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.dano_gota).getIntrinsicWidth()/2);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.dano_gota));
                    danoImageViewList.add(imageView);
                    addClickListenerDano();
                }
                if (marcacao.getTipo().equals("3")) {
                    imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.corrosao_gota).getIntrinsicWidth()/2);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.corrosao_gota));
                    corrosaoImageViewList.add(imageView);
                    addClickListenerCorrosao();
                }
                if (marcacao.getTipo().equals("4")) {
                    imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.descascado_gota).getIntrinsicWidth()/2);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.descascado_gota));
                    descascadoImageViewList.add(imageView);
                    addClickListenerDescascado();
                }
                if (marcacao.getTipo().equals("5")) {
                    imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.trinca_gota).getIntrinsicWidth()/2);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.trinca_gota));
                    trincaImageViewList.add(imageView);
                    addClickListenerTrinca();
                }
                // Same fixed pixel size as the markers created by touch.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(74, 81));
                llSketch.addView(imageView);
            }
        }

        // When the service order is open the screen is read-only: every tool is disabled and the
        // method returns before the touch listener is attached, and the addClickListener methods
        // also return early, so restored markers do not react to clicks.
        if (CheckinActivity.agendaCliente.isOrdemServicoAberta()) {
            ivRisco.setEnabled(false);
            ivDano.setEnabled(false);
            ivCorrosao.setEnabled(false);
            ivDescascado.setEnabled(false);
            ivTrinca.setEnabled(false);
            ivDeletar.setEnabled(false);
            ivMarcar.setEnabled(false);
            return view;
        }

        // Each type button shows its selected background and resets the other four, then sets its
        // own flag and clears the others, so the touch handler's else-if chain finds exactly one
        // type.
        ivRisco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco_selecionado));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));

                risco = true;
                dano = false;
                corrosao = false;
                descascado = false;
                trinca = false;
            }
        });

        ivDano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano_selecionado));

                dano = true;
                risco = false;
                corrosao = false;
                descascado = false;
                trinca = false;
            }
        });

        ivCorrosao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao_selecionado));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));

                corrosao = true;
                dano = false;
                risco = false;
                descascado = false;
                trinca = false;
            }
        });

        ivDescascado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado_selecionado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));

                descascado = true;
                dano = false;
                corrosao = false;
                risco = false;
                trinca = false;
            }
        });

        ivTrinca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca_selecionado));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));

                trinca = true;
                dano = false;
                corrosao = false;
                descascado = false;
                risco = false;
            }
        });

        // Delete mode is not a separate touch path: touches stop adding markers, and marker clicks
        // read deletar at click time to choose the confirmation dialog over the evidence popup.
        ivDeletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletar = true;
                marcar = false;

                ivDeletar.setBackground(getResources().getDrawable(R.drawable.deletar_selecionado));
                ivMarcar.setBackground(getResources().getDrawable(R.drawable.marcar));
            }
        });

        ivMarcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                marcar = true;
                deletar = false;

                ivMarcar.setBackground(getResources().getDrawable(R.drawable.marcar_selecionado));
                ivDeletar.setBackground(getResources().getDrawable(R.drawable.deletar));
            }
        });

        // Adds a marker at the touch point, using the type chosen with the toolbar.
        llSketch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                float mx = motionEvent.getX();
                float my = motionEvent.getY();

                // Only ACTION_DOWN in mark mode creates a marker, so one tap makes one marker even
                // if move or up events also arrive.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && marcar)
                {
                    // If no type has been chosen yet, this still adds a blank ImageView and
                    // advances proximoIdMarcacao, but records no marcação.
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setId(proximoIdMarcacao);
                    // The view starts with its left edge on the touch X and its top on the touch
                    // Y; each type then moves it left by half its drawable's intrinsic width, so
                    // the drop is centred horizontally but hangs below the touch point.
                    imageView.setX(mx);
                    imageView.setY(my);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(74, 81));

                    if(risco)
                    {
                        EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                        evidenciaMarcacao.setId(imageView.getId());
                        evidenciaMarcacao.setTipo("1");
                        // Example: a touch at x = 200 with a drawable 40 px wide gives a view at x
                        // = 180. Risco records 180, while dano records 200 below and is shifted to
                        // 180 in the view; on restore both land at 180 again.
                        imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.risco_gota).getIntrinsicWidth()/2);
                        evidenciaMarcacao.setX(imageView.getX());
                        evidenciaMarcacao.setY(imageView.getY());

                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.risco_gota));
                        riscoImageViewList.add(imageView);
                        addClickListenerRisco();

                        marcacaoList.add(evidenciaMarcacao);

                        // Each new marker at once posts the full marcacaoList, not just the new
                        // entry.
                        manterEvidencias();
                    }

                    else if(dano)
                    {
                        EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                        evidenciaMarcacao.setId(imageView.getId());
                        evidenciaMarcacao.setTipo("2");
                        evidenciaMarcacao.setX(imageView.getX());
                        evidenciaMarcacao.setY(imageView.getY());

                        imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.dano_gota).getIntrinsicWidth()/2);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.dano_gota));
                        danoImageViewList.add(imageView);
                        addClickListenerDano();

                        marcacaoList.add(evidenciaMarcacao);

                        manterEvidencias();
                    }

                    else if(corrosao)
                    {
                        EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                        evidenciaMarcacao.setId(imageView.getId());
                        evidenciaMarcacao.setTipo("3");
                        evidenciaMarcacao.setX(imageView.getX());
                        evidenciaMarcacao.setY(imageView.getY());

                        imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.corrosao_gota).getIntrinsicWidth()/2);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.corrosao_gota));
                        corrosaoImageViewList.add(imageView);
                        addClickListenerCorrosao();

                        marcacaoList.add(evidenciaMarcacao);

                        manterEvidencias();
                    }

                    else if(descascado)
                    {
                        EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                        evidenciaMarcacao.setId(imageView.getId());
                        evidenciaMarcacao.setTipo("4");
                        evidenciaMarcacao.setX(imageView.getX());
                        evidenciaMarcacao.setY(imageView.getY());

                        imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.descascado_gota).getIntrinsicWidth()/2);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.descascado_gota));
                        descascadoImageViewList.add(imageView);
                        addClickListenerDescascado();

                        marcacaoList.add(evidenciaMarcacao);

                        manterEvidencias();
                    }

                    else if(trinca)
                    {
                        EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                        evidenciaMarcacao.setId(imageView.getId());
                        evidenciaMarcacao.setTipo("5");
                        evidenciaMarcacao.setX(imageView.getX());
                        evidenciaMarcacao.setY(imageView.getY());

                        imageView.setX(imageView.getX() - getResources().getDrawable(R.drawable.trinca_gota).getIntrinsicWidth()/2);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.trinca_gota));
                        trincaImageViewList.add(imageView);
                        addClickListenerTrinca();

                        marcacaoList.add(evidenciaMarcacao);

                        manterEvidencias();
                    }

                    // Added and counted even when no type flag is set, so ids stay unique across
                    // every view placed by touch.
                    llSketch.addView(imageView);
                    proximoIdMarcacao++;
                }

                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });

        return view;

    }


    /**
     * The five setOnClickDinamic factories build the same listener; the type only decides which
     * list the view sits in.
     */
    View.OnClickListener setOnClickDinamicRisco ()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deletar){buildConfirmacaoPopup(view);}
                else {showPopupEvidencia(view);}
            }
        };
    }

    View.OnClickListener setOnClickDinamicDano ()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deletar){buildConfirmacaoPopup(view);}
                else {showPopupEvidencia(view);}
            }
        };
    }

    View.OnClickListener setOnClickDinamicCorrosao ()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deletar){buildConfirmacaoPopup(view);}
                else {showPopupEvidencia(view);}
            }
        };
    }

    View.OnClickListener setOnClickDinamicDescascado ()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deletar){buildConfirmacaoPopup(view);}
                else {showPopupEvidencia(view);}
            }
        };
    }

    View.OnClickListener setOnClickDinamicTrinca ()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deletar){buildConfirmacaoPopup(view);}
                else {showPopupEvidencia(view);}
            }
        };
    }

    /**
     * Gives every risco marker a fresh click listener; it does nothing while the service order is
     * open, which keeps restored markers inert in read-only mode.
     */
    private void addClickListenerRisco (){

        if(CheckinActivity.agendaCliente.isOrdemServicoAberta()){
            return;
        }

        for(View imgRisco : riscoImageViewList){
            imgRisco.setOnClickListener(setOnClickDinamicRisco());
        }
    }

    private void addClickListenerDano (){

        if(CheckinActivity.agendaCliente.isOrdemServicoAberta()){
            return;
        }

        for(View imgDano : danoImageViewList){
            imgDano.setOnClickListener(setOnClickDinamicDano());
        }
    }

    private void addClickListenerCorrosao (){

        if(CheckinActivity.agendaCliente.isOrdemServicoAberta()){
            return;
        }

        for(View imgCorrosao : corrosaoImageViewList){
            imgCorrosao.setOnClickListener(setOnClickDinamicCorrosao());
        }
    }

    private void addClickListenerDescascado (){

        if(CheckinActivity.agendaCliente.isOrdemServicoAberta()){
            return;
        }

        for(View imgDescascado : descascadoImageViewList){
            imgDescascado.setOnClickListener(setOnClickDinamicDescascado());
        }
    }

    private void addClickListenerTrinca (){
        if(CheckinActivity.agendaCliente.isOrdemServicoAberta()){
            return;
        }

        for(View imgTrinca : trincaImageViewList){
            imgTrinca.setOnClickListener(setOnClickDinamicTrinca());
        }
    }

    /**
     * Sends the checkin code, the branch and the whole marcacaoList as JSON through
     * INCLUIR_EVIDENCIA. onTaskFinished handles only MANTER_EVIDENCIA_CHECKIN, so the reply to
     * this post is ignored. A JSON error is logged and shown in a dialog, and nothing is sent.
     */
    private void manterEvidencias() {
        EvidenciasHyundai evidenciasHyundai = new EvidenciasHyundai();
        evidenciasHyundai.setCheckin(evidenciasListener.getCodigoCheckin());
        evidenciasHyundai.setEvidenciaList(marcacaoList);
        evidenciasHyundai.setFilial(HYUNDAIMobile.FilialOnline);

        try {
            PostTask postTask = new PostTask(getActivity(), listener, evidenciasHyundai.toJson().toString(), Service.Operation.INCLUIR_EVIDENCIA);
            postTask.execute();
        } catch (JSONException e) {
            IOUtilities.logException(getActivity(), e);
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
            e.printStackTrace();
        }
    }

    /**
     * Lists the evidences linked to the clicked marker, plus a first item built with no evidence.
     * Choosing an item opens the evidence editor, either for a new evidence or for the chosen one.
     */
    public void showPopupEvidencia(final View view)
    {
        EvidenciasPopup popup = new EvidenciasPopup(getActivity(), "Evidência", view);
        popup.addActionItem(new MenuAtalhoItem(null));

        // Matches the marker by view id; if no marker matches, sequenciaEvidencias keeps its
        // earlier value, either from a previous popup or the empty list from onCreate.
        for (EvidenciaMarcacao evidenciaMarcacao : marcacaoList)
        {
            if (evidenciaMarcacao.getId() == view.getId())
                sequenciaEvidencias = evidenciaMarcacao.getSequenciaEvidencia();
        }

        // For each photo path of the marker, every evidence with the same sequence adds an item
        // whose first argument is its position in evidencias. indexOf returns the first equal
        // element, so equal evidences share a position.
        for(int i = 0; i < sequenciaEvidencias.size(); i++)
        {
            for(EvidenciaDois evidencia : evidencias) {
                if( evidencia.getSequenciaEvidencia() == sequenciaEvidencias.get(i).getSequenciaEvidenciaCaminho() )
                      popup.addActionItem(new MenuAtalhoItem(evidencias.indexOf(evidencia), evidencia));
            }

        }

        popup.setOnActionItemClickListener(new EvidenciasPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(EvidenciasPopup source, int pos, int actionId) {
                // Fixed vehicle part and vehicle type codes are sent for every marker evidence,
                // with an empty observation.
                EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();
                evidenciaMultipart.setCodigoCheckin( evidenciasListener.getCodigoCheckin() );
                evidenciaMultipart.setCodigoFilial( HYUNDAIMobile.getFilial().getCodigoFilial() );
                evidenciaMultipart.setCodigoParteVeiculo( 186 );
                evidenciaMultipart.setCodigoTipoVeiculo( 16 );
                evidenciaMultipart.setObservacao("");

                // actionId -1 is handled as a request for a new evidence, sent with mode INCLUIR
                // and sequence 0; any other value edits an existing one.
                if(actionId == -1)
                {
                    evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                    evidenciaMultipart.setSequenciaEvidencia(0);
                } else {
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR);

                    int sequenciaViewIndex = 0;
                    for (EvidenciaMarcacao evidenciaMarcacao : marcacaoList){
                        if (evidenciaMarcacao.getId() == view.getId()){
                            for (int index = 0; index < evidenciaMarcacao.getSequenciaEvidencia().size(); index++){
                                // The actionId is the chosen evidence's index in evidencias, so
                                // the path with that evidence's sequence is selected. The last
                                // match wins, and the index stays 0 if nothing matches.
                                if (evidenciaMarcacao.getSequenciaEvidencia().get(index).getSequenciaEvidenciaCaminho() == evidencias.get(actionId).getSequenciaEvidencia()){
                                    evidenciaMultipart.setImageName(evidenciaMarcacao.getSequenciaEvidencia().get(index).getCaminhoFoto());
                                    sequenciaViewIndex = index;
                                }
                            }
                        }
                    }

                    // Reads sequenciaEvidencias, the field set when this popup opened, at the
                    // index found in the marker's own path list, which is the same list when the
                    // marker matched.
                    evidenciaMultipart.setSequenciaEvidencia( sequenciaEvidencias.get(sequenciaViewIndex).getSequenciaEvidenciaCaminho());
                }

                // The editor gets the multipart, the checkin code and the marker's view id;
                // request code 1 is the one onActivityResult checks.
                Intent intent = new Intent(getContext(), ManutencaoEvidenciaActivity.class);
                intent.putExtra("evidencia_multipart", evidenciaMultipart);
                intent.putExtra("checkin", evidenciasListener.getCodigoCheckin());
                intent.putExtra("id", view.getId());

                startActivityForResult(intent, 1);
            }
        });

        popup.show(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_evidencias_fragment, menu);
    }

    /**
     * Applies the editor's result to evidencias according to the mode it sends back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and a cancelled editor leave evidencias unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){

            EvidenciaMultipart evidenciaMultipart =
                    data.getParcelableExtra("evidencia_multipart");

            switch (evidenciaMultipart.getMode()){
                case EXCLUIR:
                    // The evidence with the sequence sent back by the editor is removed. The break
                    // right after the removal stops the for-each before it iterates a list it has
                    // just changed.
                    for (EvidenciaDois evidencia : evidencias){
                        if (evidencia.getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()){
                            evidencias.remove(evidencia);

                            File file = new File(Environment.getExternalStorageDirectory() +
                                    "/hyundai-mobile/checkins/" +
                                    evidenciasListener.getCodigoCheckin() +
                                    "/" + evidencia.getCaminhoFoto());

                            file.delete();
                            evidenciasListener.setEvidencias(evidencias);
                            break;
                        }
                    }
                    break;

                // The new evidence is only appended here; nothing in this method adds its sequence
                // to the marker's paths in marcacaoList.
                case INCLUIR:
                    EvidenciaDois evidenciaDois = new EvidenciaDois();
                    evidenciaDois.setCaminhoFoto(evidenciaMultipart.getImageName());
                    evidenciaDois.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                    evidenciaDois.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                    // The observation is copied only in demo mode, so outside demo mode the new
                    // evidence's observation is never set here.
                    if(PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                        evidenciaDois.setObservacao(evidenciaMultipart.getObservacao());
                    }
                    evidenciaDois.setCamera(true);
                    evidencias.add(evidenciaDois);
                    break;

                case ALTERAR:

                    // Updates the first evidence with the returned sequence in place; if none
                    // matches, nothing changes.
                    for (EvidenciaDois evidencia : evidencias){
                        if (evidencia.getSequenciaEvidencia() == evidenciaMultipart.getSequenciaEvidencia()){

                            evidencia.setCaminhoFoto(evidenciaMultipart.getImageName());
                            evidencia.setCodigoParteVeiculo(evidenciaMultipart.getCodigoParteVeiculo());
                            evidencia.setSequenciaEvidencia(evidenciaMultipart.getSequenciaEvidencia());
                            evidencia.setCamera(true);
                            break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Asks for confirmation before removing the marker and its evidences.
     */

    private void buildConfirmacaoPopup(final View v)
    {
        // Yes hides the marker, deletes its linked evidences on the server and drops it from
        // marcacaoList; No just closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());

        // set title
        alertDialogBuilder.setTitle("Atenção!");

        // set dialog message
        alertDialogBuilder
                .setMessage("Tem certeza que deseja excluir a marcação? As evidências relacionadas serão excluídas.")
                .setPositiveButton("Sim",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // The view is hidden rather than removed, so it stays in llSketch and in
                        // its type list.
                        v.setVisibility(View.GONE);

                        // The loop keeps the last index whose id matches; with no match
                        // indiceMarcacao stays 0, and the first marker in the list is the one
                        // processed.
                        int indiceMarcacao = 0, i = 0;
                        for (EvidenciaMarcacao evidenciasMarcacao : marcacaoList){
                            if (v.getId() == evidenciasMarcacao.getId())
                                indiceMarcacao = i;
                            i++;
                        }
                        // Starts one delete request per linked photo sequence; each reply is
                        // handled separately in onTaskFinished.
                        for (CaminhoFotoHyundai sequencias : marcacaoList.get(indiceMarcacao).getSequenciaEvidencia())
                            excluirEvidencias(sequencias.getSequenciaEvidenciaCaminho());
                        // Only removed locally; the shorter list reaches the server the next time
                        // manterEvidencias runs.
                        marcacaoList.remove(indiceMarcacao);
                    }
                })
                .setNegativeButton("Não",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }


    /**
     * Asks the server to delete one evidence by sequence, in mode "E", through
     * MANTER_EVIDENCIA_CHECKIN.
     */
    private void excluirEvidencias(int sequencia)
    {
        EvidenciaMultipart evidencia = new EvidenciaMultipart();
        evidencia.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
        evidencia.setSequenciaEvidencia(sequencia);
        evidencia.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
        evidencia.setMode("E");
        // Clearing the flag makes onTaskFinished treat the reply as a deletion and drop the
        // matching local evidence and its file.
        sketchSalvo = false;

        manterEvidenciaTask = new PostTask(getActivity(),
                listener, evidencia,
                Service.Operation.MANTER_EVIDENCIA_CHECKIN);

        manterEvidenciaTask.execute();
    }

    /**
     * Save Sketch
     */

    public void salvarSketch()
    {
        // While this flag is set, MANTER_EVIDENCIA_CHECKIN replies are treated as sketch replies;
        // excluirEvidencias clears it.
        sketchSalvo = true;

        // Created on first use so that the sequence lookup below has an object to write into.
        if (evidenciaSketch == null)
            evidenciaSketch = new EvidenciaMultipart();

        // Takes the sequence of the first checklist evidence whose observation is "SketchHyundai",
        // so a sketch that was already stored is updated instead of added again.
        if (CheckinActivity.evidenciaListChecklist != null)
        {
            for (EvidenciaDois evidencias : CheckinActivity.evidenciaListChecklist)
            {
                if (evidencias != null)
                {
                    if (evidencias.getObservacao() != null && evidencias.getObservacao().equals("SketchHyundai")) {
                        evidenciaSketch.setSequenciaEvidencia(evidencias.getSequenciaEvidencia());
                        break;
                    }
                }
            }
        }

        // Get the external storage directory
        File objectDir = Environment.getExternalStorageDirectory();
        // The same path createBitmap writes to; in demo mode both use the folder named 0 instead
        // of the checkin code, and only that folder is created here when missing.
        File imagesHyundai = new File(objectDir, "hyundai-mobile/checkins/"+evidenciasListener.getCodigoCheckin()+"/sketchHyundai.png");

        if (PreferenceHelper.isViewDemo(getContext().getApplicationContext()))
        {
            imagesHyundai = new File(objectDir, "hyundai-mobile/checkins/0/sketchHyundai.png");
            /** Create if Dir is not exists **/
            File directory = new File(imagesHyundai.getParent());
            if (!directory.exists())
                directory.mkdirs();
        }
        EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

        Uri objectFileUri = Uri.fromFile(imagesHyundai);

        evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
        evidenciaMultipart.setCodigoFilial(HYUNDAIMobile.FilialOnline.getCodigoFilial());
        evidenciaMultipart.setCodigoTipoVeiculo(21);
        evidenciaMultipart.setCodigoParteVeiculo(191);
        evidenciaMultipart.setDescricaoParteVeiculo("Hyundai");

        int position = 0;

        evidenciaMultipart.setPosition( position );

        evidenciaMultipart.setMode(ModoOperacao.INCLUIR);

        // Example: on the first save the sequence is 0, so the sketch is sent as INCLUIR with
        // sequence 0. If the reply carries, say, 7, onTaskFinished stores it, and the next save is
        // ALTERAR with 7.
        if (evidenciaSketch.getSequenciaEvidencia() > 0) {

            evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
            evidenciaMultipart.setSequenciaEvidencia( evidenciaSketch.getSequenciaEvidencia() );

        } else {
            evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
            evidenciaMultipart.setSequenciaEvidencia( 0 );
        }

        evidenciaMultipart.setObservacao("SketchHyundai");
        evidenciaMultipart.setImageName("sketchHyundai" + ".png");
        evidenciaMultipart.setImageUri(objectFileUri);

        // Replacing the field carries the chosen mode and sequence forward until the reply updates
        // the sequence.
        evidenciaSketch = evidenciaMultipart;

        manterEvidenciaTask = new PostTask(getActivity(),
                listener, evidenciaMultipart,
                Service.Operation.MANTER_EVIDENCIA_CHECKIN);

        manterEvidenciaTask.execute();

    }

    /**
     * The save action writes the sketch image and posts both the markers and the sketch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.salvar_actbar) {
            saveBitmapEvidencia();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Leaving the page, when the fragment stops being visible to the user, triggers the same save
     * as the menu action.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            saveBitmapEvidencia();
        }

    }

    /**
     * The PNG is written first, so the file that salvarSketch's URI points to holds the current
     * drawing when the sketch post is built.
     */
    private void saveBitmapEvidencia() {

        createBitmap(llSketch);

        /**
         *
         * Salva Sketch
         */
        manterEvidencias();
        salvarSketch();

    }

    /**
     * Renders the view with its markers from the drawing cache and writes it as a PNG to the
     * checkin folder, or to folder 0 in demo mode.
     */
    private void createBitmap(View v) {

        // Destroying the cache before rebuilding it makes the bitmap show the markers as they are
        // now, not an earlier render.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap b = v.getDrawingCache();
        Bitmap bitmap = null;

        bitmap = b;
        FileOutputStream out = null;

        try {
            if (!PreferenceHelper.isViewDemo( getContext().getApplicationContext()))
            {
                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/sketchHyundai.png");
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } else
            {
                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/hyundai-mobile/checkins/0/sketchHyundai.png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (IOException e) {
            IOUtilities.logException(getActivity(), e);
            e.printStackTrace();
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
        }
    }

    /**
     * Handles only successful MANTER_EVIDENCIA_CHECKIN replies with a body. These are either
     * deletions sent by excluirEvidencias or sketch saves sent by salvarSketch, told apart by
     * sketchSalvo.
     */
    @Override
    public void onTaskFinished(String responseJson, Object stateHolder, Service.Operation operation, boolean success) {

        if (success && responseJson != null && operation == Service.Operation.MANTER_EVIDENCIA_CHECKIN) {
            try {
                ManterEvidenciaCheckinResposta manterEvidenciaCheckinResposta =
                        new ManterEvidenciaCheckinResposta(new JSONObject(responseJson));

                if (manterEvidenciaCheckinResposta.getResposta().isOk()){

                    // A deletion reply removes the first local evidence whose sequence equals the
                    // one in the multipart passed as state holder, deletes its photo file from the
                    // checkin folder or from folder 0 in demo mode, and hands the list back to the
                    // host. A sketch reply only stores the returned sequence in evidenciaSketch.
                    if (!sketchSalvo) {
                        // The evidence with the sequence sent for deletion is removed; if none
                        // matches, nothing is removed.
                        EvidenciaDois evidenciaDois = null;
                        for (EvidenciaDois evidencia : evidencias) {
                            if (evidencia.getSequenciaEvidencia() == ((EvidenciaMultipart) stateHolder).getSequenciaEvidencia()) {
                                evidenciaDois = evidencia;
                                break;
                            }
                        }
                        // A deletion for an evidence that is not in the local list ends here, so
                        // no file is touched and the host is not updated.
                        if (evidenciaDois == null)
                            return;
                        evidencias.remove(evidenciaDois);
                        File file = new File(Environment.getExternalStorageDirectory() +
                                "/hyundai-mobile/checkins/" +
                                evidenciasListener.getCodigoCheckin() +
                                "/" + evidenciaDois.getCaminhoFoto());

                        if (PreferenceHelper.isViewDemo(getContext().getApplicationContext()))
                            file = new File(Environment.getExternalStorageDirectory() +
                                    "/hyundai-mobile/checkins/0" +
                                    "/" + evidenciaDois.getCaminhoFoto());

                        file.delete();
                        evidenciasListener.setEvidencias(evidencias);
                    } else
                        evidenciaSketch.setSequenciaEvidencia(manterEvidenciaCheckinResposta.getSequenciaEvidencia());

                } else {

                    // Any reply that is not ok shows this message, whichever request it answers.
                    DialogHelper.showOkDialog(getFragmentManager(), "Erro!", "Não foi possível excluir as evidencias.", null);
                }

            } catch (JSONException e) {
                IOUtilities.logException(getActivity(), e);
                DialogHelper.showOkDialog(getFragmentManager(), "Atenção!", e.getMessage(), null);
                e.printStackTrace();
            }
        }
    }
}
