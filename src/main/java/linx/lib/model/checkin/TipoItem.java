/*
 * Maps each item type to a three-letter code, with a static map for reverse lookup.
 */
package linx.lib.model.checkin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enum que descreve o tipo de item. 
 * 
 */
public enum TipoItem {

	PECA("PCA"), SERVICO("SRV"), OLEO("OLE"), MODELO_VEICULO("MVO");
	
	private static final Map<String, TipoItem> stringToEnum = new LinkedHashMap<String, TipoItem>();
	
	static {
		for(TipoItem tipo: values()) {
			stringToEnum.put(tipo.type(), tipo);
		}
	}
	
	private final String type;

	TipoItem(final String type) {
		this.type = type;
	}
	
	public String type() {
		return this.type;
	}
	
	/**
	 * Exact and case-sensitive: "SRV" gives SERVICO, while an unknown code or null gives null.
	 */
	public static TipoItem fromString(final String type) {
        return stringToEnum.get(type);
    }
}
