/*
 * Holds one schedule entry: vehicle, customer, status strings, and the entry's date, start time
 * and end time. An entry can be built from a JSON object, in which most keys are required, from
 * the Parcel that writeToParcel produces, or from the plain constructors. toJson writes the JSON
 * keys back out, with dates formatted by TextFormatter. isOrdemServicoAberta, isBloqueado and the
 * related checks compare corStatus against fixed strings, so corStatus must be non-null before
 * they run. osAberta, dividido and divisao live only in memory, because neither the JSON form nor
 * the Parcel form carries them.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

import linx.lib.model.TipoDado;
import linx.lib.util.ParserHelper;
import linx.lib.util.TextFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class Agenda implements Parcelable {
    /**
     * Parcelable requires this static CREATOR. createFromParcel rebuilds an Agenda through the
     * Parcel constructor, so the read order there must match writeToParcel exactly.
     */
    public static final Parcelable.Creator<Agenda> CREATOR = new Parcelable.Creator<Agenda>() {

        @Override
        public Agenda[] newArray(int size) {
            return new Agenda[size];
        }

        @Override
        public Agenda createFromParcel(Parcel source) {
            return new Agenda(source);
        }
    };
    private String codigoAgenda;
    private int codigoCheckin;
    private String veiculo;
    private String placaVeiculo;
    private String chassiVeiculo;
    private String nomeCliente;
    private int codigoCliente;
    private String corStatus;
    private String corBordaStatus;
    private boolean selecionavel;
    private Date dataAgenda;
    private Date horaAgenda;
    private Date horaFimAgenda;
    private String codigoModeloVeiculo;
    private boolean importado;
    /**
     * Only setOsAberta changes this flag, and nothing in the class sets it back to false.
     * isOrdemServicoAberta ORs it with the status-string check.
     */
    private boolean osAberta = false;
    private boolean dividido;
    private boolean divisao;
    private boolean clicavel;
    /**
     * Gson maps the JSON name "DataPrevisaoEntrega" onto this field. Fields without the annotation
     * are matched by their own names under Gson's default naming.
     */
    @SerializedName("DataPrevisaoEntrega")
    private String previsaoEntrega;
    private String clienteAguarda;
    private boolean fiatProfessional;

    public Agenda() {
    }

    /**
     * Sets the fifteen core fields. clicavel, previsaoEntrega, clienteAguarda, fiatProfessional
     * and the three flags keep their defaults of false or null. getCopia goes through this
     * constructor, which is why it does not carry those fields over.
     */
    public Agenda(String codigoAgenda, int codigoCheckin, String veiculo, String placaVeiculo,
                  String chassiVeiculo, String nomeCliente, int codigoCliente, String corStatus,
                  String corBordaStatus, boolean selecionavel, Date dataAgenda, Date horaAgenda, Date horaFimAgenda,
                  String codigoModeloVeiculo,
                  boolean importado) {
        this.codigoAgenda = codigoAgenda;
        this.codigoCheckin = codigoCheckin;
        this.veiculo = veiculo;
        this.placaVeiculo = placaVeiculo;
        this.chassiVeiculo = chassiVeiculo;
        this.nomeCliente = nomeCliente;
        this.codigoCliente = codigoCliente;
        this.corStatus = corStatus;
        this.corBordaStatus = corBordaStatus;
        this.selecionavel = selecionavel;
        this.dataAgenda = dataAgenda;
        this.horaAgenda = horaAgenda;
        this.horaFimAgenda = horaFimAgenda;
        this.codigoModeloVeiculo = codigoModeloVeiculo;
        this.importado = importado;
    }

    /**
     * Agenda with the given values; the board copies an appointment with it, with a new start and
     * end, to split it over two pages. osAberta, dividido and divisao keep their defaults.
     */
    public Agenda(String codigoAgenda, int codigoCheckin, String veiculo, String placaVeiculo,
                  String nomeCliente, String corStatus, String corBordaStatus, boolean selecionavel,
                  Date dataAgenda, Date horaAgenda, Date horaFimAgenda, String codigoModeloVeiculo,
                  boolean importado, int codigoCliente, boolean clicavel, String previsaoEntrega,
                  String clienteAguarda, String chassiVeiculo, boolean fiatProfessional) {
        this(codigoAgenda, codigoCheckin, veiculo, placaVeiculo, chassiVeiculo, nomeCliente,
                codigoCliente, corStatus, corBordaStatus, selecionavel, dataAgenda, horaAgenda,
                horaFimAgenda, codigoModeloVeiculo, importado);
        // These four are the only fields the chained fifteen-argument constructor does not take,
        // so they are set after it returns.
        this.clicavel = clicavel;
        this.previsaoEntrega = previsaoEntrega;
        this.clienteAguarda = clienteAguarda;
        this.fiatProfessional = fiatProfessional;
    }

    /**
     * Every key is tested with has() before it is read. A missing required key throws a
     * JSONException that names the key. Only CodigoCheckin, Veiculo and CodigoModeloVeiculo are
     * optional; when absent, they leave 0 or null. Clicavel and fiatProfessional are never read,
     * so they stay false.
     */
    public Agenda(JSONObject root) throws JSONException, ParseException {
        if (!root.has(AgendaKeys.CODIGO_AGENDA))
            throw new JSONException("Missing key: \"" + AgendaKeys.CODIGO_AGENDA + "\".");

        setCodigoAgenda(root.getString(AgendaKeys.CODIGO_AGENDA));

        if (root.has(AgendaKeys.CODIGO_CHECKIN))
            setCodigoCheckin(root.getInt(AgendaKeys.CODIGO_CHECKIN));

        if (root.has(AgendaKeys.VEICULO))
            setVeiculo(root.getString(AgendaKeys.VEICULO));

        if (!root.has(AgendaKeys.PLACA_VEICULO))
            throw new JSONException("Missing key: \"" + AgendaKeys.PLACA_VEICULO + "\".");

        setPlacaVeiculo(root.getString(AgendaKeys.PLACA_VEICULO));

        if (!root.has(AgendaKeys.CHASSI_VEICULO))
            throw new JSONException("Missing key: \"" + AgendaKeys.CHASSI_VEICULO + "\".");

        setChassiVeiculo(root.getString(AgendaKeys.CHASSI_VEICULO));

        if (!root.has(AgendaKeys.NOME_CLIENTE))
            throw new JSONException("Missing key: \"" + AgendaKeys.NOME_CLIENTE + "\".");

        setNomeCliente(root.getString(AgendaKeys.NOME_CLIENTE));

        if (!root.has(AgendaKeys.CODIGO_CLIENTE))
            throw new JSONException("Missing key: \"" + AgendaKeys.CODIGO_CLIENTE + "\".");

        setCodigoCliente(root.getInt(AgendaKeys.CODIGO_CLIENTE));

        if (!root.has(AgendaKeys.COR_STATUS))
            throw new JSONException("Missing key: \"" + AgendaKeys.COR_STATUS + "\".");

        setCorStatus(root.getString(AgendaKeys.COR_STATUS));

        if (!root.has(AgendaKeys.COR_BORDA_STATUS))
            throw new JSONException("Missing key: \"" + AgendaKeys.COR_BORDA_STATUS + "\".");

        setCorBordaStatus(root.getString(AgendaKeys.COR_BORDA_STATUS));

        if (!root.has(AgendaKeys.SELECIONAVEL))
            throw new JSONException("Missing key: \"" + AgendaKeys.SELECIONAVEL + "\".");

        setSelecionavel(root.getBoolean(AgendaKeys.SELECIONAVEL));

        if (!root.has(AgendaKeys.DATA_AGENDA))
            throw new JSONException("Missing key: \"" + AgendaKeys.DATA_AGENDA + "\".");

        // The date and both times go through the String setters. A malformed HoraAgenda or
        // HoraFimAgenda throws ParseException out of this constructor, and an empty HoraFimAgenda
        // leaves the end time null.
        setDataAgenda(root.getString(AgendaKeys.DATA_AGENDA));

        if (!root.has(AgendaKeys.HORA_AGENDA))
            throw new JSONException("Missing key: \"" + AgendaKeys.HORA_AGENDA + "\".");

        setHoraAgenda(root.getString(AgendaKeys.HORA_AGENDA));

        if (!root.has(AgendaKeys.HORA_FIM_AGENDA))
            throw new JSONException("Missing key: \"" + AgendaKeys.HORA_FIM_AGENDA + "\".");

        setHoraFimAgenda(root.getString(AgendaKeys.HORA_FIM_AGENDA));

        if (root.has(AgendaKeys.CODIGO_MODELO_VEICULO))
            setCodigoModeloVeiculo(root.getString(AgendaKeys.CODIGO_MODELO_VEICULO));

        if (!root.has(AgendaKeys.IMPORTADO))
            throw new JSONException("Missing key: \"" + AgendaKeys.IMPORTADO + "\".");

        setImportado(root.getBoolean(AgendaKeys.IMPORTADO));

        if (!root.has(AgendaKeys.DATA_PREVISAO))
            throw new JSONException("Missing key: \"" + AgendaKeys.DATA_PREVISAO + "\".");

        setPrevisaoEntrega(root.getString(AgendaKeys.DATA_PREVISAO));

        if (!root.has(AgendaKeys.CLIENTE_AGUARDA))
            throw new JSONException("Missing key: \"" + AgendaKeys.CLIENTE_AGUARDA + "\".");

        setClienteAguarda(root.getString(AgendaKeys.CLIENTE_AGUARDA));
    }

    /**
     * Builds an entry with no vehicle or customer. The text fields become empty strings and
     * codigoCliente becomes 0, so contains() can still run on it: contains("") returns true and
     * contains("abc") returns false. clicavel stays false, and previsaoEntrega and clienteAguarda
     * stay null.
     */
    public Agenda(int codigoCheckin, String corStatus, String corBordaStatus,
                  boolean selecionavel, Date dataAgenda, Date horaAgenda, Date horaFimAgenda,
                  boolean importado) {
        this.codigoAgenda = "";
        this.codigoCheckin = codigoCheckin;
        this.veiculo = "";
        this.placaVeiculo = "";
        this.chassiVeiculo = "";
        this.nomeCliente = "";
        this.codigoCliente = 0;
        this.codigoModeloVeiculo = "";
        this.corStatus = corStatus;
        this.corBordaStatus = corBordaStatus;
        this.selecionavel = selecionavel;
        this.dataAgenda = dataAgenda;
        this.horaAgenda = horaAgenda;
        this.horaFimAgenda = horaFimAgenda;
        this.importado = importado;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and changing one side without
     * the other shifts every later read. A null date was written as 0L, so it comes back as a Date
     * at 0 ms rather than null. osAberta, dividido and divisao are not in the parcel and come back
     * false.
     */
    public Agenda(Parcel in) {
        this.codigoAgenda = in.readString();
        this.codigoCheckin = in.readInt();
        this.veiculo = in.readString();
        this.placaVeiculo = in.readString();
        this.chassiVeiculo = in.readString();
        this.nomeCliente = in.readString();
        this.codigoCliente = in.readInt();
        this.corStatus = in.readString();
        this.corBordaStatus = in.readString();
        // Booleans travel as ints: 1 reads as true, and any other value reads as false.
        this.selecionavel = (in.readInt() == 1) ? true : false;
        this.dataAgenda = new Date(in.readLong());
        this.horaAgenda = new Date(in.readLong());
        this.horaFimAgenda = new Date(in.readLong());
        this.codigoModeloVeiculo = in.readString();
        this.importado = (in.readInt() == 1) ? true : false;
        this.clicavel = (in.readInt() == 1) ? true : false;
        this.previsaoEntrega = in.readString();
        this.clienteAguarda = in.readString();
        this.fiatProfessional = (in.readInt() == 1);
    }

    public String getCodigoAgenda() {
        return codigoAgenda;
    }

    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public String getChassiVeiculo() {
        return chassiVeiculo;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getCorStatus() {
        return corStatus;
    }

    public String getCorBordaStatus() {
        return corBordaStatus;
    }

    public boolean isSelecionavel() {
        return selecionavel;
    }

    public void setOsAberta() {
        osAberta = true;
    }

    /**
     * Returns true once setOsAberta has been called, or when corStatus equals "#0000CD". Because
     * || short-circuits, a null corStatus throws NullPointerException only while osAberta is still
     * false.
     */
    public boolean isOrdemServicoAberta() {
        return (osAberta || (getCorStatus().equals("#0000CD")));
    }

    /**
     * Checks only the status string and ignores osAberta, so it can return false where
     * isOrdemServicoAberta returns true.
     */
    public boolean isOrdemServicoAbertaAgenda() {
        return getCorStatus().equals("#0000CD");
    }

    /**
     * Uses an exact, case-sensitive equals on corStatus, so surrounding spaces or a different
     * letter case do not match.
     */
    public boolean isBloqueado() {
        return getCorStatus().equals("#800000");
    }

    /**
     * Any corStatus other than "#800000", including "#0000CD", counts as unblocked. A null
     * corStatus throws here just as it does in isBloqueado.
     */
    public boolean isDesbloqueado() {
        return !isBloqueado();
    }

    public Date getDataAgenda() {
        return dataAgenda;
    }

    /**
     * Formats with TextFormatter under TipoDado.DATA. toJson sends this string, not the Date,
     * under DataAgenda.
     */
    public String getFormattedDataAgenda() {
        return TextFormatter.formatDate(this.dataAgenda, TipoDado.DATA);
    }

    public Date getHoraAgenda() {
        return horaAgenda;
    }

    public String getFormattedHoraAgenda() {
        return TextFormatter.formatTime(this.horaAgenda);
    }

    public Date getHoraFimAgenda() {
        return horaFimAgenda;
    }

    /**
     * The start and end times both go through TextFormatter.formatTime, so toJson writes them in
     * the same format.
     */
    public String getFormattedHoraFimAgenda() {
        return TextFormatter.formatTime(this.horaFimAgenda);
    }

    public void setCodigoAgenda(String codigoAgenda) {
        this.codigoAgenda = codigoAgenda;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    public void setChassiVeiculo(String chassiVeiculo) {
        this.chassiVeiculo = chassiVeiculo;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(int codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCorStatus(String corStatus) {
        this.corStatus = corStatus;
    }

    public void setCorBordaStatus(String corBordaStatus) {
        this.corBordaStatus = corBordaStatus;
    }

    public void setSelecionavel(boolean selecionavel) {
        this.selecionavel = selecionavel;
    }

    public void setDataAgenda(Date dataAgenda) {
        this.dataAgenda = dataAgenda;
    }

    /**
     * Parses with ParserHelper.parseDate under TipoDado.DATA. Unlike the two time setters, it
     * declares no ParseException.
     */
    public void setDataAgenda(String data) {
        this.dataAgenda = ParserHelper.parseDate(data, TipoDado.DATA);
    }

    public void setHoraAgenda(Date horaAgenda) {
        this.horaAgenda = horaAgenda;
    }

    /**
     * A parse failure in ParserHelper.parseTime propagates to the caller as ParseException.
     */
    public void setHoraAgenda(String hora) throws ParseException {
        this.horaAgenda = ParserHelper.parseTime(hora);
    }

    public void setHoraFimAgenda(Date horaFimAgenda) {
        this.horaFimAgenda = horaFimAgenda;
    }

    /**
     * An empty string sets the end time to null instead of being parsed. A null argument throws
     * NullPointerException at isEmpty().
     */
    public void setHoraFimAgenda(String horaFim) throws ParseException {
        if (!horaFim.isEmpty())
            this.horaFimAgenda = ParserHelper.parseTime(horaFim);
        else
            this.horaFimAgenda = null;
    }

    public void setCodigoModeloVeiculo(String codigoModeloVeiculo) {
        this.codigoModeloVeiculo = codigoModeloVeiculo;
    }

    public String getCodigoModeloVeiculo() {
        return codigoModeloVeiculo;
    }

    /**
     * Does a case-insensitive substring search over the customer name, then the plate,
     * lower-casing with the default locale. For example, "abc" matches plate "ABC1234", and an
     * empty texto matches every entry. nomeCliente, placaVeiculo and texto must all be non-null.
     */
    public boolean contains(String texto) {
        return this.nomeCliente.toLowerCase().contains(texto.toLowerCase()) ||
                this.placaVeiculo.toLowerCase().contains(texto.toLowerCase());
    }

    public boolean isImportado() {
        return this.importado;
    }

    public void setImportado(boolean importado) {
        this.importado = importado;
    }

    public boolean isClicavel() {
        return clicavel;
    }

    public void setClicavel(boolean clicavel) {
        this.clicavel = clicavel;
    }

    public String getPrevisaoEntrega() {
        return previsaoEntrega;
    }

    public void setPrevisaoEntrega(String previsaoEntrega) {
        this.previsaoEntrega = previsaoEntrega;
    }

    public String getClienteAguarda() {
        return clienteAguarda;
    }

    public void setClienteAguarda(String clienteAguarda) {
        this.clienteAguarda = clienteAguarda;
    }

    public boolean isFiatProfessional() {
        return fiatProfessional;
    }

    /**
     * Writes the same keys the JSON constructor reads, with the date and times as formatted
     * strings rather than Date values. Clicavel, fiatProfessional and the three in-memory flags
     * are not written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put(AgendaKeys.CODIGO_AGENDA, getCodigoAgenda());
        root.put(AgendaKeys.CODIGO_CHECKIN, getCodigoCheckin());
        root.put(AgendaKeys.VEICULO, getVeiculo());
        root.put(AgendaKeys.PLACA_VEICULO, getPlacaVeiculo());
        root.put(AgendaKeys.CHASSI_VEICULO, getChassiVeiculo());
        root.put(AgendaKeys.NOME_CLIENTE, getNomeCliente());
        root.put(AgendaKeys.CODIGO_CLIENTE, getCodigoCliente());
        root.put(AgendaKeys.COR_STATUS, getCorStatus());
        root.put(AgendaKeys.COR_BORDA_STATUS, getCorBordaStatus());
        root.put(AgendaKeys.SELECIONAVEL, isSelecionavel());
        root.put(AgendaKeys.DATA_AGENDA, getFormattedDataAgenda());
        root.put(AgendaKeys.HORA_AGENDA, getFormattedHoraAgenda());
        root.put(AgendaKeys.HORA_FIM_AGENDA, getFormattedHoraFimAgenda());
        root.put(AgendaKeys.CODIGO_MODELO_VEICULO, getCodigoModeloVeiculo());
        root.put(AgendaKeys.IMPORTADO, isImportado());
        root.put(AgendaKeys.DATA_PREVISAO, getPrevisaoEntrega());
        root.put(AgendaKeys.CLIENTE_AGUARDA, getClienteAguarda());

        return root;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoAgenda);
        dest.writeInt(this.codigoCheckin);
        dest.writeString(this.veiculo);
        dest.writeString(this.placaVeiculo);
        dest.writeString(this.chassiVeiculo);
        dest.writeString(this.nomeCliente);
        dest.writeInt(this.codigoCliente);
        dest.writeString(this.corStatus);
        dest.writeString(this.corBordaStatus);
        dest.writeInt(this.selecionavel ? 1 : 0);
        dest.writeLong((this.dataAgenda != null) ? this.dataAgenda.getTime() : 0L);
        dest.writeLong((this.horaAgenda != null) ? this.horaAgenda.getTime() : 0L);
        dest.writeLong((this.horaFimAgenda != null) ? this.horaFimAgenda.getTime() : 0L);
        dest.writeString(this.codigoModeloVeiculo);
        dest.writeInt(this.importado ? 1 : 0);
        dest.writeInt(this.clicavel ? 1 : 0);
        dest.writeString(this.previsaoEntrega);
        dest.writeString(this.clienteAguarda);
        dest.writeInt(this.fiatProfessional ? 1 : 0);
    }

    @Override
    public String toString() {
        // Includes dividido and divisao but leaves out osAberta and fiatProfessional.
        return "Agenda [codigoAgenda=" + codigoAgenda + ", codigoCheckin="
                + codigoCheckin + ", veiculo=" + veiculo + ", placaVeiculo="
                + placaVeiculo + ", chassiVeiculo=" + chassiVeiculo
                + ", nomeCliente=" + nomeCliente + ", codigoCliente="
                + codigoCliente + ", corStatus=" + corStatus
                + ", corBordaStatus=" + corBordaStatus + ", selecionavel="
                + selecionavel + ", dataAgenda=" + dataAgenda
                + ", horaAgenda=" + horaAgenda + ", horaFimAgenda=" + horaFimAgenda
                + ", codigoModeloVeiculo=" + codigoModeloVeiculo
                + ", importado=" + importado
                + ", dividido=" + dividido + ", divisao=" + divisao + ", clicavel=" + clicavel
                + ", dataPrevisaoEntrega=" + previsaoEntrega
                + ", clienteAguarda=" + clienteAguarda + "]";
    }

    /**
     * Makes a shallow copy through the fifteen-argument constructor. clicavel, previsaoEntrega,
     * clienteAguarda, fiatProfessional, osAberta, dividido and divisao are not copied and start at
     * their defaults. The three Date objects are shared with the original, so calling setTime on
     * one changes both entries.
     */
    public Agenda getCopia() {
        Agenda novaAgenda = new Agenda(
                this.getCodigoAgenda(),
                this.getCodigoCheckin(),
                this.getVeiculo(),
                this.getPlacaVeiculo(),
                this.getChassiVeiculo(),
                this.getNomeCliente(),
                this.getCodigoCliente(),
                this.getCorStatus(),
                this.getCorBordaStatus(),
                this.isSelecionavel(),
                this.getDataAgenda(),
                this.getHoraAgenda(),
                this.getHoraFimAgenda(),
                this.getCodigoModeloVeiculo(),
                this.isImportado());
        return novaAgenda;
    }

    /**
     * Only the setters below change dividido and divisao, and inside this class only toString
     * reads them.
     */
    public boolean isDividido() {
        return dividido;
    }

    public void setDividido(boolean dividido) {
        this.dividido = dividido;
    }

    public boolean isDivisao() {
        return divisao;
    }

    public void setDivisao(boolean divisao) {
        this.divisao = divisao;
    }

    /**
     * Holds the key names shared by the JSON constructor and toJson, so both directions use the
     * same spelling for each key.
     */
    private static class AgendaKeys {
        private static final String CODIGO_AGENDA = "CodigoAgenda";
        private static final String CODIGO_CHECKIN = "CodigoCheckin";
        private static final String VEICULO = "Veiculo";
        private static final String PLACA_VEICULO = "PlacaVeiculo";
        private static final String CHASSI_VEICULO = "ChassiVeiculo";
        private static final String NOME_CLIENTE = "NomeCliente";
        private static final String CODIGO_CLIENTE = "CodigoCliente";
        private static final String COR_STATUS = "CorStatus";
        private static final String COR_BORDA_STATUS = "CorBordaStatus";
        private static final String SELECIONAVEL = "Selecionavel";
        private static final String DATA_AGENDA = "DataAgenda";
        private static final String HORA_AGENDA = "HoraAgenda";
        private static final String HORA_FIM_AGENDA = "HoraFimAgenda";
        private static final String CODIGO_MODELO_VEICULO = "CodigoModeloVeiculo";
        private static final String IMPORTADO = "Importado";
        private static final String CLICAVEL = "Clicavel";
        private static final String DATA_PREVISAO = "DataPrevisaoEntrega";
        private static final String CLIENTE_AGUARDA = "ClienteAguarda";
    }
}
