/*
 * Groups checklist items under one category and builds it from a server JSON object whose Itens
 * array is required, while its other keys fall back to defaults. During construction each item
 * receives the category description as its title, so the description must be set before the items
 * are built. The category is written back through toJson or toJsonManter, each of which delegates
 * every item to the matching ItemChecklistApollo method. Parcelable support nests the items using
 * their own CREATOR. updateItens merges a fresh item list into the current one by item code, and
 * ItemComparator orders categories by item count.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemChecklistCategoria implements Parcelable {

	private String descricaoCategoria;
	private int codigoCategoria;
	private List<ItemChecklistApollo> itens;
	private String imagemSketch;
	private String urlImagem;

	/**
	 * A missing Categoria, ImagemSketch or UrlImagem becomes an empty string, and a missing
	 * CodigoCategoria leaves 0. A missing Itens aborts construction with JSONException.
	 */
	public ItemChecklistCategoria(JSONObject jsonCategoria) throws JSONException {

		if (jsonCategoria
				.has(ItemChecklistCategoriaKeys.DESCRICAO_CATEGORIA)) {
			setDescricaoCategoria(jsonCategoria
					.getString(ItemChecklistCategoriaKeys.DESCRICAO_CATEGORIA));
		} else {
			setDescricaoCategoria("");
		}

		if (jsonCategoria.has(ItemChecklistCategoriaKeys.CODIGO_CATEGORIA)) {
			setCodigoCategoria(jsonCategoria.getInt(ItemChecklistCategoriaKeys.CODIGO_CATEGORIA));
		}

		// Must run after the description is set, because setItens(JSONArray) copies
		// getDescricaoCategoria into each item's title.
		if (jsonCategoria.has(ItemChecklistCategoriaKeys.ITENS)) {
			setItens(jsonCategoria
					.getJSONArray(ItemChecklistCategoriaKeys.ITENS));
		} else {
			throw new JSONException("Missing key: \"" + ItemChecklistCategoriaKeys.ITENS + "\".");
		}

		if (jsonCategoria.has(ItemChecklistCategoriaKeys.IMAGEM_SKETCH)) {
			setImagemSketch(jsonCategoria
					.getString(ItemChecklistCategoriaKeys.IMAGEM_SKETCH));
		} else {
			setImagemSketch("");
		}

		if (jsonCategoria.has(ItemChecklistCategoriaKeys.URL_IMAGEM)) {
			setUrlImagem(jsonCategoria
					.getString(ItemChecklistCategoriaKeys.URL_IMAGEM));
		} else {
			setUrlImagem("");
		}

	}

	public String getDescricaoCategoria() {
		return descricaoCategoria;
	}

	public void setDescricaoCategoria(String descricaoCategoria) {
		this.descricaoCategoria = descricaoCategoria;
	}

	public int getCodigoCategoria() {
		return codigoCategoria;
	}

	public void setCodigoCategoria(int codigoCategoria) {
		this.codigoCategoria = codigoCategoria;
	}

	public List<ItemChecklistApollo> getItens() {
		return itens;
	}

	public void setItens(List<ItemChecklistApollo> itens) {
		this.itens = itens;
	}

	/**
	 * Merges by codigoItemChecklist: a matching existing item is replaced at its current position,
	 * and unmatched items are appended at the end in their incoming order. For example, existing
	 * codes [1, 2] merged with [2', 3] give [1, 2', 3]. If the incoming list repeats a code that
	 * already exists, each repeat replaces the previous one. this.itens must be non-null.
	 */
	public void updateItens(List<ItemChecklistApollo> itens) {

		List<ItemChecklistApollo> inexistentes = new ArrayList<ItemChecklistApollo>();

		for (ItemChecklistApollo item : itens) {

			boolean existe = false;

			for (ItemChecklistApollo itemExistente : this.itens) {

				if (itemExistente.getCodigoItemChecklist() == item
						.getCodigoItemChecklist()) {
					existe = true;
					// set keeps the list's size, so it is permitted during the iteration; indexOf
					// locates the element that was just matched.
					this.itens.set(this.itens.indexOf(itemExistente), item);
					break;
				}

			}

			if (!existe) {
				inexistentes.add(item);
			}

		}

		// New items are collected and appended only after the loop, because adding to this.itens
		// while iterating over it would throw ConcurrentModificationException.
		this.itens.addAll(inexistentes);

	}

	private void setItens(JSONArray itens) throws JSONException {
		int size = itens.length();
		this.itens = new ArrayList<ItemChecklistApollo>();
		for (int i = 0; i < size; i++) {
			ItemChecklistApollo item = new ItemChecklistApollo(
					itens.getJSONObject(i));
			item.setTituloCategoria(getDescricaoCategoria());
			this.itens.add(item);
		}

	}

	public String getImagemSketch() {
		return imagemSketch;
	}

	public void setImagemSketch(String imagemSketch) {
		this.imagemSketch = imagemSketch;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	/**
	 * Always prepends the server image path. Passing "", as the constructor does when UrlImagem is
	 * missing, stores just the prefix, and passing an already prefixed value prefixes it twice.
	 */
	public void setUrlImagem(String urlImagem) {
		this.urlImagem = ItemChecklistCategoriaKeys.PATH_SERVIDOR + urlImagem;
	}

	/**
	 * urlImagem is not written, so the prefixed address never goes back out in the JSON.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(ItemChecklistCategoriaKeys.CODIGO_CATEGORIA, codigoCategoria);
		json.put(ItemChecklistCategoriaKeys.DESCRICAO_CATEGORIA,
				descricaoCategoria);

		JSONArray jsonItens = new JSONArray();
		for (ItemChecklistApollo item : itens) {
			jsonItens.put(item.toJson());
		}

		json.put(ItemChecklistCategoriaKeys.ITENS, jsonItens);
		json.put(ItemChecklistCategoriaKeys.IMAGEM_SKETCH, imagemSketch);

		return json;
	}

	public JSONObject toJsonManter() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(ItemChecklistCategoriaKeys.CODIGO_CATEGORIA, codigoCategoria);

		JSONArray jsonItens = new JSONArray();
		for (ItemChecklistApollo item : itens) {
			jsonItens.put(item.toJsonManter());
		}

		json.put(ItemChecklistCategoriaKeys.ITENS, jsonItens);
		json.put(ItemChecklistCategoriaKeys.IMAGEM_SKETCH, imagemSketch);

		return json;
	}

	/**
	 * Mirrors writeToParcel's order: code, description, items, sketch. urlImagem is not parcelled
	 * and is null after unparcelling.
	 */
	public ItemChecklistCategoria(Parcel in) {

		this.codigoCategoria = in.readInt();
		this.descricaoCategoria = in.readString();

		this.itens = new ArrayList<ItemChecklistApollo>();
		in.readTypedList(this.itens, ItemChecklistApollo.CREATOR);

		this.imagemSketch = in.readString();

	}

	public static final Parcelable.Creator<ItemChecklistCategoria> CREATOR = new Parcelable.Creator<ItemChecklistCategoria>() {
		public ItemChecklistCategoria[] newArray(int size) {
			return new ItemChecklistCategoria[size];
		}

		public ItemChecklistCategoria createFromParcel(Parcel in) {
			return new ItemChecklistCategoria(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(this.codigoCategoria);
		dest.writeString(this.descricaoCategoria);
		dest.writeTypedList(this.itens);
		dest.writeString(this.imagemSketch);


	}

	public static Comparator<ItemChecklistCategoria> getItemComprator() {
		return new ItemComparator();
	}

	public static class ItemComparator implements
			Comparator<ItemChecklistCategoria> {

		/**
		 * Orders categories by ascending item count; for example, a category with 2 items sorts
		 * before one with 5.
		 */
		@Override
		public int compare(ItemChecklistCategoria o1,
				ItemChecklistCategoria o2) {
			return Integer.valueOf(o1.getItens().size()).compareTo(
					Integer.valueOf(o2.getItens().size()));

		}

	}

	private static class ItemChecklistCategoriaKeys {

		/**
		 * Prefix that setUrlImagem joins to the relative image name coming from the server.
		 */
		private static final String PATH_SERVIDOR = "http://203.0.113.10/mobile/views/_uploads/imagens/";

		private static final String DESCRICAO_CATEGORIA = "Categoria";

		private static final String CODIGO_CATEGORIA = "CodigoCategoria";

		private static final String ITENS = "Itens";

		private static final String IMAGEM_SKETCH = "ImagemSketch";

		private static final String URL_IMAGEM = "UrlImagem";
	}

}
