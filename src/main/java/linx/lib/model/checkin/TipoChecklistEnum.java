package linx.lib.model.checkin;

/**
 * Enum com o tipo de pergunta do checklist.
 * As possibilidades são: OK/NOK; OK/NOK/NA; SIM/NÃO; Texto; 
 * Obs.: Através do value é obtido o valor recebido
 * 
 */
public enum TipoChecklistEnum {
	OK_NOK(1), OK_NOK_NA(2), SIM_NAO(3), TEXTO(4);

	private final int tipoChecklist;

	private TipoChecklistEnum(final int tipoChecklist) {
		this.tipoChecklist = tipoChecklist;
	}

	public int getValue() {
		return this.tipoChecklist;
	}

	/**
	 * Linear scan over the constants. An unknown value returns null, so callers must check for it.
	 */
	public static TipoChecklistEnum findByValue(int value){
		for(TipoChecklistEnum tce : values()){
			if(tce.tipoChecklist == value){
				return tce;
			}
		}
		return null;
	}
}
