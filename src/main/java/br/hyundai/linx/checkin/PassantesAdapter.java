/*
 * Lists the CheckinPassante entries of one consultant, showing plate, client name and time, with
 * an edit button on each row. The list comes from the Consultor passed to the constructor or to
 * setCheckinsPassantes, which swaps in another consultant; the caller then calls
 * notifyDataSetChanged. When the check-in is editable, tapping the button reports its check-in
 * code and the current consultant to OnManterCheckinPassanteListener.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.hyundai.linx.R;
import linx.lib.model.checkin.Consultor;
import linx.lib.model.checkin.CheckinPassante;

import java.util.List;

public class PassantesAdapter extends BaseAdapter {

	public interface OnManterCheckinPassanteListener {
		public void onEditCheckin(int codigoCheckin, Consultor consultor);
	}

	private OnManterCheckinPassanteListener listener;
	public LayoutInflater inflater;
	private List<CheckinPassante> checkinsPassantes;
	private Consultor consultor;

	public List<CheckinPassante> getCheckinsPassantes() {
		return checkinsPassantes;
	}

	/**
	 * Replaces the consultant and its list together, so edit clicks report the consultant that
	 * owns the shown check-ins; the adapter does not notify itself here.
	 */
	public void setCheckinsPassantes(Consultor consultor) {
		this.consultor = consultor;
		this.checkinsPassantes = consultor.getCheckinsPassantes();
	}

	public PassantesAdapter(Context context, OnManterCheckinPassanteListener listener, Consultor consultor) {
		this.listener = listener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.consultor = consultor;
		this.checkinsPassantes = consultor.getCheckinsPassantes();
	}

	@Override
	public int getCount() {
		return checkinsPassantes.size();
	}

	@Override
	public Object getItem(int index) {
		return checkinsPassantes.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;

		// There is no ViewHolder, so the child views are looked up on every bind; a recycled row
		// also has its background reset to transparent.
		if(convertView == null) {
			view = inflater.inflate(R.layout.checkin_passantes_item, null);
		} else {
			view = convertView;
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		TextView tvPlaca = (TextView) view.findViewById(R.id.tvPlacaPassante);
		TextView tvNome = (TextView) view.findViewById(R.id.tvNomePassante);
		TextView tvHorario = (TextView) view.findViewById(R.id.tvHorarioPassante);
		ImageButton ibEditar = (ImageButton) view.findViewById(R.id.ibEditarCheckinPassante);

		CheckinPassante c = checkinsPassantes.get(position);
		final Consultor consultor = this.consultor;
		final int numeroSequencial = c.getCodigoCheckin();
		tvPlaca.setText(c.getPlacaVeiculo());
		tvNome.setText(c.getNomeCliente());
		tvHorario.setText(c.getHorario());
		// A focusable child inside a ListView row takes row clicks away from the list, so the
		// button is kept unfocusable.
		ibEditar.setFocusable(false);
		// Editable rows get full alpha and a new listener, which also makes the button clickable
		// again if the recycled row had been disabled; other rows are dimmed to half alpha and
		// made unclickable.
		if (c.isEditavel()) {
			ibEditar.setAlpha(1.0f);
			ibEditar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onEditCheckin(numeroSequencial, consultor);
					}
				}
			});
		} else {
			ibEditar.setAlpha(0.5f);
			ibEditar.setClickable(false);
		}

		return view;
	}
}
