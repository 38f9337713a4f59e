/*
 * Holds one repair entry of an evaluation: mode, filial and evaluation codes, sequence, note,
 * value, vehicle part, photo data, local and checklist item. It converts the entry to and from
 * JSON and Android Parcels. The JSON constructor treats every key as optional and leaves absent
 * fields at their defaults. toJsonObject writes every field except local. The Parcel constructor
 * and writeToParcel carry all twelve fields, uriImagem and local included, in one matching order.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reparo implements Parcelable {

    /**
     * String values for the modo field, which travels under the Modo key. The class stores modo as
     * given and does not compare it with these constants.
     */
    public static final String MODO_INCLUIR = "I";
    public static final String MODO_ALTERAR = "A";
    public static final String MODO_EXCLUIR = "E";

    public static final String MODO_INCLUIR_CHECKLIST = "IC";
    public static final String MODO_ALTERAR_CHECKLIST = "AC";
    public static final String MODO_EXCLUIR_CHECKLIST = "EC";

    /**
     * Leaves all fields at their defaults: null strings and Uri, and zero for the numbers.
     */
    public Reparo() { }

    private String modo;
    private String codigoFilial;
    private String codigoAvaliacaoSeminovo;
    private int sequenciaReparo;
    private String observacao;
    private double valor;
    private int codigoParteVeiculo;
    /**
     * Set only through its setter or a Parcel. The JSON constructor never reads it, though
     * toJsonObject puts it under UriImagem.
     */
    private Uri uriImagem;
    private String nomeArquivo;
    private String caminhoFoto;
    /**
     * Carried only by the Parcel constructor and writeToParcel; neither JSON method touches it.
     */
    private String local;
    private int codigoItemChecklist;

    /**
     * Every key is optional: a missing key leaves its field unchanged (null, 0 or 0.0), and only a
     * present key with an unreadable value throws JSONException. UriImagem and local are not read
     * here.
     */
    public Reparo(JSONObject json) throws JSONException {
        if (json.has(ReparoKeys.MODO))
            setModo(json.getString(ReparoKeys.MODO));

        if (json.has(ReparoKeys.CODIGO_FILIAL))
            setCodigoFilial(json.getString(ReparoKeys.CODIGO_FILIAL));

        if (json.has(ReparoKeys.CODIGO_AVALIACAO_SEMINOVO))
            setCodigoAvaliacaoSeminovo(json.getString(ReparoKeys.CODIGO_AVALIACAO_SEMINOVO));

        if (json.has(ReparoKeys.SEQUENCIA_REPARO))
            setSequenciaReparo(json.getInt(ReparoKeys.SEQUENCIA_REPARO));

        if (json.has(ReparoKeys.OBSERVACAO))
            setObservacao(json.getString(ReparoKeys.OBSERVACAO));

        if (json.has(ReparoKeys.VALOR))
            setValor(json.getDouble(ReparoKeys.VALOR));

        if (json.has(ReparoKeys.CODIGO_PARTE_VEICULO))
            setCodigoParteVeiculo(json.getInt(ReparoKeys.CODIGO_PARTE_VEICULO));

        if (json.has(ReparoKeys.NOME_ARQUIVO))
            setNomeArquivo(json.getString(ReparoKeys.NOME_ARQUIVO));

        if (json.has(ReparoKeys.CAMINHO_FOTO))
            setCaminhoFoto(json.getString(ReparoKeys.CAMINHO_FOTO));

        if (json.has(ReparoKeys.CODIGO_ITEM_CHECKLIST))
            setCodigoItemChecklist(json.getInt(ReparoKeys.CODIGO_ITEM_CHECKLIST));
    }

    /**
     * Puts eleven fields under their keys. JSONObject.put with a null value removes the key, so
     * null strings and a null uriImagem are left out, while numeric fields always appear, as 0
     * when unset.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(ReparoKeys.MODO, getModo());
        json.put(ReparoKeys.CODIGO_FILIAL, getCodigoFilial());
        json.put(ReparoKeys.CODIGO_AVALIACAO_SEMINOVO, getCodigoAvaliacaoSeminovo());
        json.put(ReparoKeys.SEQUENCIA_REPARO, getSequenciaReparo());
        json.put(ReparoKeys.OBSERVACAO, getObservacao());
        json.put(ReparoKeys.VALOR, getValor());
        json.put(ReparoKeys.CODIGO_PARTE_VEICULO, getCodigoParteVeiculo());
        // The Uri object itself is stored as the value, not its string form.
        json.put(ReparoKeys.URI_IMAGEM, getUriImagem());
        json.put(ReparoKeys.NOME_ARQUIVO, getNomeArquivo());
        json.put(ReparoKeys.CAMINHO_FOTO, getCaminhoFoto());
        json.put(ReparoKeys.CODIGO_ITEM_CHECKLIST, getCodigoItemChecklist());

        return json;
    }


    /**
     * Private, so these key names are only usable inside Reparo.
     */
    private static class ReparoKeys {
        public static final String MODO = "Modo";
        public static final String CODIGO_FILIAL = "CodigoFilial";
        public static final String CODIGO_AVALIACAO_SEMINOVO = "CodigoAvaliacaoSeminovo";
        public static final String SEQUENCIA_REPARO = "SequenciaReparo";
        public static final String OBSERVACAO = "Observacao";
        public static final String VALOR = "Valor";
        public static final String CODIGO_PARTE_VEICULO = "CodigoParteVeiculo";
        public static final String URI_IMAGEM = "UriImagem";
        public static final String NOME_ARQUIVO = "NomeArquivo";
        public static final String CAMINHO_FOTO = "CaminhoFoto";
        public static final String CODIGO_ITEM_CHECKLIST = "CodigoItemChecklist";
    }

    /**
     * Reads the twelve fields in writeToParcel's order; any change to one method's order must be
     * made in the other.
     */
    public Reparo(Parcel in) {
        setModo(in.readString());
        setCodigoFilial(in.readString());
        setCodigoAvaliacaoSeminovo(in.readString());
        setSequenciaReparo(in.readInt());
        setObservacao(in.readString());
        setValor(in.readDouble());
        setCodigoParteVeiculo(in.readInt());
        // readValue with a null class loader returns the Uri written by writeValue, or null when
        // uriImagem was null.
        setUriImagem((Uri) in.readValue(null));
        setNomeArquivo(in.readString());
        setCaminhoFoto(in.readString());
        setLocal(in.readString());
        setCodigoItemChecklist(in.readInt());
    }

    /**
     * Android calls this to rebuild a Reparo from a Parcel by delegating to the Parcel
     * constructor.
     */
    public static final Creator<Reparo> CREATOR = new Creator<Reparo>() {
        @Override
        public Reparo createFromParcel(Parcel in) {
            return new Reparo(in);
        }

        @Override
        public Reparo[] newArray(int size) {
            return new Reparo[size];
        }
    };

    public String getModo() {
        return modo;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public String getCodigoAvaliacaoSeminovo() {
        return codigoAvaliacaoSeminovo;
    }

    public int getSequenciaReparo() {
        return sequenciaReparo;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getObservacao() {
        return observacao;
    }

    public double getValor() {
        return valor;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public Uri getUriImagem() {
        return uriImagem;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public String getCaminhoFoto() {
        return caminhoFoto;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
        this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
    }

    public void setSequenciaReparo(int sequenciaReparo) {
        this.sequenciaReparo = sequenciaReparo;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setCodigoParteVeiculo(int codigoParteVeiculo) {
        this.codigoParteVeiculo = codigoParteVeiculo;
    }

    public void setUriImagem(Uri uriImagem) {
        this.uriImagem = uriImagem;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public void setCaminhoFoto(String caminhoFoto) {
        this.caminhoFoto = caminhoFoto;
    }

    public int getCodigoItemChecklist() {
        return codigoItemChecklist;
    }

    public void setCodigoItemChecklist(int codigoItemChecklist) {
        this.codigoItemChecklist = codigoItemChecklist;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modo);
        dest.writeString(codigoFilial);
        dest.writeString(codigoAvaliacaoSeminovo);
        dest.writeInt(sequenciaReparo);
        dest.writeString(observacao);
        dest.writeDouble(valor);
        dest.writeInt(codigoParteVeiculo);
        // writeValue records a type marker before the value, so a null uriImagem round-trips as
        // null.
        dest.writeValue(uriImagem);
        dest.writeString(nomeArquivo);
        dest.writeString(caminhoFoto);
        dest.writeString(local);
        dest.writeInt(codigoItemChecklist);
    }
}
