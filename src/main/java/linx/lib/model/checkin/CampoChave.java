/*
 * Pairs an integer code with its text; instances come from a JSON object, from direct
 * construction, or back out of a Parcel when passed between Android components.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Numeric code with its description (e.g. a problem associated to a checklist item). Shown in
 * spinners through toString, which returns the description.
 */
public class CampoChave implements Parcelable {

    private static class CampoChaveKeys {
        private static final String CODIGO = "Codigo";
        private static final String DESCRICAO = "Descricao";
    }

    private int codigo;
    private String descricao;

    /**
     * Leaves codigo at 0 and descricao null.
     */
    public CampoChave() {
    }

    public CampoChave(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Both keys are required; getInt and getString throw JSONException when one is missing or the
     * code is not numeric.
     */
    public CampoChave(JSONObject json) throws JSONException {
        setCodigo(json.getInt(CampoChaveKeys.CODIGO));
        setDescricao(json.getString(CampoChaveKeys.DESCRICAO));
    }

    /**
     * Reads in the same order writeToParcel writes, int first then string; changing one side
     * without the other garbles the values.
     */
    public CampoChave(Parcel in) {
        this.codigo = in.readInt();
        this.descricao = in.readString();
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigo);
        dest.writeString(descricao);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CampoChave> CREATOR = new Parcelable.Creator<CampoChave>() {
        public CampoChave createFromParcel(Parcel in) {
            return new CampoChave(in);
        }

        public CampoChave[] newArray(int size) {
            return new CampoChave[size];
        }
    };

    @Override
    public String toString() {
        return descricao;
    }
}
