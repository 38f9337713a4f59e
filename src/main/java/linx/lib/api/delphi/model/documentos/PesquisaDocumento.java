/*
 * Search criteria sent as a request body; the check-in and order numbers travel as strings, and
 * the Filial is either passed in or built from two codes.
 */
package linx.lib.api.delphi.model.documentos;

import com.google.gson.annotations.SerializedName;

import linx.lib.api.model.Filial;

public class PesquisaDocumento {

    @SerializedName("NroCheckin")
    private String numeroCheckin;
    @SerializedName("NroOS")
    private String numeroOS;
    @SerializedName("Filial")
    private Filial filial;

    public PesquisaDocumento(String numeroCheckin, String numeroOS, Filial filial) {
        this.numeroCheckin = numeroCheckin;
        this.numeroOS = numeroOS;
        this.filial = filial;
    }

    /**
     * Builds the Filial from the two codes, so callers that hold only those codes can still build
     * the criteria.
     */
    public PesquisaDocumento(String numeroCheckin, String numeroOS, String empresa, String codigoFilial) {
        this.numeroCheckin = numeroCheckin;
        this.numeroOS = numeroOS;
        this.filial = new Filial(empresa, codigoFilial);
    }
}
