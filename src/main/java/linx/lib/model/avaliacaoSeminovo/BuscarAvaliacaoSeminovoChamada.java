/*
 * Assembles the paged search request for evaluations; filial and intervaloResultado must be set
 * before toJsonObject, which calls toJsonObject on both.
 */
package linx.lib.model.avaliacaoSeminovo;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of buscarAvaliacaoSeminovo: one page of the evaluations of a filial for a user.
 */
public class BuscarAvaliacaoSeminovoChamada {

	private Filial filial;
	private IntervaloResultado intervaloResultado;
	private String codigoUsuario;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setIntervaloResultado(IntervaloResultado intervaloResultado) {
		this.intervaloResultado = intervaloResultado;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	/**
	 * Nests the serialized Filial and IntervaloResultado objects; a null codigoUsuario is dropped
	 * from the JSON rather than sent as null.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Filial", filial.toJsonObject());
		json.put("IntervaloResultado", intervaloResultado.toJsonObject());
		json.put("CodigoUsuario", codigoUsuario);
		return json;
	}
}
