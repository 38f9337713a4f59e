/*
 * Plain value holder for an image entry: category code, image URL, description and alert flag. It
 * also has an application-side path that is filled in separately through its own setter.
 */
package linx.lib.model.checkin;

public class ImagemSketch {

	private int codigoCategoria;

	private String urlImagem;

	private String descricao;

	private boolean alerta;

	private String pathAplicacao;

	public ImagemSketch() {
		
	}
	
	/**
	 * The other four fields come straight from the arguments. pathAplicacao starts null here and
	 * is set later through setPathAplicacao.
	 */
	public ImagemSketch(int codigoCategoria, String urlImagem, String descricao, boolean alerta) {
		
		this.codigoCategoria = codigoCategoria;
		this.urlImagem = urlImagem;
		this.descricao = descricao;
		this.alerta = alerta;
		
		this.pathAplicacao = null;
	}
	
	public int getCodigoCategoria() {
		return codigoCategoria;
	}

	public void setCodigoCategoria(int codigoCategoria) {
		this.codigoCategoria = codigoCategoria;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public void setUrlImagem(String urlImagem) {
		this.urlImagem = urlImagem;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public boolean isAlerta() {
		return alerta;
	}

	public void setAlerta(boolean alerta) {
		this.alerta = alerta;
	}

	public String getPathAplicacao() {
		return pathAplicacao;
	}

	public void setPathAplicacao(String pathAplicacao) {
		this.pathAplicacao = pathAplicacao;
	}

	@Override
	public String toString() {
		// urlImagem is printed under the label pathServidor, so log text and field name differ
		// when searching output.
		return "ImagemSketch [codigoCategoria=" + codigoCategoria
				+ ", pathServidor=" + urlImagem + ", pathAplicacao="
				+ pathAplicacao + ", descricao=" + descricao + ", alerta="
				+ alerta + "]";
	}
}
