/*
 * Holds one approval record that is read from a JSON object and passed between Android components
 * as a Parcelable. The JSON constructor copies each key only when it is present, keeps text values
 * as strings and reads the two totals as doubles. writeToParcel and the Parcel constructor carry
 * the same fifteen fields in one fixed order. In the shown code, the approved values, the approved
 * percentages and observacaoVolta are set only through their setters, because neither the JSON
 * path nor the Parcel path fills them.
 */
package linx.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Aprovacao implements Parcelable {

	/**
	 * The requested values and percentages are kept as text exactly as received; nothing here
	 * parses them into numbers.
	 */
	private String placa;
	private String dataEmissaoOS;
	private String codigoOs;
	private String codigoAprovacao;
	private String observacaoIda;
	private String nomeCliente;
	private String porcentagemServicosSolicitado;
	private String veiculo;
	private String valorServicosSolicitado;
	private String valorPecasSolicitado;
	private String nomeConsultor;
	private String codigoFilial;
	private String porcentagemPecasSolicitado;
	private String observacaoVolta;
	/**
	 * Neither constructor assigns these four approved figures, so they stay 0.0 until a setter is
	 * called.
	 */
	private double porcentagemPecasAprovado;
	private double porcentagemServicosAprovado;
	private double valorPecasAprovado;
	private double valorServicosAprovado;
	private double valorTotalServicos;
	private double valorTotalPecas;

	/**
	 * These are the JSON key names. JSONObject lookups are case sensitive, so each one must match
	 * the server's spelling exactly. There is no key here for observacaoVolta or for the approved
	 * fields.
	 */
	private static class AprovacaoKeys {
		private static final String PLACA = "Placa";
		private static final String DATA_EMISSAO_OS = "DataEmissaoOs";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String CODIGO_APROVACAO = "CodigoAprovacao";
		private static final String OBSERVACAO_IDA = "ObservacaoIda";
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String PORCENTAGEM_SERVICOS_SOLICITADO = "PorcentagemServicosSolicitado";
		private static final String VEICULO = "Veiculo";
		private static final String VALOR_SERVICOS_SOLICITADO = "ValorServicosSolicitado";
		private static final String VALOR_PECAS_SOLICITADO = "ValorPecasSolicitado";
		private static final String NOME_CONSULTOR = "NomeConsultor";
		private static final String CODIGO_FILIAL = "CodigoFilial";
		private static final String PORCENTAGEM_PECAS_SOLICITADO = "PorcentagemPecasSolicitado";
		private static final String VALOR_TOTAL_PECAS = "ValorTotalPecas";
		private static final String VALOR_TOTAL_SERVICOS = "ValorTotalServicos";
	}

	/**
	 * Each key is read only when has() reports it, so a missing key leaves its field null, or 0.0
	 * for the two totals, instead of throwing.
	 */
	public Aprovacao(JSONObject json) throws JSONException {
		super();
		if (json.has(AprovacaoKeys.PLACA)) {
			this.setPlaca(json.getString(AprovacaoKeys.PLACA));
		}
		if (json.has(AprovacaoKeys.DATA_EMISSAO_OS)) {
			this.setDataEmissaoOS(json.getString(AprovacaoKeys.DATA_EMISSAO_OS));
		}
		if (json.has(AprovacaoKeys.CODIGO_OS)) {
			this.setCodigoOs(json.getString(AprovacaoKeys.CODIGO_OS));
		}
		if (json.has(AprovacaoKeys.CODIGO_APROVACAO)) {
			this.setCodigoAprovacao(json.getString(AprovacaoKeys.CODIGO_APROVACAO));
		}
		if (json.has(AprovacaoKeys.OBSERVACAO_IDA)) {
			this.setObservacaoIda(json.getString(AprovacaoKeys.OBSERVACAO_IDA));
		}
		if (json.has(AprovacaoKeys.NOME_CLIENTE)) {
			this.setNomeCliente(json.getString(AprovacaoKeys.NOME_CLIENTE));
		}
		if (json.has(AprovacaoKeys.PORCENTAGEM_SERVICOS_SOLICITADO)) {
			this.setPorcentagemServicosSolicitado(json.getString(AprovacaoKeys.PORCENTAGEM_SERVICOS_SOLICITADO));
		}
		if (json.has(AprovacaoKeys.VEICULO)) {
			this.setVeiculo(json.getString(AprovacaoKeys.VEICULO));
		}
		if (json.has(AprovacaoKeys.VALOR_SERVICOS_SOLICITADO)) {
			this.setValorServicosSolicitado(json.getString(AprovacaoKeys.VALOR_SERVICOS_SOLICITADO));
		}
		if (json.has(AprovacaoKeys.VALOR_PECAS_SOLICITADO)) {
			this.setValorPecasSolicitado(json.getString(AprovacaoKeys.VALOR_PECAS_SOLICITADO));
		}
		if (json.has(AprovacaoKeys.NOME_CONSULTOR)) {
			this.setNomeConsultor(json.getString(AprovacaoKeys.NOME_CONSULTOR));
		}
		if (json.has(AprovacaoKeys.CODIGO_FILIAL)) {
			this.setCodigoFilial(json.getString(AprovacaoKeys.CODIGO_FILIAL));
		}
		if (json.has(AprovacaoKeys.PORCENTAGEM_PECAS_SOLICITADO)) {
			this.setPorcentagemPecasSolicitado(json.getString(AprovacaoKeys.PORCENTAGEM_PECAS_SOLICITADO));
		}

		// getDouble accepts a JSON number or a numeric string. Anything else throws JSONException,
		// which makes the whole construction fail even though the string fields were already set.
		if (json.has(AprovacaoKeys.VALOR_TOTAL_PECAS)) {
			this.setValorTotalPecas(json.getDouble(AprovacaoKeys.VALOR_TOTAL_PECAS));
		}
		if (json.has(AprovacaoKeys.VALOR_TOTAL_SERVICOS)) {
			this.setValorTotalServicos(json.getDouble(AprovacaoKeys.VALOR_TOTAL_SERVICOS));
		}
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getDataEmissaoOS() {
		return dataEmissaoOS;
	}

	public void setDataEmissaoOS(String dataEmissaoOS) {
		this.dataEmissaoOS = dataEmissaoOS;
	}

	public String getCodigoOs() {
		return codigoOs;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public String getCodigoAprovacao() {
		return codigoAprovacao;
	}

	public void setCodigoAprovacao(String codigoAprovacao) {
		this.codigoAprovacao = codigoAprovacao;
	}

	public String getObservacaoIda() {
		return observacaoIda;
	}

	public void setObservacaoIda(String observacaoIda) {
		this.observacaoIda = observacaoIda;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getPorcentagemServicosSolicitado() {
		return porcentagemServicosSolicitado;
	}

	public void setPorcentagemServicosSolicitado(String porcentagemServicosSolicitado) {
		this.porcentagemServicosSolicitado = porcentagemServicosSolicitado;
	}

	public String getVeiculo() {
		return veiculo;
	}

	public void setVeiculo(String veiculo) {
		this.veiculo = veiculo;
	}

	public String getValorServicosSolicitado() {
		return valorServicosSolicitado;
	}

	public void setValorServicosSolicitado(String valorServicosSolicitado) {
		this.valorServicosSolicitado = valorServicosSolicitado;
	}

	public String getValorPecasSolicitado() {
		return valorPecasSolicitado;
	}

	public void setValorPecasSolicitado(String valorPecasSolicitado) {
		this.valorPecasSolicitado = valorPecasSolicitado;
	}

	public String getNomeConsultor() {
		return nomeConsultor;
	}

	public void setNomeConsultor(String nomeConsultor) {
		this.nomeConsultor = nomeConsultor;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getPorcentagemPecasSolicitado() {
		return porcentagemPecasSolicitado;
	}

	public void setPorcentagemPecasSolicitado(String porcentagemPecasSolicitado) {
		this.porcentagemPecasSolicitado = porcentagemPecasSolicitado;
	}

	public String getObservacaoVolta() {
		return observacaoVolta;
	}

	public void setObservacaoVolta(String observacaoVolta) {
		this.observacaoVolta = observacaoVolta;
	}

	public double getPorcentagemPecasAprovado() {
		return porcentagemPecasAprovado;
	}

	public void setPorcentagemPecasAprovado(double porcentagemPecasAprovado) {
		this.porcentagemPecasAprovado = porcentagemPecasAprovado;
	}

	public double getPorcentagemServicosAprovado() {
		return porcentagemServicosAprovado;
	}

	public void setPorcentagemServicosAprovado(double porcentagemServicosAprovado) {
		this.porcentagemServicosAprovado = porcentagemServicosAprovado;
	}

	public double getValorPecasAprovado() {
		return valorPecasAprovado;
	}

	public void setValorPecasAprovado(double valorPecasAprovado) {
		this.valorPecasAprovado = valorPecasAprovado;
	}

	public double getValorServicosAprovado() {
		return valorServicosAprovado;
	}

	public void setValorServicosAprovado(double valorServicosAprovado) {
		this.valorServicosAprovado = valorServicosAprovado;
	}

	public double getValorTotalServicos() {
		return valorTotalServicos;
	}

	public void setValorTotalServicos(double valorTotalServicos) {
		this.valorTotalServicos = valorTotalServicos;
	}

	public double getValorTotalPecas() {
		return valorTotalPecas;
	}

	public void setValorTotalPecas(double valorTotalPecas) {
		this.valorTotalPecas = valorTotalPecas;
	}

	/**
	 * Reads must follow writeToParcel exactly, field by field. Only the thirteen string fields and
	 * the two totals are carried, so the other doubles come back as 0.0 and observacaoVolta as null.
	 */
	public Aprovacao(Parcel in) {
		this.placa = in.readString();
		this.dataEmissaoOS = in.readString();
		this.codigoOs = in.readString();
		this.codigoAprovacao = in.readString();
		this.observacaoIda = in.readString();
		this.nomeCliente = in.readString();
		this.porcentagemServicosSolicitado = in.readString();
		this.veiculo = in.readString();
		this.valorServicosSolicitado = in.readString();
		this.valorPecasSolicitado = in.readString();
		this.nomeConsultor = in.readString();
		this.codigoFilial = in.readString();
		this.porcentagemPecasSolicitado = in.readString();
		this.valorTotalPecas = in.readDouble();
		this.valorTotalServicos = in.readDouble();
	}

	/**
	 * createFromParcel catches any exception and returns null, so a caller that unparcels this
	 * type has to allow for a null result.
	 */
	public static final Parcelable.Creator<Aprovacao> CREATOR = new Parcelable.Creator<Aprovacao>() {

		@Override
		public Aprovacao createFromParcel(Parcel source) {
			try {
				return new Aprovacao(source);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public Aprovacao[] newArray(int size) {
			return new Aprovacao[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.placa);
		dest.writeString(this.dataEmissaoOS);
		dest.writeString(this.codigoOs);
		dest.writeString(this.codigoAprovacao);
		dest.writeString(this.observacaoIda);
		dest.writeString(this.nomeCliente);
		dest.writeString(this.porcentagemServicosSolicitado);
		dest.writeString(this.veiculo);
		dest.writeString(this.valorServicosSolicitado);
		dest.writeString(this.valorPecasSolicitado);
		dest.writeString(this.nomeConsultor);
		dest.writeString(this.codigoFilial);
		dest.writeString(this.porcentagemPecasSolicitado);
		dest.writeDouble(this.valorTotalPecas);
		dest.writeDouble(this.valorTotalServicos);
	}

}
