/*
 * Shows the vehicle check-in sketch and lets the user record evidence, such as photos and notes,
 * against tappable parts of the vehicle. onCreate reads the vehicle types and the evidence list
 * from the host activity, which must implement EvidenciasListener, and sizes the sketch for the
 * screen. onCreateView wires the type spinner. Choosing a type calls buildVisoes, which clicks the
 * first view button, and that leads to loadSketch and paintSketch. Tapping an overlay region opens
 * a popup of that part's evidences, and the chosen entry launches ManutencaoEvidenciaActivity. Its
 * result is applied to the evidencias list in onActivityResult, followed by onRefresh.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import linx.lib.model.ModoOperacao;
import linx.lib.model.ParteVeiculo;
import linx.lib.model.Regiao;
import linx.lib.model.TipoVeiculo;
import linx.lib.model.Visao;
import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.draw.DrawUtilities;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.quickAction.MenuAtalhoItem;

public class EvidenciasFragment extends Fragment
{
    /**
     * Passed to ImageLoader as its pool size, so sketch images are loaded by a single worker.
     */
    private static final byte THREAD_POOL_SIZE = 1;
    /**
     * Request code for ManutencaoEvidenciaActivity, checked again in onActivityResult so that
     * other results are ignored.
     */
    private static final int MANUTENCAO_EVIDENCIA_REQUEST = 1;
    private LinearLayout llVisaoContainer;
    private RelativeLayout rlSketchContainer;
    private ImageView ivSketch;
    private Spinner spTiposVeiculos;
    private Button btVisao;
    private TipoVeiculo tipoVeiculoDocumentacao;
    private TipoVeiculo tipoAssinatura;
    private List<TipoVeiculo> tiposVeiculos;
    private ArrayAdapter<TipoVeiculo> tiposVeiculosAdapter;
    /**
     * Maps a type code to its TipoVeiculo so the stored codigoTipoVeiculo can be turned back into
     * a spinner position in onCreateView.
     */
    private SparseArray<TipoVeiculo> tiposVeiculosMap;
    private ImageLoader imageLoader;
    /**
     * Type code read from the listener at creation; 0 is treated as no previous selection.
     */
    private int codigoTipoVeiculo;
    /**
     * Sketch size in pixels; region fractions are multiplied by these values, so the image and the
     * overlays must use the same pair.
     */
    private int sketchWidth;
    private int sketchHeight;
    private EvidenciasListener listener;
    /**
     * Evidence list that onActivityResult adds to, edits and removes from; popup action ids are
     * indices into it.
     */
    private List<EvidenciaDois> evidencias;
    
    //region Fragment Methods
    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host activity must implement EvidenciasListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (EvidenciasListener) this.getActivity();
        this.codigoTipoVeiculo = this.listener.getCodigoTipoVeiculo();
        this.evidencias = this.listener.getEvidencias();
        // Works on a copy, so removing the documentation and signature types below does not change
        // the list the listener returned.
        this.tiposVeiculos = new ArrayList<TipoVeiculo>(this.listener.getTiposVeiculos());
        for (TipoVeiculo tipo : this.tiposVeiculos)
        {
            // Matches descriptions longer than 8 characters whose first 8 letters, upper-cased,
            // are the prefix; a description of exactly "DOCUMENT" is not matched, and if several
            // match, the last one wins.
            if (tipo.getDescricaoTipoVeiculo().length() > 8 && tipo.getDescricaoTipoVeiculo().toUpperCase(Locale.US).substring(0, 8).equals("DOCUMENT"))
            {
                this.tipoVeiculoDocumentacao = tipo;
            }
            
            if (tipo.getDescricaoTipoVeiculo().length() > 8 && tipo.getDescricaoTipoVeiculo().toUpperCase(Locale.US).substring(0, 8).equals("ASSINATU"))
            {
                this.tipoAssinatura = tipo;
            }
        }
        // These two types are dropped from the spinner; if no type matched, the field is null and
        // the call removes nothing unless the list holds a null.
        this.tiposVeiculos.remove(this.tipoVeiculoDocumentacao);
        this.tiposVeiculos.remove(this.tipoAssinatura);
        
        // Keyed by type code; if two types share a code, the later one replaces the earlier.
        this.tiposVeiculosMap = new SparseArray<TipoVeiculo>();
        for (TipoVeiculo tvd : this.tiposVeiculos)
        {
            this.tiposVeiculosMap.put(tvd.getCodigoTipoVeiculo(), tvd);
        }
        this.tiposVeiculosAdapter = new ArrayAdapter<TipoVeiculo>(this.getActivity(), android.R.layout.simple_spinner_item, this.tiposVeiculos);
        this.tiposVeiculosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Default size for density above 1, or density 1 with a height of at least 700 pixels; the
        // checks below shrink it for smaller screens.
        this.sketchWidth = 800;
        this.sketchHeight = 500;
        
        /* Ajustando a imagem para se enquadrar na tela. */
        if (this.getResources().getDisplayMetrics().density < 1)
        {
            if (this.getResources().getDisplayMetrics().heightPixels < 460)
            {
                this.sketchWidth = 450;
                this.sketchHeight = 281;
            }
            else
            {
                this.sketchWidth = 550;
                this.sketchHeight = 325;
            }
        }
        
        if (this.getResources().getDisplayMetrics().density == 1)
        {
            if (this.getResources().getDisplayMetrics().heightPixels < 700)
            {
                this.sketchWidth = 550;
                this.sketchHeight = 325;
            }
        }
        
        // The placeholder is shrunk to the same sketch size so it fills the same area as the
        // loaded sketch.
        this.imageLoader = new ImageLoader(this.getActivity(), THREAD_POOL_SIZE);
        // The raw stream is closed by try-with-resources; on IOException the error is logged and
        // the loader is left without a placeholder.
        try (InputStream placeholder = this.getActivity().getResources().openRawResource(R.drawable.imagem_carro_generico_grande))
        {
            this.imageLoader.setPlaceholder(ImageUtilities.shrinkImage(placeholder, this.sketchHeight, this.sketchWidth));
        }
        catch (IOException ioex)
        {
            IOUtilities.logException(this.getActivity(), ioex);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View convertView = inflater.inflate(R.layout.checkin_evidencias_fragment, container, false);
        
        this.llVisaoContainer = (LinearLayout) convertView.findViewById(R.id.llVisaoContainer);
        this.rlSketchContainer = (RelativeLayout) convertView.findViewById(R.id.rlSketchContainer);
        this.ivSketch = (ImageView) convertView.findViewById(R.id.ivSketch);
        // Fixes the image at the computed pixel size so that overlay margins, which are computed
        // from the same size, line up with it.
        this.ivSketch.setLayoutParams(new RelativeLayout.LayoutParams(this.sketchWidth, this.sketchHeight));
        
        this.spTiposVeiculos = (Spinner) convertView.findViewById(R.id.spTiposVeiculos);
        // Sets the enabled state before the adapter is attached, from the evidences already
        // present.
        this.gerenciaSpTiposVeiculos();
        this.spTiposVeiculos.setAdapter(this.tiposVeiculosAdapter);
        this.spTiposVeiculos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // Each selection rebuilds the view buttons, loading the first sketch, and reports
                // the new type code to the host.
                final TipoVeiculo tipoVeiculo = tiposVeiculosAdapter.getItem(position);
                buildVisoes(tipoVeiculo);
                listener.onCodigoTipoVeiculoChanged(tipoVeiculo.getCodigoTipoVeiculo());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Restores the earlier type only when its code is non-zero and still present after the
        // documentation and signature types were removed; otherwise the spinner keeps its first
        // item.
        if (this.codigoTipoVeiculo != 0 && this.tiposVeiculosMap.get(this.codigoTipoVeiculo) != null)
        {
            this.spTiposVeiculos.setSelection(this.tiposVeiculosAdapter.getPosition(this.tiposVeiculosMap.get(this.codigoTipoVeiculo)));
        }
        
        return convertView;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Releases cached images when the view goes away; onCreateView reuses the same loader, so
        // it must stay usable after clearing.
        this.imageLoader.clearCache();
    }
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only handles successful results of this fragment's own request; a cancelled edit changes
        // nothing.
        if (requestCode == EvidenciasFragment.MANUTENCAO_EVIDENCIA_REQUEST && resultCode == Activity.RESULT_OK)
        {
            // The multipart's mode selects the operation; INCLUIR and ALTERAR come from showPopup,
            // and the position is the list index sent there.
            EvidenciaMultipart multipart = data.getParcelableExtra("evidencia_multipart");
            EvidenciaDois evidencia;
            switch (multipart.getMode())
            {
                case INCLUIR:
                {
                    // A new evidence is appended with the photo, part, note and sequence returned
                    // by the edit screen.
                    evidencia = new EvidenciaDois();
                    evidencia.setCaminhoFoto(multipart.getImageName());
                    evidencia.setCodigoParteVeiculo(multipart.getCodigoParteVeiculo());
                    evidencia.setDescricaoParteVeiculo(multipart.getDescricaoParteVeiculo());
                    evidencia.setObservacao(multipart.getObservacao());
                    evidencia.setSequenciaEvidencia(multipart.getSequenciaEvidencia());
                    evidencia.setCamera(true);
                    
                    this.evidencias.add(evidencia);
                    break;
                }
                case ALTERAR:
                {
                    // Updates the evidence in place by index, so the list must not have been
                    // reordered while the edit screen was open.
                    evidencia = this.evidencias.get(multipart.getPosition());
                    evidencia.setCaminhoFoto(multipart.getImageName());
                    evidencia.setCodigoParteVeiculo(multipart.getCodigoParteVeiculo());
                    evidencia.setDescricaoParteVeiculo(multipart.getDescricaoParteVeiculo());
                    evidencia.setObservacao(multipart.getObservacao());
                    evidencia.setSequenciaEvidencia(multipart.getSequenciaEvidencia());
                    evidencia.setCamera(true);
                    break;
                }
                case EXCLUIR:
                {
                    // Removes by index, which shifts later evidences down by one.
                    this.evidencias.remove(multipart.getPosition());
                    break;
                }
            }

            // Re-evaluates spinner locking and re-tints the overlays from the changed list.
            this.onRefresh();
        }
    }
    //endregion
    
    //region General Methods
    
    /**
     * Gerencia o DropDown de Tipo de Veículos que ficará habilitado ou não de acordo com as regras
     * de negócio.
     */
    private void gerenciaSpTiposVeiculos()
    {
        // The spinner stays enabled in demo mode, or when every evidence belongs to the
        // documentation part; any other evidence locks it. For example, one documentation evidence
        // plus one bumper evidence disables it.
        boolean enabled = true;
        
        if (!PreferenceHelper.isViewDemo(this.getActivity()))
        {
            if (this.evidencias.size() > 0)
            {
                for (EvidenciaDois evidencia : this.evidencias)
                {
                    if (evidencia.getCodigoParteVeiculo() != CheckinActivity.CODIGO_PARTE_VEICULO_DOCUMENTACAO)
                    {
                        enabled = false;
                        break;
                    }
                }
            }
        }
        this.spTiposVeiculos.setEnabled(enabled);
    }
    
    /**
     * Public so the host can refresh after it changes evidences; it needs the view to exist,
     * because it touches the spinner and the sketch container.
     */
    public void onRefresh()
    {
        this.gerenciaSpTiposVeiculos();
        this.paintSketch();
    }
    
    private void buildVisoes(final TipoVeiculo tipoVeiculo)
    {
        // Clears buttons from the previous type; afterwards btVisao refers to the last button
        // created, or stays null if the type has no views.
        this.llVisaoContainer.removeAllViews();
        this.btVisao = null;
        // One params object, 72dp high with an 8dp top margin, is shared by every button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                DrawUtilities.dpToPx(72, this.getActivity()));
        layoutParams.setMargins(0, DrawUtilities.dpToPx(8, this.getActivity()), 0, 0);
        
        for (final Visao visao : tipoVeiculo.getVisoesVeiculo())
        {
            this.btVisao = new Button(this.getActivity());
            this.btVisao.setLayoutParams(layoutParams);
            this.btVisao.setBackgroundResource(R.drawable.apptheme_btn_default_disabled_holo_light);
            this.btVisao.setTextColor(Color.DKGRAY);
            this.btVisao.setText(visao.getDescricaoVisaoVeiculo());
            this.btVisao.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    loadSketch(tipoVeiculo, visao);
                }
            });
            
            this.llVisaoContainer.addView(this.btVisao);
        }
        
        // Clicking the first button loads its sketch immediately; with no views nothing is loaded.
        if (this.llVisaoContainer.getChildCount() > 0)
        {
            this.llVisaoContainer.getChildAt(0).performClick();
        }
    }
    
    private void loadSketch(final TipoVeiculo tipoVeiculo, Visao model)
    {
        // Dropping every child removes the old overlays; ivSketch is added back first so the
        // regions draw on top of it.
        this.rlSketchContainer.removeAllViews();
        this.rlSketchContainer.addView(this.ivSketch);
        
        this.imageLoader.loadImageDrawable(model.getCaminhoFoto(), this.sketchHeight, this.sketchWidth, this.ivSketch, this.getActivity());
        
        for (final ParteVeiculo parte : model.getPartesVeiculo())
        {
            for (Regiao regiao : parte.getRegioes())
            {
                // Region values are fractions of the sketch; with x 0.25 and largura 0.1 on an
                // 800-wide sketch, the left margin is 200 and the width is 80 pixels.
                RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams((int) Math.round(regiao.getLargura() * this.sketchWidth), (int) Math.round(regiao.getAltura() * this.sketchHeight));
                rllayoutParams.setMargins((int) Math.round(regiao.getX() * this.sketchWidth), (int) Math.round(regiao.getY() * this.sketchHeight), 0, 0);
                
                RelativeLayout rl = new RelativeLayout(this.getActivity());
                rl.setLayoutParams(rllayoutParams);
                // The part is stored in the tag so paintSketch can match evidences to this
                // overlay.
                rl.setTag(parte);
                rl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showPopup(tipoVeiculo, parte, view);
                    }
                });
                
                this.rlSketchContainer.addView(rl);
            }
        }
        
        this.paintSketch();
    }
    
    private void showPopup(final TipoVeiculo tipoVeiculo, final ParteVeiculo parte, View view)
    {
        EvidenciasPopup popup = new EvidenciasPopup(this.getActivity(), parte.getDescricaoParteVeiculo());
        popup.addActionItem(new MenuAtalhoItem(null));
        for (EvidenciaDois evidencia : this.evidencias)
        {
            if (evidencia.getCodigoParteVeiculo() == parte.getCodigoParteVeiculo())
            {
                // The action id is the evidence's index in the list, from indexOf, which returns
                // the first element equal to it.
                popup.addActionItem(new MenuAtalhoItem(this.evidencias.indexOf(evidencia), evidencia));
            }
        }
        popup.setOnActionItemClickListener(new EvidenciasPopup.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(EvidenciasPopup source, int pos,
                    int actionId)
            {
                EvidenciaMultipart multipart = new EvidenciaMultipart();
                multipart.setCodigoCheckin(listener.getCodigoCheckin());
                multipart.setCodigoFilial(HYUNDAIMobile.getFilial().getCodigoFilial());
                multipart.setCodigoTipoVeiculo(tipoVeiculo.getCodigoTipoVeiculo());
                multipart.setCodigoParteVeiculo(parte.getCodigoParteVeiculo());
                multipart.setDescricaoParteVeiculo(parte.getDescricaoParteVeiculo());
                multipart.setPosition(actionId);
                
                // An id of -1 means a new evidence with an empty note and sequence 0; any other id
                // edits the evidence at that index and copies its note, sequence and photo path.
                if (actionId == -1)
                {
                    multipart.setMode(ModoOperacao.INCLUIR);
                    multipart.setObservacao("");
                    multipart.setSequenciaEvidencia(0);
                }
                else
                {
                    multipart.setMode(ModoOperacao.ALTERAR);
                    multipart.setObservacao(evidencias.get(actionId).getObservacao());
                    multipart.setSequenciaEvidencia(evidencias.get(actionId).getSequenciaEvidencia());
                    
                    if (evidencias.get(actionId).getCaminhoFoto() != null)
                    {
                        multipart.setImageName(evidencias.get(actionId).getCaminhoFoto());
                    }
                    else
                    {
                        // The demo photo path is used only when there is no real path and the app
                        // is in demo mode, and it marks the multipart as demo.
                        if (PreferenceHelper.isViewDemo(getActivity().getApplicationContext()))
                        {
                            if (evidencias.get(actionId).getCaminhoFotoDemo() != null)
                            {
                                multipart.setImageName(evidencias.get(actionId).getCaminhoFotoDemo());
                                multipart.setDemo(true);
                            }
                        }
                    }
                }
                
                Intent intent = new Intent(getActivity(), ManutencaoEvidenciaActivity.class);
                intent.putExtra("evidencia_multipart", multipart);
                // The outcome returns through onActivityResult with this request code.
                startActivityForResult(intent, MANUTENCAO_EVIDENCIA_REQUEST);
            }
        });
        popup.show(view);
    }
    
    private void paintSketch()
    {
        // Only RelativeLayout children are overlays; the ImageView sketch is skipped. Each overlay
        // is first reset to black at 0.2 alpha, then turns red at 0.5 alpha if any evidence has
        // its part code.
        for (int i=0; i<this.rlSketchContainer.getChildCount(); i++)
        {
            if (this.rlSketchContainer.getChildAt(i) instanceof RelativeLayout)
            {
                RelativeLayout rlParte = (RelativeLayout) this.rlSketchContainer.getChildAt(i);
                rlParte.setBackgroundColor(Color.BLACK);
                rlParte.setAlpha((float) 0.2);
                
                ParteVeiculo parteVeiculo = (ParteVeiculo) rlParte.getTag();
                for (EvidenciaDois evidencia : this.evidencias)
                {
                    if (evidencia.getCodigoParteVeiculo() == parteVeiculo.getCodigoParteVeiculo())
                    {
                        rlParte.setBackgroundColor(Color.parseColor("#CC0000"));
                        rlParte.setAlpha((float) 0.5);
                    }
                }
            }
        }
    }
    //endregion
    
    //region Interface Methods
    public interface EvidenciasListener
    {
        public int getCodigoCheckin();
        public int getCodigoTipoVeiculo();
        public List<TipoVeiculo> getTiposVeiculos();
        public List<CampoChave> getListaObservacoes();
        public List<EvidenciaDois> getEvidencias();
        public void onCodigoTipoVeiculoChanged(int codigoTipoVeiculo);
    }
    
    public interface OnTipoVeiculoChangeListener
    {
        public void onTipoVeiculoChanged(int codigoTipoVeiculo);
    }
    //endregion
}
