package br.hyundai.linx.checkin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import linx.lib.model.checkin.MotivoExclusao;
import linx.lib.util.draw.DrawUtilities;

/**
 * List of reasons why the client did not buy a suggested item. Each row is a CheckBox with the
 * reason's description; a tap marks the reason and reports it to the listener.
 */
public class MotivosNaoCompraAdapter extends BaseAdapter {

	/**
	 * Receives the reason picked in the list.
	 */
	public interface OnMotivoSelectedListener {
		void onMotivoSelected(MotivoExclusao motivoExclusao);

		void onSugestaoSelected(MotivoExclusao motivoExclusao);
	}

	private final CheckinActivity activity;
	private List<MotivoExclusao> motivosExclusao;
	private final OnMotivoSelectedListener listener;

	public MotivosNaoCompraAdapter(CheckinActivity activity, List<MotivoExclusao> motivosExclusao, OnMotivoSelectedListener listener) {
		this.activity = activity;
		this.motivosExclusao = motivosExclusao;
		this.listener = listener;
	}

	public void setMotivosExclusao(List<MotivoExclusao> motivosExclusao) {
		this.motivosExclusao = motivosExclusao;
	}

	@Override
	public int getCount() {
		return motivosExclusao != null ? motivosExclusao.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return motivosExclusao.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox cbMotivo = (CheckBox) convertView;
		if (cbMotivo == null) {
			cbMotivo = new CheckBox(activity);
			int padding = DrawUtilities.dpToPx(6.0f, activity);
			cbMotivo.setPadding(padding, padding, padding, padding);
		}
		final MotivoExclusao motivo = motivosExclusao.get(position);
		cbMotivo.setText(motivo.getDescricao());
		cbMotivo.setChecked(motivo.isChecked());
		// Replaced on every bind so a recycled row reports the reason it currently shows.
		cbMotivo.setOnClickListener(v -> {
			motivo.setChecked(((CheckBox) v).isChecked());
			listener.onMotivoSelected(motivo);
		});
		return cbMotivo;
	}
}
