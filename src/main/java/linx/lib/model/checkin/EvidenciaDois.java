/*
 * Richer photo evidence item: sequence, observation, vehicle part, photo path, a separate demo
 * path, a camera flag and a checklist link. Both JSON constructors require CaminhoFoto and
 * IdItemCheckin. They keep the raw checklist id text in idItemChecklist and also parse it into
 * codigoChecklist. toJson writes the five keys the one-argument constructor reads back, while
 * toJsonManter writes only sequence and path. The Parcel form carries all ten fields in a fixed
 * order that both Parcel methods must share.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EvidenciaDois implements Parcelable {

    private int sequenciaEvidencia;
    private String observacao;
    private int codigoParteVeiculo;
    private String descricaoParteVeiculo;
    private String caminhoFoto;
    /**
     * Set only by the six-argument constructor, setCamera or a Parcel; the JSON paths leave it
     * false.
     */
    private boolean camera;
    private String caminhoFotoDemo;
    /**
     * Not set by any constructor except the Parcel one; it changes only through setChecklist.
     */
    private boolean checklist;
    private int codigoChecklist;
    private String idItemChecklist;

    public EvidenciaDois(){}

    public EvidenciaDois(String observacao, String caminhoFoto) {
        this.observacao = observacao;
        this.caminhoFoto = caminhoFoto;
    }
    
    /**
     * descricaoParteVeiculo comes from the caller. Observacao is required here, and a missing
     * CodigoParteVeiculo falls back to Evidencia.CODIGO_CHECKLIST (184).
     */
    public EvidenciaDois(JSONObject dadosEvidenciaJson, int tipoEvidencia, String descricaoParteVeiculo) throws JSONException {
        this.descricaoParteVeiculo = descricaoParteVeiculo;

        if(!dadosEvidenciaJson.has(EvidenciaKeys.SEQUENCIA_EVIDENCIA)) throw new JSONException("Missing key: \"" + EvidenciaKeys.SEQUENCIA_EVIDENCIA + "\".");
        setSequenciaEvidencia(dadosEvidenciaJson.getInt(EvidenciaKeys.SEQUENCIA_EVIDENCIA));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.OBSERVACAO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.OBSERVACAO + "\".");
        setObservacao(dadosEvidenciaJson.getString(EvidenciaKeys.OBSERVACAO));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.CODIGO_PARTE_VEICULO)) this.codigoParteVeiculo = Evidencia.CODIGO_CHECKLIST;
        else setCodigoParteVeiculo(dadosEvidenciaJson.getInt(EvidenciaKeys.CODIGO_PARTE_VEICULO));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.CAMINHO_FOTO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.CAMINHO_FOTO + "\".");
        setCaminhoFoto(dadosEvidenciaJson.getString(EvidenciaKeys.CAMINHO_FOTO));

        // The id is read as text and kept as is. When it is not empty it is parsed: "42" gives
        // codigoChecklist 42, and an empty string gives 0. Text that is not an integer makes
        // Integer.parseInt throw NumberFormatException, which is not a JSONException, so a catch
        // for JSONException alone will not stop it.
        if(!dadosEvidenciaJson.has(EvidenciaKeys.ID_CHECKLIST)) throw new JSONException("Missing key: \"" + EvidenciaKeys.ID_CHECKLIST + "\".");
        this.idItemChecklist = dadosEvidenciaJson.getString(EvidenciaKeys.ID_CHECKLIST);
        if(!dadosEvidenciaJson.getString(EvidenciaKeys.ID_CHECKLIST).isEmpty()) {
            setCodigoChecklist(Integer.parseInt(dadosEvidenciaJson.getString(EvidenciaKeys.ID_CHECKLIST)));
        } else {
            setCodigoChecklist(0);
        }
    }

    /**
     * Looser than the three-argument form: Observacao and CodigoParteVeiculo may be missing. When
     * missing they stay null and 0, not CODIGO_CHECKLIST, and descricaoParteVeiculo stays null.
     */
    public EvidenciaDois(JSONObject dadosEvidenciaJson) throws JSONException {

        if(!dadosEvidenciaJson.has(EvidenciaKeys.SEQUENCIA_EVIDENCIA)) throw new JSONException("Missing key: \"" + EvidenciaKeys.SEQUENCIA_EVIDENCIA + "\".");
        setSequenciaEvidencia(dadosEvidenciaJson.getInt(EvidenciaKeys.SEQUENCIA_EVIDENCIA));

        if(dadosEvidenciaJson.has(EvidenciaKeys.OBSERVACAO)) setObservacao(dadosEvidenciaJson.getString(EvidenciaKeys.OBSERVACAO));

        if(dadosEvidenciaJson.has(EvidenciaKeys.CODIGO_PARTE_VEICULO)) setCodigoParteVeiculo(dadosEvidenciaJson.getInt(EvidenciaKeys.CODIGO_PARTE_VEICULO));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.CAMINHO_FOTO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.CAMINHO_FOTO + "\".");
        setCaminhoFoto(dadosEvidenciaJson.getString(EvidenciaKeys.CAMINHO_FOTO));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.ID_CHECKLIST)) throw new JSONException("Missing key: \"" + EvidenciaKeys.ID_CHECKLIST + "\".");
        this.idItemChecklist = dadosEvidenciaJson.getString(EvidenciaKeys.ID_CHECKLIST);
        // Same parsing as the other constructor: "" gives 0 and non-numeric text throws
        // NumberFormatException.
        if(!dadosEvidenciaJson.getString(EvidenciaKeys.ID_CHECKLIST).isEmpty()) {
            setCodigoChecklist(Integer.parseInt(dadosEvidenciaJson.getString(EvidenciaKeys.ID_CHECKLIST)));
        } else {
            setCodigoChecklist(0);
        }
    }

    /**
     * The path goes into caminhoFotoDemo, not caminhoFoto. caminhoFoto stays null, so toJson from
     * such an object omits CaminhoFoto unless setCaminhoFoto is called first.
     */
    public EvidenciaDois(int sequenciaEvidencia, String observacao, String descricaoParteVeiculo, int codigoParteVeiculo, String caminhoFoto, boolean camera) {
        this.sequenciaEvidencia = sequenciaEvidencia;
        this.observacao = observacao;
        this.descricaoParteVeiculo = descricaoParteVeiculo;
        this.codigoParteVeiculo = codigoParteVeiculo;
        this.caminhoFotoDemo = caminhoFoto;
        this.camera = camera;
    }

    /**
     * Writes keys the one-argument constructor reads back. org.json's put removes a key when its
     * value is null, so a null caminhoFoto or idItemChecklist drops that key, and reading the
     * result back then throws "Missing key".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject foto = new JSONObject();

        foto.put(EvidenciaKeys.SEQUENCIA_EVIDENCIA, this.sequenciaEvidencia);
        foto.put(EvidenciaKeys.OBSERVACAO, this.observacao);
        foto.put(EvidenciaKeys.CODIGO_PARTE_VEICULO, this.codigoParteVeiculo);
        foto.put(EvidenciaKeys.CAMINHO_FOTO, this.caminhoFoto);
        foto.put(EvidenciaKeys.ID_CHECKLIST, this.idItemChecklist);

        return foto;
    }

    /**
     * Writes only sequence and path; observation, part and checklist data are left out.
     */
    public JSONObject toJsonManter() throws JSONException {
        JSONObject foto = new JSONObject();

        foto.put(EvidenciaKeys.SEQUENCIA_EVIDENCIA, this.sequenciaEvidencia);
        foto.put(EvidenciaKeys.CAMINHO_FOTO, this.caminhoFoto);

        return foto;
    }

    public int getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }

    public String getObservacao() {
        return observacao;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public String getDescricaoParteVeiculo() {
        return descricaoParteVeiculo;
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setSequenciaEvidencia(int sequenciaEvidencia) {
        this.sequenciaEvidencia = sequenciaEvidencia;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setCodigoParteVeiculo(int codigoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
    }

    public void setDescricaoParteVeiculo(String descricaoParteVeiculo) {
        this.descricaoParteVeiculo = descricaoParteVeiculo;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans travel as single bytes, and any nonzero byte reads as true. The order must match
     * writeToParcel field for field.
     */
    public EvidenciaDois(Parcel in) {
        sequenciaEvidencia = in.readInt();
        observacao = in.readString();
        codigoParteVeiculo = in.readInt();
        descricaoParteVeiculo = in.readString();
        caminhoFoto = in.readString();

        camera = in.readByte() != 0;
        caminhoFotoDemo = in.readString();
        checklist = in.readByte() != 0;
        codigoChecklist = in.readInt();
        idItemChecklist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sequenciaEvidencia);
        dest.writeString(observacao);
        dest.writeInt(codigoParteVeiculo);
        dest.writeString(descricaoParteVeiculo);
        dest.writeString(caminhoFoto);

        dest.writeByte((byte) (camera ? 1 : 0));
        dest.writeString(caminhoFotoDemo);
        dest.writeByte((byte) (checklist ? 1 : 0));
        dest.writeInt(codigoChecklist);
        dest.writeString(idItemChecklist);
    }

    /**
     * Android rebuilds parcelled instances through this field.
     */
    public static final Creator<EvidenciaDois> CREATOR = new Creator<EvidenciaDois>() {
        @Override
        public EvidenciaDois createFromParcel(Parcel in) {
            return new EvidenciaDois(in);
        }

        @Override
        public EvidenciaDois[] newArray(int size) {
            return new EvidenciaDois[size];
        }
    };

    public String getCaminhoFotoDemo() {
        return caminhoFotoDemo;
    }

    public void setCaminhoFotoDemo(String caminhoFotoDemo) {
        this.caminhoFotoDemo = caminhoFotoDemo;
    }

    public boolean isChecklist() {
        return checklist;
    }

    public void setChecklist(boolean checklist) {
        this.checklist = checklist;
    }

    public int getCodigoChecklist() {
        return codigoChecklist;
    }

    public void setCodigoChecklist(int codigoChecklist) {
        this.codigoChecklist = codigoChecklist;
    }

    @Override
    public String toString() {
        // idItemChecklist is not included, only its parsed codigoChecklist.
        return "Evidencia [sequenciaEvidencia=" + sequenciaEvidencia + ", observacao=" + observacao + ", codigoChecklist=" + codigoChecklist + ", codigoParteVeiculo=" + codigoParteVeiculo + ", descricaoParteVeiculo=" + descricaoParteVeiculo + ", caminhoFoto=" + caminhoFoto + ", caminhoFotoDemo=" + caminhoFotoDemo + ", camera=" + camera + ", checklist=" + checklist + "]";
    }

    /**
     * The JSON name of ID_CHECKLIST is "IdItemCheckin", and both constructors and toJson use that
     * exact string.
     */
    private static class EvidenciaKeys {
        public static final String SEQUENCIA_EVIDENCIA = "SequenciaEvidencia";
        public static final String OBSERVACAO = "Observacao";
        public static final String CODIGO_PARTE_VEICULO = "CodigoParteVeiculo";
        public static final String CAMINHO_FOTO = "CaminhoFoto";
        public static final String ID_CHECKLIST = "IdItemCheckin";
    }


}
