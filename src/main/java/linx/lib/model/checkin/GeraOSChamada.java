/*
 * Holds the values for one request: contact, category, mileage, prism number and colour, fuel
 * level, completion time, branch and vehicle value. Setters fill the fields in any order. toJson
 * then writes them all into one flat JSON object, except for the branch, which is nested.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class GeraOSChamada {

	private int contato;

	private int categoria;

	private int quilometragem;

	private int nroPrisma;

	private int nivelCombustivel;

	private String corPrisma;

	private String dataHoraConclusao;
	/**
	 * Filial
	 */
	private Filial filial;

	private double valorVeiculo;
	
	/**
	 * Every int field is always written, as 0 if never set. corPrisma and dataHoraConclusao are
	 * dropped when null, because Android's org.json removes a key that is put with null.
	 */
	public JSONObject toJson() throws JSONException{
		
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put(GeraOSChamadaKey.CONTATO, contato);
		jsonObject.put(GeraOSChamadaKey.CATEGORIA, categoria);
		// quilometragem is written under the short key Km.
		jsonObject.put(GeraOSChamadaKey.KM, quilometragem);
		jsonObject.put(GeraOSChamadaKey.NRO_PRISMA, nroPrisma);
		jsonObject.put(GeraOSChamadaKey.NIVEL_COMBUSTIVEL, nivelCombustivel);
		jsonObject.put(GeraOSChamadaKey.COR_PRISMA, corPrisma);
		// dataHoraConclusao is passed through as the caller's string; no date parsing or
		// formatting happens here.
		jsonObject.put(GeraOSChamadaKey.DATA_HORA_CONCLUSAO, dataHoraConclusao);
		// filial must be set before toJson, since toJsonObject is called on it directly.
		jsonObject.put(GeraOSChamadaKey.FILIAL, filial.toJsonObject());
		// put with a double throws JSONException for NaN or infinite values, so valorVeiculo must
		// be finite by this point.
		jsonObject.put(GeraOSChamadaKey.VALOR_VEICULO, valorVeiculo);
		
		return jsonObject;
	}

	public int getContato() {
		return contato;
	}

	public void setContato(int contato) {
		this.contato = contato;
	}

	public int getCategoria() {
		return categoria;
	}

	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}

	public int getQuilometragem() {
		return quilometragem;
	}

	public void setQuilometragem(int quilometragem) {
		this.quilometragem = quilometragem;
	}

	public int getNroPrisma() {
		return nroPrisma;
	}

	public void setNroPrisma(int nroPrisma) {
		this.nroPrisma = nroPrisma;
	}

	public int getNivelCombustivel() {
		return nivelCombustivel;
	}

	public void setNivelCombustivel(int nivelCombustivel) {
		this.nivelCombustivel = nivelCombustivel;
	}

	public String getCorPrisma() {
		return corPrisma;
	}

	public void setCorPrisma(String corPrisma) {
		this.corPrisma = corPrisma;
	}

	public String getDataHoraConclusao() {
		return dataHoraConclusao;
	}

	public void setDataHoraConclusao(String dataHoraConclusao) {
		this.dataHoraConclusao = dataHoraConclusao;
	}

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public double getValorVeiculo() {
		return valorVeiculo;
	}

	public void setValorVeiculo(double valorVeiculo) {
		this.valorVeiculo = valorVeiculo;
	}

	/**
	 * Key names written into the outgoing JSON; they are private, so only toJson uses them.
	 */
	private static class GeraOSChamadaKey {
		
		private static final String CONTATO = "Contato";
		
		private static final String CATEGORIA =  "Categoria";
		
		private static final String KM = "Km";
		
		private static final String NRO_PRISMA = "NroPrisma";
		
		private static final String NIVEL_COMBUSTIVEL = "NivelCombustivel";
		
		private static final String COR_PRISMA = "CorPrisma";
		
		private static final String DATA_HORA_CONCLUSAO = "DataHoraConclusao";
		
		private static final String FILIAL = "Filial";
		
		private static final String VALOR_VEICULO = "ValorVeiculo";
	}
}
