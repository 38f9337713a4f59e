/*
 * Adapts a list of service requests (Solicitacao) for an expandable list and offers a few popup
 * and dialog helpers for their media and hints. Each group row shows one request with its total
 * and buttons for edit, delete, images and video; its children are a column-header row followed by
 * one row per request item. Edit, delete, package, image and video actions are forwarded to the
 * OnManterSolicitacaoListener given at construction, which owns the actual data changes. Rows are
 * recycled through view holders, so every bind resets the visibility, weights and typefaces that
 * an earlier bind may have changed.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.ItemSolicitacao;
import linx.lib.model.checkin.PacoteMidias;
import linx.lib.model.checkin.Solicitacao;
import linx.lib.model.checkin.VideoMidia;
import linx.lib.util.PopupHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;

/**
 * Child positions are shifted by one against the item list: position 0 is the header (or the
 * empty-list message), and position n shows item n-1.
 */
public class SolicitacoesAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * Receives every row action; the edit and delete paths skip the call when this is null.
	 */
	private OnManterSolicitacaoListener listener;
	/**
	 * Backing list held by reference; changes made by the caller show up only after the list view
	 * is told that the data changed.
	 */
	private List<Solicitacao> solicitacoes;
	private SolicitacaoImagensGalleryAdapter galleryAdapter;
	private int positionClique;
	private Context context;
	private Activity activity;
	private int count;
	/**
	 * Evaluated once, when the adapter is created, from static state on CheckinActivity; if the
	 * order opens later, a new adapter is needed to hide the edit and delete buttons.
	 */
	private boolean ordemDeServicoAberta = CheckinActivity.agendaCliente != null && CheckinActivity.agendaCliente.isOrdemServicoAberta();

	public SolicitacoesAdapter(){}
	
	/**
	 * The context supplies the inflater and the demo-mode preference; the activity hosts the
	 * confirmation and popup dialogs.
	 */
	public SolicitacoesAdapter(Context context, OnManterSolicitacaoListener listener, List<Solicitacao> solicitacoes, Activity activity) {
		this.listener = listener;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.solicitacoes = solicitacoes;
		this.context = context;
		this.activity = activity;
		this.count=0;
	}

	/**
	 * Callers must pass childPosition 1 or more; for example childPosition 3 returns the item at
	 * index 2.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// child position 0 is the header row
		return this.solicitacoes.get(groupPosition).getItensSolicitacao().get(childPosition - 1);	
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child's position, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {

		final ViewHolderChild holder;
		
		// A recycled view already carries its holder in its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (view == null) {

			view = this.inflater.inflate(R.layout.checkin_solicitacao_child, null);

			holder = new ViewHolderChild();

			holder.llDescricao = (LinearLayout) view.findViewById(R.id.llDescricao);
			holder.tvDescricao = (TextView)view.findViewById(R.id.tvDescricaoSolicitacaoItemCheckin);
			holder.tvTipo = (TextView)view.findViewById(R.id.tvTipoSolicitacaoItemCheckin);
			holder.tvPacote = (TextView)view.findViewById(R.id.tvPacoteSolicitacaoItemCheckin);
			holder.llValorUnitario = (LinearLayout) view.findViewById(R.id.llValorUnitario);
			holder.tvValorUnitario = (TextView)view.findViewById(R.id.tvValorUnitarioSolicitacaoItemCheckin);
			holder.tvValorAlternativa = (TextView)view.findViewById(R.id.tvValorUnitarioAlternativaSolicitacaoItemCheckin);
			holder.flQuantidade = (FrameLayout) view.findViewById(R.id.flQuantidade);
			holder.tvQuantidade = (TextView)view.findViewById(R.id.tvQuantidadeSolicitacaoItemCheckin);
			holder.btQuantidade = (Button)view.findViewById(R.id.btQuantidade);
			holder.tvActionAlternativa = (TextView)view.findViewById(R.id.tvActionItemAlternativaCheckin);
			holder.ibActionAlternativa = (ImageButton)view.findViewById(R.id.ibActionItemAlternativaCheckin);
			holder.tvTotal = (TextView)view.findViewById(R.id.tvTotalSolicitacaoItemCheckin);
			holder.ibAction = (ImageButton)view.findViewById(R.id.ibActionItemSolicitacaoCheckin);

			view.setTag(holder);

		}
		else {
			holder = (ViewHolderChild)view.getTag();
		}


		// These resets undo whatever a previous bind of this recycled view set; the fixed layout
		// weights give the header and item rows the same column widths.
		holder.btQuantidade.setVisibility(View.GONE);
		holder.ibAction.setVisibility(View.GONE);
		holder.tvPacote.setVisibility(View.GONE);
		((LinearLayout.LayoutParams)holder.tvTotal.getLayoutParams()).weight = 10.0f;
		holder.tvTotal.requestLayout();
		((LinearLayout.LayoutParams)holder.tvActionAlternativa.getLayoutParams()).weight = 12.0f;
		holder.tvActionAlternativa.requestLayout();
		((LinearLayout.LayoutParams)holder.ibActionAlternativa.getLayoutParams()).weight = 12.0f;
		holder.ibActionAlternativa.requestLayout();
		((LinearLayout.LayoutParams)holder.flQuantidade.getLayoutParams()).weight = 11.0f;
		holder.flQuantidade.requestLayout();
		((LinearLayout.LayoutParams)holder.llValorUnitario.getLayoutParams()).weight = 12.0f;
		holder.llValorUnitario.requestLayout();
		((LinearLayout.LayoutParams)holder.tvValorAlternativa.getLayoutParams()).weight = 11.0f;
		holder.tvValorAlternativa.requestLayout();

		
		// Greater than 1 means at least one real item, since the count includes the header; with 2
		// items the count is 3, so row 0 is the header and rows 1 and 2 are items.
		if (getChildrenCount(groupPosition) > 1){

			
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.llDescricao.getLayoutParams();
			params.leftMargin = 10;
			holder.llDescricao.requestLayout();
			
			holder.tvTipo.setVisibility(View.VISIBLE);
			holder.tvPacote.setVisibility(View.VISIBLE);
			holder.tvValorUnitario.setVisibility(View.VISIBLE);
			holder.tvValorAlternativa.setVisibility(View.VISIBLE);
			holder.tvQuantidade.setVisibility(View.VISIBLE);
			holder.tvTotal.setVisibility(View.VISIBLE);
			holder.ibActionAlternativa.setVisibility(View.VISIBLE);
			
			// This is the default icon; the branches below may replace it with a check icon.
			holder.ibActionAlternativa.setImageResource(R.drawable.cancel_circle);
			
			// Row 0 in a non-empty group is the column-header row; every other position maps to an
			// item.
			if(childPosition > 0){

				ItemSolicitacao item = (ItemSolicitacao)this.getChild(groupPosition, childPosition);


				holder.tvDescricao.setText(item.getDescricaoItem());
				
				holder.tvTipo.setText(item.getTipoItem().toString());

				holder.tvValorUnitario.setText(TextFormatter.formatCurrency(item.getValorUnitario()));
				
				// A ppso item shows the alternative part's unit price when it has one, or "-"
				// otherwise, and is marked with a distinct text color and a check icon.
				if(item.getPpso()){
					if(item.getPecaAlternativa() != null && item.getPecaAlternativa().getValorUnitario() != null){
						holder.tvValorAlternativa.setText(TextFormatter.formatCurrency(item.getPecaAlternativa().getValorUnitario()));
					} else {
						holder.tvValorAlternativa.setText("-");
					}
					holder.tvDescricao.setTextColor(Color.parseColor("#3266BC"));
					holder.ibActionAlternativa.setImageResource(R.drawable.check_circle);
				} else {
					holder.tvDescricao.setTextColor(Color.parseColor("#000000"));
					holder.tvValorAlternativa.setText("-");
				}
				
				// When the alternative is in use, the quantity and total come from the alternative
				// part rather than from the item, so getPecaAlternativa must be non-null in this
				// case.
				if(item.getUsoAlternativa()){
					holder.tvQuantidade.setText(TextFormatter.formatNumber(item.getPecaAlternativa().getQuantidadeItem()));
					holder.tvTotal.setText(TextFormatter.formatCurrency(item.getPecaAlternativa().getTotalItem()));
					holder.ibActionAlternativa.setImageResource(R.drawable.check_circle_selected);
				} else {
					holder.tvQuantidade.setText(TextFormatter.formatNumber(item.getQuantidadeItem()));
					holder.tvTotal.setText(TextFormatter.formatCurrency(item.getTotalItem()));
				}


				// Typefaces go back to normal because this view may have been bound as the bold
				// header row before.
				holder.tvDescricao.setTypeface(null, Typeface.NORMAL);
				holder.tvTipo.setTypeface(null, Typeface.NORMAL);
				holder.tvValorUnitario.setTypeface(null, Typeface.NORMAL);
				holder.tvValorAlternativa.setTypeface(null, Typeface.NORMAL);
				holder.tvQuantidade.setTypeface(null, Typeface.NORMAL);
				holder.tvTotal.setTypeface(null, Typeface.NORMAL);
				holder.tvActionAlternativa.setVisibility(View.GONE);


			} else {

				// Header row: fixed column titles in bold, and the action column shows the
				// "Alternativa" label instead of the image button.
				holder.tvDescricao.setText("Item");
				
				holder.tvDescricao.setTextColor(Color.parseColor("#000000"));
				
				holder.tvTipo.setText("Tipo");

				holder.tvValorUnitario.setText("Vlr unitário");

				holder.tvValorAlternativa.setText("Vlr alternativa");

				holder.tvQuantidade.setText("Qtde");
				
				holder.tvTotal.setText("Total");

				holder.tvDescricao.setTypeface(null, Typeface.BOLD);
				holder.tvTipo.setTypeface(null, Typeface.BOLD);
				holder.tvPacote.setTypeface(null, Typeface.BOLD);
				holder.tvValorUnitario.setTypeface(null, Typeface.BOLD);
				holder.tvValorAlternativa.setTypeface(null, Typeface.BOLD);
				holder.tvQuantidade.setTypeface(null, Typeface.BOLD);
				holder.tvTotal.setTypeface(null, Typeface.BOLD);
				holder.ibActionAlternativa.setVisibility(View.GONE);
				holder.tvActionAlternativa.setVisibility(View.VISIBLE);
				holder.tvActionAlternativa.setText("Alternativa");
				holder.tvActionAlternativa.setTypeface(null, Typeface.BOLD);
			}

		} else {

			// With no items the group has one child, row 0, and that row shows a message instead
			// of the header, with the other columns hidden.
			holder.tvDescricao.setText("Nenhum item foi adicionado a esta solicitação.");
			holder.tvTipo.setVisibility(View.GONE);
			holder.tvValorUnitario.setVisibility(View.GONE);
			holder.tvValorAlternativa.setVisibility(View.GONE);
			holder.tvQuantidade.setVisibility(View.GONE);
			holder.ibActionAlternativa.setVisibility(View.GONE);
			holder.tvTotal.setVisibility(View.GONE);

		}		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Adds one for the header or empty-message row, so an empty group still has one child.
		return this.solicitacoes.get(groupPosition).getItensSolicitacao().size()+1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.solicitacoes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null list is treated as empty, so no group is requested.
		return this.solicitacoes != null ? this.solicitacoes.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {

		final ViewHolderGroup holder;

		if (view == null) {
			view = inflater.inflate(R.layout.checkin_solicitacao_group, null);
			holder = new ViewHolderGroup();
			holder.tvDescricao = (TextView)view.findViewById(R.id.tvDescricaoSolicitacaoCheckin);
			holder.tvValor = (TextView)view.findViewById(R.id.tvValorSolicitacaoCheckin);
			holder.ibEditar = (ImageButton)view.findViewById(R.id.ibEditarSolicitacaoCheckin);
			holder.ibExcluir = (ImageButton)view.findViewById(R.id.ibExcluirSolicitacaoCheckin);
			holder.ibViewImage = (ImageButton)view.findViewById(R.id.ibImageSolicitacaoCheckin);
			holder.ibViewVideo = (ImageButton)view.findViewById(R.id.ibVideoSolicitacaoCheckin);
			holder.llNotificacoesPacotes = (LinearLayout)view.findViewById(R.id.llNotificacaoPacotes);

			view.setTag(holder);

		}else {
			holder = (ViewHolderGroup)view.getTag();
		}

		final Solicitacao solicitacao = (Solicitacao)this.getGroup(groupPosition);
	
		// In demo mode the shared model object itself is changed, so the flags stay set after this
		// row is bound.
		if (PreferenceHelper.isViewDemo(this.context)){
			solicitacao.setEditavel(true);
			solicitacao.setExcluida(true);
		}
		
		// The image button is enabled only when the media package exists and holds at least one
		// entry; the dimmed icon marks the disabled state.
		if(solicitacao.getPacoteMidia() != null && solicitacao.getPacoteMidia().getMidias().size() != 0) {
			holder.ibViewImage.setEnabled(true);
			holder.ibViewImage.setImageResource(R.drawable.image_view);
		}
			
		else {
			holder.ibViewImage.setEnabled(false);
			holder.ibViewImage.setImageResource(R.drawable.image_view_light);
		}
		

		
		// Same rule for videos: enabled only for a non-null, non-empty video list.
		if(solicitacao.getVideosMidia() != null && solicitacao.getVideosMidia().size() != 0) {
			holder.ibViewVideo.setEnabled(true);
			holder.ibViewVideo.setImageResource(R.drawable.play);
		}
		else {
			holder.ibViewVideo.setEnabled(false);
			holder.ibViewVideo.setImageResource(R.drawable.play_light);
		}

		  
		// Automatic requests differ only in the description color; both branches hide the package
		// notification and enable editing.
		if(solicitacao.getTipoSolicitacao() != null && solicitacao.getTipoSolicitacao().equals("AUTOMATICA")){
			
			holder.tvDescricao.setTextColor(Color.parseColor("#160084"));
			holder.llNotificacoesPacotes.setVisibility(View.GONE);
			holder.ibEditar.setEnabled(true);
			holder.ibEditar.setImageResource(R.drawable.content_edit);
			
		} else {
			
			holder.llNotificacoesPacotes.setVisibility(View.GONE);
			holder.ibEditar.setEnabled(true);
			holder.ibEditar.setImageResource(R.drawable.content_edit);
			holder.tvDescricao.setTextColor(Color.parseColor("#000000"));	
		}
		
		holder.tvDescricao.setText(solicitacao.getDescricaoSolicitacao());

		// The group's total comes from the request's getValorTotal, not from adding up the child
		// rows.
		holder.tvValor.setText(TextFormatter.formatCurrency(solicitacao.getValorTotal()));

		
		// Buttons inside an expandable-list row must not be focusable, or they take the touch from
		// the row and tapping the group would no longer expand it.
		holder.ibEditar.setFocusable(false);
		holder.ibExcluir.setFocusable(false);
		holder.ibViewImage.setFocusable(false);
		holder.ibViewVideo.setFocusable(false);
		
		// INVISIBLE rather than GONE keeps the buttons' space, so the row layout does not shift
		// when the order is open.
		holder.ibEditar.setVisibility(this.ordemDeServicoAberta ? View.INVISIBLE : View.VISIBLE);
		holder.ibExcluir.setVisibility(this.ordemDeServicoAberta ? View.INVISIBLE : View.VISIBLE);
		
		// Each bind installs new listeners that capture this bind's request and position,
		// replacing those of the recycled view's previous owner.
		holder.ibViewVideo.setOnClickListener(v -> {

			listener.abrirPopupVideo(solicitacao.getVideosMidia());

		});
			
		holder.llNotificacoesPacotes.setOnClickListener(v -> listener.onSelecionarPacote(solicitacao, groupPosition));

			holder.ibEditar.setAlpha(1f);
			holder.ibEditar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
					
						System.out.println(solicitacao);
					
						listener.onEditSolicitacao(solicitacao, groupPosition);
					}
					
				}
			});
			
			holder.ibExcluir.setAlpha(1f);
			// Deletion is confirmed first; "Não" only closes the dialog.
			holder.ibExcluir.setOnClickListener((View v) -> {
			
                AlertDialog.Builder d = new AlertDialog.Builder(activity)
                        .setTitle("Atenção")
                        .setMessage("Confirmar exclusão do item de solicitação")
                        .setCancelable(true)
                        .setPositiveButton("Sim", (DialogInterface dialog, int which) -> {
                            if (listener != null) {
                                // The adapter does not remove the request from its own list; the
                                // listener must update the data and refresh the list.
                                listener.onRemoveSolicitacao(solicitacao);
                            }
                        })
                        .setNegativeButton("Não", (DialogInterface dialog, int which) -> {});

                d.show();
            });

			holder.ibViewImage.setTag(groupPosition);
			// Reads the request from the list at click time by position instead of using the
			// captured solicitacao.
			holder.ibViewImage.setOnClickListener(v -> listener.abrirPopupMidia(solicitacoes.get(groupPosition).getPacoteMidia()));

		return view;
	}
	
 
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the list is reordered.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected; the item rows are for display only.
		return false;
	}

	/**
	 * Caches the group row's subviews in the view's tag to avoid repeated lookups when rows are
	 * recycled.
	 */
	private static class ViewHolderGroup{

		public TextView tvDescricao;
		public TextView tvValor;
		public ImageButton ibEditar;
		public ImageButton ibExcluir;
		public ImageButton ibViewImage;
		public ImageButton ibViewVideo;
		public LinearLayout llNotificacoesPacotes;
	}

	/**
	 * Caches the child row's subviews; the same holder serves header, item and empty-message rows,
	 * which is why every bind resets its state.
	 */
	private static class ViewHolderChild{

		public LinearLayout llDescricao;
		public TextView tvDescricao;
		public TextView tvTipo;
		public TextView tvPacote;
		public LinearLayout llValorUnitario;
		public TextView tvValorUnitario;
		public TextView tvValorAlternativa;
		public FrameLayout flQuantidade;
		public TextView tvQuantidade;
		public Button btQuantidade;
		public TextView tvActionAlternativa;
		public ImageButton ibActionAlternativa;
		public TextView tvTotal;
		public ImageButton ibAction;

	}
	
	/**
	 * Callbacks through which the adapter hands user actions back to its host; the adapter itself
	 * only forwards them.
	 */
	public interface OnManterSolicitacaoListener {
			
		void onEditSolicitacao(Solicitacao solicitacao, int position);
		void onRemoveSolicitacao(Solicitacao solicitacao);
		void onSelecionarPacote(Solicitacao solicitacao, int position);
		void abrirPopupMidia(PacoteMidias pacoteMidia);
		void abrirPopupVideo(List<VideoMidia> videos);
	}
	
	/**
	 * State for the media popup built by buildPopupImagens and for the hint texts filled by
	 * atualizaTextoPopupImage.
	 */
	private PopupWindow popupImagens;
	private View layoutPopupImagens;
	private List<String> fotosSolicitacao;
	private String tituloVideo;
	private List<VideoMidia> videos;
	
	private TextView tvTexto1;
	private TextView tvTexto2;
	private TextView tvTexto3;
	private TextView tvTextDicaCerta;
	private TextView tvTituloPopup;
	
	/**
	 * Inflates the media popup into the given view's container, shows it centered, then resizes it
	 * through PopupHandler according to the display width.
	 */
	public void buildPopupImagens(View view){
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_imagens_solicitacao_popup);
     	LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
     	layoutPopupImagens = inflater.inflate(R.layout.checkin_solicitacao_media_popup, layout);
        
        popupImagens = new PopupWindow(view.getContext());
        popupImagens.setContentView(layoutPopupImagens);
        popupImagens.setFocusable(true);
        // A background drawable is set so that the focusable popup handles outside touches and the
        // back key.
        popupImagens.setBackgroundDrawable(new BitmapDrawable());  
        popupImagens.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        
        
        // From API 24 on, the popup is moved once its width is known after the first layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
       
            layoutPopupImagens.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                // The listener removes itself on its first call, so later layouts do not move the
                // popup again.
                layoutPopupImagens.getViewTreeObserver().removeOnGlobalLayoutListener(this);//run only once
                // Integer halves are taken before the subtraction: with a view width of 800 and a
                // popup width of 400, the offset is 400 - 200 = 200; the height argument -2 is
                // WRAP_CONTENT.
                int w = layoutPopupImagens.getMeasuredWidth();
                //center the popup horizontally over the given view
                float offset = (view.getWidth() / 2  - w / 2);
                float offsetYdp = (view.getHeight() / 2);
                popupImagens.update((int) offset, (int) offsetYdp, w, -2);
                }
                    });
        }
        // Shown before the resize below, so the size set by PopupHandler applies to an already
        // visible window.
        popupImagens.showAtLocation(layoutPopupImagens, Gravity.CENTER, 0, 0);
        
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// The pixel width picks the arguments: 600 px or less passes 70 and 90, anything wider
		// passes 60 and 70.
		if(width <= 600)
			PopupHandler.definirTamanhoPopup(activity, 70,90,popupImagens);
		else
			PopupHandler.definirTamanhoPopup(activity, 60,70,popupImagens);
        
	}
	
	 /**
	  * Shows the given drawable resource in a full dialog without a title.
	  */
	 public void previewImage(View view, int drawableId) {
    	int j = drawableId;
		final Dialog nagDialog = new Dialog(view.getContext());
	 	nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	// Not cancelable, so neither back nor an outside touch closes the dialog; only the close
	 	// button dismisses it.
	 	nagDialog.setCancelable(false);
	 	nagDialog.setContentView(R.layout.preview_image);
	 	Button btnClose = (Button)nagDialog.findViewById(R.id.btnIvClose);
	 	ImageView ivPreview = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);
	 	
	 	ivPreview.setImageResource(j);
	 	
	 	btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nagDialog.dismiss();
			}
		});
	 	nagDialog.show();
    }
	
	/**
	 * Fills the title, the two text blocks and the tip for position 0, 1 or 2; any other position
	 * leaves the texts unchanged; the text view fields must reference views before this is called.
	 */
	public void atualizaTextoPopupImage(int position){
		
		switch (position) {
		case 0:
			tvTituloPopup.setText("TWI (Tread Wear Indicator) ");
	        
			SpannableString text1 = new SpannableString("INDICADOR DE DESGASTE DO PNEU:"+
			" marcação TWI (Tread Wear Indicator) Localizadas na junção entre a banda de rodagem e a carcaça distribuída a cada 60° (6 marcas) . Esta indicação sinaliza que, naquela direção no fundo de cada sulco do pneu, existe uma nervura que sinaliza a profundidade mínima admissível para a  banda rodagem.");
			// The span covers exactly the heading: "INDICADOR DE DESGASTE DO PNEU:" is 30
			// characters, so indices 0 to 30 get the color and bold style.
			text1.setSpan(new ForegroundColorSpan(Color.parseColor("#3266BC")), 0, 30, 0);
			text1.setSpan(new StyleSpan(Typeface.BOLD), 0, 30, 0);
			tvTexto1.setText(text1, TextView.BufferType.SPANNABLE);
			
			SpannableString text2 = new SpannableString("ALTURA MÍNIMA ADMISSÍVEL DA BANDA DE RODAGEM:"+
			" A especificação mínimade altura da banda de rodagem especificada para pneus comerciais é de 1,6 mm. Sempre que a superfície da banda de rodagem se alinha com a nervura TWI significa que esta medida mínima foi ultrapassada.  Alguns fabricantes utilizam o símbolo delta (D) em substituição à sigla TWI.");
			// "ALTURA MÍNIMA ADMISSÍVEL DA BANDA DE RODAGEM:" is 45 characters, so the span end
			// must change if that heading text changes.
			text2.setSpan(new ForegroundColorSpan(Color.parseColor("#3266BC")), 0, 45, 0);
			text2.setSpan(new StyleSpan(Typeface.BOLD), 0, 45, 0);
			tvTexto2.setText(text2, TextView.BufferType.SPANNABLE);
			
			tvTextDicaCerta.setTextColor(Color.parseColor("#3266BC"));
			tvTextDicaCerta.setText("Os pneus devem ser substituídos antes que as nervuras se apresentem para o desgaste. No Brasil é comum pensar que, enquanto existem riscos (sulcos)  os pneus estão adequados ao uso. ");
			
			 break;
		case 1:
		
	     	tvTituloPopup.setText("Bateria");
	     	
	    	SpannableString text3 = new SpannableString("FUNÇÃO:"+
	    	" Atender a demanda energética do sistema elétrico do veículo.");
	    	// "FUNÇÃO:" is 7 characters long, hence the span from 0 to 7.
	    	text3.setSpan(new ForegroundColorSpan(Color.parseColor("#3266BC")), 0, 7, 0);
	    	text3.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
	    	tvTexto1.setText(text3, TextView.BufferType.SPANNABLE);
	    	
	    	SpannableString text4 = new SpannableString("SULFATAÇÃO:"+
	    	" Fenômeno químico que ocorre com o passar do tempo e uso da bateria. A sulfatação ocorre devido a cristalização do sulfato do eletrólito (ácido) nas placas da bateria. Isto pode ocorrer quando a bateria fica sem uso por longos períodos ou pelo tempo de uso da bateria. ");
	    	// "SULFATAÇÃO:" is 11 characters long, which gives the end index of 11.
	    	text4.setSpan(new ForegroundColorSpan(Color.parseColor("#3266BC")), 0, 11, 0);
	    	text4.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, 0);
	    	tvTexto2.setText(text4, TextView.BufferType.SPANNABLE);
	    	
	    	tvTextDicaCerta.setTextColor(Color.parseColor("#3266BC"));
	    	tvTextDicaCerta.setText("Devido às características de trabalho, a bateria perde confiabilidade com o passar do tempo. Somente um teste com o equipamento especialmente desenvolvido para análise da bateria é capaz de indicar o grau de confiabilidade. Em casos de zinabre é aconselhada a troca da bateria imediatamente, com riscos de acidentes ou danos ao veículo.");
			 break;
		case 2:
			 
			tvTituloPopup.setText("Pastilhas");
			
			SpannableString text11 = new SpannableString("FUNÇÃO:"+
			" Converte a energia cinética do veículo em calor. Trabalha em atrito com o disco de freio e, por isso, se desgasta a cada frenagem.");
			// Same 7-character "FUNÇÃO:" heading as in the battery case.
			text11.setSpan(new ForegroundColorSpan(Color.parseColor("#3266BC")), 0, 7, 0);
			text11.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
			tvTexto1.setText(text11, TextView.BufferType.SPANNABLE);
			
			SpannableString text12 = new SpannableString("MATERIAL DE ATRITO DA PASTILHA:"+
			" Trata-se do material que se desgasta a cada frenagem. Este material possui uma espessura mínima de trabalho para garantir segurança de frenagem. Utilizar pastilhas de freios abaixo desta medida mínima, coloque em risco a segurança da frenagem e a vida útil do disco de freio.");
			// "MATERIAL DE ATRITO DA PASTILHA:" is 31 characters long, matching the end index of
			// 31.
			text12.setSpan(new ForegroundColorSpan(Color.parseColor("#3266BC")), 0, 31, 0);
			text12.setSpan(new StyleSpan(Typeface.BOLD), 0, 31, 0);
			tvTexto2.setText(text12, TextView.BufferType.SPANNABLE);
			
			
			tvTextDicaCerta.setTextColor(Color.parseColor("#3266BC"));
			tvTextDicaCerta.setText("A cada revisão o material de atrito na pastilha de freio é inspecionado. Ao perceber que a quantidade de material de atrito disponível não atingirá a quilometragem da próxima manutenção, as pastilhas devem ser substituídas. Os aros de liga-leve permite a inspeção do material de atrito sem a necessidade da remoção das rodas. Espelhos tipo “dentista”, função espelho do celular ou fotos da pastilha por celular, permitem esta análise na recepção.");
			break;
		
		}
	}
	
	/**
	 * Builds and shows the package-selection dialog from its layout in one step.
	 */
	private void selecionarPacotesDialog() {
	    
        AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
         
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.checkin_pacotes_dialog, null);

        alert.setView(view);

        // Both buttons have null listeners, so either one just closes the dialog without acting on
        // the inflated view.
        alert.setNegativeButton("Cancelar", null);
        
        alert.setPositiveButton("Confirmar", null);
         
        alert.create().show();
	}
}
