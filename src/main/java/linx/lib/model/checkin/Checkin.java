/*
 * Holds one vehicle check-in record and converts it between three forms: an incoming JSON object
 * read by the JSONObject constructor, an Android Parcel written by writeToParcel and read by the
 * Parcel constructor, and two outgoing JSON shapes built by toJson and toJsonManter. The nested
 * lists of Solicitacao, ItemChecklistCategoria and EvidenciaDois are built one element at a time
 * from JSON arrays, and are written back through each element's own toJson or toJsonManter. Start
 * and end dates travel as text in the pattern dd/MM/yyyy HH:mm:ss through ParserHelper. Outgoing
 * JSON turns null strings, dates and fuel levels into empty strings or zero, so the receiver never
 * sees a JSON null for those keys.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import linx.lib.model.consultaEstoque.Veiculo;
import linx.lib.util.ParserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable and not synchronized; every getter returns the field itself, so a caller that edits a
 * returned list edits this record.
 */
public class Checkin implements Parcelable {

    /**
     * Android finds this field by reflection when unparceling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<Checkin> CREATOR = new Creator<Checkin>() {

        @Override
        public Checkin[] newArray(int size) {
            return new Checkin[size];
        }

        // Delegates to the Parcel constructor, which must consume exactly what writeToParcel
        // produced.
        @Override
        public Checkin createFromParcel(Parcel source) {
            return new Checkin(source);
        }
    };
    private Cliente cliente;
    private int codigoCheckin;
    private int codigoTipoVeiculo;
    private String placaVeiculo;
    private String veiculo;
    private String proprietario;
    private String codigoConsultor;
    private String nomeConsultor;
    /**
     * Starts as EMPTY in the no-argument constructor; the JSON constructor leaves it null when the
     * key is absent.
     */
    private NivelCombustivel nivelCombustivel;
    /**
     * Boxed so a missing mileage can stay null in memory, but every outgoing form writes null as
     * 0, so null does not survive a parcel round trip.
     */
    private Integer quilometragem;
    private int numeroPrisma;
    private String corPrisma;
    /**
     * Only set through its setter; neither constructor reads it and neither writeToParcel nor
     * either JSON method writes it.
     */
    private String corExterna;
    /**
     * Kept as raw text, not parsed into a Date like dtaInicio and dtaTermino.
     */
    private String dataHora;
    private String observacao;
    /**
     * Sent only by toJson, as an empty string when null; toJsonManter leaves it out.
     */
    private String chassiManter;
    /**
     * Never read from incoming JSON, but always written by both JSON methods and carried through
     * the parcel.
     */
    private int codigoClienteManter;
    /**
     * Created empty by the no-argument and Parcel constructors; the JSON constructor leaves it
     * null unless the key holds an array.
     */
    private List<Solicitacao> solicitacoes;
    private List<ItemChecklistCategoria> codigosItemChecklistCategoria;
    private VeiculoCheckin veiculoCliente;
    private Date dtaInicio;
    private Date dtaTermino;
    private String codigoAgenda;
    /**
     * Filled from the Evidencias array and carried through the parcel, but neither toJson nor
     * toJsonManter writes it.
     */
    private List<EvidenciaDois> evidencias;
    /**
     * A preformatted evidence payload passed through as a string; only toJson sends it, as an
     * empty string when null.
     */
    private String jsonEvidencia;
    /**
     * Boxed and written with writeValue so null survives parceling; the JSON constructor, by
     * contrast, requires the key.
     */
    private Double valorVeiculo;


    public String getJsonEvidencia() {
        return jsonEvidencia;
    }

    public void setJsonEvidencia(String jsonEvidencia) {
        this.jsonEvidencia = jsonEvidencia;
    }

    /**
     * Gives a fresh record non-null lists and an EMPTY fuel level, so callers can add to the lists
     * at once without null checks.
     */
    public Checkin() {
        this.nivelCombustivel = NivelCombustivel.EMPTY;
        this.solicitacoes = new ArrayList<Solicitacao>();
        this.codigosItemChecklistCategoria = new ArrayList<ItemChecklistCategoria>();
        this.evidencias = new ArrayList<EvidenciaDois>();
    }

    /**
     * Unlike the no-argument constructor, this one does not call it, so every list and the fuel
     * level stay null when their keys are missing. Each field is read only when its key is
     * present, and a value of the wrong type makes the typed getters throw JSONException.
     * ParseException comes from a date string that does not fit dd/MM/yyyy HH:mm:ss.
     */
    public Checkin(JSONObject json) throws JSONException, ParseException {
        // The first fields use literal keys that match the CheckinKeys constants, so a key rename
        // must change both places.
        if (json.has("CodigoCheckin")) {
            setCodigoCheckin(json.getInt("CodigoCheckin"));
        }
        if (json.has("CodigoTipoVeiculo")) {
            setCodigoTipoVeiculo(json.getInt("CodigoTipoVeiculo"));
        }
        if (json.has("PlacaVeiculo")) {
            setPlacaVeiculo(json.getString("PlacaVeiculo"));
        }
        if (json.has("Veiculo")) {
            setVeiculo(json.getString("Veiculo"));
        }
        if (json.has("Proprietario")) {
            setProprietario(json.getString("Proprietario"));
        }
        if (json.has("CodigoConsultor")) {
            setCodigoConsultor(json.getString("CodigoConsultor"));
        }
        if (json.has("NomeConsultor")) {
            setNomeConsultor(json.getString("NomeConsultor"));
        }
        if (json.has("NivelCombustivel")) {
            setNivelCombustivel(json.getInt("NivelCombustivel"));
        }
        if (json.has("Quilometragem")) {
            setQuilometragem(json.getInt("Quilometragem"));
        }
        if (json.has("NumeroPrisma")) {
            setNumeroPrisma(json.getInt("NumeroPrisma"));
        }
        if (json.has("CorPrisma")) {
            setCorPrisma(json.getString("CorPrisma"));
        }
        // A blank or whitespace-only DataHora is ignored, so dataHora stays null instead of
        // holding an empty string.
        if (json.has("DataHora") && !json.getString("DataHora").trim().isEmpty()) {
            setDataHora(json.getString("DataHora"));
        }
        if (json.has("Observacao")) {
            setObservacao(json.getString("Observacao"));
        }
        // optJSONArray returns null when the value is not an array, so a scalar or object under
        // this key is skipped silently rather than raising an error.
        if (json.has("Solicitacoes")) {
            JSONArray solicitacoes = json.optJSONArray("Solicitacoes");
            if (solicitacoes != null) {
                setSolicitacoes(solicitacoes);
            }
        }
        if (json.has("CodigosItemChecklistCategoria")) {
            JSONArray codigosItemsChecklistCategoria = json.optJSONArray("CodigosItemChecklistCategoria");
            if (codigosItemsChecklistCategoria != null) {
                setItensChecklistCategoria(codigosItemsChecklistCategoria);
            }
        }
        if (json.has("Evidencias")) {
            JSONArray evidencias = json.optJSONArray("Evidencias");
            if (evidencias != null) {
                setEvidencias(evidencias);
            }
        }
        if (json.has("ChassiManter")) {
            setChassiManter(json.getString("ChassiManter"));
        }

        // Passes the value's string form to the Cliente parser; when the key is absent, cliente is
        // set to null explicitly.
        if (json.has(CheckinKeys.CLIENTE)) {
            setCliente(Cliente.Companion.fromJson(json.getString(CheckinKeys.CLIENTE)));

        } else {
            setCliente(null);
        }

        // When the key is present but its value is not an object, veiculoCliente is left unset,
        // which still means null here.
        if (json.has(CheckinKeys.VEICULO_CLIENTE)) {
            JSONObject veiculoCliente = json.optJSONObject(CheckinKeys.VEICULO_CLIENTE);
            if (veiculoCliente != null) {
                setVeiculoCliente(new VeiculoCheckin(json.optJSONObject(CheckinKeys.VEICULO_CLIENTE)));
            }

        } else {
            setVeiculoCliente(null);
        }

        // A present but empty date string goes to ParserHelper.parseDate unchanged; only an absent
        // key yields null directly.
        if (json.has(CheckinKeys.DTA_INICIO)) {
            setDtaInicio(ParserHelper.parseDate(json.getString(CheckinKeys.DTA_INICIO), "dd/MM/yyyy HH:mm:ss"));
        } else {
            setDtaInicio(null);
        }
        if (json.has(CheckinKeys.DTA_TERMINO)) {
            setDtaTermino(ParserHelper.parseDate(json.getString(CheckinKeys.DTA_TERMINO), "dd/MM/yyyy HH:mm:ss"));
        } else {
            setDtaTermino(null);
        }

        if (json.has(CheckinKeys.CODIGO_AGENDA)) {
            setCodigoAgenda(json.getString(CheckinKeys.CODIGO_AGENDA));
        }

        if (json.has(CheckinKeys.JSON_EVIDENCIA)) {
            setJsonEvidencia(json.getString(CheckinKeys.JSON_EVIDENCIA));
        }

        // Read last, after every other field has been set; a missing key throws, so no object is
        // returned. Neither toJson nor toJsonManter writes this key, so their output is not
        // accepted back by this constructor.
        if (json.has(CheckinKeys.VALOR_VEICULO)) {
            setValorVeiculo(json.getDouble(CheckinKeys.VALOR_VEICULO));
        } else {
            throw new JSONException("Missing key: \"" + CheckinKeys.VALOR_VEICULO + "\".");
        }
    }

    /**
     * Fields come back in the exact write order used by writeToParcel; a read in the wrong place
     * shifts every later value.
     */
    public Checkin(Parcel parcel) {
        this.codigoCheckin = parcel.readInt();
        this.codigoTipoVeiculo = parcel.readInt();
        this.placaVeiculo = parcel.readString();
        this.veiculo = parcel.readString();
        this.proprietario = parcel.readString();
        this.codigoConsultor = parcel.readString();
        this.nomeConsultor = parcel.readString();
        // writeToParcel stores a null fuel level as 0, so fromInt(0) decides what a record that
        // had no level becomes.
        this.nivelCombustivel = NivelCombustivel.fromInt(parcel.readInt());
        // Auto-boxes the stored int, so a mileage that was null before parceling comes back as 0.
        this.quilometragem = parcel.readInt();
        this.numeroPrisma = parcel.readInt();
        this.corPrisma = parcel.readString();
        this.dataHora = parcel.readString();
        this.observacao = parcel.readString();
        this.chassiManter = parcel.readString();
        this.codigoClienteManter = parcel.readInt();
        // The lists must exist before readTypedList, which fills the list it is given instead of
        // returning a new one.
        this.solicitacoes = new ArrayList<Solicitacao>();
        this.codigosItemChecklistCategoria = new ArrayList<ItemChecklistCategoria>();
        this.evidencias = new ArrayList<EvidenciaDois>();
        parcel.readTypedList(this.solicitacoes, Solicitacao.CREATOR);
        parcel.readTypedList(this.codigosItemChecklistCategoria, ItemChecklistCategoria.CREATOR);
        parcel.readTypedList(this.evidencias, EvidenciaDois.CREATOR);
        // Goes through the setters, so any logic added to setCliente or setVeiculoCliente also
        // runs on unparceling.
        setCliente(parcel.readParcelable(Cliente.class.getClassLoader()));
        setVeiculoCliente(parcel.readParcelable(Veiculo.class.getClassLoader()));
        // Yields null when no date was written.
        this.dtaInicio = (Date) parcel.readSerializable();
        this.dtaTermino = (Date) parcel.readSerializable();
        this.codigoAgenda = parcel.readString();
        this.jsonEvidencia = parcel.readString();
        // readValue returns null when writeValue stored a null, so an unknown vehicle value stays
        // distinguishable from zero.
        this.valorVeiculo = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format that the Parcel constructor reads back. Keep the two
        // lists in step, including the three typed lists, the two parcelables and the two dates as
        // serializable values, which may be null.
        dest.writeInt(this.codigoCheckin);
        dest.writeInt(this.codigoTipoVeiculo);
        dest.writeString(this.placaVeiculo);
        dest.writeString(this.veiculo);
        dest.writeString(this.proprietario);
        dest.writeString(this.codigoConsultor);
        dest.writeString(this.nomeConsultor);
        // Writes the numeric level, or 0 when the field is null, matching the fromInt read in the
        // Parcel constructor.
        dest.writeInt(this.nivelCombustivel != null ? this.nivelCombustivel.level() : 0);
        // Null mileage becomes 0 because Parcel.writeInt cannot store a null.
        dest.writeInt(this.quilometragem != null ? this.quilometragem : 0);
        dest.writeInt(this.numeroPrisma);
        dest.writeString(this.corPrisma);
        dest.writeString(this.dataHora);
        dest.writeString(this.observacao);
        dest.writeString(this.chassiManter);
        dest.writeInt(this.codigoClienteManter);
        dest.writeTypedList(this.solicitacoes);
        dest.writeTypedList(this.codigosItemChecklistCategoria);
        dest.writeTypedList(this.evidencias);
        // Both nested objects are written with writeParcelable, which records their class so the
        // reader can rebuild them.
        dest.writeParcelable(this.cliente, flags);
        dest.writeParcelable(this.veiculoCliente, flags);
        dest.writeSerializable(this.dtaInicio);
        dest.writeSerializable(this.dtaTermino);
        dest.writeString(this.codigoAgenda);
        dest.writeString(this.jsonEvidencia);
        // writeValue tags the value's type, so the Parcel constructor reads it back with readValue
        // rather than readDouble.
        dest.writeValue(this.valorVeiculo);
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public int getCodigoTipoVeiculo() {
        return codigoTipoVeiculo;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public String getProprietario() {
        return proprietario;
    }

    public String getCodigoConsultor() {
        return codigoConsultor;
    }

    public String getNomeConsultor() {
        return nomeConsultor;
    }

    public NivelCombustivel getNivelCombustivel() {
        return nivelCombustivel;
    }

    public Integer getQuilometragem() {
        return quilometragem;
    }

    public void setQuilometragem(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    public int getNumeroPrisma() {
        return numeroPrisma;
    }

    public void setNumeroPrisma(int numeroPrisma) {
        this.numeroPrisma = numeroPrisma;
    }

    public String getCorPrisma() {
        return corPrisma;
    }

    public void setCorPrisma(String corPrisma) {
        this.corPrisma = corPrisma;
    }

    public String getCorExterna() {
        return corExterna;
    }

    public void setCorExterna(String corExterna) {
        this.corExterna = corExterna;
    }

    public String getDataHora() {
        return dataHora;
    }

    public String getObservacao() {
        return observacao;
    }

    /**
     * Returns the live list, which is null after JSON parsing when the Solicitacoes key was
     * missing or not an array.
     */
    public List<Solicitacao> getSolicitacoes() {
        return solicitacoes;
    }

    public List<EvidenciaDois> getEvidencias() {
        return evidencias;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public void setCodigoTipoVeiculo(int codigoTipoVeiculo) {
        this.codigoTipoVeiculo = codigoTipoVeiculo;
    }

    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    public void setCodigoConsultor(String codigoConsultor) {
        this.codigoConsultor = codigoConsultor;
    }

    public void setNomeConsultor(String nomeConsultor) {
        this.nomeConsultor = nomeConsultor;
    }

    public void setNivelCombustivel(NivelCombustivel nivelCombustivel) {
        this.nivelCombustivel = nivelCombustivel;
    }

    /**
     * Maps a numeric level, as received in JSON, to its enum through NivelCombustivel.fromInt.
     */
    public void setNivelCombustivel(int nivelCombustivel) {
        this.nivelCombustivel = NivelCombustivel.fromInt(nivelCombustivel);
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setSolicitacoes(List<Solicitacao> solicitacoes) {
        this.solicitacoes = solicitacoes;
    }

    /**
     * Always replaces the existing list with a new one, so an empty array leaves an empty list,
     * not null. getJSONObject throws JSONException on any element that is not an object, and the
     * list then keeps only the elements read before it.
     */
    private void setSolicitacoes(JSONArray jsonArraySolicitacoes) throws JSONException {
        int len = jsonArraySolicitacoes.length();

        this.solicitacoes = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            JSONObject json = jsonArraySolicitacoes.getJSONObject(i);
            Solicitacao solicitacao = new Solicitacao(json);
            this.solicitacoes.add(solicitacao);
        }
    }

    public List<ItemChecklistCategoria> getItensChecklistCategoria() {
        return codigosItemChecklistCategoria;
    }

    public void setItensChecklistCategoria(List<ItemChecklistCategoria> itensChecklistCategoria) {
        this.codigosItemChecklistCategoria = itensChecklistCategoria;
    }

    /**
     * Public, unlike the other two array setters, and it replaces the list the same way, so
     * callers can reload the checklist from JSON after construction.
     */
    public void setItensChecklistCategoria(JSONArray jsonArrayItensChecklist) throws JSONException {
        int len = jsonArrayItensChecklist.length();

        this.codigosItemChecklistCategoria = new ArrayList<ItemChecklistCategoria>();

        for (int i = 0; i < len; i++) {
            JSONObject json = jsonArrayItensChecklist.getJSONObject(i);
            ItemChecklistCategoria itemChecklistCategoria = new ItemChecklistCategoria(json);
            this.codigosItemChecklistCategoria.add(itemChecklistCategoria);
        }
    }

    public int getCodigoClienteManter() {
        return codigoClienteManter;
    }

    public void setCodigoClienteManter(int codigoClienteManter) {
        this.codigoClienteManter = codigoClienteManter;
    }

    public String getChassiManter() {
        return chassiManter;
    }

    public void setChassiManter(String chassiManter) {
        this.chassiManter = chassiManter;
    }

    /**
     * Builds a new EvidenciaDois for each object in the array; element order is kept, and an
     * element that is not an object throws JSONException.
     */
    private void setEvidencias(JSONArray evidencias) throws JSONException {
        int len = evidencias.length();

        this.evidencias = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            JSONObject json = evidencias.getJSONObject(i);
            this.evidencias.add(new EvidenciaDois(json));
        }
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public VeiculoCheckin getVeiculoCliente() {
        return veiculoCliente;
    }

    public void setVeiculoCliente(VeiculoCheckin veiculoCliente) {
        this.veiculoCliente = veiculoCliente;
    }

    public Date getDtaInicio() {
        return dtaInicio;
    }

    public void setDtaInicio(Date dtaInicio) {
        this.dtaInicio = dtaInicio;
    }

    public Date getDtaTermino() {
        return dtaTermino;
    }

    public void setDtaTermino(Date dtaTermino) {
        this.dtaTermino = dtaTermino;
    }

    public String getCodigoAgenda() {
        return codigoAgenda;
    }

    public void setCodigoAgenda(String codigoAgenda) {
        this.codigoAgenda = codigoAgenda;
    }

    public Double getValorVeiculo() {
        return valorVeiculo;
    }

    public void setValorVeiculo(Double valorVeiculo) {
        this.valorVeiculo = valorVeiculo;
    }

    /**
     * Builds the general outgoing shape: it includes ChassiManter and JsonEvidencia, leaves out
     * Quilometragem and VeiculoCliente, and writes each checklist item with its plain toJson.
     */
    public JSONObject toJson() throws JSONException {

        JSONArray jsonArraySolicitacoes = new JSONArray();
        // A null list is replaced by an empty one, so the key is always sent as an array, possibly
        // empty.
        for (Solicitacao solicitacao : solicitacoes != null ? solicitacoes : new ArrayList<Solicitacao>()) {
            jsonArraySolicitacoes.put(solicitacao.toJson());
        }

        JSONArray jsonArrayItensChecklist = new JSONArray();
        for (ItemChecklistCategoria itemChecklist : codigosItemChecklistCategoria != null ? codigosItemChecklistCategoria : new ArrayList<ItemChecklistCategoria>()) {
            jsonArrayItensChecklist.put(itemChecklist.toJson());
        }

        JSONObject object = new JSONObject();
        object.put(CheckinKeys.CODIGO_CLIENTE_MANTER, this.codigoClienteManter);
        object.put(CheckinKeys.CODIGO_CHECKIN, this.codigoCheckin);
        // Null strings are sent as empty strings, so every key is present with a string value.
        object.put(CheckinKeys.CODIGO_CONSULTOR, this.codigoConsultor != null ? this.codigoConsultor : "");
        object.put(CheckinKeys.CODIGO_TIPO_VEICULO, this.codigoTipoVeiculo);
        object.put(CheckinKeys.NIVEL_COMBUSTIVEL, this.nivelCombustivel != null ? this.nivelCombustivel.level() : 0);
        object.put(CheckinKeys.NUMERO_PRISMA, this.numeroPrisma);
        object.put(CheckinKeys.COR_PRISMA, this.corPrisma != null ? this.corPrisma : "");
        object.put(CheckinKeys.OBSERVACAO, this.observacao != null ? this.observacao : "");
        object.put(CheckinKeys.SOLICITACOES, jsonArraySolicitacoes);
        object.put(CheckinKeys.CODIGOS_ITEM_CHECKLIST_CATEGORIA, jsonArrayItensChecklist);
        object.put(CheckinKeys.CHASSI_MANTER, this.chassiManter != null ? this.chassiManter : "");
        // A null date becomes an empty string, while a set date is formatted with the same pattern
        // the JSON constructor parses, so dates round trip in text form.
        object.put(CheckinKeys.DTA_INICIO, this.dtaInicio != null ? ParserHelper.formatDate(this.dtaInicio, "dd/MM/yyyy HH:mm:ss") : "");
        object.put(CheckinKeys.DTA_TERMINO, this.dtaTermino != null ? ParserHelper.formatDate(this.dtaTermino, "dd/MM/yyyy HH:mm:ss") : "");
        object.put(CheckinKeys.CODIGO_AGENDA, this.codigoAgenda != null ? this.codigoAgenda : "");
        object.put(CheckinKeys.JSON_EVIDENCIA, this.jsonEvidencia != null ? this.jsonEvidencia : "");

        return object;
    }

    /**
     * Builds the alternative outgoing shape. It differs from toJson in four ways: it adds
     * Quilometragem and VeiculoCliente, it writes checklist items with toJsonManter, and it leaves
     * out ChassiManter and JsonEvidencia.
     */
    public JSONObject toJsonManter() throws JSONException {

        JSONArray jsonArraySolicitacoes = new JSONArray();
        for (Solicitacao solicitacao : solicitacoes != null ? solicitacoes : new ArrayList<Solicitacao>()) {
            jsonArraySolicitacoes.put(solicitacao.toJson());
        }

        JSONArray jsonArrayItensChecklist = new JSONArray();
        for (ItemChecklistCategoria itemChecklist : codigosItemChecklistCategoria != null ? codigosItemChecklistCategoria : new ArrayList<ItemChecklistCategoria>()) {
            // Uses each item's toJsonManter, so the checklist entries can take a different shape
            // from the ones toJson sends.
            jsonArrayItensChecklist.put(itemChecklist.toJsonManter());
        }

        JSONObject object = new JSONObject();
        object.put(CheckinKeys.CODIGO_CLIENTE_MANTER, this.codigoClienteManter);
        object.put(CheckinKeys.CODIGO_CHECKIN, this.codigoCheckin);
        object.put(CheckinKeys.CODIGO_CONSULTOR, this.codigoConsultor != null ? this.codigoConsultor : "");
        object.put(CheckinKeys.CODIGO_TIPO_VEICULO, this.codigoTipoVeiculo);
        object.put(CheckinKeys.NIVEL_COMBUSTIVEL, this.nivelCombustivel != null ? this.nivelCombustivel.level() : 0);
        // Null mileage is sent as 0, matching how the parcel stores it.
        object.put(CheckinKeys.QUILOMETRAGEM, this.quilometragem != null ? this.quilometragem : 0);
        object.put(CheckinKeys.NUMERO_PRISMA, this.numeroPrisma);
        object.put(CheckinKeys.COR_PRISMA, this.corPrisma != null ? this.corPrisma : "");
        object.put(CheckinKeys.OBSERVACAO, this.observacao != null ? this.observacao : "");
        object.put(CheckinKeys.SOLICITACOES, jsonArraySolicitacoes);
        object.put(CheckinKeys.CODIGOS_ITEM_CHECKLIST_CATEGORIA, jsonArrayItensChecklist);
        object.put(CheckinKeys.DTA_INICIO, this.dtaInicio != null ? ParserHelper.formatDate(this.dtaInicio, "dd/MM/yyyy HH:mm:ss") : "");
        object.put(CheckinKeys.DTA_TERMINO, this.dtaTermino != null ? ParserHelper.formatDate(this.dtaTermino, "dd/MM/yyyy HH:mm:ss") : "");
        object.put(CheckinKeys.CODIGO_AGENDA, this.codigoAgenda != null ? this.codigoAgenda : "");

        // When no vehicle is attached, a new VeiculoCheckin built with its no-argument constructor
        // stands in, so VeiculoCliente is always sent as an object.
        VeiculoCheckin veiculoCheckin;
        if (this.veiculoCliente == null) {
            veiculoCheckin = new VeiculoCheckin();
        } else {
            veiculoCheckin = this.veiculoCliente;
        }

        object.put(CheckinKeys.VEICULO_CLIENTE, veiculoCheckin.toJsonObject());

        return object;
    }

    /**
     * Lists all parceled fields but not corExterna; the lists print through their own toString.
     */
    @Override
    public String toString() {
        return "Checkin [codigoCheckin=" + codigoCheckin
                + ", codigoTipoVeiculo=" + codigoTipoVeiculo
                + ", placaVeiculo=" + placaVeiculo + ", veiculo=" + veiculo
                + ", proprietario=" + proprietario + ", nomeConsultor=" + nomeConsultor
                + ", nivelCombustivel=" + nivelCombustivel
                + ", quilometragem=" + quilometragem + ", numeroPrisma="
                + numeroPrisma + ", corPrisma=" + corPrisma + ", dataHora="
                + dataHora + ", observacao=" + observacao + ", solicitacoes="
                + solicitacoes + ", codigosItemChecklistCategoria="
                + codigosItemChecklistCategoria + ", evidencias=" + evidencias
                + ", cliente=" + cliente + ", veiculoCliente=" + veiculoCliente
                + ", codigoClienteManter=" + codigoClienteManter
                + ", chassiManter=" + chassiManter
                + ", dtaInicio=" + dtaInicio
                + ", dtaTermino=" + dtaTermino
                + ", codigoConsultor" + codigoConsultor
                + ", codigoAgenda=" + codigoAgenda
                + ", jsonEvidencia=" + jsonEvidencia
                + ", valorVeiculo=" + valorVeiculo
                + "]";
    }

    /**
     * Holds the JSON key names that the constructor and both JSON methods share, so one constant
     * change renames a key everywhere the constant is used.
     */
    private static class CheckinKeys {

        public static final String CODIGO_CHECKIN = "CodigoCheckin";
        public static final String CODIGO_TIPO_VEICULO = "CodigoTipoVeiculo";
        public static final String PLACA_VEICULO = "PlacaVeiculo";
        public static final String VEICULO = "Veiculo";
        public static final String PROPRIETARIO = "Proprietario";
        public static final String CODIGO_CONSULTOR = "CodigoConsultor";
        public static final String NOME_CONSULTOR = "NomeConsultor";
        public static final String NIVEL_COMBUSTIVEL = "NivelCombustivel";
        public static final String QUILOMETRAGEM = "Quilometragem";
        public static final String NUMERO_PRISMA = "NumeroPrisma";
        public static final String COR_PRISMA = "CorPrisma";
        public static final String DATA_HORA = "DataHora";
        public static final String OBSERVACAO = "Observacao";
        public static final String SOLICITACOES = "Solicitacoes";
        public static final String CODIGOS_ITEM_CHECKLIST_CATEGORIA = "CodigosItemChecklistCategoria";
        public static final String EVIDENCIAS = "Evidencias";
        public static final String CHASSI_MANTER = "ChassiManter";
        public static final String CODIGO_CLIENTE_MANTER = "CodigoClienteManter";
        public static final String CLIENTE = "Cliente";
        public static final String VEICULO_CLIENTE = "VeiculoCliente";
        public static final String DTA_INICIO = "DtaInicio";
        public static final String DTA_TERMINO = "DtaTermino";
        public static final String CODIGO_AGENDA = "CodigoAgenda";
        public static final String JSON_EVIDENCIA = "JsonEvidencia";
        public static final String VALOR_VEICULO = "ValorVeiculo";
    }
}
