/*
 * Parses the login service reply from JSON into a user, a list of branches (Filial), an
 * integration flag and an optional database instance, and writes it back to JSON with
 * toJsonObject. The constructor passes the nested Resposta object to RespostaServico, then
 * requires the Usuario, Filiais, IntegraICarros and InstanciaBd keys in that order, throwing
 * JSONException at the first one missing. The default-branch helpers each scan filiais for the
 * first entry whose isPadrao is true and take the flag, company or resale number from it.
 */
package linx.lib.model.login;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Filial;
import linx.lib.model.InstanciaBd;
import linx.lib.model.RespostaServico;
import linx.lib.model.Usuario;
import linx.lib.model.checkin.Consultor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por definir o objeto resposta do login.
 */
@SuppressWarnings("unused")
public class RespostaLogin extends RespostaServico {

	public static final String NOME_OPERACAO = "efetuarLogin";
	public static final int VALIDADE_OPERACAO = 0;

	private Usuario usuario;
	/**
	 * The constructor leaves this null; only setConsultor sets it, and neither toJsonObject nor
	 * toString includes it.
	 */
	private Consultor consultor;
	private List<Filial> filiais;
	private boolean integraICarros;
	private InstanciaBd instanciaBd;

	public RespostaLogin(JSONObject jsonObject) throws JSONException {
		// The base class gets only the nested Resposta object; if that key is missing,
		// getJSONObject throws before any other key is checked.
		super(jsonObject.getJSONObject("Resposta"));
		if (!jsonObject.has(RespostaLoginKeys.USUARIO))
			throw new JSONException("Missing key: \"" + RespostaLoginKeys.USUARIO + "\".");
		setUsuario(new Usuario(jsonObject.getJSONObject(RespostaLoginKeys.USUARIO)));
		if (!jsonObject.has(RespostaLoginKeys.FILIAIS))
			throw new JSONException("Missing key: \"" + RespostaLoginKeys.FILIAIS + "\".");
		// A Filiais value that is not an array is read as an empty list. The default-branch getters
		// below and toJsonObject need it set.
		JSONArray filiais = jsonObject.optJSONArray(RespostaLoginKeys.FILIAIS);
		setFiliais(filiais != null ? filiais : new JSONArray());
		if (!jsonObject.has(RespostaLoginKeys.INTEGRA_ICARROS))
			throw new JSONException("Missing key: \"" + RespostaLoginKeys.INTEGRA_ICARROS + "\".");
		// Only the exact lowercase text "false" gives false; "true", "False" or any other text
		// gives true.
		setIntegraICarros(!jsonObject.getString(RespostaLoginKeys.INTEGRA_ICARROS).equals("false"));
		if (!jsonObject.has(RespostaLoginKeys.INSTANCIA_BD))
			throw new JSONException("Missing key: \"" + RespostaLoginKeys.INSTANCIA_BD + "\".");
		// An empty InstanciaBd string means there is no instance, so the field stays null.
		// toJsonObject writes "" for null, so its output parses back the same way. Any other value
		// must be a JSON object.
		if (jsonObject.getString(RespostaLoginKeys.INSTANCIA_BD) == null || jsonObject.getString(RespostaLoginKeys.INSTANCIA_BD).isEmpty())
			setInstanciaBd(null);
		else
			setInstanciaBd(new InstanciaBd(jsonObject.getJSONObject(RespostaLoginKeys.INSTANCIA_BD)));
	}

	public boolean isIntegraICarros() {
		return integraICarros;
	}

	public void setIntegraICarros(boolean integraICarros) {
		this.integraICarros = integraICarros;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setConsultor(Consultor consultor) {
		this.consultor = consultor;
	}

	public Consultor getConsultor() {
		return this.consultor;
	}

	public void setFiliais(JSONArray jsonArray) throws JSONException {
		// Each call assigns a fresh list. If an element is not an object, getJSONObject throws and
		// the partly filled list stays in the field.
		this.filiais = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++)
			filiais.add(new Filial(jsonArray.getJSONObject(i)));
	}

	public List<Filial> getFiliais() {
		return filiais;
	}

	/**
	 * Returns the bandeira of the first branch with isPadrao set, or null when no branch has it or
	 * the list is empty.
	 */
	public String getBandeiraPadrao() {
		for (Filial f : filiais)
			if (f.isPadrao())
				return f.getBandeira();
		return null;
	}

	/**
	 * Retorna a filial padrão selecionada com objeto Filial
	 *
	 * @return objeto Filial con os dados da filial padrão
	 */
	public Filial getFilialPadrao() {
		for (Filial f : filiais)
			if (f.isPadrao())
				return f;

		return null;
	}

	public Integer getEmpresaPadrao() {
		Integer empresa = null;
		for (Filial f : filiais) {
			if (f.isPadrao()) {
				// Takes the text before the first dot of the branch code: "1.2" gives empresa 1. A
				// part that is not a number throws NumberFormatException.
				empresa = Integer.valueOf(f.getCodigoFilial().split("\\.")[0]);
				break;
			}
		}
		return empresa;
	}

	public Integer getRevendaPadrao() {
		Integer revenda = null;
		for (Filial f : filiais) {
			if (f.isPadrao()) {
				// Takes the text after the first dot: "1.2" gives revenda 2. A code with no dot,
				// or "1.", has no second part and throws ArrayIndexOutOfBoundsException.
				revenda = Integer.valueOf(f.getCodigoFilial().split("\\.")[1]);
				break;
			}
		}
		return revenda;
	}

	public InstanciaBd getInstanciaBd() {
		return instanciaBd;
	}

	public void setInstanciaBd(InstanciaBd instanciaBd) {
		this.instanciaBd = instanciaBd;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONArray filiais = new JSONArray();
		for (Filial f : this.filiais)
			filiais.put(f.toJson());
		JSONObject json = new JSONObject();
		json.put("Resposta", getResposta().toJsonObject());
		json.put(RespostaLoginKeys.USUARIO, getUsuario().toJson());
		json.put(RespostaLoginKeys.FILIAIS, filiais);
		json.put(RespostaLoginKeys.INTEGRA_ICARROS, isIntegraICarros());
		// A null instance is written as an empty string, the same value the constructor reads as
		// no instance.
		json.put(RespostaLoginKeys.INSTANCIA_BD, getInstanciaBd() == null ? "" : getInstanciaBd().toJson());
		return json;
	}

	@Override
	public String toString() {
		return "RespostaLogin [usuario=" + usuario + ", filiais=" + filiais + ", integraICarros=" + integraICarros + ", instanciaBd=" + instanciaBd + "]";
	}

	private static class RespostaLoginKeys {
		public static final String USUARIO = "Usuario";
		public static final String FILIAIS = "Filiais";
		public static final String INTEGRA_ICARROS = "IntegraICarros";
		public static final String INSTANCIA_BD = "InstanciaBd";
	}
}
