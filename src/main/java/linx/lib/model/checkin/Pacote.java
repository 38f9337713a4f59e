/*
 * Pacote holds a check-in service package: a code, a description, a price, its request items and a
 * ppso flag. It can be built from JSON, turned back into JSON with toJson, and passed between
 * Android components as a Parcelable. When the item array is parsed, each ItemSolicitacao receives
 * this package's code and ppso value, so both must be set before the items are read. Parcel
 * writing and reading must keep the same field order.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa um pacote de serviço
 * de produtos ou servicos para serem executados no checkin/checkout
 */
public class Pacote implements Parcelable{
	private String codigoPacote;
	private String descricao;
	private Double valor;
	private List<ItemSolicitacao> itensSolicitacao;
	/**
	 * False by default in the no-argument and single-argument JSON constructors; its value is
	 * handed to every item parsed from JSON.
	 */
	private boolean ppso;

	public Pacote(){
		this.itensSolicitacao = new ArrayList<ItemSolicitacao>();
		this.ppso = false;
	}
	public Pacote(
			String codigoPacote,
			String descricao,
			Double valor,
			List<ItemSolicitacao> itens,
			boolean ppso,
			String ppso_string){
		this.codigoPacote = codigoPacote;
		this.descricao = descricao;
		this.valor = valor;
		// Keeps the caller's list itself, so later changes to that list show up in this package.
		this.itensSolicitacao = itens;
		this.ppso = ppso;
	}


	/**
	 * Cria o objeto a partir do json
	 * @param jsonPacote
	 * @throws JSONException
	 */
	public Pacote(JSONObject jsonPacote) throws JSONException{
		this.ppso = false;//Default
		this.itensSolicitacao = new ArrayList<ItemSolicitacao>();
		// Code and ppso are read before the items because setItensSolicitacao passes them on;
		// reading items first would give every item a null code and a false flag.
		if(jsonPacote.has(PacoteKeys.CODIGO_PACOTE))
			this.setCodigoPacote(jsonPacote.getString(PacoteKeys.CODIGO_PACOTE));
		else
			throw new JSONException("Missing key: \""+PacoteKeys.CODIGO_PACOTE+"\".");

            // Ppso is optional in the JSON; when it is missing the package keeps false.
            if(jsonPacote.has(PacoteKeys.PPSO))
                    this.setPpso(jsonPacote.getBoolean(PacoteKeys.PPSO));
            else
                this.setPpso(false);

		if(jsonPacote.has(PacoteKeys.DESCRICAO))
			this.setDescricao(jsonPacote.getString(PacoteKeys.DESCRICAO));
		else
			throw new JSONException("Missing key: \""+PacoteKeys.DESCRICAO+"\".");

		// getDouble also accepts a numeric string, such as "10.5"; a non-numeric value throws
		// JSONException.
		if(jsonPacote.has(PacoteKeys.VALOR))
			this.setValor(jsonPacote.getDouble(PacoteKeys.VALOR));
		else
			throw new JSONException("Missing key: \""+PacoteKeys.VALOR+"\".");

		if(jsonPacote.has(PacoteKeys.ITENS_SOLICITACAO)){

            // optJSONArray returns null when Itens is present but not an array, for example JSON
            // null; the list then stays empty instead of throwing.
            final JSONArray jsonStockItens = jsonPacote.optJSONArray(PacoteKeys.ITENS_SOLICITACAO);

            if (jsonStockItens != null) {
                this.setItensSolicitacao(jsonStockItens);
            }
        }else
			throw new JSONException("Missing key: \""+PacoteKeys.ITENS_SOLICITACAO+"\".");
	}

	/**
	 * Same parsing as the JSON constructor, but ppso comes from the caller and any Ppso key in the
	 * JSON is ignored. It is set first so the parsed items inherit it.
	 */
	public Pacote(JSONObject jsonPacote,boolean ppso) throws JSONException{
		this.setPpso(ppso);
		this.itensSolicitacao = new ArrayList<ItemSolicitacao>();

		if(jsonPacote.has(PacoteKeys.CODIGO_PACOTE))
			this.setCodigoPacote(jsonPacote.getString(PacoteKeys.CODIGO_PACOTE));
		else
			throw new JSONException("Missing key: \""+PacoteKeys.CODIGO_PACOTE+"\".");

		if(jsonPacote.has(PacoteKeys.DESCRICAO))
			this.setDescricao(jsonPacote.getString(PacoteKeys.DESCRICAO));
		else
			throw new JSONException("Missing key: \""+PacoteKeys.DESCRICAO+"\".");

		if(jsonPacote.has(PacoteKeys.VALOR))
			this.setValor(jsonPacote.getDouble(PacoteKeys.VALOR));
		else
			throw new JSONException("Missing key: \""+PacoteKeys.VALOR+"\".");

		if(jsonPacote.has(PacoteKeys.ITENS_SOLICITACAO)){

            final JSONArray jsonStockItens = jsonPacote.optJSONArray(PacoteKeys.ITENS_SOLICITACAO);

            if (jsonStockItens != null) {
                this.setItensSolicitacao(jsonStockItens);
            }
		}else
			throw new JSONException("Missing key: \""+PacoteKeys.ITENS_SOLICITACAO+"\".");
	}

	/**
	 *
	 * @return o código do pacote de serviço
	 */
	public String getCodigoPacote() {
		return codigoPacote;
	}

	/**
	 *
	 * @param codigoServico o código do pacote de serviço
	 */
	public void setCodigoPacote(String codigoServico) {
		this.codigoPacote = codigoServico;
	}

	/**
	 *
	 * @return a descrição do pacote de serviço
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 *
	 * @param nomeServico a descrição do pacote de serviço
	 */
	public void setDescricao(String nomeServico) {
		this.descricao = nomeServico;
	}

	/**
	 *
	 * @return o valor
	 */
	public Double getValor() {
		return valor;
	}

	/**
	 *
	 * @param valor o valor
	 */
	public void setValor(Double valor) {
		this.valor = valor;
	}

	/**
	 *
	 * @return os itens da solicitação
	 */
	public List<ItemSolicitacao> getItensSolicitacao() {
		return itensSolicitacao;
	}

    public void setPpso(boolean ppso) {
        this.ppso = ppso;
    }
    public boolean getPpso() {
        return ppso;
    }

	/**
	 *
	  * @param jsonItensSolicitacao os itens da solicitação
	 */
	private void setItensSolicitacao(JSONArray jsonItensSolicitacao) throws JSONException {
		// Builds a fresh list, so earlier items are dropped; an element that is not a JSON object
		// makes getJSONObject throw, which aborts construction.
		int numItens = jsonItensSolicitacao.length();
		this.itensSolicitacao = new ArrayList<ItemSolicitacao>();
		for (int i = 0; i < numItens; i++){
			// Each item gets the package code and ppso as they are at this moment, which is why
			// the constructors set them before calling here.
			this.itensSolicitacao.add(new ItemSolicitacao(jsonItensSolicitacao.getJSONObject(i),codigoPacote,ppso));
		}

	}

	/**
	 *
	 * @param itensSolicitacao os itens da solicitação
	 */
	public void setItensSolicitacao(List<ItemSolicitacao> itensSolicitacao) {
		this.itensSolicitacao = itensSolicitacao;
	}

    /**
     * Converte o objeto para JSON
     * @return o objeto convertido a JSON
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException{
        JSONArray itensJSON = new JSONArray();

        for(ItemSolicitacao item : itensSolicitacao){
            itensJSON.put(item.toJson());
        }

        JSONObject pacoteJSON = new JSONObject();

        pacoteJSON.put(PacoteKeys.CODIGO_PACOTE, this.codigoPacote);
        pacoteJSON.put(PacoteKeys.DESCRICAO, this.descricao);
        // With org.json, putting a null value removes the key, so a package whose valor is null
        // produces JSON without a Valor key.
        pacoteJSON.put(PacoteKeys.VALOR, this.valor);
        pacoteJSON.put(PacoteKeys.ITENS_SOLICITACAO, itensJSON);
        pacoteJSON.put(PacoteKeys.PPSO,ppso);

        return pacoteJSON;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codigoPacote);
		dest.writeString(descricao);
		dest.writeDouble(valor);
		dest.writeTypedList(itensSolicitacao);
        // The boolean travels as an int, 1 for true and 0 for false; the Parcel constructor turns
        // any positive value back into true.
        int ppsoInt = 0;
        ppsoInt = (ppso ? 1 : 0);
        dest.writeInt(ppsoInt);
	}

	public static final Parcelable.Creator<Pacote> CREATOR = new Parcelable.Creator<Pacote>() {
		@Override
		public Pacote createFromParcel(Parcel in) {
			return new Pacote(in);
		}

		@Override
		public Pacote[] newArray(int size) {
			return new Pacote[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: code, description, price,
	 * items, then the flag. Changing one side without the other would shift every later read.
	 */
	public Pacote(Parcel in) {
		this();
		setCodigoPacote(in.readString());
		setDescricao(in.readString());
		setValor(in.readDouble());
		// this() has already created the empty list that readTypedList fills here.
		in.readTypedList(this.itensSolicitacao, ItemSolicitacao.CREATOR);
		int ppsoInt = in.readInt();
		ppso = ppsoInt>0;
	}

	@Override
	public String toString() {
		return "Pacote [codigoPacote=" + codigoPacote + ", descricao="
				+ descricao + ", valor=" + valor + ", itensSolicitacao="
				+ itensSolicitacao + ", ppso=" + ppso + "]";
	}

	/**
	 * Both JSON parsing and toJson use these keys, so renaming one changes the input format and
	 * the output format together.
	 */
	private static class PacoteKeys{
		public static final String CODIGO_PACOTE = "CodigoPacote";
		public static final String DESCRICAO = "Descricao";
		public static final String VALOR = "Valor";
		public static final String ITENS_SOLICITACAO = "Itens";
		public static final String PPSO = "Ppso";
	}
}
