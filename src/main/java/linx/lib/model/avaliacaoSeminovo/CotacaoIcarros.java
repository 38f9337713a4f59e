/*
 * Holds six prices from a quote (minimum, average and maximum for the whole country and for one
 * state) and moves them between JSON and Android Parcels. Parsing and toJson both use the key
 * names in the nested key class. The JSON constructor requires all six keys, and toJson writes all
 * six back under the same names, so a parsed object round-trips. The Parcel write and the Parcel
 * constructor rely on one fixed field order, and the CREATOR uses that constructor.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CotacaoIcarros implements Parcelable {

    private double precoMinBrasil;
    private double precoMedBrasil;
    private double precoMaxBrasil;
    private double precoMinUf;
    private double precoMedUf;
    private double precoMaxUf;

    /**
     * Leaves every price at 0.0, for callers that fill the fields through the setters.
     */
    public CotacaoIcarros() {
    }

    /**
     * Reads the keys in turn and fails on the first one absent, with a message naming that key.
     * getDouble also accepts a numeric string such as "12.5" and throws if the value cannot be
     * read as a number. The exception escapes the constructor, so no partly filled object reaches
     * the caller.
     */
    public CotacaoIcarros(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.has(CotacaoIcarrosKeys.PRECO_MIN_BR)) throw new JSONException("Missing key: \"" + CotacaoIcarrosKeys.PRECO_MIN_BR + "\".");
        setPrecoMinBrasil(jsonObject.getDouble(CotacaoIcarrosKeys.PRECO_MIN_BR));

        if(!jsonObject.has(CotacaoIcarrosKeys.PRECO_MED_BR)) throw new JSONException("Missing key: \"" + CotacaoIcarrosKeys.PRECO_MED_BR + "\".");
        setPrecoMedBrasil(jsonObject.getDouble(CotacaoIcarrosKeys.PRECO_MED_BR));

        if(!jsonObject.has(CotacaoIcarrosKeys.PRECO_MAX_BR)) throw new JSONException("Missing key: \"" + CotacaoIcarrosKeys.PRECO_MAX_BR + "\".");
        setPrecoMaxBrasil(jsonObject.getDouble(CotacaoIcarrosKeys.PRECO_MAX_BR));

        if(!jsonObject.has(CotacaoIcarrosKeys.PRECO_MIN_UF)) throw new JSONException("Missing key: \"" + CotacaoIcarrosKeys.PRECO_MIN_UF + "\".");
        setPrecoMinUf(jsonObject.getDouble(CotacaoIcarrosKeys.PRECO_MIN_UF));

        if(!jsonObject.has(CotacaoIcarrosKeys.PRECO_MED_UF)) throw new JSONException("Missing key: \"" + CotacaoIcarrosKeys.PRECO_MED_UF + "\".");
        setPrecoMedUf(jsonObject.getDouble(CotacaoIcarrosKeys.PRECO_MED_UF));

        if(!jsonObject.has(CotacaoIcarrosKeys.PRECO_MAX_UF)) throw new JSONException("Missing key: \"" + CotacaoIcarrosKeys.PRECO_MAX_UF + "\".");
        setPrecoMaxUf(jsonObject.getDouble(CotacaoIcarrosKeys.PRECO_MAX_UF));
    }

    /**
     * Writes the six prices under the same keys the JSON constructor reads; put throws
     * JSONException if any price is NaN or infinite.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CotacaoIcarrosKeys.PRECO_MIN_BR, precoMinBrasil);
        jsonObject.put(CotacaoIcarrosKeys.PRECO_MED_BR, precoMedBrasil);
        jsonObject.put(CotacaoIcarrosKeys.PRECO_MAX_BR, precoMaxBrasil);
        jsonObject.put(CotacaoIcarrosKeys.PRECO_MIN_UF, precoMinUf);
        jsonObject.put(CotacaoIcarrosKeys.PRECO_MED_UF, precoMedUf);
        jsonObject.put(CotacaoIcarrosKeys.PRECO_MAX_UF, precoMaxUf);
        return jsonObject;
    }

    public double getPrecoMinBrasil() {
        return precoMinBrasil;
    }

    public void setPrecoMinBrasil(double precoMinBrasil) {
        this.precoMinBrasil = precoMinBrasil;
    }

    public double getPrecoMedBrasil() {
        return precoMedBrasil;
    }

    public void setPrecoMedBrasil(double precoMedBrasil) {
        this.precoMedBrasil = precoMedBrasil;
    }

    public double getPrecoMaxBrasil() {
        return precoMaxBrasil;
    }

    public void setPrecoMaxBrasil(double precoMaxBrasil) {
        this.precoMaxBrasil = precoMaxBrasil;
    }

    public double getPrecoMinUf() {
        return precoMinUf;
    }

    public void setPrecoMinUf(double precoMinUf) {
        this.precoMinUf = precoMinUf;
    }

    public double getPrecoMedUf() {
        return precoMedUf;
    }

    public void setPrecoMedUf(double precoMedUf) {
        this.precoMedUf = precoMedUf;
    }

    public double getPrecoMaxUf() {
        return precoMaxUf;
    }

    public void setPrecoMaxUf(double precoMaxUf) {
        this.precoMaxUf = precoMaxUf;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is country minimum, average and maximum, then state minimum, average
     * and maximum. It must match the read order in the Parcel constructor, because Parcel values
     * carry no names, so adding a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(precoMinBrasil);
        parcel.writeDouble(precoMedBrasil);
        parcel.writeDouble(precoMaxBrasil);
        parcel.writeDouble(precoMinUf);
        parcel.writeDouble(precoMedUf);
        parcel.writeDouble(precoMaxUf);
    }

    /**
     * Lets Android rebuild single instances and arrays of this type when unparcelling.
     */
    public static final Parcelable.Creator<CotacaoIcarros> CREATOR = new Parcelable.Creator<CotacaoIcarros>() {
        @Override
        public CotacaoIcarros createFromParcel(Parcel in) {
            return new CotacaoIcarros(in);
        }

        @Override
        public CotacaoIcarros[] newArray(int size) {
            return new CotacaoIcarros[size];
        }
    };

    /**
     * Reads the doubles back in exactly the order writeToParcel wrote them.
     */
    public CotacaoIcarros(Parcel in) {
        setPrecoMinBrasil(in.readDouble());
        setPrecoMedBrasil(in.readDouble());
        setPrecoMaxBrasil(in.readDouble());
        setPrecoMinUf(in.readDouble());
        setPrecoMedUf(in.readDouble());
        setPrecoMaxUf(in.readDouble());
    }

    /**
     * Key names shared by the JSON constructor and toJson, so both sides of the mapping stay in
     * step.
     */
    private static class CotacaoIcarrosKeys {
        public static final String PRECO_MIN_BR = "PrecoMinBrasil";
        public static final String PRECO_MED_BR = "PrecoMedBrasil";
        public static final String PRECO_MAX_BR = "PrecoMaxBrasil";
        public static final String PRECO_MIN_UF = "PrecoMinUf";
        public static final String PRECO_MED_UF = "PrecoMedUf";
        public static final String PRECO_MAX_UF = "PrecoMaxUf";
    }
}
