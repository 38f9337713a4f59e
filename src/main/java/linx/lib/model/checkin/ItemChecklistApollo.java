/*
 * Models one checklist item of a check-in: its status flags (ok, reparar, naoAplicavel), a wear
 * flag, observation text and a list of EvidenciaDois evidence entries. The package-private JSON
 * constructor builds an item from a server object and reads each key only when it is present.
 * Items go back out either in full through toJson or in reduced form through toJsonManter. The
 * Parcel constructor and writeToParcel pass the item between Android components and must read and
 * write fields in the same order. ItemChecklistKeys holds the key names that both JSON directions
 * share.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemChecklistApollo implements Parcelable {

	private String tituloCategoria;
	private String descricaoItem;

	private boolean itemDesgaste;
	private int codigoItemChecklist;

	private boolean ok;
	private boolean reparar;
	private boolean naoAplicavel;
	private String observacao;

	private int codigoCategoria;

	private TipoChecklistEnum tipoChecklistEnum;

	private boolean adicionado;

	private List<EvidenciaDois> evidencias;

	private boolean alerta;

	private boolean excluiuSolicitacao;

	/**
	 * Builds the full JSON form, serialising each evidence through its own toJson; a null list
	 * gives an empty array. codigoCategoria, tipo, adicionado, alerta and excluiuSolicitacao are
	 * not written.
	 */
	public JSONObject toJson() throws JSONException {

		JSONArray array = new JSONArray();

		if (evidencias != null) {
			for (EvidenciaDois evidencia : evidencias) {
				array.put(evidencia.toJson());
			}
		}

		JSONObject json = new JSONObject();
		json.put(ItemChecklistKeys.TITULO_CATEGORIA, tituloCategoria);
		json.put(ItemChecklistKeys.DESCRICAO_ITEM, descricaoItem);
		json.put(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST, codigoItemChecklist);
		json.put(ItemChecklistKeys.OK, ok);
		json.put(ItemChecklistKeys.REPARAR, reparar);
		json.put(ItemChecklistKeys.NAO_APLICAVEL, naoAplicavel);
		json.put(ItemChecklistKeys.ITEM_DESGASTE, itemDesgaste);
		// The null-to-empty replacement changes the field itself, not only the output, so
		// getObservacao returns "" after toJson has run.
		if (observacao == null || observacao.isEmpty()) {
			observacao = "";
		}
		json.put(ItemChecklistKeys.OBSERVACAO, observacao);
		json.put(ItemChecklistKeys.EVIDENCIAS, array);

		return json;

	}

	/**
	 * Builds the reduced JSON form with only the item code, ok, observacao and reparar. Unlike
	 * toJson, it leaves the observacao field untouched and puts "" only in the output.
	 */
	public JSONObject toJsonManter() throws JSONException {

		JSONArray array = new JSONArray();

		if (evidencias != null) {
			for (EvidenciaDois evidencia : evidencias) {
				array.put(evidencia.toJsonManter());
			}
		}

		JSONObject json = new JSONObject();
		json.put(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST, codigoItemChecklist);
		json.put(ItemChecklistKeys.OK, ok);
		json.put(ItemChecklistKeys.OBSERVACAO, observacao == null ? "" : observacao);
		json.put(ItemChecklistKeys.REPARAR, reparar);

		return json;

	}

	

	/**
	 * Starts with an empty evidence list so addEvidencia can be called straight away.
	 */
	public ItemChecklistApollo() {
		// inicializa a lista de evidencias
		this.evidencias = new ArrayList<EvidenciaDois>();
	}

	/**
	 * Absent keys leave the Java defaults (false, 0, null), while a present key of the wrong type
	 * makes the getX call throw JSONException. TituloCategoria is not read here;
	 * ItemChecklistCategoria sets it after construction.
	 */
	ItemChecklistApollo(JSONObject jsonItem) throws JSONException {

		this.evidencias = new ArrayList<EvidenciaDois>();

		if (jsonItem.has(ItemChecklistKeys.DESCRICAO_ITEM)) {
			setDescricaoItem(jsonItem.getString(ItemChecklistKeys.DESCRICAO_ITEM));
		}

		if (jsonItem.has(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST)) {
			setCodigoItemChecklist(jsonItem.getInt(ItemChecklistKeys.CODIGO_ITEM_CHECKLIST));
		}

		if (jsonItem.has(ItemChecklistKeys.OK)) {
			setOk(jsonItem.getBoolean(ItemChecklistKeys.OK));
		}

		if (jsonItem.has(ItemChecklistKeys.TIPO_ITEM_CHECKLIST)) {
			setTipoChecklistEnum(TipoChecklistEnum
					.findByValue(jsonItem.getInt(ItemChecklistKeys.TIPO_ITEM_CHECKLIST)));
		}

		if (jsonItem.has(ItemChecklistKeys.REPARAR)) {
			setReparar(jsonItem.getBoolean(ItemChecklistKeys.REPARAR));
		}

		if (jsonItem.has(ItemChecklistKeys.NAO_APLICAVEL)) {
			setNaoAplicavel(jsonItem.getBoolean(ItemChecklistKeys.NAO_APLICAVEL));
		}

		if (jsonItem.has(ItemChecklistKeys.OBSERVACAO)) {
			setObservacao(jsonItem.getString(ItemChecklistKeys.OBSERVACAO));
		}

		if (jsonItem.has(ItemChecklistKeys.ITEM_DESGASTE)) {
			setItemDesgaste(jsonItem
					.getBoolean(ItemChecklistKeys.ITEM_DESGASTE));
		}
		// A key holding something other than an array leaves evidencias as an empty list instead
		// of throwing.
		if (jsonItem.has(ItemChecklistKeys.EVIDENCIAS)) {
			JSONArray evidencias = jsonItem
					.optJSONArray(ItemChecklistKeys.EVIDENCIAS);
			if (evidencias != null) {
				setEvidencias(evidencias);
			}
		}

	}

	public String getTituloCategoria() {
		return tituloCategoria;
	}

	public void setTituloCategoria(String tituloCategoria) {
		this.tituloCategoria = tituloCategoria;
	}

	public String getDescricaoItem() {
		return descricaoItem;
	}

	public void setDescricaoItem(String descricaoItem) {
		this.descricaoItem = descricaoItem;
	}

	public int getCodigoItemChecklist() {
		return codigoItemChecklist;
	}

	public void setCodigoItemChecklist(int codigoItemChecklist) {
		this.codigoItemChecklist = codigoItemChecklist;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public boolean isReparar() {
		return reparar;
	}

	public void setReparar(boolean reparar) {
		this.reparar = reparar;
	}

	public boolean isNaoAplicavel() {
		return naoAplicavel;
	}

	public void setNaoAplicavel(boolean naoAplicavel) {
		this.naoAplicavel = naoAplicavel;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public boolean isItemDesgaste() {
		return itemDesgaste;
	}

	public void setItemDesgaste(boolean itemDesgaste) {
		this.itemDesgaste = itemDesgaste;
	}

	public int getCodigoCategoria() {
		return codigoCategoria;
	}

	public void setCodigoCategoria(int codigoCategoria) {
		this.codigoCategoria = codigoCategoria;
	}

	public TipoChecklistEnum getTipoChecklistEnum() {
		return tipoChecklistEnum;
	}

	public void setTipoChecklistEnum(TipoChecklistEnum tipoChecklistEnum) {
		this.tipoChecklistEnum = tipoChecklistEnum;
	}

	public boolean isAdicionado() {
		return adicionado;
	}

	public void setAdicionado(boolean adicionado) {
		this.adicionado = adicionado;
	}

	/**
	 * Lazily replaces a null list, which setEvidencias(List) may have stored, so callers of this
	 * getter always receive a non-null list.
	 */
	public List<EvidenciaDois> getEvidencias() {
		if (evidencias == null) {
			evidencias = new ArrayList<EvidenciaDois>();
		}
		return evidencias;
	}

	/**
	 * Writes straight to the field, without the null replacement that getEvidencias performs.
	 */
	public void addEvidencia(EvidenciaDois evidencia) {
		this.evidencias.add(evidencia);
	}

	public void setEvidencias(List<EvidenciaDois> evidencias) {
		this.evidencias = evidencias;
	}

	/**
	 * Rebuilds the list from scratch, one EvidenciaDois per array element. An element that is not
	 * a JSON object makes getJSONObject throw, which aborts the enclosing constructor.
	 */
	private void setEvidencias(JSONArray evidencias) throws JSONException {
		int size = evidencias.length();
		this.evidencias = new ArrayList<EvidenciaDois>();
		for (int i = 0; i < size; i++) {
			this.evidencias.add(new EvidenciaDois(evidencias.getJSONObject(i)));

		}

	}

	public boolean isAlerta() {
		return alerta;
	}

	public void setAlerta(boolean alerta) {
		this.alerta = alerta;
	}

	public boolean isExcluiuSolicitacao() {
		return excluiuSolicitacao;
	}

	public void setExcluiuSolicitacao(boolean excluiuSolicitacao) {
		this.excluiuSolicitacao = excluiuSolicitacao;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: two strings, the tipo value, the item code,
	 * five booleans stored as 1/0, observacao, the evidence list, then codigoCategoria. alerta and
	 * excluiuSolicitacao are not in the parcel and come back false.
	 */
	public ItemChecklistApollo(Parcel in) {

		this.tituloCategoria = in.readString();
		this.descricaoItem = in.readString();
		this.tipoChecklistEnum = TipoChecklistEnum.findByValue(in.readInt());
		this.codigoItemChecklist = in.readInt();
		this.ok = in.readInt() == 1;
		this.reparar = in.readInt() == 1;
		this.naoAplicavel = in.readInt() == 1;
		this.itemDesgaste = in.readInt() == 1;
		this.adicionado = in.readInt() == 1;
		this.observacao = in.readString();

		this.evidencias = new ArrayList<EvidenciaDois>();
		in.readTypedList(this.evidencias, EvidenciaDois.CREATOR);

		this.codigoCategoria = in.readInt();

	}

	public static final Parcelable.Creator<ItemChecklistApollo> CREATOR = new Parcelable.Creator<ItemChecklistApollo>() {
		
		@Override
		public ItemChecklistApollo[] newArray(int size) {
			return new ItemChecklistApollo[size];
		}

		@Override
		public ItemChecklistApollo createFromParcel(Parcel source) {
			return new ItemChecklistApollo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any change to the order or the set of fields here must be mirrored in the Parcel
	 * constructor, or every later field is read from the wrong position. Booleans travel as ints;
	 * for example, ok=true writes 1 and reads back as 1 == 1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.tituloCategoria);
		dest.writeString(this.descricaoItem);
		dest.writeInt(this.tipoChecklistEnum.getValue());
		dest.writeInt(this.codigoItemChecklist);
		dest.writeInt(this.ok ? 1 : 0);
		dest.writeInt(this.reparar ? 1 : 0);
		dest.writeInt(this.naoAplicavel ? 1 : 0);
		dest.writeInt(this.itemDesgaste ? 1 : 0);
		dest.writeInt(this.adicionado ? 1 : 0);
		dest.writeString(this.observacao);
		dest.writeTypedList(this.evidencias);
		dest.writeInt(this.codigoCategoria);

	}

	/**
	 * Key names used by the JSON constructor and both serialisers. TIPO_ITEM_CHECKLIST maps to the
	 * key "Tipo".
	 */
	public static class ItemChecklistKeys {

		static final String TITULO_CATEGORIA = "TituloCategoria";
		static final String DESCRICAO_ITEM = "DescricaoItem";
		static final String CODIGO_ITEM_CHECKLIST = "CodigoItemChecklist";
		static final String TIPO_ITEM_CHECKLIST = "Tipo";
		static final String OK = "Ok";
		static final String NAO_APLICAVEL = "NaoAplicavel";
		static final String OBSERVACAO = "Observacao";
		static final String REPARAR = "Reparar";
		static final String EVIDENCIAS = "Evidencias";
		static final String ADICIONADO = "Adicionado";
		static final String ITEM_DESGASTE = "ItemDesgaste";

	}

	/**
	 * Shows tipo by its numeric value rather than by the enum constant.
	 */
	@Override
	public String toString() {
		return "ItemChecklistApollo [tituloCategoria=" + tituloCategoria
				+ ", codigoCategoria="
				+ codigoCategoria
				+ ", Tipo="
				+ tipoChecklistEnum.getValue()
				+ ", descricaoItem="
				+ descricaoItem
				+ ", codigoItemChecklist="
				+ codigoItemChecklist
				+ ", itemDesgaste="
				+ itemDesgaste
				+ ", ok="
				+ ok
				+ ", reparar="
				+ reparar
				+ ", naoAplicavel="
				+ naoAplicavel
				+ ", observacao="
				+ observacao
				+ ", adicionado="
				+ adicionado
				+ ", evidencias="
				+ evidencias
				+ ", alerta="
				+ alerta
				+ ", excluiuSolicitacao="
				+ excluiuSolicitacao
				+ "]";
	}

}
