/*
 * A reason code with its description; toString returns the description, or null if the reply
 * omitted it.
 */
package linx.lib.api.linxdms.model;

import com.google.gson.annotations.SerializedName;

public class MotivoParalizarCDT {

    @SerializedName("Motivo")
    private int motivo;
    @SerializedName("DesMotivo")
    private String descricao;

    public int getMotivo() {
        return motivo;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
