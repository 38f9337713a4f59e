/*
 * Fixed JSON key names; getTexto() returns each as written, or with its first letter lowercased
 * while AdequacoesWSJava.isWsJava() is true.
 */
package linx.lib.util.net;

public enum StringsJson {
	MODO						("Modo"),
	TIPO_FOTO					("TipoFoto"),
	CAPA						("Capa"),
	IDENTIFICADOR_VEICULO		("IdentificadorVeiculo"),
	CODIGO_FILIAL				("CodigoFilial"),
	CAMINHO_FOTO				("CaminhoFoto"),
	CODIGO_AVALIACAO_SEMINOVO	("CodigoAvaliacaoSeminovo"),
	SEQUENCIA_REPARO			("SequenciaReparo"),
	OBSERVACAO					("Observacao"),
	VALOR						("Valor"),
	CODIGO_TIPO_VEICULO			("CodigoTipoVeiculo"),
	CODIGO_PARTE_VEICULO		("CodigoParteVeiculo"),
	CODIGO_CHECKIN				("CodigoCheckin"),
	SEQUENCIA_EVIDENCIA			("SequenciaEvidencia"),
	CODIGO_ITEM_CHECKLIST		("CodigoItemChecklist"),
	IMAGEM						("Imagem"),
	NUMERO_OS					("nroOS"),
	PDF_URI("Pdf");


	private final String texto;

	StringsJson(String texto) {
		this.texto = texto;
	}
	
	/**
	 * "CodigoFilial" becomes "codigoFilial" and "nroOS" stays unchanged; the flag is read on every
	 * call.
	 */
	public String getTexto() {
		if(AdequacoesWSJava.isWsJava())
			return texto.substring(0, 1).toLowerCase() + texto.substring(1);
		else
			return texto;
	}
}
