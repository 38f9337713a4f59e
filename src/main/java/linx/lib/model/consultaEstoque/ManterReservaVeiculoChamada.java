/*
 * Builds the JSON body for a stock vehicle reservation from seven fields filled through setters.
 * They are written under fixed keys, with the branch nested as its own object.
 */
package linx.lib.model.consultaEstoque;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of manterReservaVeiculo: reserves a stock vehicle for the user.
 */
public class ManterReservaVeiculoChamada {

	private String chassi;
	private String codigoUsuario;
	private String codigoVeiculo;
	private Filial filial;
	/**
	 * Sent as a separate CodigoFilial string, alongside the nested Filial object.
	 */
	private String codigoFilial;
	private String novoUsado;
	private String pedidoFabrica;

	public void setChassi(String chassi) {
		this.chassi = chassi;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public void setCodigoVeiculo(String codigoVeiculo) {
		this.codigoVeiculo = codigoVeiculo;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public void setNovoUsado(String novoUsado) {
		this.novoUsado = novoUsado;
	}

	public void setPedidoFabrica(String pedidoFabrica) {
		this.pedidoFabrica = pedidoFabrica;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// An unset string field is left out of the body, because put drops a key whose value is
		// null.
		json.put("Chassi", chassi);
		json.put("CodigoUsuario", codigoUsuario);
		json.put("CodigoVeiculo", codigoVeiculo);
		// filial is used without a null check, so setFilial must be called before toJsonObject, or
		// a NullPointerException is raised.
		json.put("Filial", filial.toJsonObject());
		json.put("CodigoFilial", codigoFilial);
		json.put("NovoUsado", novoUsado);
		json.put("PedidoFabrica", pedidoFabrica);
		return json;
	}
}
