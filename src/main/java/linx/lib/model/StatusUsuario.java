package linx.lib.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status of a consultant (user) as the server sends it: a number, "StatusConsultor" in the agenda
 * and check-in replies. value() gives the number back, fromInt maps a number to the constant.
 */
public enum StatusUsuario {
	INDISPONIVEL(0), DISPONIVEL(1), EM_ATENDIMENTO(2), AUSENTE(3);

	private final int status;

	/**
	 * Filled after all constants exist, in declaration order.
	 */
	private static final Map<Integer, StatusUsuario> intToEnum = new LinkedHashMap<Integer, StatusUsuario>();

	static {
		for (StatusUsuario s : values()) {
			intToEnum.put(s.value(), s);
		}
	}

	private StatusUsuario(int status) {
		this.status = status;
	}

	public int value() {
		return status;
	}

	/**
	 * Returns the constant whose value() equals status, or null when no constant has that value.
	 */
	public static StatusUsuario fromInt(int status) {
		return intToEnum.get(status);
	}
}
