/*
 * Lists the operation modes and ties each one to a short text code. A map is filled once from
 * values() in the static block, and fromString uses it to turn an exact, case-sensitive code back
 * into its constant, returning null for any unknown code.
 */
package linx.lib.model;

import java.util.LinkedHashMap;
import java.util.Map;

public enum ModoOperacao {
	ALTERAR("A"), EXCLUIR("E"), INCLUIR("I"),
	ALTERAR_CHECKLIST("AC"), INCLUIR_CHECKLIST("IC"), EXCLUIR_CHECKLIST("EC");
	
	private final String modo;

	private static final Map<String, ModoOperacao> stringToEnum = new LinkedHashMap<String, ModoOperacao>();

	static {
		for (ModoOperacao operacao : values()) {
			stringToEnum.put(operacao.modo(), operacao);
		}
	}

	private ModoOperacao(String modo) {
		this.modo = modo;
	}

	public String modo(){
		return modo;
	}

	/**
	 * Returns {@link ModoOperacao} mapped to the given aString valor.
	 */
	public static ModoOperacao fromString(String aString) {
		return stringToEnum.get(aString);
	}

}
