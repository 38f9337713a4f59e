package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grade chosen for one vehicle component in an evaluation: the component code and the code of
 * its conservation grade. Sent inside ManterAvaliacaoSeminovoChamada under "ComponentesVeiculo"
 * and read back from the same array of the evaluation saved on the device.
 */
public class ComponenteVeiculoEscolhido {

	private String codigoComponenteVeiculo;
	private String codigoNotaComponenteVeiculo;

	public ComponenteVeiculoEscolhido() {
	}

	/**
	 * Both keys are required; whichever is missing first raises JSONException naming it.
	 */
	public ComponenteVeiculoEscolhido(JSONObject json) throws JSONException {
		if (!json.has(ComponenteVeiculoEscolhidoKeys.CODIGO_COMPONENTE_VEICULO))
			throw new JSONException("Missing key: \"" + ComponenteVeiculoEscolhidoKeys.CODIGO_COMPONENTE_VEICULO + "\".");
		setCodigoComponenteVeiculo(json.getString(ComponenteVeiculoEscolhidoKeys.CODIGO_COMPONENTE_VEICULO));
		if (!json.has(ComponenteVeiculoEscolhidoKeys.CODIGO_NOTA_COMPONENTE_VEICULO))
			throw new JSONException("Missing key: \"" + ComponenteVeiculoEscolhidoKeys.CODIGO_NOTA_COMPONENTE_VEICULO + "\".");
		setCodigoNotaComponenteVeiculo(json.getString(ComponenteVeiculoEscolhidoKeys.CODIGO_NOTA_COMPONENTE_VEICULO));
	}

	public String getCodigoComponenteVeiculo() {
		return codigoComponenteVeiculo;
	}

	public void setCodigoComponenteVeiculo(String codigoComponenteVeiculo) {
		this.codigoComponenteVeiculo = codigoComponenteVeiculo;
	}

	public String getCodigoNotaComponenteVeiculo() {
		return codigoNotaComponenteVeiculo;
	}

	public void setCodigoNotaComponenteVeiculo(String codigoNotaComponenteVeiculo) {
		this.codigoNotaComponenteVeiculo = codigoNotaComponenteVeiculo;
	}

	@Override
	public String toString() {
		return "ComponenteVeiculoEscolhido [codigoComponenteVeiculo=" + codigoComponenteVeiculo
				+ ", codigoNotaComponenteVeiculo=" + codigoNotaComponenteVeiculo + "]";
	}

	private static class ComponenteVeiculoEscolhidoKeys {
		private static final String CODIGO_COMPONENTE_VEICULO = "CodigoComponenteVeiculo";
		private static final String CODIGO_NOTA_COMPONENTE_VEICULO = "CodigoNotaComponenteVeiculo";
	}
}
