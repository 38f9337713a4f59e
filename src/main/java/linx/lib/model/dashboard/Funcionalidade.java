package linx.lib.model.dashboard;

/**
 * One tile of the dashboard: the id of the feature (matched against the ids the login grants to
 * the branch), its label, its icon (drawable resource) and the Activity the tile opens.
 */
public class Funcionalidade {

	private final int idFuncionalidade;
	private final String descricao;
	private final int icone;
	private final Class<?> activity;

	public Funcionalidade(int idFuncionalidade, String descricao, int icone, Class<?> activity) {
		this.idFuncionalidade = idFuncionalidade;
		this.descricao = descricao;
		this.icone = icone;
		this.activity = activity;
	}

	/**
	 * Boxed by callers that look it up in a List&lt;Integer&gt;.
	 */
	public int getIdFuncionalidade() {
		return idFuncionalidade;
	}

	public String getDescricao() {
		return descricao;
	}

	public int getIcone() {
		return icone;
	}

	public Class<?> getActivity() {
		return activity;
	}
}
