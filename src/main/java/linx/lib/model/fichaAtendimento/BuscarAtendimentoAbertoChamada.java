/*
 * Assembles the buscarAtendimentoAberto request: the caller sets the branch, the client and the
 * result interval, then toJsonObject nests each part's own JSON under "Filial", "Cliente" and
 * "IntervaloResultado". getCliente lets a caller read back the client it set.
 */
package linx.lib.model.fichaAtendimento;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of buscarAtendimentoAberto: the open atendimentos of one client in the branch, a page
 * at a time.
 */
public class BuscarAtendimentoAbertoChamada {

	private Filial filial;
	private ClienteAtendimentoAberto cliente;
	private IntervaloResultado intervaloResultado;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public ClienteAtendimentoAberto getCliente() {
		return cliente;
	}

	public void setCliente(ClienteAtendimentoAberto cliente) {
		this.cliente = cliente;
	}

	public void setIntervaloResultado(IntervaloResultado intervaloResultado) {
		this.intervaloResultado = intervaloResultado;
	}

	/**
	 * All three setters must have run before this call, since every part is dereferenced without a
	 * null check; unlike BuscarClientesChamada, an unset interval is not simply left out here.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(BuscarAtendimentoAbertoChamadaKeys.FILIAL, filial.toJsonObject());
		json.put(BuscarAtendimentoAbertoChamadaKeys.CLIENTE, cliente.toJsonObject());
		json.put(BuscarAtendimentoAbertoChamadaKeys.INTERVALO_RESULTADO, intervaloResultado.toJsonObject());
		return json;
	}

	private static class BuscarAtendimentoAbertoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CLIENTE = "Cliente";
		private static final String INTERVALO_RESULTADO = "IntervaloResultado";
	}
}
