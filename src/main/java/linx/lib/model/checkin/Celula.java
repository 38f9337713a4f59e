package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One cell of the agenda board: the agendas of one consultant at one time slot. A cell with no
 * appointment still holds one agenda, an empty slot with codigoAgenda "" that carries the slot's
 * date, start and end, so the board can always read getAgendas().get(0).
 */
public class Celula implements Parcelable {

	/**
	 * Colours of a walk-in slot picked on the board (first tap), before it is confirmed.
	 */
	public static final String COR_PASSANTE = "#f9f9f9";
	public static final String COR_BORDA_PASSANTE = "#000000";

	public static final Parcelable.Creator<Celula> CREATOR = new Parcelable.Creator<Celula>() {
		@Override
		public Celula createFromParcel(Parcel source) {
			return new Celula(source);
		}

		@Override
		public Celula[] newArray(int size) {
			return new Celula[size];
		}
	};

	private List<Agenda> agendas;

	/**
	 * Keeps the caller's list by reference.
	 */
	public Celula(List<Agenda> agendas) {
		this.agendas = agendas;
	}

	public Celula(Parcel in) {
		this.agendas = new ArrayList<Agenda>();
		in.readTypedList(this.agendas, Agenda.CREATOR);
	}

	/**
	 * A free slot: shown with the "SEM AGENDA" colours, not selectable, but clickable so that a tap
	 * can start a walk-in check-in.
	 */
	public static Celula createEmptyCelula(Date dataAgenda, Date horaAgenda, Date horaFimAgenda) {
		return createCelula(StatusAgenda.NO_SCHEDULE.getCor(), StatusAgenda.NO_SCHEDULE.getBorda(),
				dataAgenda, horaAgenda, horaFimAgenda, true);
	}

	/**
	 * A free slot still covered by an appointment that started earlier: drawn like an empty slot
	 * but neither selectable nor clickable.
	 */
	public static Celula createCelulaNaoClicavel(Date dataAgenda, Date horaAgenda, Date horaFimAgenda) {
		return createCelula(StatusAgenda.NO_SCHEDULE.getCor(), StatusAgenda.NO_SCHEDULE.getBorda(),
				dataAgenda, horaAgenda, horaFimAgenda, false);
	}

	/**
	 * A free slot marked for a walk-in customer. It stays clickable and not selectable, so a second
	 * tap on it confirms the walk-in.
	 */
	public static Celula createCelulaPassante(Date dataAgenda, Date horaAgenda, Date horaFimAgenda) {
		return createCelula(COR_PASSANTE, COR_BORDA_PASSANTE, dataAgenda, horaAgenda, horaFimAgenda, true);
	}

	private static Celula createCelula(String cor, String borda, Date dataAgenda, Date horaAgenda,
									   Date horaFimAgenda, boolean clicavel) {
		Agenda agenda = new Agenda(0, cor, borda, false, dataAgenda, horaAgenda, horaFimAgenda, false);
		agenda.setClicavel(clicavel);
		List<Agenda> agendas = new ArrayList<Agenda>();
		agendas.add(agenda);
		return new Celula(agendas);
	}

	public List<Agenda> getAgendas() {
		return agendas;
	}

	/**
	 * True when one of the cell's agendas matches texto by customer name or plate
	 * (case-insensitive substring, see Agenda.contains). Empty slots have blank name and plate, so
	 * only an empty texto matches them.
	 */
	public boolean containsAgenda(String texto) {
		for (Agenda agenda : agendas) {
			if (agenda.contains(texto))
				return true;
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.agendas);
	}

	@Override
	public String toString() {
		return "Celula [agendas=" + agendas + "]";
	}
}
