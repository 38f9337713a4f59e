/*
 * Maps a check-in number to its service order number; a number missing from the reply stays 0.
 */
package linx.lib.api.linxdms.model;

import com.google.gson.annotations.SerializedName;

public class NumeroOsCheckin {

    @SerializedName("NroCheckin")
    private int numeroCheckin;
    @SerializedName("NroOs")
    private int numeroOS;

    public int getNumeroCheckin() {
        return numeroCheckin;
    }

    public int getNumeroOS() {
        return numeroOS;
    }
}
