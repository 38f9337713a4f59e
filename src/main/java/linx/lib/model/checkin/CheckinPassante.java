/*
 * Holds one check-in entry (code, vehicle plate, client name, time text and an editable flag) that
 * can be built from a JSON object, from plain values, or from an Android Parcel. The JSON
 * constructor needs all five keys and stops at the first one missing. The Parcel constructor reads
 * fields in the exact order writeToParcel writes them, so the two must change together. CREATOR is
 * what Android uses to rebuild instances from a Parcel.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinPassante implements Parcelable {

    private int codigoCheckin;
    private String placaVeiculo;
    private String nomeCliente;
    private String horario;
    private boolean editavel;

    /**
     * Each key is checked before it is read, so a missing key gives a "Missing key" message naming
     * it. Checks run in field order: a JSON object lacking both PlacaVeiculo and Horario reports
     * PlacaVeiculo. A key that is present but whose value getInt or getBoolean cannot convert
     * still throws from that getter.
     */
    public CheckinPassante(JSONObject dadosPedidoJson) throws JSONException {
        if(!dadosPedidoJson.has(CheckinPassanteKeys.CODIGO_CHECKIN)) throw new JSONException("Missing key: \"" + CheckinPassanteKeys.CODIGO_CHECKIN + "\".");
        setCodigoCheckin(dadosPedidoJson.getInt(CheckinPassanteKeys.CODIGO_CHECKIN));

        if(!dadosPedidoJson.has(CheckinPassanteKeys.PLACA_VEICULO)) throw new JSONException("Missing key: \"" + CheckinPassanteKeys.PLACA_VEICULO + "\".");
        setPlacaVeiculo(dadosPedidoJson.getString(CheckinPassanteKeys.PLACA_VEICULO));

        if(!dadosPedidoJson.has(CheckinPassanteKeys.NOME_CLIENTE)) throw new JSONException("Missing key: \"" + CheckinPassanteKeys.NOME_CLIENTE + "\".");
        setNomeCliente(dadosPedidoJson.getString(CheckinPassanteKeys.NOME_CLIENTE));

        if(!dadosPedidoJson.has(CheckinPassanteKeys.HORARIO)) throw new JSONException("Missing key: \"" + CheckinPassanteKeys.HORARIO + "\".");
        setHorario(dadosPedidoJson.getString(CheckinPassanteKeys.HORARIO));

        if(!dadosPedidoJson.has(CheckinPassanteKeys.EDITAVEL)) throw new JSONException("Missing key: \"" + CheckinPassanteKeys.EDITAVEL + "\".");
        setEditavel(dadosPedidoJson.getBoolean(CheckinPassanteKeys.EDITAVEL));
    }

    /**
     * Stores the values as given, with no checks, so null strings stay null.
     */
    public CheckinPassante(int idCheckin, String placaVeiculo, String nomeCliente, String horario, boolean editavel) throws Exception {
        setCodigoCheckin(idCheckin);
        setPlacaVeiculo(placaVeiculo);
        setNomeCliente(nomeCliente);
        setHorario(horario);
        setEditavel(editavel);
    }

    /**
     * JSON key names used by the JSON constructor; changing one changes what the input object must
     * contain.
     */
    private static class CheckinPassanteKeys {
        public static final String CODIGO_CHECKIN = "CodigoCheckin";
        public static final String PLACA_VEICULO = "PlacaVeiculo";
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String HORARIO = "Horario";
        public static final String EDITAVEL = "Editavel";
    }


    public int getCodigoCheckin() {
        return codigoCheckin;
    }

    public void setCodigoCheckin(int codigoCheckin) {
        this.codigoCheckin = codigoCheckin;
    }

    public String getPlacaVeiculo() {
        return placaVeiculo;
    }

    public String getHorario() {
        return horario;
    }

    public boolean isEditavel() {
        return editavel;
    }

    public void setPlacaVeiculo(String placaVeiculo) {
        this.placaVeiculo = placaVeiculo;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public void setEditavel(boolean editavel) {
        this.editavel = editavel;
    }

    /**
     * Reads in writeToParcel's order: an int, three strings, then the flag as an int. Only 1
     * counts as true.
     */
    public CheckinPassante(Parcel in) {
        setCodigoCheckin(in.readInt());
        setPlacaVeiculo(in.readString());
        setNomeCliente(in.readString());
        setHorario(in.readString());
        setEditavel(in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigoCheckin);
        dest.writeString(placaVeiculo);
        dest.writeString(nomeCliente);
        dest.writeString(horario);
        // The flag travels as 1 or 0, matching the in.readInt() == 1 test on the reading side.
        dest.writeInt(editavel?1:0);
    }

    /**
     * Android finds this static field by name to rebuild objects. newArray only allocates an array
     * of nulls of the given size.
     */
    public static final Creator<CheckinPassante> CREATOR = new Creator<CheckinPassante>() {
        @Override
        public CheckinPassante createFromParcel(Parcel in) {
            return new CheckinPassante(in);
        }

        @Override
        public CheckinPassante[] newArray(int size) {
            return new CheckinPassante[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }



}
