/*
 * Represents one photo evidence item: observation text, photo id and path, optional file name and
 * contents, and sequence and vehicle-part data. The two JSON constructors accept different shapes.
 * One reads SequenciaEvidencia, Observacao, CaminhoFoto and an optional CodigoParteVeiculo; the
 * other reads Observacao, IdFoto and CaminhoFoto, the same three keys toJson writes. The Parcel
 * form carries only observacao, idFoto, caminhoFoto, arquivo and nomeArquivo, so sequence and part
 * data are lost when an instance is parcelled.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Evidencia implements Parcelable {

    /**
     * Part codes; CODIGO_CHECKLIST (184) also serves as the default part code when the JSON has no
     * CodigoParteVeiculo.
     */
    public static final int CODIGO_ASSINATURA = 182;
    public static final int CODIGO_CHECKLIST = 184;
    public static final int CODIGO_FOTOS_VEICULO = 186;

    public static final int TIPO_VEICULO_ASSINATURA = 9;
    public static final int TIPO_VEICULO_CHECKLIST = 10;
    public static final int TIPO_VEICULO_FOTOS_VEICULO = 11;
    public static final int TIPO_VEICULO_ASSINATURA_CHECKLIST = 17;

    private int sequenciaEvidencia;
    /**
     * These three fields are public as well as having setters, so other code can change them
     * directly.
     */
    public String observacao;
    public int idFoto;
    public String caminhoFoto;
    
    private int codigoParteVeiculo;
    private String descricaoParteVeiculo;

    private String arquivo;
    private String nomeArquivo;

    /**
     * Builds an item from local values; sequenciaEvidencia and codigoParteVeiculo stay 0 and
     * descricaoParteVeiculo stays null.
     */
    public Evidencia(String observacao, String caminhoFoto, int idFoto, String nomeArquivo, String arquivo) {
        this.observacao = observacao;
        this.caminhoFoto = caminhoFoto;
        this.idFoto = idFoto;
        this.nomeArquivo = nomeArquivo;
        this.arquivo = arquivo;
    }

    public Evidencia(){}

    /**
     * descricaoParteVeiculo comes from the caller, not the JSON. idFoto is not read on this path
     * and stays 0.
     */
    public Evidencia(JSONObject dadosEvidenciaJson, int tipoEvidencia, String descricaoParteVeiculo) throws JSONException {
        this.descricaoParteVeiculo = descricaoParteVeiculo;

        if(!dadosEvidenciaJson.has(EvidenciaKeys.SEQUENCIA_EVIDENCIA)) throw new JSONException("Missing key: \"" + EvidenciaKeys.SEQUENCIA_EVIDENCIA + "\".");
        setSequenciaEvidencia(dadosEvidenciaJson.getInt(EvidenciaKeys.SEQUENCIA_EVIDENCIA));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.OBSERVACAO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.OBSERVACAO + "\".");
        setObservacao(dadosEvidenciaJson.getString(EvidenciaKeys.OBSERVACAO));

        // Unlike the other keys, a missing part code does not throw; it falls back to
        // CODIGO_CHECKLIST.
        if(!dadosEvidenciaJson.has(EvidenciaKeys.CODIGO_PARTE_VEICULO)) this.codigoParteVeiculo = CODIGO_CHECKLIST;
        else setCodigoParteVeiculo(dadosEvidenciaJson.getInt(EvidenciaKeys.CODIGO_PARTE_VEICULO));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.CAMINHO_FOTO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.CAMINHO_FOTO + "\".");
        setCaminhoFoto(dadosEvidenciaJson.getString(EvidenciaKeys.CAMINHO_FOTO));
    }

    /**
     * Reads exactly the keys toJson writes, so toJson output can be read back here. Sequence and
     * part fields keep their defaults.
     */
    public Evidencia(JSONObject dadosEvidenciaJson) throws JSONException {

        if(!dadosEvidenciaJson.has(EvidenciaKeys.OBSERVACAO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.OBSERVACAO + "\".");
        setObservacao(dadosEvidenciaJson.getString(EvidenciaKeys.OBSERVACAO));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.ID_FOTO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.ID_FOTO + "\".");
        setIdFoto(dadosEvidenciaJson.getInt(EvidenciaKeys.ID_FOTO));

        if(!dadosEvidenciaJson.has(EvidenciaKeys.CAMINHO_FOTO)) throw new JSONException("Missing key: \"" + EvidenciaKeys.CAMINHO_FOTO + "\".");
        setCaminhoFoto(dadosEvidenciaJson.getString(EvidenciaKeys.CAMINHO_FOTO));
    }

    /**
     * Writes only IdFoto, Observacao and CaminhoFoto. With org.json, put with a null value removes
     * the key, so a null observacao or caminhoFoto leaves that key out, and the one-argument
     * constructor would then reject the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject foto = new JSONObject();

        foto.put(EvidenciaKeys.ID_FOTO, this.idFoto);
        foto.put(EvidenciaKeys.OBSERVACAO, this.observacao);
        foto.put(EvidenciaKeys.CAMINHO_FOTO, this.caminhoFoto);

        return foto;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public void setCodigoParteVeiculo(int codigoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
    }

    public String getDescricaoParteVeiculo() {
        return descricaoParteVeiculo;
    }

    public void setDescricaoParteVeiculo(String descricaoParteVeiculo) {
        this.descricaoParteVeiculo = descricaoParteVeiculo;
    }

    public int getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }

    public void setSequenciaEvidencia(int sequenciaEvidencia) {
        this.sequenciaEvidencia = sequenciaEvidencia;
    }

    public String getObservacao() {
        return observacao;
    }

    public int getIdFoto() {
        return idFoto;
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public String getArquivo() {
        return arquivo;
    }

    public void setArquivo(String arquivo) {
        this.arquivo = arquivo;
    }

    public void setIdFoto(int idFoto) {
        this.idFoto = idFoto;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }


    /**
     * Must read in writeToParcel's order: string, int, string, string, string.
     */
    public Evidencia(Parcel in) {
        observacao = in.readString();
        idFoto = in.readInt();
        caminhoFoto = in.readString();
        arquivo = in.readString();
        nomeArquivo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(observacao);
        dest.writeInt(idFoto);
        dest.writeString(caminhoFoto);
        dest.writeString(arquivo);
        dest.writeString(nomeArquivo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds parcelled instances through this field.
     */
    public static final Creator<Evidencia> CREATOR = new Creator<Evidencia>() {
        @Override
        public Evidencia createFromParcel(Parcel in) {
            return new Evidencia(in);
        }

        @Override
        public Evidencia[] newArray(int size) {
            return new Evidencia[size];
        }
    };

    @Override
    public String toString() {
        // Shows only the three fields that toJson writes.
        return "[Observacao=" + this.observacao + ", IdFoto=" + this.idFoto + ", CaminhoFoto=" + this.caminhoFoto + "]";
    }

    /**
     * Key names shared by both JSON constructors and toJson.
     */
    private static class EvidenciaKeys {
        public static final String SEQUENCIA_EVIDENCIA = "SequenciaEvidencia";
        public static final String OBSERVACAO = "Observacao";
        public static final String CODIGO_PARTE_VEICULO = "CodigoParteVeiculo";
        public static final String ID_FOTO = "IdFoto";
        public static final String CAMINHO_FOTO = "CaminhoFoto";
    }
}
