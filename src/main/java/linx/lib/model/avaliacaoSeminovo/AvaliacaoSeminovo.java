/*
 * Holds one used-vehicle appraisal record and moves it between three forms: a JSONObject read by
 * carregarDadosJson, the plain getters and setters, and an Android Parcel. Both the JSON and the
 * Parcel paths fill fields through the setters, so the phone setters normalize numbers on every
 * load. Those phone setters read the stored DDD fields, so each DDD must be set before its number:
 * setDddTelefone before setTelefone, and setDddCelular before setCelular. writeToParcel and the
 * Parcel constructor must list fields in the same order, since a Parcel is read back strictly by
 * position.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvaliacaoSeminovo implements Parcelable {

    //region keys
    private static class AvaliacaoSeminovoKeys
    {
        /**
         * JSON key names read by carregarDadosJson; each text must match the incoming field name
         * exactly, case included.
         */
        private static final String CODIGO_AVALIACAO_SEMINOVO = "CodigoAvaliacaoSeminovo";
        private static final String ANO_FABRICACAO = "AnoFabricacao";
        private static final String ANO_MODELO = "AnoModelo";
        private static final String CODIGO_FILIAL = "CodigoFilial";
        private static final String CODIGO_TIPO_VEICULO = "CodigoTipoVeiculo";
        private static final String COR_EXTERNA = "CorExterna";
        private static final String DATA_PEDIDO = "DataPedido";
        private static final String CODIGO_MARCA = "CodigoMarca";
        private static final String DESCRICAO_MARCA = "DescricaoMarca";
        private static final String CODIGO_MODELO = "CodigoModelo";
        private static final String DESCRICAO_MODELO = "DescricaoModelo";
        private static final String CODIGO_COMBUSTIVEL = "CodigoCombustivel";
        private static final String DESCRICAO_COMBUSTIVEL = "DescricaoCombustivel";
        private static final String ESTADO_PEDIDO = "EstadoPedido";
        private static final String INTERESSE_CLIENTE = "InteresseCliente";
        private static final String CODIGO_CLIENTE = "CodigoCliente";
        private static final String NOME_CLIENTE = "NomeCliente";
        private static final String DDD_TELEFONE = "DDDTelefone";
        /**
         * Second spelling of the landline DDD key; carregarDadosJson takes this one when the
         * object has it and only then falls back to DDD_TELEFONE.
         */
        private static final String DDD_TELEFONE_NEW = "DddTelefone";
        private static final String TELEFONE = "Telefone";
        private static final String DDD_CELULAR = "DDDCelular";
        /**
         * Same preference as DDD_TELEFONE_NEW, for the mobile DDD.
         */
        private static final String DDD_CELULAR_NEW = "DddCelular";
        private static final String CELULAR = "Celular";
        private static final String PLACA = "Placa";
        private static final String RENAVAM = "Renavam";
        private static final String VALOR_BASE_CLIENTE = "ValorBaseCliente";
        private static final String VALOR_MERCADO = "ValorMercado";
        private static final String SOLICITANTE = "Solicitante";
        /**
         * Optional key: when it is absent or a JSON null, cotacao is left untouched.
         */
        private static final String COTACAO = "Cotacao";
        /**
         * The JSON text is Quilometragem, the same spelling as the quilometragem field it fills.
         */
        private static final String KILOMETRAGEM_VEICULO = "Quilometragem";
        private static final String NOTA_VEICULO = "NotaVeiculo";
        private static final String OBSERVACAO = "Observacao";
        /**
         * Optional key, read with optJSONArray, so its absence does not fail the load.
         */
        private static final String CODIGOS_ITEM_CHECKLIST = "CodigosItemChecklist";
    }
    //endregion

    //region constant
    private static final String REGEXP_PHONE = "[\\(\\)\\-\\s]";
    //endregion

    //region fields
    private String codigoAvaliacaoSeminovo;
    private String codigoFilial;
    private int codigoCliente;
    private String nomeCliente;
    /**
     * Two-digit area code kept apart from telefone; an empty string means no DDD, and setTelefone
     * overwrites it with the digits it splits off.
     */
    private String dddTelefone;
    /**
     * After setTelefone, eight digits with no DDD or punctuation, or an empty string.
     */
    private String telefone;
    private String dddCelular;
    /**
     * After setCelular, eight or nine digits with no DDD or punctuation, or an empty string.
     */
    private String celular;
    private String codigoMarca;
    private String descricaoMarca;
    private String codigoModelo;
    private String descricaoModelo;
    private String placa;
    private String renavam;
    private String corExterna;
    private int anoFabricacao;
    private int anoModelo;
    private String codigoCombustivel;
    private String descricaoCombustivel;
    private String interesseCliente;
    private Double valorBaseCliente;
    private Double valorMercado;
    private String dataPedido;
    private String estadoPedido;
    private int codigoTipoVeiculo;
    private String solicitante;
    /**
     * Stays null when the JSON has no usable Cotacao object; the Parcel round trip carries it as a
     * nested Parcelable.
     */
    private CotacaoIcarros cotacao;
    private int quilometragem;
    private String notaVeiculo;
    private String observacao;
    /**
     * Stays null after a JSON load without CodigosItemChecklist; the Parcel constructor always
     * gives it a list, which may be empty.
     */
    private List<String> codigosItemChecklist ;
    //endregion

    //region getters & setters
    public CotacaoIcarros getCotacao() {
        return cotacao;
    }
    public void setCotacao(CotacaoIcarros cotacao) {
        this.cotacao = cotacao;
    }
    public String getCodigoAvaliacaoSeminovo() {
        return codigoAvaliacaoSeminovo;
    }
    public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
        this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
    }
    public String getCodigoFilial() {
        return codigoFilial;
    }
    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }
    public int getCodigoCliente() {
        return codigoCliente;
    }
    public void setCodigoCliente(int codigoCliente) {
        this.codigoCliente = codigoCliente;
    }
    public String getNomeCliente() {
        return nomeCliente;
    }
    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }
    public String getDddTelefone() {
        return dddTelefone;
    }
    public List<String> getCodigosItemChecklist() {
        return codigosItemChecklist;
    }
    public void setCodigosItemChecklist(List<String> codigosItemChecklist) {
        this.codigosItemChecklist = codigosItemChecklist;
    }
    /**
     * Replaces the list with one string per array element, in array order, so an empty array gives
     * an empty list rather than null. Being private, this overload is reached only from
     * carregarDadosJson.
     */
    private void setCodigosItemChecklist(JSONArray jsonArray) throws JSONException {
        int length = jsonArray.length();
        this.codigosItemChecklist = new ArrayList<>();
        for(int i = 0 ; i < length ; i++){
            this.codigosItemChecklist.add(jsonArray.getString(i));
        }
    }
    /**
     * Rejects only null; the empty string is how the class records a missing DDD. setTelefone also
     * calls this setter with the two digits it splits off.
     */
    public void setDddTelefone(String dddTelefone) throws IllegalArgumentException {
        if (dddTelefone == null) {
            throw new IllegalArgumentException("Nenhum DDD do Telefone encontrado.");
        }

        this.dddTelefone = dddTelefone;
    }
    public String getTelefone() {
        return telefone;
    }
    /**
     * Splits a landline into a two-digit DDD and eight digits, storing the DDD through
     * setDddTelefone, so a successful call also overwrites dddTelefone. Example: "(11) 3456-7890"
     * skips both padding steps, is stripped to "1134567890" and splits into "11" and "34567890".
     */
    public void setTelefone(String telefone) throws IllegalArgumentException {
        // A nine-character input gets a leading zero so it reaches ten characters: "123456789"
        // becomes "0123456789", giving DDD "01" and number "23456789".
        if(telefone.length() == 9){
            telefone = "0" + telefone;
        }

        // An eight-character input is taken as the bare number and joined to the stored DDD: with
        // dddTelefone "11", "34567890" becomes "1134567890". With an empty DDD it stays eight
        // characters and fails the length check below.
        if (telefone.length() == 8) {
            telefone = this.getDddTelefone() + telefone;
        }

        // Empty input clears both the number and its DDD and skips validation.
        if (telefone == null || telefone.length() == 0) {
            this.setDddTelefone("");
            this.telefone = "";
            return;
        }

        String regexp_phone = REGEXP_PHONE;
        // Removes parentheses, hyphens and whitespace, so the length test below counts the digits
        // plus any other characters left in.
        telefone = telefone.replaceAll(regexp_phone, "");

        // Exactly ten characters are required, two for the DDD and eight for the number; any other
        // length throws before either field changes.
        if (telefone.length() != 10) {
            throw new IllegalArgumentException("Número de Telefone inválido.");
        }

        this.setDddTelefone(telefone.substring(0, 2)); // Extract the 2 DDD digits.
        this.telefone = telefone.substring(2, 10); // Extract the 8 phone digits.
    }
    public String getDddCelular() {
        return dddCelular;
    }
    /**
     * Same rule as setDddTelefone: null throws, and an empty string means no DDD.
     */
    public void setDddCelular(String dddCelular) throws IllegalArgumentException {
        if (dddCelular == null) {
            throw new IllegalArgumentException("Nenhum DDD do Celular encontrado.");
        }


        this.dddCelular = dddCelular;
    }
    public String getCelular() {
        return celular;
    }
    /**
     * Splits a mobile number into a two-digit DDD and eight or nine digits, storing the DDD
     * through setDddCelular, so a successful call overwrites dddCelular. Example: with dddCelular
     * "21", "987654321" becomes "21987654321" and splits into "21" and "987654321".
     */
    public void setCelular(String celular) throws IllegalArgumentException {
        if (celular.length() >= 8 && celular.length() <= 9) {
            celular = this.getDddCelular() + celular;
        }

        // Still eight or nine characters here only when the stored DDD was empty, since a
        // two-digit DDD above lifts the length to ten or eleven. The number then gets "00" as its
        // DDD: "98765432" ends up as DDD "00" and celular "98765432".
        if (celular.length() >= 8 && celular.length() <= 9) {
            celular = "00" + celular;
        }

        // Empty input and the single character "0" both clear the number and its DDD.
        if (celular == null || celular.length() == 0 || celular.equals("0")) {
            this.setDddCelular("");
            this.celular = "";
            return;
        }

        String regexp_phone = REGEXP_PHONE;
        celular = celular.replaceAll(regexp_phone, "");

        // Ten or eleven characters pass after stripping, one more than the landline allows, to fit
        // nine-digit numbers; other lengths throw before any field changes.
        if (celular.length() != 10 && celular.length() != 11) {
            throw new IllegalArgumentException("Número de Celular inválido.");
        }

        this.setDddCelular(celular.substring(0, 2)); // Extract the 2 DDD digits.
        this.celular = celular.length() == 10
                ? celular.substring(2, 10) // Extract the 8 phone digits.
                : celular.substring(2, 11); // Extract the 9 phone digits.
    }
    public String getCodigoMarca() {
        return codigoMarca;
    }
    public void setCodigoMarca(String codigoMarca) {
        this.codigoMarca = codigoMarca;
    }
    public String getDescricaoMarca() {
        return descricaoMarca;
    }
    public void setDescricaoMarca(String descricaoMarca) {
        this.descricaoMarca = descricaoMarca;
    }
    public String getCodigoModelo() {
        return codigoModelo;
    }
    public void setCodigoModelo(String codigoModelo) {
        this.codigoModelo = codigoModelo;
    }
    public String getDescricaoModelo() {
        return descricaoModelo;
    }
    public void setDescricaoModelo(String descricaoModelo) {
        this.descricaoModelo = descricaoModelo;
    }
    public String getPlaca() {
        return placa;
    }
    public void setPlaca(String placa) {
        this.placa = placa;
    }
    public String getRenavam() {
        return renavam;
    }
    public void setRenavam(String renavam) {
        this.renavam = renavam;
    }
    public String getCorExterna() {
        return corExterna;
    }
    public void setCorExterna(String corExterna) {
        this.corExterna = corExterna;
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
    public String getCodigoCombustivel() {
        return codigoCombustivel;
    }
    public void setCodigoCombustivel(String codigoCombustivel) {
        this.codigoCombustivel = codigoCombustivel;
    }
    public String getDescricaoCombustivel() {
        return descricaoCombustivel;
    }
    public void setDescricaoCombustivel(String descricaoCombustivel) {
        this.descricaoCombustivel = descricaoCombustivel;
    }
    public String getInteresseCliente() {
        return interesseCliente;
    }
    public void setInteresseCliente(String interesseCliente) {
        this.interesseCliente = interesseCliente;
    }
    public Double getValorBaseCliente() {
        return valorBaseCliente;
    }
    public void setValorBaseCliente(Double valorBaseCliente) {
        this.valorBaseCliente = valorBaseCliente;
    }
    public Double getValorMercado() {
        return valorMercado;
    }
    public void setValorMercado(Double valorMercado) {
        this.valorMercado = valorMercado;
    }
    public String getDataPedido() {
        return dataPedido;
    }
    public void setDataPedido(String dataPedido) {
        this.dataPedido = dataPedido;
    }
    public String getEstadoPedido() {
        return estadoPedido;
    }
    public void setEstadoPedido(String estadoPedido) {
        this.estadoPedido = estadoPedido;
    }
    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }
    public void setCodigoTipoVeiculo(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }
    public String getSolicitante() {
        return solicitante;
    }
    public void setSolicitante(String solicitante) {
        this.solicitante = solicitante;
    }
    //endregion

    //region constructors
    public AvaliacaoSeminovo() throws Exception {
    }
    /**
     * Fills every field from the JSON; if a required key is missing or a phone number is rejected,
     * the exception propagates and no object is returned.
     */
    public AvaliacaoSeminovo(JSONObject json) throws Exception {
        carregarDadosJson(json);
    }
    //endregion

    //region private methods
    private void carregarDadosJson(JSONObject json) throws Exception {
        // getString, getInt and getDouble throw JSONException when a key is absent, so every key
        // read this way is required; only CodigosItemChecklist and Cotacao below are optional.
        this.setCodigoAvaliacaoSeminovo(json.getString(AvaliacaoSeminovoKeys.CODIGO_AVALIACAO_SEMINOVO));
        this.setAnoFabricacao(json.getInt(AvaliacaoSeminovoKeys.ANO_FABRICACAO));
        this.setAnoModelo(json.getInt(AvaliacaoSeminovoKeys.ANO_MODELO));
        this.setCodigoFilial(json.getString(AvaliacaoSeminovoKeys.CODIGO_FILIAL));
        this.setCodigoTipoVeiculo(json.getInt(AvaliacaoSeminovoKeys.CODIGO_TIPO_VEICULO));
        this.setCorExterna(json.getString(AvaliacaoSeminovoKeys.COR_EXTERNA));
        this.setDataPedido(json.getString(AvaliacaoSeminovoKeys.DATA_PEDIDO));
        this.setCodigoMarca(json.getString(AvaliacaoSeminovoKeys.CODIGO_MARCA));
        this.setDescricaoMarca(json.getString(AvaliacaoSeminovoKeys.DESCRICAO_MARCA));
        this.setCodigoModelo(json.getString(AvaliacaoSeminovoKeys.CODIGO_MODELO));
        this.setDescricaoModelo(json.getString(AvaliacaoSeminovoKeys.DESCRICAO_MODELO));
        this.setCodigoCombustivel(json.getString(AvaliacaoSeminovoKeys.CODIGO_COMBUSTIVEL));
        this.setDescricaoCombustivel(json.getString(AvaliacaoSeminovoKeys.DESCRICAO_COMBUSTIVEL));
        this.setEstadoPedido(json.getString(AvaliacaoSeminovoKeys.ESTADO_PEDIDO));
        this.setInteresseCliente(json.getString(AvaliacaoSeminovoKeys.INTERESSE_CLIENTE));
        this.setCodigoCliente(json.getInt(AvaliacaoSeminovoKeys.CODIGO_CLIENTE));
        this.setNomeCliente(json.getString(AvaliacaoSeminovoKeys.NOME_CLIENTE));
        // The DDD keys may come in the old or in the new form.
        String dddTelefoneTemporary = json.has(AvaliacaoSeminovoKeys.DDD_TELEFONE_NEW) ? json.getString(AvaliacaoSeminovoKeys.DDD_TELEFONE_NEW) : json.getString(AvaliacaoSeminovoKeys.DDD_TELEFONE);
        // The literal text "null", which is how a JSON null can read through getString, becomes an
        // empty DDD. The DDD is stored before setTelefone, which reads it.
        this.setDddTelefone(dddTelefoneTemporary == null || dddTelefoneTemporary.equals("null") ? "" : dddTelefoneTemporary);
        // The same "null"-to-empty mapping applies, and setTelefone then validates the number, so
        // a malformed phone in the JSON throws IllegalArgumentException out of the constructor.
        this.setTelefone(json.getString(AvaliacaoSeminovoKeys.TELEFONE) == null || json.getString(AvaliacaoSeminovoKeys.TELEFONE).equals("null") ? "" : json.getString(AvaliacaoSeminovoKeys.TELEFONE));
        dddTelefoneTemporary = json.getString(!json.has(AvaliacaoSeminovoKeys.DDD_CELULAR_NEW) ? AvaliacaoSeminovoKeys.DDD_CELULAR : AvaliacaoSeminovoKeys.DDD_CELULAR_NEW); // Old or new key.
        // The mobile DDD is stored before setCelular for the same reason as the landline DDD.
        this.setDddCelular(dddTelefoneTemporary == null || dddTelefoneTemporary.equals("null") ? "" : dddTelefoneTemporary);
        // An empty or "null" celular clears both mobile fields inside setCelular.
        this.setCelular(json.getString(AvaliacaoSeminovoKeys.CELULAR) == null || json.getString(AvaliacaoSeminovoKeys.CELULAR).equals("null") ? "" : json.getString(AvaliacaoSeminovoKeys.CELULAR));
        this.setPlaca(json.getString(AvaliacaoSeminovoKeys.PLACA));
        this.setRenavam(json.getString(AvaliacaoSeminovoKeys.RENAVAM));
        this.setValorBaseCliente(json.getDouble(AvaliacaoSeminovoKeys.VALOR_BASE_CLIENTE));
        this.setValorMercado(json.getDouble(AvaliacaoSeminovoKeys.VALOR_MERCADO));
        this.setSolicitante(json.getString(AvaliacaoSeminovoKeys.SOLICITANTE));
        this.setQuilometragem(json.getInt(AvaliacaoSeminovoKeys.KILOMETRAGEM_VEICULO));
        this.setNotaVeiculo(json.getString(AvaliacaoSeminovoKeys.NOTA_VEICULO));
        this.setObservacao(json.getString(AvaliacaoSeminovoKeys.OBSERVACAO));
        // optJSONArray returns null for an absent key or a non-array value, which leaves
        // codigosItemChecklist as it was.
        JSONArray codigosItemChecklist = json.optJSONArray(AvaliacaoSeminovoKeys.CODIGOS_ITEM_CHECKLIST);
        if(codigosItemChecklist != null){
            this.setCodigosItemChecklist(codigosItemChecklist);
        }
        // isNull() is true both for an absent key and for a JSON null, so neither is read.
        if(!json.isNull(AvaliacaoSeminovoKeys.COTACAO)){
            // CotacaoIcarros builds itself from the nested object; getJSONObject throws if the
            // value is present but is not an object.
            this.setCotacao(new CotacaoIcarros(json.getJSONObject(AvaliacaoSeminovoKeys.COTACAO)));
        }

    }
    //endregion

    //region parcelable implementation

    public AvaliacaoSeminovo(Parcel in){
        // Reads fields in exactly the order writeToParcel writes them; a change of order on one
        // side only misaligns every later read. The setters run again, so setTelefone gets the
        // stored eight digits right after its DDD and rebuilds the same split: "11" and "34567890"
        // give "1134567890", then "11" and "34567890" again.
        this.setCodigoAvaliacaoSeminovo(in.readString());
        this.setCodigoFilial(in.readString());
        this.setCodigoCliente(in.readInt());
        this.setNomeCliente(in.readString());
        this.setDddTelefone(in.readString());
        this.setTelefone(in.readString());
        this.setDddCelular(in.readString());
        this.setCelular(in.readString());
        this.setCodigoMarca(in.readString());
        this.setDescricaoMarca(in.readString());
        this.setCodigoModelo(in.readString());
        this.setDescricaoModelo(in.readString());
        this.setCodigoCombustivel(in.readString());
        this.setDescricaoCombustivel(in.readString());
        this.setPlaca(in.readString());
        this.setRenavam(in.readString());
        this.setCorExterna(in.readString());
        this.setAnoFabricacao(in.readInt());
        this.setAnoModelo(in.readInt());
        this.setInteresseCliente(in.readString());
        this.setValorBaseCliente(in.readDouble());
        this.setValorMercado(in.readDouble());
        this.setDataPedido(in.readString());
        this.setEstadoPedido(in.readString());
        this.setCodigoTipoVeiculo(in.readInt());
        this.setSolicitante(in.readString());
        this.setQuilometragem(in.readInt());
        this.setNotaVeiculo(in.readString());
        this.setObservacao(in.readString());
        // readStringList fills an existing list, so one is created first and assigned directly
        // rather than through a setter.
        codigosItemChecklist = new ArrayList<>();
        in.readStringList(codigosItemChecklist);
        // The class loader of CotacaoIcarros lets the Parcel recreate the nested object; it comes
        // back null when null was written.
        this.setCotacao((CotacaoIcarros) in.readParcelable(CotacaoIcarros.class.getClassLoader()));
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<AvaliacaoSeminovo> CREATOR = new Parcelable.Creator<AvaliacaoSeminovo>(){
        @Override
        public AvaliacaoSeminovo createFromParcel(Parcel source){
            return new AvaliacaoSeminovo(source);
        }

        @Override
        public AvaliacaoSeminovo[] newArray(int size){
            return new AvaliacaoSeminovo[size];
        }
    };

    @Override
    public int describeContents(){
        // Zero: the written data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // The write order here is the read order of the Parcel constructor; any new field goes at
        // the same position in both methods.
        dest.writeString(this.codigoAvaliacaoSeminovo);
        dest.writeString(this.codigoFilial);
        dest.writeInt(this.codigoCliente);
        dest.writeString(this.nomeCliente);
        dest.writeString(this.dddTelefone);
        dest.writeString(this.telefone);
        dest.writeString(this.dddCelular);
        dest.writeString(this.celular);
        dest.writeString(this.codigoMarca);
        dest.writeString(this.descricaoMarca);
        dest.writeString(this.codigoModelo);
        dest.writeString(this.descricaoModelo);
        dest.writeString(this.codigoCombustivel);
        dest.writeString(this.descricaoCombustivel);
        dest.writeString(this.placa);
        dest.writeString(this.renavam);
        dest.writeString(this.corExterna);
        dest.writeInt(this.anoFabricacao);
        dest.writeInt(this.anoModelo);
        dest.writeString(this.interesseCliente);
        dest.writeDouble(this.valorBaseCliente);
        dest.writeDouble(this.valorMercado);
        dest.writeString(this.dataPedido);
        dest.writeString(this.estadoPedido);
        dest.writeInt(this.codigoTipoVeiculo);
        dest.writeString(this.solicitante);
        dest.writeInt(quilometragem);
        dest.writeString(notaVeiculo);
        dest.writeString(observacao);
        dest.writeStringList(codigosItemChecklist);
        // Writes the nested CotacaoIcarros through its own writeToParcel and passes the flags on.
        dest.writeParcelable(cotacao, flags);
    }
    //endregion

    public int getQuilometragem() {
        return quilometragem;
    }
    public void setQuilometragem(int quilometragem) {
        this.quilometragem = quilometragem;
    }
    public String getNotaVeiculo() {
        return notaVeiculo;
    }
    public void setNotaVeiculo(String notaVeiculo) {
        this.notaVeiculo = notaVeiculo;
    }
    public String getObservacao() {
        return observacao;
    }
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
