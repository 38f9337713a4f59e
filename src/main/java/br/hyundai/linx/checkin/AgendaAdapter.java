package br.hyundai.linx.checkin;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import linx.lib.model.checkin.Agenda;
import linx.lib.model.checkin.Celula;
import linx.lib.model.checkin.Consultor;
import linx.lib.util.draw.DrawUtilities;

/**
 * Body of the schedule board, laid out row by row in a grid of numCol columns: column 0 of each
 * row is a consultant, the other numCol - 1 columns are that consultant's cells, one per time of
 * the timeline. Grid position p of row r = p / numCol therefore holds cell p - (r + 1).
 */
public class AgendaAdapter extends BaseAdapter {

	private static final float ALTURA_CELULA_DP = 64.0f;

	private final FragmentActivity activity;
	private final List<Consultor> consultores;
	private final List<Celula> celulas;
	private final int numCol;

	public AgendaAdapter(FragmentActivity activity, List<Consultor> consultores, List<Celula> celulas,
			int numCol, int intervalo, List<String> timeline) {
		this.activity = activity;
		this.consultores = consultores;
		this.celulas = celulas;
		this.numCol = numCol;
	}

	@Override
	public int getCount() {
		return numCol > 0 ? consultores.size() * numCol : 0;
	}

	@Override
	public Object getItem(int position) {
		return isColunaConsultor(position) ? getConsultor(position) : getCelula(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isColunaConsultor(int position) {
		return position % numCol == 0;
	}

	private int getIndiceCelula(int position) {
		return position - ((position / numCol) + 1);
	}

	/**
	 * Consultant of the row of position, or null when the position is outside the board.
	 */
	public Consultor getConsultor(int position) {
		int linha = position / numCol;
		return linha < consultores.size() ? consultores.get(linha) : null;
	}

	/**
	 * Cell at position, or null for the consultant column.
	 */
	public Celula getCelula(int position) {
		if (isColunaConsultor(position)) {
			return null;
		}
		int indice = getIndiceCelula(position);
		return indice >= 0 && indice < celulas.size() ? celulas.get(indice) : null;
	}

	/**
	 * Replaces the cell at grid position (grid of numCol columns).
	 */
	public void setCelula(Celula celula, int position, int numCol) {
		setCelula(celula, position - ((position / numCol) + 1));
	}

	/**
	 * Replaces the cell at index of the cell list.
	 */
	public void setCelula(Celula celula, int indice) {
		if (indice >= 0 && indice < celulas.size()) {
			celulas.set(indice, celula);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(activity);
			tv.setGravity(Gravity.CENTER);
			tv.setMinHeight(DrawUtilities.dpToPx(ALTURA_CELULA_DP, activity));
			int padding = DrawUtilities.dpToPx(2.0f, activity);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextSize(12);
		}

		GradientDrawable fundo = new GradientDrawable();
		int borda = DrawUtilities.dpToPx(1.0f, activity);

		if (isColunaConsultor(position)) {
			Consultor consultor = getConsultor(position);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setText(consultor != null ? consultor.getNomeConsultor() : "");
			tv.setTextColor(consultor != null && consultor.isAtivo() ? Color.BLACK : Color.GRAY);
			fundo.setColor(Color.parseColor("#EEEEEE"));
			fundo.setStroke(borda, Color.LTGRAY);
		} else {
			Celula celula = getCelula(position);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextColor(Color.BLACK);
			tv.setText(getTexto(celula));
			Agenda primeira = celula != null && !celula.getAgendas().isEmpty() ? celula.getAgendas().get(0) : null;
			fundo.setColor(getCor(primeira != null ? primeira.getCorStatus() : null, Color.WHITE));
			fundo.setStroke(borda, getCor(primeira != null ? primeira.getCorBordaStatus() : null, Color.LTGRAY));
		}
		tv.setBackground(fundo);
		return tv;
	}

	/**
	 * One agenda shows its plate and vehicle (or the client); several show how many there are.
	 */
	private String getTexto(Celula celula) {
		if (celula == null || celula.getAgendas().isEmpty()) {
			return "";
		}
		if (celula.getAgendas().size() > 1) {
			return celula.getAgendas().size() + " agendas";
		}
		Agenda agenda = celula.getAgendas().get(0);
		StringBuilder texto = new StringBuilder();
		if (agenda.getPlacaVeiculo() != null && !agenda.getPlacaVeiculo().trim().isEmpty()) {
			texto.append(agenda.getPlacaVeiculo().trim());
		}
		String detalhe = agenda.getVeiculo() != null && !agenda.getVeiculo().trim().isEmpty()
				? agenda.getVeiculo().trim() : agenda.getNomeCliente();
		if (detalhe != null && !detalhe.trim().isEmpty()) {
			if (texto.length() > 0) texto.append("\n");
			texto.append(detalhe.trim());
		}
		return texto.toString();
	}

	private static int getCor(String cor, int padrao) {
		try {
			return cor != null && !cor.isEmpty() ? Color.parseColor(cor) : padrao;
		} catch (IllegalArgumentException e) {
			return padrao;
		}
	}
}
