/*
 * Carries a decision on a discount approval request and turns it into the JSON object sent out.
 * Callers fill the fields through setters, then call toJson, which writes all nine fields under
 * fixed key names kept in a private nested class. Nothing is validated: unset strings stay null,
 * and unset numbers and the flag keep their Java defaults of 0.0 and false.
 */
package linx.lib.model.aprovacaoDescontosOs;

import org.json.JSONException;
import org.json.JSONObject;

public class AprovarRejeitarDescontoChamada {
	
	/**
	 * Written as a JSON boolean under "Aprovado". It defaults to false when never set.
	 */
	private boolean aprovado;
	
	private String codigoAprovacao;
	
	private String codigoFilial;
	
	private String codigoUsuario;
	
	/**
	 * The four amounts are plain doubles written as JSON numbers. They default to 0.0, so in the
	 * output an amount never set cannot be told from an explicit zero.
	 */
	private double porcentagemPecasAprovado;
	
	private double valorPecasAprovado;
	
	private double porcentagemServicosAprovado;
	
	private double valorServicosAprovado;
	
	private String observacaoVolta;
	
	/**
	 * Builds a new JSONObject on each call, so the result does not follow later setter calls. With
	 * org.json, putting a null value removes the key, so an unset codigoFilial, codigoAprovacao,
	 * codigoUsuario or observacaoVolta is left out rather than sent as null. An amount that is NaN
	 * or infinite makes put throw JSONException.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject output = new JSONObject();
		
		output.put(AprovarRejeitarDescontoChamadaKeys.CODIGO_FILIAL, this.codigoFilial);
		output.put(AprovarRejeitarDescontoChamadaKeys.APROVADO, this.aprovado);
		output.put(AprovarRejeitarDescontoChamadaKeys.CODIGO_APROVACAO, this.codigoAprovacao);
		output.put(AprovarRejeitarDescontoChamadaKeys.CODIGO_USUARIO, this.codigoUsuario);
		output.put(AprovarRejeitarDescontoChamadaKeys.PORCENTAGEM_PECAS_APROVADO, 
			this.porcentagemPecasAprovado);
		output.put(AprovarRejeitarDescontoChamadaKeys.VALOR_PECAS_APROVADO, this.valorPecasAprovado);
		output.put(AprovarRejeitarDescontoChamadaKeys.PORCENTAGEM_SERVICOS_APROVADO, 
			this.porcentagemServicosAprovado);
		output.put(AprovarRejeitarDescontoChamadaKeys.VALOR_SERVICOS_APROVADO, 
			this.valorServicosAprovado);
		output.put(AprovarRejeitarDescontoChamadaKeys.OBSERVACAO_VOLTA, this.observacaoVolta);
		
		return output;
	}
	
	public String getCodigoFilial () {
		return this.codigoFilial;
	}
	
	public void setCodigoFilial (String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
	
	public boolean isAprovado () {
		return this.aprovado;
	}
	
	public void setAprovado (boolean aprovado) {
		this.aprovado = aprovado;
	}
	
	public String getCodigoAprovacao () {
		return this.codigoAprovacao;
	}
	
	public void setCodigoAprovacao (String codigoAprovacao) {
		this.codigoAprovacao = codigoAprovacao;
	}
	
	public String getCodigoUsuario () {
		return this.codigoUsuario;
	}
	
	public void setCodigoUsuario (String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}
	
	public double getPorcentagemPecasAprovado () {
		return this.porcentagemPecasAprovado;
	}
	
	public void setPorcentagemPecasAprovado (double porcentagemPecasAprovado) {
		this.porcentagemPecasAprovado = porcentagemPecasAprovado;
	}
	
	public double getValorPecasAprovado () {
		return this.valorPecasAprovado;
	}
	
	public void setValorPecasAprovado (double valorPecasAprovado) {
		this.valorPecasAprovado = valorPecasAprovado;
	}
	
	public double getPorcentagemServicosAprovado () {
		return this.porcentagemServicosAprovado;
	}
	
	public void setPorcentagemServicosAprovado (double porcentagemServicosAprovado) {
		this.porcentagemServicosAprovado = porcentagemServicosAprovado;
	}
	
	public double getValorServicosAprovado () {
		return this.valorServicosAprovado;
	}
	
	public void setValorServicosAprovado (double valorServicosAprovado) {
		this.valorServicosAprovado = valorServicosAprovado;
	}
	
	public String getObservacaoVolta () {
		return this.observacaoVolta;
	}
	
	public void setObservacaoVolta (String observacaoVolta) {
		this.observacaoVolta = observacaoVolta;
	}
	
	/**
	 * Lists every field, including the four amounts, which toJson also sends.
	 */
	@Override
	public String toString () {
		return "AprovarRejeitarDescontoChamada [aprovado=" + this.aprovado + ", codigoAprovacao=" + this.codigoAprovacao
				+ ", codigoFilial=" + this.codigoFilial + ", codigoUsuario=" + this.codigoUsuario + ", "
				+ "porcentagemPecasAprovado=" + this.porcentagemPecasAprovado + ", "
				+ "valorPecasAprovado=" + this.valorPecasAprovado + ", "
				+ "porcentagemServicosAprovado=" + this.porcentagemServicosAprovado + ", "
				+ "valorServicosAprovado=" + this.valorServicosAprovado + ", "
				+ "observacaoVolta=" + this.observacaoVolta + "]";
	}
	
	/**
	 * Holds the key names written by toJson. Each put must use the matching constant, and changing
	 * a value changes the JSON the receiver sees.
	 */
	private static class AprovarRejeitarDescontoChamadaKeys {
		private static String APROVADO = "Aprovado";
		private static String CODIGO_APROVACAO = "CodigoAprovacao";
		private static String CODIGO_FILIAL = "CodigoFilial";
		private static String CODIGO_USUARIO = "CodigoUsuario";
		private static String PORCENTAGEM_PECAS_APROVADO = "PorcentagemPecasAprovado";
		private static String VALOR_PECAS_APROVADO = "ValorPecasAprovado";
		private static String PORCENTAGEM_SERVICOS_APROVADO = "PorcentagemServicosAprovado";
		private static String VALOR_SERVICOS_APROVADO = "ValorServicosAprovado";
		private static String OBSERVACAO_VOLTA = "ObservacaoVolta";
	}
}
