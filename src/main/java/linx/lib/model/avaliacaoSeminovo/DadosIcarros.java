/*
 * Holds an id and a name as strings. It is built directly from both values, from a JSON object in
 * which the "Id" and "Nome" keys must both be present, or from a Parcel written by writeToParcel
 * in the same field order.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DadosIcarros implements Parcelable {

    private String id;
    private String nome;
    
    public DadosIcarros(String id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    /**
     * Fails with a message naming the first missing key; getString turns a non-string value such
     * as the number 5 into "5".
     */
    public DadosIcarros(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.has(DadosIcarrosKeys.ID)) throw new JSONException("Missing key: \"" + DadosIcarrosKeys.ID + "\".");
        setId(jsonObject.getString(DadosIcarrosKeys.ID));

        if(!jsonObject.has(DadosIcarrosKeys.NOME)) throw new JSONException("Missing key: \"" + DadosIcarrosKeys.NOME + "\".");
        setNome(jsonObject.getString(DadosIcarrosKeys.NOME));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id then name; the Parcel constructor reads them in that same order, so the two must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(nome);
    }

    public static final Parcelable.Creator<DadosIcarros> CREATOR = new Parcelable.Creator<DadosIcarros>() {
        @Override
        public DadosIcarros createFromParcel(Parcel in) {
            return new DadosIcarros(in);
        }

        @Override
        public DadosIcarros[] newArray(int size) {
            return new DadosIcarros[size];
        }
    };

    /**
     * A null id or name survives the round trip, since writeString and readString both carry null.
     */
    public DadosIcarros(Parcel in) {
        setId(in.readString());
        setNome(in.readString());
    }

    private static class DadosIcarrosKeys {
        private static final String ID = "Id";
        private static final String NOME = "Nome";
    }
}
