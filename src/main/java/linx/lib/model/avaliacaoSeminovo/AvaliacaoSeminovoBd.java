/*
 * Collects a used-vehicle evaluation in progress through setters and turns it into one JSONObject
 * for storage on the device; toJsonObject is the only output, and nothing is read back here.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the evaluation screen keeps on the device while it is filled (AvaliacaoSeminovoBancoLocal's
 * dados): the keys the screen reads back are ItensChecklist, ComponentesVeiculo, Observacao,
 * Quilometragem, NotaVeiculo, Cotacoes, ValorGastos, ValorAvaliacao and ValorMercado.
 */
public class AvaliacaoSeminovoBd {

	/**
	 * All values, numbers included, are kept as the text the screen holds.
	 */
	private String codigoAvaliacaoSeminovo;
	private String quilometragem;
	private String notaVeiculo;
	private String observacao;
	private String valorGastos;
	private String valorAvaliacao;
	private String valorMercado;
	private List<ComponenteVeiculoEscolhido> componentesVeiculoEscolhidos;
	private List<String> itensCheckList;
	private List<Cotacao> cotacoes;

	/**
	 * Null string fields are left out entirely, because JSONObject.put with a null value removes
	 * the key. The three lists are also left out when null, through the explicit checks, while an
	 * empty list gives an empty array.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("CodigoAvaliacaoSeminovo", codigoAvaliacaoSeminovo);
		json.put("Quilometragem", quilometragem);
		json.put("NotaVeiculo", notaVeiculo);
		json.put("Observacao", observacao);
		json.put("ValorGastos", valorGastos);
		json.put("ValorAvaliacao", valorAvaliacao);
		json.put("ValorMercado", valorMercado);
		if (componentesVeiculoEscolhidos != null) {
			JSONArray componentes = new JSONArray();
			// Each chosen component is written with the two keys that the
			// ComponenteVeiculoEscolhido JSON constructor requires, so the stored array can be
			// read back into those objects.
			for (ComponenteVeiculoEscolhido componente : componentesVeiculoEscolhidos) {
				JSONObject obj = new JSONObject();
				obj.put("CodigoComponenteVeiculo", componente.getCodigoComponenteVeiculo());
				obj.put("CodigoNotaComponenteVeiculo", componente.getCodigoNotaComponenteVeiculo());
				componentes.put(obj);
			}
			json.put("ComponentesVeiculo", componentes);
		}
		if (itensCheckList != null) {
			// The checklist is stored as a plain array of strings, one per list element, in list
			// order.
			json.put("ItensChecklist", new JSONArray(itensCheckList));
		}
		if (cotacoes != null) {
			JSONArray array = new JSONArray();
			// Each quote is written by Cotacao.toJsonObject, whose keys CodigoCotacao,
			// DescricaoCotacao and ValorCotacao match the Cotacao JSON constructor.
			for (Cotacao cotacao : cotacoes) {
				array.put(cotacao.toJsonObject());
			}
			json.put("Cotacoes", array);
		}
		return json;
	}

	public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
		this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
	}

	public void setQuilometragem(String quilometragem) {
		this.quilometragem = quilometragem;
	}

	public void setNotaVeiculo(String notaVeiculo) {
		this.notaVeiculo = notaVeiculo;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public void setValorGastos(String valorGastos) {
		this.valorGastos = valorGastos;
	}

	public void setValorAvaliacao(String valorAvaliacao) {
		this.valorAvaliacao = valorAvaliacao;
	}

	public void setValorMercado(String valorMercado) {
		this.valorMercado = valorMercado;
	}

	public void setComponentesVeiculoEscolhidos(List<ComponenteVeiculoEscolhido> componentesVeiculoEscolhidos) {
		this.componentesVeiculoEscolhidos = componentesVeiculoEscolhidos;
	}

	public void setItensCheckList(List<String> itensCheckList) {
		this.itensCheckList = itensCheckList;
	}

	public void setCotacoes(List<Cotacao> cotacoes) {
		this.cotacoes = cotacoes;
	}
}
