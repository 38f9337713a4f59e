/*
 * Holds the vehicle data for an initial check-in and moves it between plain Java fields, a JSON
 * object and an Android Parcel. The JSON constructor requires all fifteen keys named in
 * VeiculoCheckinKeys and parses the two dates with the shared dd/MM/yyyy formatter. toJsonObject
 * writes the same fifteen keys back, turning nulls into empty strings, so its output can be read
 * again by the JSON constructor. The Parcel path writes dates as Date.toString() text and
 * lerDataParcel parses that text back, so writeToParcel and the private Parcel constructor must
 * keep the same field order.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe para construcao do objeto de Checkin Inicial do veiculo.
 */
public class VeiculoCheckin implements Parcelable {

    private String combustivel;
    private String placa;
    /**
     * Null when the source gave an empty date; toJsonObject writes a null date as an empty string,
     * and writeToParcel writes it as empty text.
     */
    private Date dataVenda;
    private int anoModelo;
    private String descModelo;
    private String chassi;
    private String codigoModelo;
    private int anoFabricacao;
    /**
     * Left null by the JSON constructor when DataUltServico is empty, because that branch never
     * calls the setter.
     */
    private Date dataUltServico;
    private String tipoCombustivel;
    private String tipoRevisao;
    private String corExterna;
    private int quilometragem;
    private String descUltServico;
    private int codigoCliente;
    private String nomeCliente;

    /** Formatador de data no padrao dd/MM/yyyy. */
    private DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

    public VeiculoCheckin() {
    }

    /**
     * Fills only the identity and sale fields. The remaining strings stay null and codigoCliente
     * stays 0, which toJsonObject emits as empty strings and 0.
     */
    public VeiculoCheckin(String chassi, int anoFabricacao, int anoModelo,
                          Date dataVenda, String codigoModelo, String descModelo,
                          int quilometragem, String placa) {
        super();
        this.chassi = chassi;
        this.anoFabricacao = anoFabricacao;
        this.anoModelo = anoModelo;
        this.dataVenda = dataVenda;
        this.codigoModelo = codigoModelo;
        this.descModelo = descModelo;
        this.quilometragem = quilometragem;
        this.placa = placa;
    }


    /**
     * Delegates to the eight-argument constructor, then adds the client and colour data; the nome
     * argument ends up in nomeCliente. The formatter is rebuilt with the same pattern the field
     * initializer already used.
     */
    public VeiculoCheckin(String chassi, int anoFabricacao, int anoModelo,
                          Date dataVenda, String codigoModelo, String descModelo, int quilometragem,
                          String placa, int codigoCliente, String corExterna,
                          String tipoCombustivel, String nome) {
        this(chassi, anoFabricacao, anoModelo, dataVenda, codigoModelo, descModelo, quilometragem, placa);
        this.codigoCliente = codigoCliente;
        this.corExterna = corExterna;
        this.tipoCombustivel = tipoCombustivel;
        this.nomeCliente = nome;
        formatter = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * Takes the service-history values (last service date and description, revision type)
     * alongside the sale and identity data.
     */
    public VeiculoCheckin(String placa, Date dataVenda, int anoModelo,
                          String descModelo, String chassi, String codigoModelo, int anoFabricacao,
                          Date dataUltServico, String tipoRevisao,
                          int quilometragem, String descUltServico, String corExterna, String corInterna, int codigoCliente) {
        super();
        this.placa = placa;
        this.dataVenda = dataVenda;
        this.anoModelo = anoModelo;
        this.descModelo = descModelo;
        this.chassi = chassi;
        this.codigoModelo = codigoModelo;
        this.anoFabricacao = anoFabricacao;
        this.dataUltServico = dataUltServico;
        this.tipoCombustivel = combustivel;
        this.tipoRevisao = tipoRevisao;
        this.corExterna = corExterna;
        this.quilometragem = quilometragem;
        this.descUltServico = descUltServico;
        this.codigoCliente = codigoCliente;
    }

    /**
     * Reads every field from a JSON object, checking keys in a fixed order and throwing a
     * JSONException that names the first absent key, so no half-filled object is returned. Integer
     * fields go through getInt, which throws JSONException when a value cannot be read as an int.
     */
    public VeiculoCheckin(JSONObject json) throws JSONException, ParseException {
        if (!json.has(VeiculoCheckinKeys.PLACA)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.PLACA + "\".");
        } else {
            setPlaca(json.getString(VeiculoCheckinKeys.PLACA));
        }

        if (!json.has(VeiculoCheckinKeys.DATA_VENDA)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.DATA_VENDA + "\".");
        } else {
            // An empty DataVenda becomes null; any other text must begin with a dd/MM/yyyy date,
            // or a ParseException escapes this constructor.
            setDataVenda(json.getString(VeiculoCheckinKeys.DATA_VENDA));
        }

        if (!json.has(VeiculoCheckinKeys.ANO_MODELO)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.ANO_MODELO + "\".");
        } else {
            setAnoModelo(json.getInt(VeiculoCheckinKeys.ANO_MODELO));
        }

        if (!json.has(VeiculoCheckinKeys.DESC_MODELO)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.DESC_MODELO + "\".");
        } else {
            setDescModelo(json.getString(VeiculoCheckinKeys.DESC_MODELO));
        }

        if (!json.has(VeiculoCheckinKeys.CHASSI)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.CHASSI + "\".");
        } else {
            setChassi(json.getString(VeiculoCheckinKeys.CHASSI));
        }

        if (!json.has(VeiculoCheckinKeys.CODIGO_MODELO)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.CODIGO_MODELO + "\".");
        } else {
            setCodigoModelo(json.getString(VeiculoCheckinKeys.CODIGO_MODELO));
        }

        if (!json.has(VeiculoCheckinKeys.ANO_FABRICACAO)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.ANO_FABRICACAO + "\".");
        } else {
            setAnoFabricacao(json.getInt(VeiculoCheckinKeys.ANO_FABRICACAO));
        }

        if (!json.has(VeiculoCheckinKeys.DATA_ULT_SERVICO)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.DATA_ULT_SERVICO + "\".");
        } else {
            // This check is needed because setDataUltServico(String) hands its text straight to
            // the formatter, which throws ParseException on an empty string.
            if (!json.getString(VeiculoCheckinKeys.DATA_ULT_SERVICO).isEmpty()) {
                setDataUltServico(json.getString(VeiculoCheckinKeys.DATA_ULT_SERVICO));
            }
        }

        if (!json.has(VeiculoCheckinKeys.TIPO_COMBUSTIVEL)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.TIPO_COMBUSTIVEL + "\".");
        } else {
            setTipoCombustivel(json.getString(VeiculoCheckinKeys.TIPO_COMBUSTIVEL));
        }

        if (!json.has(VeiculoCheckinKeys.TIPO_REVISAO)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.TIPO_REVISAO + "\".");
        } else {
            setTipoRevisao(json.getString(VeiculoCheckinKeys.TIPO_REVISAO));
        }

        if (!json.has(VeiculoCheckinKeys.COR_EXTERNA)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.COR_EXTERNA + "\".");
        } else {
            setCorExterna(json.getString(VeiculoCheckinKeys.COR_EXTERNA));
        }

        if (!json.has(VeiculoCheckinKeys.QUILOMETRAGEM)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.QUILOMETRAGEM + "\".");
        } else {
            setQuilometragem(json.getInt(VeiculoCheckinKeys.QUILOMETRAGEM));
        }

        if (!json.has(VeiculoCheckinKeys.DESC_ULT_SERVICO)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.DESC_ULT_SERVICO + "\".");
        } else {
            setDescUltServico(json.getString(VeiculoCheckinKeys.DESC_ULT_SERVICO));
        }

        if (!json.has(VeiculoCheckinKeys.CODIGO_CLIENTE)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.CODIGO_CLIENTE + "\".");
        } else {
            setCodigoCliente(json.getInt(VeiculoCheckinKeys.CODIGO_CLIENTE));
        }

        if (!json.has(VeiculoCheckinKeys.NOME_CLIENTE)) {
            throw new JSONException("Missing key:\"" + VeiculoCheckinKeys.NOME_CLIENTE + "\".");
        } else {
            setnomeCliente((json.getString(VeiculoCheckinKeys.NOME_CLIENTE)));
        }
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public Date getDataVenda() {
        return dataVenda;
    }

    public void setDataVenda(Date dataVenda) {
        this.dataVenda = dataVenda;
    }

    /**
     * The formatter is lenient by default, so out-of-range parts roll over. For example,
     * "05/03/2021" gives 5 March 2021 at midnight in the default time zone, and "31/02/2021" gives
     * 3 March 2021 (February 2021 has 28 days, leaving 3 extra).
     */
    public void setDataVenda(String dataVenda) throws ParseException {
        if (dataVenda.isEmpty()) {
            this.dataVenda = null;
        } else {
            this.dataVenda = formatter.parse(dataVenda);
        }
    }

    public int getAnoModelo() {
        return anoModelo;
    }

    public void setAnoModelo(int anoModelo) {
        this.anoModelo = anoModelo;
    }

    public String getDescModelo() {
        return descModelo;
    }

    public void setDescModelo(String descModelo) {
        this.descModelo = descModelo;
    }

    public String getChassi() {
        return chassi;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public String getCodigoModelo() {
        return codigoModelo;
    }

    public void setCodigoModelo(String codigoModelo) {
        this.codigoModelo = codigoModelo;
    }

    public int getAnoFabricacao() {
        return anoFabricacao;
    }

    public void setAnoFabricacao(int anoFabricacao) {
        this.anoFabricacao = anoFabricacao;
    }

    public Date getDataUltServico() {
        return dataUltServico;
    }

    public void setDataUltServico(Date dataUltServico) {
        this.dataUltServico = dataUltServico;
    }

    /**
     * There is no empty-string case here, unlike setDataVenda(String), so callers must skip empty
     * text themselves, as the JSON constructor does.
     */
    public void setDataUltServico(String dataUltServico) throws ParseException {
        this.dataUltServico = formatter.parse(dataUltServico);
    }

    public String getTipoCombustivel() {
        return tipoCombustivel;
    }

    public void setTipoCombustivel(String tipoCombustivel) {
        this.tipoCombustivel = tipoCombustivel;
    }

    public String getTipoRevisao() {
        return tipoRevisao;
    }

    public void setTipoRevisao(String tipoRevisao) {
        this.tipoRevisao = tipoRevisao;
    }

    public String getCorExterna() {
        return corExterna;
    }

    public void setCorExterna(String corExterna) {
        this.corExterna = corExterna;
    }

    public int getQuilometragem() {
        return quilometragem;
    }

    public void setQuilometragem(int quilometragem) {
        this.quilometragem = quilometragem;
    }

    public String getDescUltServico() {
        return descUltServico;
    }

    public void setDescUltServico(String descUltServico) {
        this.descUltServico = descUltServico;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(int codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public String getnomeCliente() {
        return nomeCliente;
    }

    public void setnomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Parcel values carry no names, so the write order here must match the read order in the
     * private Parcel constructor exactly. Dates go out as Date.toString() text, or "" for null,
     * for lerDataParcel to parse back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placa);
        dest.writeString(dataVenda == null ? "" : dataVenda.toString());
        dest.writeInt(anoModelo);
        dest.writeString(descModelo);
        dest.writeString(chassi);
        dest.writeString(codigoModelo);
        dest.writeInt(anoFabricacao);
        dest.writeString(dataUltServico == null ? "" : dataUltServico.toString());
        dest.writeString(tipoCombustivel);
        dest.writeString(tipoRevisao);
        dest.writeInt(quilometragem);
        dest.writeString(descUltServico);
    }

    /**
     * Reads values in the order writeToParcel wrote them; the formatter field initializer still
     * runs, so the rebuilt object can format dates for toJsonObject.
     */
    private VeiculoCheckin(Parcel in) {
        placa = in.readString();
        dataVenda = lerDataParcel(in.readString());
        anoModelo = in.readInt();
        descModelo = in.readString();
        chassi = in.readString();
        codigoModelo = in.readString();
        anoFabricacao = in.readInt();
        dataUltServico = lerDataParcel(in.readString());
        tipoCombustivel = in.readString();
        tipoRevisao = in.readString();
        quilometragem = in.readInt();
        descUltServico = in.readString();
    }

    /** Reads a date written as Date.toString() text; "" maps back to null. */
    private static Date lerDataParcel(String texto) {
        // Both null and empty text give null, matching the "" that writeToParcel uses for a null
        // date.
        if (texto == null || texto.isEmpty()) {
            return null;
        }
        try {
            // The pattern mirrors the fixed English layout of Date.toString(), for example "Fri
            // Mar 05 00:00:00 UTC 2021", which is why Locale.US is used. Milliseconds are not in
            // that text, so a date read back loses them.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(texto);
        } catch (ParseException e) {
            // Unparseable text yields null instead of failing the whole unparcel.
            return null;
        }
    }

    /**
     * Android looks up this field by name to rebuild objects from a Parcel; createFromParcel
     * delegates to the private constructor.
     */
    public static final Parcelable.Creator<VeiculoCheckin> CREATOR = new Parcelable.Creator<VeiculoCheckin>() {
        @Override
        public VeiculoCheckin createFromParcel(Parcel in) {
            return new VeiculoCheckin(in);
        }

        @Override
        public VeiculoCheckin[] newArray(int size) {
            return new VeiculoCheckin[size];
        }
    };


    /**
     * Puts all fifteen keys the JSON constructor requires, with "" in place of null strings and
     * dates. Dates are formatted back to dd/MM/yyyy, so the time of day is dropped. Feeding the
     * result to the JSON constructor gives empty strings where nulls were and null again for empty
     * dates.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(VeiculoCheckinKeys.CODIGO_CLIENTE, codigoCliente);
        jsonObject.put(VeiculoCheckinKeys.PLACA, placa == null ? "" : placa);
        jsonObject.put(VeiculoCheckinKeys.DATA_VENDA, dataVenda == null ? "" : formatter.format(dataVenda).toString());
        jsonObject.put(VeiculoCheckinKeys.ANO_MODELO, anoModelo);
        jsonObject.put(VeiculoCheckinKeys.DESC_MODELO, descModelo == null ? "" : descModelo);
        jsonObject.put(VeiculoCheckinKeys.NOME_CLIENTE, nomeCliente == null ? "" : nomeCliente);
        jsonObject.put(VeiculoCheckinKeys.CHASSI, chassi == null ? "" : chassi);
        jsonObject.put(VeiculoCheckinKeys.CODIGO_MODELO, codigoModelo == null ? "" : codigoModelo);
        jsonObject.put(VeiculoCheckinKeys.ANO_FABRICACAO, anoFabricacao);
        jsonObject.put(VeiculoCheckinKeys.DATA_ULT_SERVICO, dataUltServico == null ? "" : formatter.format(dataUltServico));
        jsonObject.put(VeiculoCheckinKeys.TIPO_COMBUSTIVEL, tipoCombustivel == null ? "" : tipoCombustivel);
        jsonObject.put(VeiculoCheckinKeys.TIPO_REVISAO, tipoRevisao == null ? "" : tipoRevisao);
        jsonObject.put(VeiculoCheckinKeys.COR_EXTERNA, corExterna == null ? "" : corExterna);
        jsonObject.put(VeiculoCheckinKeys.QUILOMETRAGEM, quilometragem);
        jsonObject.put(VeiculoCheckinKeys.DESC_ULT_SERVICO, descUltServico == null ? "" : descUltServico);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "VeiculoCheckin [placa=" + placa + ", dataVenda=" + dataVenda
                + ", anoModelo=" + anoModelo + ", descModelo=" + descModelo
                + ", chassi=" + chassi + ", codigoModelo=" + codigoModelo
                + ", anoFabricacao=" + anoFabricacao + ", dataUltServico="
                + dataUltServico + ", tipoCombustivel=" + tipoCombustivel
                + ", tipoRevisao=" + tipoRevisao + ", corExterna="
                + corExterna + ", quilometragem=" + quilometragem
                + ", descUltServico=" + descUltServico + ", formatter="
                + formatter + "]";
    }

    /**
     * Key names shared by the JSON constructor and toJsonObject, so both directions use identical
     * spelling; editing one value here changes the key for reading and writing alike.
     */
    private static class VeiculoCheckinKeys {
        private static final String PLACA = "Placa";
        private static final String DATA_VENDA = "DataVenda";
        private static final String ANO_MODELO = "AnoModelo";
        private static final String DESC_MODELO = "DescricaoModelo";
        private static final String CHASSI = "Chassi";
        private static final String CODIGO_MODELO = "CodigoModelo";
        private static final String ANO_FABRICACAO = "AnoFabricacao";
        private static final String DATA_ULT_SERVICO = "DataUltServico";
        private static final String TIPO_COMBUSTIVEL = "TipoCombustivel";
        private static final String TIPO_REVISAO = "TipoRevisao";
        private static final String COR_EXTERNA = "CorExterna";
        private static final String QUILOMETRAGEM = "Quilometragem";
        private static final String DESC_ULT_SERVICO = "DescricaoUltimoServico";
        private static final String CODIGO_CLIENTE = "CodigoCliente";
        private static final String NOME_CLIENTE = "NomeCliente";
    }
}
