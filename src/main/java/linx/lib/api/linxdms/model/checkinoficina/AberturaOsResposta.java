/*
 * Reply to gerarOSPorTipo, filled by Gson and read only through getters. It carries a customer
 * message and the main NroOS. It also holds one order number for each category suffix used in
 * AberturaOS (Ext, Gar, Int, Rev), a list under NrosOSGar, and checklist data. Any key missing
 * from the reply leaves its field null, the Boolean and Integer fields included.
 */
package linx.lib.api.linxdms.model.checkinoficina;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AberturaOsResposta {

    @Expose
    @SerializedName("MensagemCliente")
    private String MensagemCliente;

    @Expose
    @SerializedName("NroOSGar")
    private String NroOSGar;

    @Expose
    @SerializedName("NroOSInt")
    private String nroOSInt;

    @Expose
    @SerializedName("NroOSRev")
    private String nroOSRev;

    /**
     * Read from its own key, independent of the single NroOSGar value.
     */
    @Expose
    @SerializedName("NrosOSGar")
    private List<String> nrosOSGar;

    @Expose
    @SerializedName("NroOSExt")
    private String NroOSExt;

    @Expose
    @SerializedName("NroOS")
    private String NroOS;

    @Expose
    @SerializedName("CheckListVeiculoCodContato")
    private Integer CheckListVeiculoCodContato;

    @Expose
    @SerializedName("TelaCheckListVeiculo")
    private Boolean TelaCheckListVeiculo;

    public String getMensagemCliente() {
        return MensagemCliente;
    }

    /**
     * Returns the boxed Boolean, so unboxing it in a condition throws NullPointerException when
     * the key was absent.
     */
    public Boolean getTelaCheckListVeiculo() {
        return TelaCheckListVeiculo;
    }

    public Integer getCheckListVeiculoCodContato() {
        return CheckListVeiculoCodContato;
    }

    public String getNroOS() {
        return NroOS;
    }

    public String getNroOSExt() {
        return NroOSExt;
    }

    public String getNroOSGar() {
        return NroOSGar;
    }

    public String getNroOSInt() {
        return nroOSInt;
    }

    public String getNroOSRev() {
        return nroOSRev;
    }

    public List<String> getNrosOSGar() {
        return nrosOSGar;
    }
}
