/*
 * Holds a schedule status as a description plus fill and border colour strings, read from JSON or
 * taken from the shared static presets.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que representa o status de agendamento no CheckIn.
 */
public class StatusAgenda {

	/**
	 * Public, mutable and shared: a setter called on a preset changes it for every user of that
	 * preset.
	 */
	public static StatusAgenda NO_SCHEDULE;
	
	public static StatusAgenda CHECKIN_IMPORTADO;

	/**
	 * Another name for CHECKIN_IMPORTADO (the same instance), whose description is "CLIENTE AGUARDA".
	 */
	public static StatusAgenda CLIENTE_AGUARDA;
	
	private String descricao;
	
	private String cor;
	
	private String borda;
	
	static {
		// Both presets use a black border and a white fill and differ only in their description.
		NO_SCHEDULE = new StatusAgenda();
		NO_SCHEDULE.setBorda("#000000");
		NO_SCHEDULE.setCor("#FFFFFF");
		NO_SCHEDULE.setDescricao("SEM AGENDA");
		
		CHECKIN_IMPORTADO = new StatusAgenda();
		CHECKIN_IMPORTADO.setBorda("#000000");
		CHECKIN_IMPORTADO.setCor("#FFFFFF");
		CHECKIN_IMPORTADO.setDescricao("CLIENTE AGUARDA");
		CLIENTE_AGUARDA = CHECKIN_IMPORTADO;
	}
	
	private static class StatusAgendaKeys {
		private static final String DESCRICAO = "Descricao";
		private static final String COR = "Cor";
		private static final String BORDA = "Borda";
	}
	
	public StatusAgenda() {
	}
		
	/**
	 * Descricao, Cor and Borda are all required, and a missing key throws JSONException.
	 */
	public StatusAgenda(JSONObject statusAgendaJson) throws JSONException {
		if (!statusAgendaJson.has(StatusAgendaKeys.DESCRICAO)) 
			throw new JSONException("Missing key: \"" + StatusAgendaKeys.DESCRICAO + "\".");
		this.setDescricao(statusAgendaJson.getString(StatusAgendaKeys.DESCRICAO));

		if (!statusAgendaJson.has(StatusAgendaKeys.COR)) 
			throw new JSONException("Missing key: \"" + StatusAgendaKeys.COR + "\".");
		this.setCor(statusAgendaJson.getString(StatusAgendaKeys.COR));

		if (!statusAgendaJson.has(StatusAgendaKeys.BORDA)) 
			throw new JSONException("Missing key: \"" + StatusAgendaKeys.BORDA + "\".");
		this.setBorda(statusAgendaJson.getString(StatusAgendaKeys.BORDA));
	}
	
	public String getDescricao() {
		return descricao;
	}

	public String getCor() {
		return cor;
	}

	public String getBorda() {
		return borda;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setCor(String cor) {
		this.cor = cor;
	}

	public void setBorda(String borda) {
		this.borda = borda;
	}

	@Override
	public String toString() {
		return "StatusAgenda [descricao=" + descricao + ", cor=" + cor
				+ ", borda=" + borda + "]";
	}
}
