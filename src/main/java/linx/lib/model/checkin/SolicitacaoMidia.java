/*
 * Holds a media solicitation as a list of TextoMidia texts and a list of image strings, filled
 * from JSON or given directly. It is not Parcelable and has no toJson.
 */
package linx.lib.model.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolicitacaoMidia {

	private List<TextoMidia> textos;
	private List<String> imagens;
	
	private static abstract class SolicitacaoMidiaKeys {
		/**
		 * The texts are read from the key TituloPacote, not a key named after texts.
		 */
		public static final String TEXTOS = "TituloPacote";
		public static final String IMAGENS = "Midias";
	}
	
	public SolicitacaoMidia(List<TextoMidia> textos, List<String> imagens) {
		this.textos = textos;
		this.imagens = imagens;
	}
	
	public SolicitacaoMidia () { }

	/**
	 * Both keys are required. A present value that is not an array leaves the matching list null
	 * rather than empty.
	 */
	public SolicitacaoMidia (JSONObject json) throws JSONException {
		if(!json.has(SolicitacaoMidiaKeys.TEXTOS)) {
			throw new JSONException("Missing key: \"" + SolicitacaoMidiaKeys.TEXTOS + "\".");
		}
		
		JSONArray textos = json.optJSONArray(SolicitacaoMidiaKeys.TEXTOS);
		if (textos != null) {
			this.setTextos(textos);
		}
		
		if (!json.has(SolicitacaoMidiaKeys.IMAGENS)) {
			throw new JSONException("Missing key: \"" + SolicitacaoMidiaKeys.IMAGENS + "\".");
		}
		
		JSONArray imagens = json.optJSONArray(SolicitacaoMidiaKeys.IMAGENS);
		if(imagens != null) {
			this.setImagens(imagens);
		}
	}
	
	public List<TextoMidia> getTextos() {
		return textos;
	}
	
	public void setTextos(List<TextoMidia> textos) {
		this.textos = textos;
	}
	
	/**
	 * Replaces the list, and a non-object element throws JSONException.
	 */
	public void setTextos(JSONArray textos) throws JSONException {
		final int tamanho = textos.length();

		this.textos = new ArrayList<TextoMidia>();

		int indice;
		for (indice = 0; indice < tamanho; indice++) {
			this.textos.add(new TextoMidia(textos.getJSONObject(indice)));
		}
	}
	
	public List<String> getImagens() {
		return imagens;
	}
	
	public void setImagens(List<String> imagens) {
		this.imagens = imagens;
	}
	
	/**
	 * getString stores numbers or booleans in the array as their text.
	 */
	public void setImagens(JSONArray imagens) throws JSONException {
		final int tamanho = imagens.length();

		this.imagens = new ArrayList<String>();

		int indice;
		for (indice = 0; indice < tamanho; indice++) {
			this.imagens.add(imagens.getString(indice));
		}
	}	
}
