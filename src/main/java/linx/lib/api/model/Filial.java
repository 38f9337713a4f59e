/*
 * Pair of strings sent as JSON under the keys CodigoFilial and Bandeira; without getters or
 * setters, values come from the constructor or from Gson reflection.
 */
package linx.lib.api.model;

import com.google.gson.annotations.SerializedName;

public class Filial {

    @SerializedName("CodigoFilial")
    private String codigoFilial;
    @SerializedName("Bandeira")
    private String bandeira;

    public Filial(String codigoFilial, String bandeira) {
        this.codigoFilial = codigoFilial;
        this.bandeira = bandeira;
    }

}
