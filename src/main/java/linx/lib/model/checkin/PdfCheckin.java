package linx.lib.model.checkin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que possui os dados para impressão do checkin
 *
 */
public class PdfCheckin {
    public static final String BANDEIRA_VW = "VW";
    public static final String BANDEIRA_HYUNDAI = "HYUN";
	private String codigoFilial;
	private String codigoCheckin;
	private String checkout;
	private boolean email;
	private List<String> listaEmails;
	private boolean fotos;
	private boolean solicitacoes;
    private String modelo;

	public PdfCheckin(){

	}
	/**
	 * Converte o objeto para JSON
	 * @return o objeto convertido
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject jsonPDF = new JSONObject();
		jsonPDF.put(PdfCheckinKeys.CODIGO_FILIAL, codigoFilial);
		jsonPDF.put(PdfCheckinKeys.CODIGO_CHECKIN, codigoCheckin);
		jsonPDF.put(PdfCheckinKeys.CHECKOUT,checkout);
		jsonPDF.put(PdfCheckinKeys.EMAIL,email);
		String emails = "";
		for(String itemEmail : listaEmails){
			if(itemEmail.length()>0){
				emails += ","+itemEmail;
			}
		}
		jsonPDF.put(PdfCheckinKeys.LISTA_EMAILS,emails.length()>0? emails.substring(1):emails);
		jsonPDF.put(PdfCheckinKeys.FOTOS,fotos);
		jsonPDF.put(PdfCheckinKeys.SOLICITACOES,solicitacoes);
        jsonPDF.put(PdfCheckinKeys.MODELO,modelo);

		return jsonPDF;
	}

	/**
	 * @return o código da filial
	 */
	public String getCodigoFilial() {
		return codigoFilial;
	}
	/**
	 * @param codigoFilial o código da filial
	 */
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
	/*
	 * @return o código do checkin
	 */
	public String getCodigoCheckin() {
		return codigoCheckin;
	}
	/**
	 * @param codigoCheckin o código do check-in
	 */
	public void setCodigoCheckin(String codigoCheckin) {
		this.codigoCheckin = codigoCheckin;
	}
	/**
	 * @return se o PDF e enviado por e-mail
	 */
	public boolean isEmail() {
		return email;
	}
	/**
	 * @param email se o PDF e enviado por e-mail
	 */
	public void setEmail(boolean email) {
		this.email = email;
	}
	/**
	 * @param checkout o valor de checkout
	 */
	public void setCheckout(String checkout) {
		this.checkout = checkout;
	}
	/**
	 * @return a lista de e-mails
	 */
	public List<String> getListaEmails() {
		return listaEmails;
	}
	/**
	 * @param listaEmails a lista de e-mails
	 */
	public void setListaEmails(List<String> listaEmails) {
		this.listaEmails = listaEmails;
	}
	/**
	 * @return o PDF com fotos
	 */
	public boolean isFotos() {
		return fotos;
	}
	/**
	 * @param fotos o PDF com fotos
	 */
	public void setFotos(boolean fotos) {
		this.fotos = fotos;
	}
	/**
	 * @return o PDF com solicitações
	 */
	public boolean isSolicitacoes() {
		return solicitacoes;
	}
	/**
	 * @param solicitacoes o PDF com solicitações
	 */
	public void setSolicitacoes(boolean solicitacoes) {
		this.solicitacoes = solicitacoes;
	}

    public String getModelo() {
        return modelo;
    }
    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

	@Override
	public String toString() {
		return "PdfCheckin [codigoFilial=" + codigoFilial + ", codigoCheckin="
				+ codigoCheckin + ", email=" + email + ", CheckOut=" + checkout
				+ ", listaEmails=" + listaEmails + ", fotos=" + fotos
				+ ", solicitacoes=" + solicitacoes + ", modelo=" + modelo +"]";
	}

	/**
	 * Classe com as constantes
	 * Responsavel por definir as chaves do JSON
	 */
	public static class PdfCheckinKeys {
	    public static final String CODIGO_FILIAL = "CodigoFilial";
	    public static final String CODIGO_CHECKIN = "CodigoCheckin";
	    public static final String EMAIL = "Email";
	    public static final String CHECKOUT = "CheckOut";
	    public static final String LISTA_EMAILS = "ListaEmails";
	    public static final String FOTOS = "Fotos";
	    public static final String SOLICITACOES = "Solicitacoes";
        public static final String MODELO = "Modelo";
	}
}
