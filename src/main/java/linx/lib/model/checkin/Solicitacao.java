/*
 * Holds one solicitation record with its items, media package, videos and exclusion data. It can
 * be built from a full server JSON object by the JSON constructor, from a reduced JSON by
 * initSolicitacaoPreDeterminada, or from a Parcel. toJson and writeToParcel each write their own
 * subset of fields, and neither writes pacoteMidia, videosMidia, pacotes, selecionouPacotes or
 * codigoProblema. The total is not read back from the stored valorTotal string: getValorTotal,
 * getValorTotalDouble and isProblema recompute it from itensSolicitacao on every call, so that
 * list must be non-null before any of them runs.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Solicitacao implements Parcelable {
	/**
	 * Any of these ints whose JSON key is absent keeps the default 0, and toJson then writes 0 for
	 * it.
	 */
	private int codigoSolicitacao, codigoSolicitacaoOrigem, codigoItemChecklist,codigoExclusao, tipoClassificacao;
	/**
	 * valorTotal only holds the string received from JSON or a Parcel and is only echoed back by
	 * toJson and writeToParcel; the total getters ignore it.
	 */
	private String descricaoSolicitacao, valorTotal, tipoSolicitacao, codigoTipoServico, itemChecklist, descricaoExclusao;
	private List<ItemSolicitacao> itensSolicitacao;
	private boolean editavel, selecionouPacotes, excluida;
	private PacoteMidias pacoteMidia;
	private List<VideoMidia> videosMidia;
	private List<Pacote> pacotes;
	
	/**
	 * Boxed, so it is null until setCodigoProblema is called; it is never written to JSON or to a
	 * Parcel.
	 */
	private Integer codigoProblema;

	/**
	 * Starts with an empty, non-null item list. initSolicitacaoPreDeterminada and the Parcel
	 * constructor (through this()) both depend on that list existing.
	 */
	public Solicitacao() {
		this.itensSolicitacao = new ArrayList<ItemSolicitacao>();
	}
	
	/**
	 * Holds the exact key names used by the JSON constructor, initSolicitacaoPreDeterminada and
	 * toJson, so a renamed key changes both parsing and output.
	 */
	private static abstract class SolicitacaoKeys {
		public static final String CODIGO_SOLICITACAO = "CodigoSolicitacao";
		public static final String CODIGO_SOLICITACAO_ORIGEM = "CodigoSolicitacaoOrigem";
		public static final String CODIGO_TIPO_SERVICO = "CodigoTipoServico";
		public static final String VALOR_TOTAL = "ValorTotal";
		public static final String EDITAVEL = "Editavel";
		public static final String ITENS_SOLICITACAO = "Itens";
		public static final String PACOTE_MIDIA = "PacoteMidia";
		public static final String DESCRICAO_SOLICITACAO = "DescricaoSolicitacao";
		public static final String PACOTES = "Pacotes";
		public static final String CODIGO_ITEM_CHECKLIST = "CodigoItemChecklist";
		public static final String EXCLUIDA = "Excluida";
		public static final String VIDEOS_MIDIA = "VideosMidia";
		public static final String TIPO_CLASSIFICACAO = "TipoClassificacao";
		public static final String CODIGO_EXCLUSAO = "CodigoExclusao";
		public static final String DESCRICAO_EXCLUSAO = "DescricaoExclusao";
		public static final String MOTIVO_EXCLUSAO = "MotivoExclusaoSolicitacao";
	}

	/**
	 * Throws JSONException when any of CodigoSolicitacao, DescricaoSolicitacao, CodigoTipoServico,
	 * ValorTotal, Editavel, Itens or Excluida is missing; the other keys are optional. This
	 * constructor does not run the no-arg one, so any field it leaves unset starts as null or 0.
	 */
	public Solicitacao(JSONObject json) throws JSONException {
		if (!json.has(SolicitacaoKeys.CODIGO_SOLICITACAO)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.CODIGO_SOLICITACAO + "\".");
		}
		this.setCodigoSolicitacao(json.getInt(SolicitacaoKeys.CODIGO_SOLICITACAO));

		if (!json.has(SolicitacaoKeys.DESCRICAO_SOLICITACAO)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.DESCRICAO_SOLICITACAO + "\".");
		}
		this.setDescricaoSolicitacao(json.getString(SolicitacaoKeys.DESCRICAO_SOLICITACAO));

		if (json.has(SolicitacaoKeys.CODIGO_SOLICITACAO_ORIGEM)) {
			this.setCodigoSolicitacaoOrigem(json.getInt(SolicitacaoKeys.CODIGO_SOLICITACAO_ORIGEM));
		}

		if (!json.has(SolicitacaoKeys.CODIGO_TIPO_SERVICO)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.CODIGO_TIPO_SERVICO + "\".");
		}
		this.setCodigoTipoServico(json.getString(SolicitacaoKeys.CODIGO_TIPO_SERVICO));

		if (!json.has(SolicitacaoKeys.VALOR_TOTAL)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.VALOR_TOTAL + "\".");
		}
		this.setValorTotal(json.getString(SolicitacaoKeys.VALOR_TOTAL));

		if (!json.has(SolicitacaoKeys.EDITAVEL)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.EDITAVEL + "\".");
		}
		this.setEditavel(json.getBoolean(SolicitacaoKeys.EDITAVEL));

		if (!json.has(SolicitacaoKeys.ITENS_SOLICITACAO)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.ITENS_SOLICITACAO + "\".");
		}
		// The Itens key must exist, but optJSONArray returns null for a non-array value such as
		// JSON null. In that case itensSolicitacao stays null.
		JSONArray itens = json.optJSONArray(SolicitacaoKeys.ITENS_SOLICITACAO);
		if(itens != null){
			this.setItensSolicitacao(itens);
		}
		
		// An absent CodigoItemChecklist is stored as 0. toJson therefore always writes the key.
		if (json.has(SolicitacaoKeys.CODIGO_ITEM_CHECKLIST)) {
			this.setCodigoItemChecklist(json.getInt(SolicitacaoKeys.CODIGO_ITEM_CHECKLIST));
		} else {
			this.setCodigoItemChecklist(0);
		}

		// An absent or JSON null PacoteMidia still yields an empty PacoteMidias, so getPacoteMidia
		// is non-null after JSON parsing.
		if(!json.isNull(SolicitacaoKeys.PACOTE_MIDIA)){
			this.setPacoteMidia(new PacoteMidias(json.getJSONObject(SolicitacaoKeys.PACOTE_MIDIA)));
		} else {
			this.setPacoteMidia(new PacoteMidias());
		}
		
		this.setExcluida(false);
		
		// An absent VideosMidia gives an empty list. A present value that is not an array leaves
		// videosMidia null.
		if (json.has(SolicitacaoKeys.VIDEOS_MIDIA)) {
			JSONArray videos = json.optJSONArray(SolicitacaoKeys.VIDEOS_MIDIA);
			if(videos != null){
				this.setVideosMidia(videos);
			}
		} else {
			this.setVideosMidia(new ArrayList<VideoMidia>());
		}
		if (json.has(SolicitacaoKeys.TIPO_CLASSIFICACAO)) {
			this.setTipoClassificacao(json.getInt(SolicitacaoKeys.TIPO_CLASSIFICACAO));
		} else {
			this.setTipoClassificacao(0);
		}
		
		if (!json.has(SolicitacaoKeys.EXCLUIDA)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.EXCLUIDA + "\".");
		}
		this.setExcluida(json.getBoolean(SolicitacaoKeys.EXCLUIDA));
		
		// Both exclusion fields are optional: when absent, codigoExclusao stays 0 and
		// descricaoExclusao stays null.
		if (json.has(SolicitacaoKeys.CODIGO_EXCLUSAO)) {
			this.setCodigoExclusao(json.getInt(SolicitacaoKeys.CODIGO_EXCLUSAO));
		}
		if (json.has(SolicitacaoKeys.DESCRICAO_EXCLUSAO)) {
			this.setDescricaoExclusao(json.getString(SolicitacaoKeys.DESCRICAO_EXCLUSAO));
		}
	}

	/**
	 * Replaces the whole list, with each element parsed by ItemSolicitacao. Because getJSONObject
	 * throws on an element that is not an object, one such element aborts the whole parse.
	 */
	private void setItensSolicitacao(JSONArray itens) throws JSONException {
		final int tamanho = itens.length();
		this.itensSolicitacao = new ArrayList<ItemSolicitacao>();
		int indice;
		for(indice = 0; indice < tamanho;indice++){
			this.itensSolicitacao.add(new ItemSolicitacao(itens.getJSONObject(indice)));
		}
	}

	/**
	 * Reads only TipoClassificacao, DescricaoSolicitacao and CodigoTipoServico, and each of them
	 * is required. Every other field keeps its default, and the item list stays empty, so
	 * getValorTotal returns "0.0" and isProblema returns true for the result.
	 */
	public static Solicitacao initSolicitacaoPreDeterminada (JSONObject json) throws JSONException {
		Solicitacao solicitacao = new Solicitacao();
		
		if (!json.has(SolicitacaoKeys.TIPO_CLASSIFICACAO)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.TIPO_CLASSIFICACAO + "\".");
		}
		solicitacao.setTipoClassificacao(json.getInt(SolicitacaoKeys.TIPO_CLASSIFICACAO));
		
		if (!json.has(SolicitacaoKeys.DESCRICAO_SOLICITACAO)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.DESCRICAO_SOLICITACAO + "\".");
		}
		solicitacao.setDescricaoSolicitacao(json.getString(SolicitacaoKeys.DESCRICAO_SOLICITACAO));

		if (!json.has(SolicitacaoKeys.CODIGO_TIPO_SERVICO)) {
			throw new JSONException("Missing key: \"" + SolicitacaoKeys.CODIGO_TIPO_SERVICO + "\".");
		}
		solicitacao.setCodigoTipoServico(json.getString(SolicitacaoKeys.CODIGO_TIPO_SERVICO));
		
		return solicitacao;
	}
	
	public boolean isSelecionouPacotes() {
		return selecionouPacotes;
	}
	
	public void setSelecionouPacotes(boolean selecionouPacotes) {
		this.selecionouPacotes = selecionouPacotes;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list change the totals.
	 */
	public void setItensSolicitacao(List<ItemSolicitacao> itensSolicitacao) {
		this.itensSolicitacao = itensSolicitacao;
	}

	public int getCodigoItemChecklist() {
		return codigoItemChecklist;
	}

	public void setCodigoItemChecklist(int codigoItemChecklist) {
		this.codigoItemChecklist = codigoItemChecklist;
	}

	public String getItemChecklist() {
		return itemChecklist;
	}

	public void setItemChecklist(String itemChecklist) {
		this.itemChecklist = itemChecklist;
	}

	public int getCodigoSolicitacao() {
		return codigoSolicitacao;
	}

	public void setCodigoSolicitacao(int codigoSolicitacao) {
		this.codigoSolicitacao = codigoSolicitacao;
	}

	public String getDescricaoSolicitacao() {
		return descricaoSolicitacao;
	}

	public void setDescricaoSolicitacao(String descricaoSolicitacao) {
		this.descricaoSolicitacao = descricaoSolicitacao;
	}

	public int getCodigoSolicitacaoOrigem() {
		return codigoSolicitacaoOrigem;
	}

	public void setCodigoSolicitacaoOrigem(int codigoSolicitacaoOrigem) {
		this.codigoSolicitacaoOrigem = codigoSolicitacaoOrigem;
	}

	public PacoteMidias getPacoteMidia() {
		return pacoteMidia;
	}

	public void setPacoteMidia(PacoteMidias pacoteMidia) {
		this.pacoteMidia = pacoteMidia;
	}

	/**
	 * Parses each item total after trimming it and turning a decimal comma into a dot, then
	 * returns Double.toString of the sum. For example, "10,50" and " 4,50" give "15.0", and an
	 * empty list gives "0.0". A non-numeric total throws NumberFormatException.
	 */
	public String getValorTotal() {
		Double valorTotal = 0.0;
		for(ItemSolicitacao item : this.itensSolicitacao) {
			// When the item uses an alternative, the alternative part's total is summed instead of
			// the item's own total.
			if(!item.getUsoAlternativa())
				valorTotal += Double.parseDouble(item.getTotalItem().trim().replace(",", "."));
			else
				valorTotal += Double.parseDouble(item.getPecaAlternativa().getTotalItem().trim().replace(",", "."));
		}
		return valorTotal.toString();
	}
	
	/**
	 * Uses the same summing rules as getValorTotal but returns the sum as a Double.
	 */
	public Double getValorTotalDouble() {
		Double valorTotal = 0.0;
		for(ItemSolicitacao item : this.itensSolicitacao) {
			if(!item.getUsoAlternativa())
				valorTotal += Double.parseDouble(item.getTotalItem().trim().replace(",", "."));
			else 
				valorTotal += Double.parseDouble(item.getPecaAlternativa().getTotalItem().trim().replace(",", "."));
		}
		return valorTotal;
	}

	public void setValorTotal(String valorTotal) {
		this.valorTotal = valorTotal;
	}

	public boolean isEditavel() {
		return editavel;
	}

	/**
	 * True only when the computed sum is exactly 0.0, for example when there are no items or every
	 * item total is "0,00".
	 */
	public boolean isProblema() {
		return (this.getValorTotalDouble().compareTo(0.0)==0);
	}
	
	public void setEditavel(boolean editavel) {
		this.editavel = editavel;
	}

	public String getCodigoTipoServico() {
		return codigoTipoServico;
	}

	public void setCodigoTipoServico(String codigoTipoServico) {
		this.codigoTipoServico = codigoTipoServico;
	}

	public String getTipoSolicitacao() {
		return tipoSolicitacao;
	}

	public void setTipoSolicitacao(String tipoSolicitacao) {
		this.tipoSolicitacao = tipoSolicitacao;
	}

	public boolean isExcluida() {
		return excluida;
	}

	public void setExcluida(boolean excluida) {
		this.excluida = excluida;
	}
	
	public int getTipoClassificacao() {
		return tipoClassificacao;
	}

	public void setTipoClassificacao(int tipoClassificacao) {
		this.tipoClassificacao = tipoClassificacao;
	}

	/**
	 * Writes the stored valorTotal, not the computed sum. It also serializes every item through
	 * ItemSolicitacao.toJson, so the item list must be non-null here.
	 */
	public JSONObject toJson() throws JSONException {
		JSONArray itens = new JSONArray();
		for (ItemSolicitacao itemSolicitacao : itensSolicitacao) {
			itens.put(itemSolicitacao.toJson());
		}

		JSONObject jsonSolicitacao = new JSONObject();
		jsonSolicitacao.put(SolicitacaoKeys.CODIGO_SOLICITACAO, codigoSolicitacao);
		jsonSolicitacao.put(SolicitacaoKeys.DESCRICAO_SOLICITACAO, descricaoSolicitacao);
		jsonSolicitacao.put(SolicitacaoKeys.CODIGO_SOLICITACAO_ORIGEM, codigoSolicitacaoOrigem);
		jsonSolicitacao.put(SolicitacaoKeys.CODIGO_TIPO_SERVICO, codigoTipoServico);
		// A null valorTotal is written as an empty string, so the ValorTotal key is always present
		// and the JSON constructor can read the output back.
		jsonSolicitacao.put(SolicitacaoKeys.VALOR_TOTAL, (valorTotal == null ? "" : valorTotal));
		jsonSolicitacao.put(SolicitacaoKeys.EDITAVEL, editavel);
		jsonSolicitacao.put(SolicitacaoKeys.ITENS_SOLICITACAO, itens);
		jsonSolicitacao.put(SolicitacaoKeys.CODIGO_ITEM_CHECKLIST, codigoItemChecklist);
		jsonSolicitacao.put(SolicitacaoKeys.EXCLUIDA, excluida);
		jsonSolicitacao.put(SolicitacaoKeys.TIPO_CLASSIFICACAO, tipoClassificacao);
		jsonSolicitacao.put(SolicitacaoKeys.CODIGO_EXCLUSAO, codigoExclusao);
		// org.json drops a key whose put value is null, so a null descricaoExclusao leaves
		// DescricaoExclusao out of the object.
		jsonSolicitacao.put(SolicitacaoKeys.DESCRICAO_EXCLUSAO, descricaoExclusao);
		return jsonSolicitacao;
	}
	
	public List<ItemSolicitacao> getItensSolicitacao() {
		return itensSolicitacao;
	}

	public List<VideoMidia> getVideosMidia() {
		return videosMidia;
	}

	public void setVideosMidia(List<VideoMidia> videosMidia) {
		this.videosMidia = videosMidia;
	}

	private void setVideosMidia(JSONArray videosJSON) throws JSONException {
		final int tamanho = videosJSON.length();
		this.videosMidia = new ArrayList<VideoMidia>();
		for(int indice = 0; indice < tamanho; indice++){
			this.videosMidia.add(new VideoMidia(videosJSON.getJSONObject(indice)));
		}
	}

	public List<Pacote> getPacotes() {
		return pacotes;
	}

	public void setPacotes(List<Pacote> pacotes) {
		this.pacotes = pacotes;
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly, field for
	 * field; reordering either side shifts every value read after the change.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(codigoSolicitacao);
		parcel.writeString(descricaoSolicitacao);
		parcel.writeInt(codigoSolicitacaoOrigem);
		parcel.writeString(codigoTipoServico);
		parcel.writeString(valorTotal);
		parcel.writeInt(editavel ? 1 : 0);
		// writeTypedList delegates each element to ItemSolicitacao's own parceling.
		parcel.writeTypedList(itensSolicitacao);
		parcel.writeString(tipoSolicitacao);
		parcel.writeInt(codigoItemChecklist);
		parcel.writeInt(excluida ? 1 : 0);
		parcel.writeString(itemChecklist);
		parcel.writeInt(tipoClassificacao);
		parcel.writeInt(codigoExclusao);
		parcel.writeString(descricaoExclusao);
	}

	public static final Parcelable.Creator<Solicitacao> CREATOR = new Parcelable.Creator<Solicitacao>() {

		public Solicitacao createFromParcel(Parcel in) {
			return new Solicitacao(in);
		}

		public Solicitacao[] newArray(int size) {
			return new Solicitacao[size];
		}
	};

	/**
	 * Mirrors writeToParcel in the same order. The fields that are not parceled come back null or
	 * false.
	 */
	public Solicitacao(Parcel in) {
		this();
		setCodigoSolicitacao(in.readInt());
		setDescricaoSolicitacao(in.readString());
		setCodigoSolicitacaoOrigem(in.readInt());
		setCodigoTipoServico(in.readString());
		setValorTotal(in.readString());
		setEditavel(in.readInt() == 1);
		// readTypedList fills the list that this() created; without the this() call the list would
		// be null.
		in.readTypedList(itensSolicitacao, ItemSolicitacao.CREATOR);
		setTipoSolicitacao(in.readString());
		setCodigoItemChecklist(in.readInt());
		setExcluida(in.readInt() == 1); 
		setItemChecklist(in.readString());
		setTipoClassificacao(in.readInt());
		setCodigoExclusao(in.readInt());
		setDescricaoExclusao(in.readString());
	}

	public int getCodigoExclusao() {
		return codigoExclusao;
	}

	public void setCodigoExclusao(int codigoExclusao) {
		this.codigoExclusao = codigoExclusao;
	}

	public String getDescricaoExclusao() {
		return descricaoExclusao;
	}

	public void setDescricaoExclusao(String descricaoExclusao) {
		this.descricaoExclusao = descricaoExclusao;
	}

	@Override
	public String toString() {
		return "Solicitacao [codigoSolicitacao=" + codigoSolicitacao
				+ ", descricaoSolicitacao=" + descricaoSolicitacao
				+ ", codigoSolicitacaoOrigem=" + codigoSolicitacaoOrigem
				+ ", codigoTipoServico=" + codigoTipoServico + ", valorTotal="
				+ valorTotal + ", editavel=" + editavel + ", tipoSolicitacao="
				+ tipoSolicitacao + ", itensSolicitacao=" + itensSolicitacao
				+ ", codigoItemChecklist=" + codigoItemChecklist
				+ ", selecionouPacotes=" + selecionouPacotes + ", excluida="
				+ excluida + ", itemChecklist=" + itemChecklist
				+ ", pacoteMidia=" + pacoteMidia + ", videosMidia="
				+ videosMidia + ", tipoClassificacao=" + tipoClassificacao
				+ ", pacotes=" + pacotes + ", codigoExclusao=" + codigoExclusao
				+ ", descricaoExclusao=" + descricaoExclusao + "]";
	}	
	
	public Integer getCodigoProblema() {
		return codigoProblema;
	}
	
	public void setCodigoProblema(Integer codigoProblema) {
		this.codigoProblema = codigoProblema;
	}

}
