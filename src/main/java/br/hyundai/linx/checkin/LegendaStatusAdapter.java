/*
 * A list adapter for the agenda status legend that shows, for each StatusAgenda, a colour swatch
 * beside its description. Each swatch is a rounded rectangle drawn with the status fill and border
 * colour strings, using 1dp for both corner radius and border width. The status whose description
 * matches CHECKIN_IMPORTADO uses a fixed drawable resource instead.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.StatusAgenda;
import linx.lib.util.draw.CustomShapeDrawable;
import linx.lib.util.draw.DrawUtilities;

public class LegendaStatusAdapter extends BaseAdapter {

	private List<StatusAgenda> status;
	private LayoutInflater inflater;
    private Context context;

	public LegendaStatusAdapter( Context context, List<StatusAgenda> status ) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.status = status;
	}
	
	public int getCount() {
		return this.status.size();
	}

	public Object getItem(int position) {
		return this.status.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the row once and reuses the cached views when the list recycles it.
	 */
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view == null){
			view = inflater.inflate( R.layout.checkin_agenda_legenda_item, null);
			holder = new ViewHolder();
			holder.flCorStatus = (FrameLayout) view.findViewById(R.id.flCorStatus);
			holder.tvDescStatus = (TextView) view.findViewById(R.id.tvDescStatus);
			view.setTag(holder);
		}else
			holder = (ViewHolder) view.getTag();
		
		StatusAgenda status = this.status.get(position);
		
		// 1dp converted to pixels serves as both corner radius and border width.
		int cornerVal = DrawUtilities.dpToPx(1.0f, context);
		int borderVal = cornerVal;

        // Eight values give x and y radii for each of the four corners; null inset and inner radii
        // make a solid shape with no hole.
        float[] outer = new float[]{ cornerVal, cornerVal, cornerVal, cornerVal, cornerVal, cornerVal, cornerVal, cornerVal};
        RoundRectShape rr1 = new RoundRectShape( outer, null , null);
        // parseColor throws IllegalArgumentException if either colour string is not a valid
        // colour.
        CustomShapeDrawable cor1 = new CustomShapeDrawable(rr1, Color.parseColor(status.getCor()), Color.parseColor(status.getBorda()), borderVal);
        // The imported status is matched by its description text, not by identity.
        if (status.getDescricao().equals(StatusAgenda.CHECKIN_IMPORTADO.getDescricao())) {
            holder.flCorStatus.setBackgroundResource(R.drawable.bg_black_corner_right_top);
        } else {
            holder.flCorStatus.setBackgroundDrawable(cor1);
        }
		
		
		holder.tvDescStatus.setText( status.getDescricao() );
		
		return view;
	}
	
	private static class ViewHolder{
		public FrameLayout flCorStatus;
		public TextView tvDescStatus;
	}


}
