package linx.lib.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo of a stock vehicle sent with MANTER_FOTO_VEICULO as a multipart request (see
 * HttpRequest). modo is "I" (include, with the image file), "A" (change, e.g. set as cover) or
 * "E" (delete); tipoFoto is "C" (photo of one chassis) or "M" (photo of a model), and
 * identificadorVeiculo holds the chassis or the model code accordingly.
 */
public class Foto {

	private String modo;
	private String tipoFoto;
	private boolean capa;
	private String identificadorVeiculo;
	private String codigoFilial;
	private String caminhoFoto;
	private Uri uriImagem;
	private String nome;

	public Foto() {
	}

	public String getModo() {
		return modo;
	}

	public void setModo(String modo) {
		this.modo = modo;
	}

	public String getTipoFoto() {
		return tipoFoto;
	}

	public void setTipoFoto(String tipoFoto) {
		this.tipoFoto = tipoFoto;
	}

	public boolean isCapa() {
		return capa;
	}

	public void setCapa(boolean capa) {
		this.capa = capa;
	}

	public String getIdentificadorVeiculo() {
		return identificadorVeiculo;
	}

	public void setIdentificadorVeiculo(String identificadorVeiculo) {
		this.identificadorVeiculo = identificadorVeiculo;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	/**
	 * Path of the photo on the server; null for a photo not yet sent.
	 */
	public String getCaminhoFoto() {
		return caminhoFoto;
	}

	public void setCaminhoFoto(String caminhoFoto) {
		this.caminhoFoto = caminhoFoto;
	}

	/**
	 * Local image to upload; only set when including a photo.
	 */
	public Uri getUriImagem() {
		return uriImagem;
	}

	public void setUriImagem(Uri uriImagem) {
		this.uriImagem = uriImagem;
	}

	/**
	 * File name sent with the image part.
	 */
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Same fields and names as the multipart form, used for the request log. Capa goes out as
	 * "S"/"N" as in the form; null fields are left out.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(FotoKeys.MODO, getModo());
		json.put(FotoKeys.TIPO_FOTO, getTipoFoto());
		json.put(FotoKeys.CAPA, isCapa() ? "S" : "N");
		json.put(FotoKeys.IDENTIFICADOR_VEICULO, getIdentificadorVeiculo());
		json.put(FotoKeys.CODIGO_FILIAL, getCodigoFilial());
		json.put(FotoKeys.CAMINHO_FOTO, getCaminhoFoto());
		json.put(FotoKeys.URI_IMAGEM, getUriImagem() == null ? null : getUriImagem().toString());
		json.put(FotoKeys.NOME, getNome());
		return json;
	}

	@Override
	public String toString() {
		return "Foto [modo=" + modo + ", tipoFoto=" + tipoFoto + ", capa=" + capa + ", identificadorVeiculo="
				+ identificadorVeiculo + ", codigoFilial=" + codigoFilial + ", caminhoFoto=" + caminhoFoto
				+ ", uriImagem=" + uriImagem + ", nome=" + nome + "]";
	}

	private static class FotoKeys {
		public static final String MODO = "Modo";
		public static final String TIPO_FOTO = "TipoFoto";
		public static final String CAPA = "Capa";
		public static final String IDENTIFICADOR_VEICULO = "IdentificadorVeiculo";
		public static final String CODIGO_FILIAL = "CodigoFilial";
		public static final String CAMINHO_FOTO = "CaminhoFoto";
		public static final String URI_IMAGEM = "UriImagem";
		public static final String NOME = "Nome";
	}
}
