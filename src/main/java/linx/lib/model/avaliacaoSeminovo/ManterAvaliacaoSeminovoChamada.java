/*
 * Collects the data for saving a vehicle evaluation and turns it into a JSON request body.
 * toJsonObject nests the evaluation fields, the optional quote, the chosen components and the
 * checklist items under "AvaliacaoSeminovo". "Modo", the branch and the user code sit beside it at
 * the top level. The object is a plain mutable holder: callers set fields through the setters,
 * then call toJsonObject once every needed field is in place, the branch above all.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.List;

import linx.lib.model.Filial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManterAvaliacaoSeminovoChamada {
	private String modo;
	
	private String codigoAvaliacaoSeminovo;
	
	private int quilometragem;
	
	private String notaVeiculo;
	
	private String observacao;
	
	/**
	 * Boxed so an unset value stays null; toJsonObject then leaves its key out, because
	 * JSONObject.put with a null value removes the key instead of storing it.
	 */
	private Double valorGastos;
	
	private Double valorAvaliacao;
	
	private Double valorMercado;
	
	private List<ComponenteVeiculoEscolhido> componentesVeiculoEscolhidos;
	
	private List<String> itensChecklist;
	
	private Filial filial;
	
	private String codigoUsuario;
	
	private CotacaoIcarros cotacao;

    /**
     * Builds two levels: the top-level object holds "Modo", "AvaliacaoSeminovo", "Filial" and
     * "CodigoUsuario", and the evaluation object holds the rest. Null strings and null boxed
     * values drop their keys. A NaN or infinite boxed value makes put throw JSONException.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject objAvaliacao = new JSONObject();
        JSONObject objModo = new JSONObject();

        objModo.put("Modo", this.getModo());

        objAvaliacao.put("CodigoAvaliacaoSeminovo", this.getCodigoAvaliacaoSeminovo());
        // The int field is always written, so an unset mileage goes out as 0.
        objAvaliacao.put("Quilometragem", this.getQuilometragem());
        objAvaliacao.put("NotaVeiculo", this.getNotaVeiculo());
        objAvaliacao.put("Observacao", this.getObservacao());
        objAvaliacao.put("ValorGastos", this.getValorGastos());
        objAvaliacao.put("ValorAvaliacao", this.getValorAvaliacao());
        objAvaliacao.put("ValorMercado", this.getValorMercado());

        // The "Cotacao" key is written only when a quote has been set; its six prices come from
        // CotacaoIcarros.toJson.
        if (this.getCotacao() != null) {
            objAvaliacao.put("Cotacao", this.getCotacao().toJson());
        }
        
        JSONArray arrayCompVeiculoEscolhido = null;
        
        List<ComponenteVeiculoEscolhido> componentes = this.getComponentesVeiculoEscolhidos();
        
        // A null list leaves the array null, which drops "ComponentesVeiculo" from the output; an
        // empty list gives []. Each element becomes an object holding only its component code and
        // note code, in list order.
        if (componentes != null){
        	arrayCompVeiculoEscolhido = new JSONArray();
        	        	
        	for (int i = 0; i < componentes.size(); i++) {
        		JSONObject obj = new JSONObject();
        		
        		obj.put("CodigoComponenteVeiculo", componentes.get(i).getCodigoComponenteVeiculo());
        		obj.put("CodigoNotaComponenteVeiculo", componentes.get(i).getCodigoNotaComponenteVeiculo());
        		
        		arrayCompVeiculoEscolhido.put(obj);
			}
        }
        
        objAvaliacao.put("ComponentesVeiculo", arrayCompVeiculoEscolhido);
        
        JSONArray arrayCheckList = null;
        List<String> checkList = this.getItensChecklist();
        
        // Same rule as the components: null drops "ItensChecklist" and an empty list sends [].
        // Items keep their order, so ["A","B"] goes out as ["A","B"].
        if (checkList != null){
        	arrayCheckList = new JSONArray();
        	
        	for (int i = 0; i < checkList.size(); i++) {
        		arrayCheckList.put(checkList.get(i));				
			}
        }
        
        objAvaliacao.put("ItensChecklist", arrayCheckList);

        objModo.put("AvaliacaoSeminovo", objAvaliacao);

        // The branch must be set before this call, since its toJsonObject is called directly; with
        // no branch set the call fails with NullPointerException.
        objModo.put("Filial", getFilial().toJsonObject());
        
        objModo.put("CodigoUsuario", this.getCodigoUsuario());

        return objModo;
    }
    
    public CotacaoIcarros getCotacao() {
        return cotacao;
    }

    public void setCotacao(CotacaoIcarros cotacao) {
        this.cotacao = cotacao;
    }
	
	public String getModo() {
		return modo;
	}

	public void setModo(String modo) {
		this.modo = modo;
	}

	public String getCodigoAvaliacaoSeminovo() {
		return codigoAvaliacaoSeminovo;
	}

	public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
		this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
	}

	public int getQuilometragem() {
		return quilometragem;
	}

	public void setQuilometragem(int quilometragem) {
		this.quilometragem = quilometragem;
	}

	public String getNotaVeiculo() {
		return notaVeiculo;
	}

	public void setNotaVeiculo(String notaVeiculo) {
		this.notaVeiculo = notaVeiculo;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Double getValorGastos() {
		return valorGastos;
	}

	public void setValorGastos(Double valorGastos) {
		this.valorGastos = valorGastos;
	}

	public Double getValorAvaliacao() {
		return valorAvaliacao;
	}

	public void setValorAvaliacao(Double valorAvaliacao) {
		this.valorAvaliacao = valorAvaliacao;
	}

	public Double getValorMercado() {
		return valorMercado;
	}

	public void setValorMercado(Double valorMercado) {
		this.valorMercado = valorMercado;
	}

	public List<ComponenteVeiculoEscolhido> getComponentesVeiculoEscolhidos() {
		return componentesVeiculoEscolhidos;
	}

	public void setComponentesVeiculoEscolhidos(List<ComponenteVeiculoEscolhido> componentesVeiculoEscolhidos) {
		this.componentesVeiculoEscolhidos = componentesVeiculoEscolhidos;
	}

	public List<String> getItensChecklist() {
		return itensChecklist;
	}

	public void setItensChecklist(List<String> itensChecklist) {
		this.itensChecklist = itensChecklist;
	}

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	@Override
	public String toString() {
		return "ManterAvaliacaoSeminovoChamada [modo=" + modo + ", codigoAvaliacaoSeminovo=" + codigoAvaliacaoSeminovo + ", quilometragem=" + quilometragem + ", notaVeiculo=" + notaVeiculo + ", observacao=" + observacao + ", valorGastos=" + valorGastos + ", valorAvaliacao=" + valorAvaliacao + ", valorMercado=" + valorMercado + ", componentesVeiculoEscolhidos="
				+ componentesVeiculoEscolhidos + ", itensChecklist=" + itensChecklist + ", filial=" + filial + ", codigoUsuario=" + codigoUsuario + "]";
	}

}
