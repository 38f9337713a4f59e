/*
 * Holds one vehicle evaluation request: the customer's name and phone numbers, and the vehicle's
 * brand, model, version, plate, years, mileage, colour and asking price. It converts that data
 * between JSON, Android Parcels and plain fields. The JSON constructor requires every key in
 * PedidoAvaliacaoKeys and fills the fields through the setters, and toJsonObject writes them back
 * under the same keys. setTelefone and setCelular strip punctuation and move the first two digits
 * into the DDD fields, so the number they store holds only the digits after the DDD. The Parcel
 * constructor and writeToParcel pass the same 22 fields in one fixed order.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PedidoAvaliacao implements Parcelable {

    private int codigoPedidoAvaliacao;
    private String dataPedido;
    private String nomeCliente;
    private String marcaVeiculo;
    private String modeloVeiculo;
    private int codigoTipoVeiculo;
    private int anoFabricacao;
    private int anoModelo;
    private String placa;
    /**
     * Boxed rather than primitive, so it can be null; it is parcelled with writeValue/readValue to
     * keep that null.
     */
    private Double precoCliente;
    private int codigoCliente;
    private String codigoMarcaVeiculo;
    private String codigoModeloVeiculo;
    private String codigoVersaoVeiculo;
    private String codigoCombustivel;
    private String corVeiculo;
    private int quilometragem;
    /**
     * dddTelefone/telefone and dddCelular/celular hold the two halves produced by setTelefone and
     * setCelular: a two-character DDD and the rest of the number.
     */
    private String dddTelefone;
    private String telefone;
    private String dddCelular;
    private String celular;
    private long renavam;

    /**
     * A character class matching any '(', ')', '-' or whitespace character; replaceAll removes
     * every match, so "(11) 3456-7890" becomes "1134567890" before its length is checked.
     */
    private static final String REGEXP_PHONE = "[\\(\\)\\-\\s]";

    /**
     * Android calls this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor, which must read in writeToParcel's order.
     */
    public static final Parcelable.Creator<PedidoAvaliacao> CREATOR = new Parcelable.Creator<PedidoAvaliacao>() {
        @Override
        public PedidoAvaliacao createFromParcel(Parcel in) {
            return new PedidoAvaliacao(in);
        }

        @Override
        public PedidoAvaliacao[] newArray(int size) {
            return new PedidoAvaliacao[size];
        }
    };

    /**
     * Each key is checked with has() before it is read, so a missing key throws a JSONException
     * naming it, while a present key of the wrong type fails inside
     * getInt/getString/getLong/getDouble. The phone setters can also throw
     * IllegalArgumentException, which is unchecked and escapes this constructor alongside
     * JSONException.
     */
    public PedidoAvaliacao(JSONObject json) throws JSONException {


        // Verifica se o objeto JSON contém todos os campos necessários para construção do modelo
        if (!json.has(PedidoAvaliacaoKeys.CODIGO_PEDIDO_AVALIACAO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.CODIGO_PEDIDO_AVALIACAO + "\".");
        setCodigoPedidoAvaliacao(json.getInt(PedidoAvaliacaoKeys.CODIGO_PEDIDO_AVALIACAO));

        if (!json.has(PedidoAvaliacaoKeys.DATA_PEDIDO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.DATA_PEDIDO + "\".");
        setDataPedido(json.getString(PedidoAvaliacaoKeys.DATA_PEDIDO));

        if (!json.has(PedidoAvaliacaoKeys.NOME))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.NOME + "\".");
        setNomeCliente(json.getString(PedidoAvaliacaoKeys.NOME));

        if (!json.has(PedidoAvaliacaoKeys.CODIGO_CLIENTE))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.CODIGO_CLIENTE + "\".");
        setCodigoCliente(json.getInt(PedidoAvaliacaoKeys.CODIGO_CLIENTE));

        if (!json.has(PedidoAvaliacaoKeys.DDD_TELEFONE))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.DDD_TELEFONE + "\".");
        // The DDD read here does not last: setTelefone on the next step always calls
        // setDddTelefone, with "" for an empty Telefone or the first two digits otherwise, so
        // dddTelefone ends up derived from Telefone.
        setDddTelefone(json.getString(PedidoAvaliacaoKeys.DDD_TELEFONE));

        if (!json.has(PedidoAvaliacaoKeys.TELEFONE))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.TELEFONE + "\".");
        // Throws IllegalArgumentException unless Telefone is empty or reduces to exactly 10
        // characters after punctuation is removed.
        setTelefone(json.getString(PedidoAvaliacaoKeys.TELEFONE));

        if (!json.has(PedidoAvaliacaoKeys.DDD_CELULAR))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.DDD_CELULAR + "\".");
        // As with the landline, setCelular on the next step replaces this DDD with "" or with the
        // first two digits of Celular.
        setDddCelular(json.getString(PedidoAvaliacaoKeys.DDD_CELULAR));

        if (!json.has(PedidoAvaliacaoKeys.CELULAR))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.CELULAR + "\".");
        // Throws IllegalArgumentException unless Celular is empty or reduces to exactly 11
        // characters after punctuation is removed.
        setCelular(json.getString(PedidoAvaliacaoKeys.CELULAR));

        if (!json.has(PedidoAvaliacaoKeys.CODIGO_MARCA_VEICULO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.CODIGO_MARCA_VEICULO + "\".");
        setCodigoMarcaVeiculo(json.getString(PedidoAvaliacaoKeys.CODIGO_MARCA_VEICULO));

        if (!json.has(PedidoAvaliacaoKeys.MARCA_VEICULO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.MARCA_VEICULO + "\".");
        setMarcaVeiculo(json.getString(PedidoAvaliacaoKeys.MARCA_VEICULO));

        if (!json.has(PedidoAvaliacaoKeys.CODIGO_MODELO_VEICULO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.CODIGO_MODELO_VEICULO + "\".");
        setCodigoModeloVeiculo(json.getString(PedidoAvaliacaoKeys.CODIGO_MODELO_VEICULO));

        if (!json.has(PedidoAvaliacaoKeys.MODELO_VEICULO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.MODELO_VEICULO + "\".");
        setModeloVeiculo(json.getString(PedidoAvaliacaoKeys.MODELO_VEICULO));

        if (!json.has(PedidoAvaliacaoKeys.TIPO_VEICULO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.TIPO_VEICULO + "\".");
        setCodigoTipoVeiculo(json.getInt(PedidoAvaliacaoKeys.TIPO_VEICULO));

        if (!json.has(PedidoAvaliacaoKeys.COMBUSTIVEL))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.COMBUSTIVEL + "\".");
        setCodigoCombustivel(json.getString(PedidoAvaliacaoKeys.COMBUSTIVEL));

        if (!json.has(PedidoAvaliacaoKeys.PLACA))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.PLACA + "\".");
        setPlaca(json.getString(PedidoAvaliacaoKeys.PLACA));

        if (!json.has(PedidoAvaliacaoKeys.RENAVAM))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.RENAVAM + "\".");
        // RENAVAM is held in a long and read with getLong, so values beyond the int range fit.
        setRenavam(json.getLong(PedidoAvaliacaoKeys.RENAVAM));

        if (!json.has(PedidoAvaliacaoKeys.ANO_FABRICACAO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.ANO_FABRICACAO + "\".");
        setAnoFabricacao(json.getInt(PedidoAvaliacaoKeys.ANO_FABRICACAO));

        if (!json.has(PedidoAvaliacaoKeys.ANO_MODELO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.ANO_MODELO + "\".");
        setAnoModelo(json.getInt(PedidoAvaliacaoKeys.ANO_MODELO));

        if (!json.has(PedidoAvaliacaoKeys.PRECO_CLIENTE))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.PRECO_CLIENTE + "\".");
        setPrecoCliente(json.getDouble(PedidoAvaliacaoKeys.PRECO_CLIENTE));

        if (!json.has(PedidoAvaliacaoKeys.COR_VEICULO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.COR_VEICULO + "\".");
        setCorVeiculo(json.getString(PedidoAvaliacaoKeys.COR_VEICULO));

        if (!json.has(PedidoAvaliacaoKeys.QUILOMETRAGEM))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.QUILOMETRAGEM + "\".");
        setQuilometragem(json.getInt(PedidoAvaliacaoKeys.QUILOMETRAGEM));

        if (!json.has(PedidoAvaliacaoKeys.CODIGO_VERSAO_VEICULO))
            throw new JSONException("Missing key: \"" + PedidoAvaliacaoKeys.CODIGO_VERSAO_VEICULO + "\".");
        setCodigoVersaoVeiculo(json.getString(PedidoAvaliacaoKeys.CODIGO_VERSAO_VEICULO));
    }


    /**
     * Puts each field under its key. JSONObject.put with a null value removes the key, so null
     * strings and a null precoCliente are left out of the result. Telefone and Celular are written
     * as stored, without their DDD, which goes out under the separate DDD keys.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject retorno = new JSONObject();
        retorno.put("CodigoPedidoAvaliacao", getCodigoPedidoAvaliacao());
        retorno.put(PedidoAvaliacaoKeys.DATA_PEDIDO, getDataPedido());
        retorno.put(PedidoAvaliacaoKeys.NOME, getNomeCliente());
        retorno.put(PedidoAvaliacaoKeys.CODIGO_CLIENTE, getCodigoCliente());
        retorno.put(PedidoAvaliacaoKeys.DDD_TELEFONE, getDddTelefone());
        retorno.put(PedidoAvaliacaoKeys.TELEFONE, getTelefone());
        retorno.put(PedidoAvaliacaoKeys.DDD_CELULAR, getDddCelular());
        retorno.put(PedidoAvaliacaoKeys.CELULAR, getCelular());
        retorno.put(PedidoAvaliacaoKeys.CODIGO_MARCA_VEICULO, getCodigoMarcaVeiculo());
        retorno.put(PedidoAvaliacaoKeys.MARCA_VEICULO, getMarcaVeiculo());
        retorno.put(PedidoAvaliacaoKeys.CODIGO_MODELO_VEICULO, getCodigoModeloVeiculo());
        retorno.put(PedidoAvaliacaoKeys.MODELO_VEICULO, getModeloVeiculo());
        retorno.put(PedidoAvaliacaoKeys.TIPO_VEICULO, getTipoVeiculo());
        retorno.put(PedidoAvaliacaoKeys.COMBUSTIVEL, getCombustivel());
        retorno.put(PedidoAvaliacaoKeys.PLACA, getPlaca());
        retorno.put(PedidoAvaliacaoKeys.RENAVAM, getRenavam());
        retorno.put(PedidoAvaliacaoKeys.ANO_FABRICACAO, getAnoFabricacao());
        retorno.put(PedidoAvaliacaoKeys.ANO_MODELO, getAnoModelo());
        retorno.put(PedidoAvaliacaoKeys.PRECO_CLIENTE, getPrecoCliente());
        retorno.put(PedidoAvaliacaoKeys.COR_VEICULO, getCorVeiculo());
        retorno.put(PedidoAvaliacaoKeys.QUILOMETRAGEM, getQuilometragem());
        retorno.put(PedidoAvaliacaoKeys.CODIGO_VERSAO_VEICULO, getCodigoVersaoVeiculo());

        return retorno;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Adding, removing or reordering a field on one side without the other shifts
     * every later read.
     */
    public PedidoAvaliacao(Parcel in) {
        setCodigoPedidoAvaliacao(in.readInt());
        setDataPedido(in.readString());
        setNomeCliente(in.readString());
        setCodigoCliente(in.readInt());
        setDddTelefone(in.readString());
        this.telefone = in.readString();
        setDddCelular(in.readString());
        this.celular = in.readString();
        setCodigoMarcaVeiculo(in.readString());
        // The phone values are assigned directly, since writeToParcel writes them already split
        // from the DDD.
        setMarcaVeiculo(in.readString());
        setCodigoModeloVeiculo(in.readString());
        setModeloVeiculo(in.readString());
        setCodigoTipoVeiculo(in.readInt());
        setCodigoCombustivel(in.readString());
        setPlaca(in.readString());
        setRenavam(in.readLong());
        setAnoFabricacao(in.readInt());
        setAnoModelo(in.readInt());
        // readValue returns the boxed Double written by writeValue, or null when precoCliente was
        // null, so the cast is kept.
        setPrecoCliente((Double) in.readValue(Double.class.getClassLoader()));
        setCorVeiculo(in.readString());
        setQuilometragem(in.readInt());
        setCodigoVersaoVeiculo(in.readString());
    }

    /**
     * Public JSON key names shared by the JSON constructor and toJsonObject; other code can use
     * them to build or read the same JSON.
     */
    public static class PedidoAvaliacaoKeys {
        public static final String CODIGO_PEDIDO_AVALIACAO = "codigoPedidoAvaliacao";
        public static final String DATA_PEDIDO = "DataPedido";
        public static final String NOME = "NomeCliente";
        public static final String CODIGO_CLIENTE = "CodigoCliente";
        public static final String DDD_TELEFONE = "DddTelefone";
        public static final String TELEFONE = "Telefone";
        public static final String DDD_CELULAR = "DddCelular";
        public static final String CELULAR = "Celular";
        public static final String CODIGO_MARCA_VEICULO = "CodigoMarcaVeiculo";
        public static final String MARCA_VEICULO = "MarcaVeiculo";
        public static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
        public static final String MODELO_VEICULO = "ModeloVeiculo";
        public static final String TIPO_VEICULO = "CodigoTipoVeiculo";
        public static final String COMBUSTIVEL = "CodigoCombustivel";
        public static final String PLACA = "Placa";
        public static final String RENAVAM = "Renavam";
        public static final String ANO_FABRICACAO = "AnoFabricacao";
        public static final String ANO_MODELO = "AnoModelo";
        public static final String PRECO_CLIENTE = "PrecoCliente";
        public static final String COR_VEICULO = "CorVeiculo";
        public static final String QUILOMETRAGEM = "Quilometragem";
        public static final String CODIGO_VERSAO_VEICULO = "CodigoVersaoVeiculo";
    }

    /**
     * Leaves every field at its default: null strings and precoCliente, and zero numbers.
     */
    public PedidoAvaliacao() {
    }

    public int getCodigoPedidoAvaliacao() {
        return codigoPedidoAvaliacao;
    }

    public void setCodigoPedidoAvaliacao(int codigoPedidoAvaliacao) {
        this.codigoPedidoAvaliacao = codigoPedidoAvaliacao;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public String getCodigoMarcaVeiculo() {
        return codigoMarcaVeiculo;
    }

    public void setCodigoMarcaVeiculo(String codigoMarcaVeiculo) {
        this.codigoMarcaVeiculo = codigoMarcaVeiculo;
    }

    public String getDddTelefone() {
        return dddTelefone;
    }

    public String getCodigoVersaoVeiculo() {
        return codigoVersaoVeiculo;
    }

    public void setCodigoVersaoVeiculo(String codigoVersaoVeiculo) {
        this.codigoVersaoVeiculo = codigoVersaoVeiculo;
    }

    /**
     * Rejects only null. Any other string, including "" and text of any length, is stored as is.
     */
    public void setDddTelefone(String dddTelefone) throws IllegalArgumentException {
        if (dddTelefone == null)
            throw new IllegalArgumentException("Nenhum DDD do Telefone encontrado.");

        this.dddTelefone = dddTelefone;
    }

    public String getTelefone() {
        return telefone;
    }

    /**
     * Example: "(11) 3456-7890" is stripped to "1134567890" (10 characters), giving dddTelefone
     * "11" and telefone "34567890". A null argument throws NullPointerException at length().
     */
    public void setTelefone(String telefoneInformado) throws IllegalArgumentException {
        // Empty input clears both parts to "" rather than null, which passes setDddTelefone's null
        // check.
        if (telefoneInformado.length() == 0) {
            setDddTelefone("");
            telefone = "";

        } else {
            String numeros = telefoneInformado.replaceAll(REGEXP_PHONE, "");

            // Only the length is tested: two characters for the DDD plus eight for the number.
            // Nine or eleven characters, such as "11 3456-789", throw.
            if(numeros.length() != 10) {
                throw new IllegalArgumentException("Número de Telefone inválido.");
            }

            // Characters 0–1 become the DDD and characters 2–9 the stored number.
            setDddTelefone(numeros.substring(0,2));
            this.telefone = numeros.substring(2,10);
        }
    }

    public String getDddCelular() {
        return dddCelular;
    }

    public void setDddCelular(String dddCelular) throws IllegalArgumentException {
        if (dddCelular == null)
            throw new IllegalArgumentException("Nenhum DDD do Celular encontrado.");

        this.dddCelular = dddCelular;
    }

    public String getCelular() {
        return celular;
    }

    /**
     * Example: "(11) 98765-4321" is stripped to "11987654321" (11 characters), giving dddCelular
     * "11" and celular "987654321". Empty input clears both to "", and null throws
     * NullPointerException at length().
     */
    public void setCelular(String celularInformado) throws IllegalArgumentException {
        if (celularInformado.length() == 0) {
            setDddCelular("");
            celular = "";

        } else {
            String numeros = celularInformado.replaceAll(REGEXP_PHONE, "");

            // The mobile number must have one digit more than the landline: two for the DDD plus
            // nine for the number.
            if(numeros.length() != 11) {
                throw new IllegalArgumentException("Número de Celular inválido.");
            }

            setDddCelular(numeros.substring(0,2));
            this.celular = numeros.substring(2,11);
        }
    }

    public String getMarcaVeiculo() {
        return marcaVeiculo;
    }

    public void setMarcaVeiculo(String marcaVeiculo) {
        this.marcaVeiculo = marcaVeiculo;
    }

    public String getCodigoModeloVeiculo() {
        return codigoModeloVeiculo;
    }

    public void setCodigoModeloVeiculo(String codigoModeloVeiculo) {
        this.codigoModeloVeiculo = codigoModeloVeiculo;
    }

    public String getModeloVeiculo() {
        return modeloVeiculo;
    }

    public void setModeloVeiculo(String modeloVeiculo) {
        this.modeloVeiculo = modeloVeiculo;
    }

    /**
     * Returns codigoTipoVeiculo, the value written under the CodigoTipoVeiculo key.
     */
    public int getTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    public void setCodigoTipoVeiculo(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }

    /**
     * Returns codigoCombustivel, the value written under the CodigoCombustivel key.
     */
    public String getCombustivel() {
        return codigoCombustivel;
    }

    public void setCodigoCombustivel(String codigoCombustivel) {
        this.codigoCombustivel = codigoCombustivel;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public long getRenavam() {
        return renavam;
    }

    public void setRenavam(long renavam) {
        this.renavam = renavam;
    }

    public int getAnoFabricacao() {
        return anoFabricacao;
    }

    public void setAnoFabricacao(int anoFabricacao) {
        this.anoFabricacao = anoFabricacao;
    }

    public int getAnoModelo() {
        return anoModelo;
    }

    public void setAnoModelo(int anoModelo) {
        this.anoModelo = anoModelo;
    }

    public Double getPrecoCliente() {
        return precoCliente;
    }

    public void setPrecoCliente(Double precoCliente) {
        this.precoCliente = precoCliente;
    }

    public String getCorVeiculo() {
        return corVeiculo;
    }

    public void setCorVeiculo(String corVeiculo) {
        this.corVeiculo = corVeiculo;
    }

    public String getDataPedido() {
        return dataPedido;
    }

    public void setDataPedido(String dataPedido) {
        this.dataPedido = dataPedido;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(int codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public int getQuilometragem() {
        return quilometragem;
    }

    public void setQuilometragem(int quilometragem) {
        this.quilometragem = quilometragem;
    }

    /**
     * Returns 0 because the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigoPedidoAvaliacao);
        dest.writeString(dataPedido);
        dest.writeString(nomeCliente);
        dest.writeInt(codigoCliente);
        dest.writeString(dddTelefone);
        dest.writeString(telefone);
        dest.writeString(dddCelular);
        dest.writeString(celular);
        dest.writeString(codigoMarcaVeiculo);
        dest.writeString(marcaVeiculo);
        dest.writeString(codigoModeloVeiculo);
        dest.writeString(modeloVeiculo);
        dest.writeInt(codigoTipoVeiculo);
        dest.writeString(codigoCombustivel);
        dest.writeString(placa);
        dest.writeLong(renavam);
        dest.writeInt(anoFabricacao);
        dest.writeInt(anoModelo);
        // Written as a boxed value, so a null precoCliente is kept.
        dest.writeValue(precoCliente);
        dest.writeString(corVeiculo);
        dest.writeInt(quilometragem);
        dest.writeString(codigoVersaoVeiculo);
    }
}
