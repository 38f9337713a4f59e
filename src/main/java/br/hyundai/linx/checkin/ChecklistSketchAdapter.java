/*
 * Lists checklist sketches, each row with a description, an image and an alert icon, and
 * highlights the row chosen with setSelecionado. Rows are inflated once and reused through a
 * ViewHolder tag. Each getView call resets highlight, image and alert, so a reused row never keeps
 * the previous item's look. The image is a bundled drawable in demo mode, a placeholder when there
 * is no URL, and empty otherwise.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.ImagemSketch;
import linx.lib.util.PreferenceHelper;

public class ChecklistSketchAdapter extends BaseAdapter {

	private Context context;
	private List<ImagemSketch> imagesSketch;
	private ChecklistFragment.ChecklistListener listener;
	private ChecklistFragment checkListFragment;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first row is highlighted until another index is set.
	 */
	private int selecionado;

	public ChecklistSketchAdapter(Context context, List<ImagemSketch> list, ChecklistFragment.ChecklistListener listener, ChecklistFragment checkListFragment) {
		this.context = context;
		this.imagesSketch = list;
		this.listener = listener;
		this.checkListFragment = checkListFragment;
		
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.imagesSketch.size();
	}

	@Override
	public Object getItem(int position) {
		return this.imagesSketch.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		ViewHolder holder;
		int id;

		if (view == null) {
			view = this.inflater.inflate(R.layout.checkin_checklist_sketch_adapter, null);
			
			holder = new ViewHolder();
			
			holder.llItem = (LinearLayout) view.findViewById(R.id.ll_checkin_checklist_adapter);
			holder.tvDescricaoSketch = (TextView) view.findViewById(R.id.tv_checkin_checklist_descricao_sketch);
			holder.ivSketch = (ImageView) view.findViewById(R.id.iv_checkin_checklist_sketch);
			holder.ivAlerta = (ImageView) view.findViewById(R.id.iv_checkin_checklist_sketch_alerta);
			
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The selected row gets white text, a light blue card and a 250 ms fade-in. Other rows
		// have their animation cleared, so a reused row does not fade again.
		if (this.selecionado == position) {

			holder.tvDescricaoSketch.setTextColor(Color.WHITE);
			holder.llItem.setBackgroundResource(R.drawable.bg_card_light_blue);
			
		    Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		    animation.setDuration(250);
		    
		    holder.llItem.setAnimation(animation);
		    holder.llItem.animate();

		} else {
			holder.llItem.setAnimation(null);
			holder.llItem.setBackgroundResource(R.drawable.bg_card);
			holder.tvDescricaoSketch.setTextColor(this.context.getResources().getColor(R.color.gray_dark));
		}
		
  		ImagemSketch item = this.imagesSketch.get(position);
		// The image is set only in demo mode or when there is no URL. When a URL exists outside
		// demo mode, ivSketch is cleared here.
		if (PreferenceHelper.isViewDemo(context) || item.getUrlImagem() == null) {
			// in demo mode the image is a bundled drawable named by the URL
			if (PreferenceHelper.isViewDemo(context)) {
				// getIdentifier returns 0 when no drawable has that name.
				id = this.context.getResources().getIdentifier(item.getUrlImagem() , "drawable", context.getPackageName());
			} else {
				id = R.drawable.sketch_sem_visualizacao;
			} 
			
			holder.ivSketch.setImageResource(id);
		} else {
			holder.ivSketch.setImageDrawable(null);
		}
		
		// The height of 150 is in raw pixels, not dp, so the image looks smaller on denser
		// screens.
		LinearLayout.LayoutParams ivSketchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
		holder.ivSketch.setLayoutParams(ivSketchParams);
		holder.ivSketch.setPadding(0, 0, 0, 16);
		
		holder.tvDescricaoSketch.setText(item.getDescricao());
		
		if (item.isAlerta()) {
			holder.ivAlerta.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the icon from the layout, leaving no blank space.
			holder.ivAlerta.setVisibility(View.GONE);
		}
					
		return view;
	}
	
	private class ViewHolder {
		
		public LinearLayout llItem;
		public TextView tvDescricaoSketch;
		public ImageView ivSketch;
		public ImageView ivAlerta;

	}
	
	public List<ImagemSketch> getImagesSketch() {
		return imagesSketch;
	}

	public void setImagesSketch(List<ImagemSketch> imagesSketch) {
		this.imagesSketch = imagesSketch;
	}

	public ChecklistFragment getCheckListFragment() {
		return checkListFragment;
	}

	public void setCheckListFragment(ChecklistFragment checkListFragment) {
		this.checkListFragment = checkListFragment;
	}

	/**
	 * Nothing is redrawn here; the new highlight appears the next time getView runs for the rows.
	 */
	public void setSelecionado(int selecionado) {
		this.selecionado = selecionado;
	}
	
}
