/*
 * Carries a server status made of an integer error code and a list of message strings, read from
 * the "Erro" and "Mensagens" keys and written back under them. isOk is true only when the code is
 * 0. The constants mark code ranges for user and system errors plus one specific code, but no
 * method here checks those ranges.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resposta {
	private int erro;
	private List<String> mensagens;
	
	public final static int OK = 0;
	public final static int USER_ERROR_MIN = 2000, USER_ERROR_MAX  = 2999;
	public final static int SYSTEM_ERROR_MIN = 7000, SYSTEM_ERROR_MAX = 7999;
	public final static int LICENSE_EXPIRATION = 2031;
	public static final String MSG_NO_RESPONSE = "Sem resposta do servidor.";
	
	/**
	 * Both keys are required; if either one is missing, JSONException is thrown.
	 */
	public Resposta(JSONObject json) throws JSONException {
		this.setErro(json.getInt("Erro"));
		this.setMensagens(json.getJSONArray("Mensagens"));
	}

	public Resposta(){
	}
	
	public Resposta(int erro, List<String> mensagens) {
		super();
		this.setErro(erro);
		this.setMensagens(mensagens);
	}
	
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Erro", this.getErro());
		
		List<String> mensagens = this.getMensagens();
		// When the list is null, jArray stays null. JSONObject.put with a null value removes the
		// key, so "Mensagens" is absent from the output rather than empty.
		JSONArray jArray = null;
		if(mensagens != null){
			int length = this.getMensagens().size();
			jArray = new JSONArray();
			for(int i = 0; i < length; i++){
				jArray.put(mensagens.get(i));
			}
		}
		json.put("Mensagens", jArray);
		return json;
	}
	
	/**
	 * @return the erro
	 */
	public int getErro() {
		return erro;
	}

	/**
	 * @return the mensagens
	 */
	public List<String> getMensagens() {
		return mensagens;
	}

	/**
	 * @param erro the erro to set
	 */
	public void setErro(int erro) {
		this.erro = erro;
	}

	/**
	 * @param mensagens the mensagens to set
	 */
	public void setMensagens(List<String> mensagens) {
		this.mensagens = mensagens;
	}
	
	/**
	 * Requires a non-null list. The no-argument constructor leaves mensagens null, so a list has
	 * to be set first.
	 */
	public void addMensagem(String mensagem){
		this.mensagens.add(mensagem);
	}

	public void setMensagens(JSONArray mensagens) throws JSONException {
		this.mensagens = new ArrayList<String>();
		int length = mensagens.length();
		for(int i = 0; i < length; i++){
			this.mensagens.add(mensagens.getString(i));
		}
	}
	
	public boolean isOk(){
		return erro == OK;
	}
	
	@Override
	public String toString() {
		return "Resposta [erro=" + erro + ", mensagens=" + mensagens + "]";
	}
	
}
