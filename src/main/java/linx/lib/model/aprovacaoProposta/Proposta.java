/*
 * Builds a proposta from the JSON of the approval service and carries it between Android screens
 * as a Parcelable. The JSON constructor fills the header strings and values, parses the date
 * through ParserHelper, and turns each of the three optional arrays into Acessorio, Custo and
 * OutraReceitaDespesa objects. writeToParcel and the Parcel constructor are mirror images: they
 * use the same fields in the same order, with the date sent as epoch milliseconds and the child
 * lists as typed lists. The getters hand out the stored objects and lists directly.
 */
package linx.lib.model.aprovacaoProposta;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import linx.lib.util.ParserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales proposta waiting for approval. The list load brings the header fields; loading one
 * proposta by its code also brings the accessories, the cost lines and the other revenues and
 * expenses. Every key is optional: a missing one leaves its field empty (lists empty, values 0).
 * DataProposta is read as "dd/MM/yyyy HH:mm:ss".
 */
public class Proposta implements Parcelable {

	private String codigoProposta;
	private Date dataProposta;
	private String nomeCliente;
	private String nomeVendedor;
	private String veiculo;
	private String corVeiculo;
	private String chassi;
	private String formaPagamento;
	private String observacao;
	private double valorVeiculo;
	private double valorDesconto;
	private double valorTotal;
	private double resultadoPresente;
	private double resultadoHistorico;
	/**
	 * The three lists start empty and are only appended to, so the getters never return null; the
	 * Parcel constructor relies on them existing before readTypedList fills them.
	 */
	private List<Acessorio> acessorios = new ArrayList<Acessorio>();
	private List<Custo> custos = new ArrayList<Custo>();
	private List<OutraReceitaDespesa> outrasReceitasDespesas = new ArrayList<OutraReceitaDespesa>();

	/**
	 * Leaves every field at its default: strings and date null, values 0, and the lists empty.
	 */
	public Proposta() {
	}

	public Proposta(JSONObject json) throws JSONException, ParseException {
		this.codigoProposta = json.optString(PropostaKeys.CODIGO_PROPOSTA, "");
		// The has plus isNull check keeps both a missing key and an explicit JSON null away from
		// the date parser, and in either case dataProposta stays null. Any other text goes to
		// ParserHelper, whose ParseException aborts the constructor.
		if (json.has(PropostaKeys.DATA_PROPOSTA) && !json.isNull(PropostaKeys.DATA_PROPOSTA)) {
			this.dataProposta = ParserHelper.parseDate(json.getString(PropostaKeys.DATA_PROPOSTA));
		}
		this.nomeCliente = json.optString(PropostaKeys.NOME_CLIENTE, "");
		this.nomeVendedor = json.optString(PropostaKeys.NOME_VENDEDOR, "");
		this.veiculo = json.optString(PropostaKeys.VEICULO, "");
		this.corVeiculo = json.optString(PropostaKeys.COR_VEICULO, "");
		this.chassi = json.optString(PropostaKeys.CHASSI, "");
		this.formaPagamento = json.optString(PropostaKeys.FORMA_PAGAMENTO, "");
		this.observacao = json.optString(PropostaKeys.OBSERVACAO, "");
		this.valorVeiculo = json.optDouble(PropostaKeys.VALOR_VEICULO, 0);
		this.valorDesconto = json.optDouble(PropostaKeys.VALOR_DESCONTO, 0);
		this.valorTotal = json.optDouble(PropostaKeys.VALOR_TOTAL, 0);
		this.resultadoPresente = json.optDouble(PropostaKeys.RESULTADO_PRESENTE, 0);
		this.resultadoHistorico = json.optDouble(PropostaKeys.RESULTADO_HISTORICO, 0);

		// One local array variable is reused for the three lists. A missing or non-array key
		// yields null and the loop is skipped, while a non-object element makes getJSONObject
		// throw JSONException.
		JSONArray array = json.optJSONArray(PropostaKeys.ACESSORIOS);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				acessorios.add(new Acessorio(array.getJSONObject(i)));
			}
		}
		array = json.optJSONArray(PropostaKeys.CUSTOS);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				custos.add(new Custo(array.getJSONObject(i)));
			}
		}
		array = json.optJSONArray(PropostaKeys.OUTRAS_RECEITAS_DESPESAS);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				outrasReceitasDespesas.add(new OutraReceitaDespesa(array.getJSONObject(i)));
			}
		}
	}

	/**
	 * Mirrors writeToParcel field for field; any change in the order or in the types written there
	 * must be repeated here.
	 */
	public Proposta(Parcel in) {
		this.codigoProposta = in.readString();
		long data = in.readLong();
		// -1 is the marker writeToParcel uses for a null date; for example, a proposta whose JSON
		// had no DataProposta reads back with dataProposta null.
		this.dataProposta = data == -1 ? null : new Date(data);
		this.nomeCliente = in.readString();
		this.nomeVendedor = in.readString();
		this.veiculo = in.readString();
		this.corVeiculo = in.readString();
		this.chassi = in.readString();
		this.formaPagamento = in.readString();
		this.observacao = in.readString();
		this.valorVeiculo = in.readDouble();
		this.valorDesconto = in.readDouble();
		this.valorTotal = in.readDouble();
		this.resultadoPresente = in.readDouble();
		this.resultadoHistorico = in.readDouble();
		// The order Acessorio, Custo, OutraReceitaDespesa must match the three writeTypedList
		// calls; each CREATOR rebuilds its own element type.
		in.readTypedList(acessorios, Acessorio.CREATOR);
		in.readTypedList(custos, Custo.CREATOR);
		in.readTypedList(outrasReceitasDespesas, OutraReceitaDespesa.CREATOR);
	}

	public String getCodigoProposta() {
		return codigoProposta;
	}

	public Date getDataProposta() {
		return dataProposta;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public String getNomeVendedor() {
		return nomeVendedor;
	}

	public String getVeiculo() {
		return veiculo;
	}

	public String getCorVeiculo() {
		return corVeiculo;
	}

	public String getChassi() {
		return chassi;
	}

	public String getFormaPagamento() {
		return formaPagamento;
	}

	public String getObservacao() {
		return observacao;
	}

	public double getValorVeiculo() {
		return valorVeiculo;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public double getResultadoPresente() {
		return resultadoPresente;
	}

	public double getResultadoHistorico() {
		return resultadoHistorico;
	}

	/**
	 * Returns the live list, not a copy; callers that add or remove items change this proposta and
	 * what it later writes to a Parcel.
	 */
	public List<Acessorio> getAcessorios() {
		return acessorios;
	}

	public List<Custo> getCustos() {
		return custos;
	}

	public List<OutraReceitaDespesa> getOutrasReceitasDespesas() {
		return outrasReceitasDespesas;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codigoProposta);
		// The date travels as epoch milliseconds, with -1 standing for no date.
		dest.writeLong(dataProposta == null ? -1 : dataProposta.getTime());
		dest.writeString(nomeCliente);
		dest.writeString(nomeVendedor);
		dest.writeString(veiculo);
		dest.writeString(corVeiculo);
		dest.writeString(chassi);
		dest.writeString(formaPagamento);
		dest.writeString(observacao);
		dest.writeDouble(valorVeiculo);
		dest.writeDouble(valorDesconto);
		dest.writeDouble(valorTotal);
		dest.writeDouble(resultadoPresente);
		dest.writeDouble(resultadoHistorico);
		// Each typed list writes its size, then each element through that element's own
		// writeToParcel.
		dest.writeTypedList(acessorios);
		dest.writeTypedList(custos);
		dest.writeTypedList(outrasReceitasDespesas);
	}

	/**
	 * Used by Android to rebuild a Proposta when a Parcel holding one is read.
	 */
	public static final Parcelable.Creator<Proposta> CREATOR = new Parcelable.Creator<Proposta>() {
		@Override
		public Proposta createFromParcel(Parcel source) {
			return new Proposta(source);
		}

		@Override
		public Proposta[] newArray(int size) {
			return new Proposta[size];
		}
	};

	private static class PropostaKeys {
		private static final String CODIGO_PROPOSTA = "CodigoProposta";
		private static final String DATA_PROPOSTA = "DataProposta";
		private static final String NOME_CLIENTE = "NomeCliente";
		private static final String NOME_VENDEDOR = "NomeVendedor";
		private static final String VEICULO = "Veiculo";
		private static final String COR_VEICULO = "CorVeiculo";
		private static final String CHASSI = "Chassi";
		private static final String FORMA_PAGAMENTO = "FormaPagamento";
		private static final String OBSERVACAO = "Observacao";
		private static final String VALOR_VEICULO = "ValorVeiculo";
		private static final String VALOR_DESCONTO = "ValorDesconto";
		private static final String VALOR_TOTAL = "ValorTotal";
		private static final String RESULTADO_PRESENTE = "ResultadoPresente";
		private static final String RESULTADO_HISTORICO = "ResultadoHistorico";
		private static final String ACESSORIOS = "Acessorios";
		private static final String CUSTOS = "Custos";
		private static final String OUTRAS_RECEITAS_DESPESAS = "OutrasReceitasDespesas";
	}
}
