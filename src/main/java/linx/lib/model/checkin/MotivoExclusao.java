/*
 * Exclusion reason with a code, two descriptions, a selection flag and the free text
 * descricaoOutro. It can be built empty, from three strings, from JSON or from an Android Parcel.
 * Parsing accepts two spellings of each key, while tojson and parceling carry only the code and
 * the free text. After a parcel round trip, the descriptions are therefore null and the flag is
 * false. equals matches on the code and the two descriptions only.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MotivoExclusao implements Parcelable {

    /**
     * Two spellings of the same fields: lowercase ones and capitalized ones.
     */
    private static class MotivoExclusaoKeys {
        // Chaves da integração.
        public static final String CODIGO_EXCLUSAO = "codigoExclusao";
        public static final String DESCRICAO_EXCLUSAO = "descricaoExclusao";
        public static final String DESCRICAO_AJUDA = "descricaoAjuda";
        public static final String DESCRICAO_OUTRO = "descricaoOutro";
        // Chaves do demo.
        public static final String CODIGO_EXCLUSAO_DEMO = "CodigoExclusao";
        public static final String DESCRICAO_EXCLUSAO_DEMO = "DescricaoExclusao";
        public static final String DESCRICAO_AJUDA_DEMO = "DescricaoAjuda";
        public static final String DESCRICAO_OUTRO_DEMO = "DescricaoOutro";
    }

    private String codigo;
    private String descricao;
    private String descricaoAjuda;
    private boolean checked;
    private String descricaoOutro;

    /**
     * Leaves every field at its default, with null strings and checked false; the Parcel
     * constructor starts from here.
     */
    public MotivoExclusao() {

    }

    /**
     * Starts unchecked with no free text.
     */
    public MotivoExclusao(String codigo, String descricao, String descricaoAjuda) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.descricaoAjuda = descricaoAjuda;
        this.checked = false;
        this.descricaoOutro = null;
    }

    /**
     * For each field, the lowercase key wins when both spellings are present. When neither
     * spelling is present, the field stays null and no exception is raised. descricaoOutro is
     * never read from JSON, and checked always starts false.
     */
    public MotivoExclusao(JSONObject json) throws JSONException {
        if (json.has(MotivoExclusaoKeys.CODIGO_EXCLUSAO)) {
            setCodigo(json.getString(MotivoExclusaoKeys.CODIGO_EXCLUSAO));
        } else if (json.has(MotivoExclusaoKeys.CODIGO_EXCLUSAO_DEMO)) {
            setCodigo(json.getString(MotivoExclusaoKeys.CODIGO_EXCLUSAO_DEMO));
        }

        if (json.has(MotivoExclusaoKeys.DESCRICAO_EXCLUSAO)) {
            setDescricao(json.getString(MotivoExclusaoKeys.DESCRICAO_EXCLUSAO));
        } else if (json.has(MotivoExclusaoKeys.DESCRICAO_EXCLUSAO_DEMO)) {
            setDescricao(json.getString(MotivoExclusaoKeys.DESCRICAO_EXCLUSAO_DEMO));
        }

        if (json.has(MotivoExclusaoKeys.DESCRICAO_AJUDA)) {
            setDescricaoAjuda(json.getString(MotivoExclusaoKeys.DESCRICAO_AJUDA));
        } else if (json.has(MotivoExclusaoKeys.DESCRICAO_AJUDA_DEMO)) {
            setDescricaoAjuda(json.getString(MotivoExclusaoKeys.DESCRICAO_AJUDA_DEMO));
        }

        this.checked = false;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricaoAjuda() {
        return descricaoAjuda;
    }

    public void setDescricaoAjuda(String descricaoAjuda) {
        this.descricaoAjuda = descricaoAjuda;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDescricaoOutro() {
        return descricaoOutro;
    }

    public void setDescricaoOutro(String descricaoOutro) {
        this.descricaoOutro = descricaoOutro;
    }

    /**
     * Uses TextUtils.equals, which handles null, so two null codes count as equal; checked and
     * descricaoOutro are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MotivoExclusao)) {
            return false;
        }
        return TextUtils.equals(codigo, ((MotivoExclusao) o).getCodigo()) && TextUtils.equals(descricao, ((MotivoExclusao) o).getDescricao()) && TextUtils.equals(descricaoAjuda, ((MotivoExclusao) o).getDescricaoAjuda());
    }

    /**
     * Writes the free text descricaoOutro under the description key, not descricao, and a null
     * descricaoOutro drops that key. For example, codigo "5" with descricaoOutro "x" gives
     * {"codigoExclusao":"5","descricaoExclusao":"x"}.
     */
    public JSONObject tojson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(MotivoExclusaoKeys.CODIGO_EXCLUSAO, codigo);
        jsonObject.put(MotivoExclusaoKeys.DESCRICAO_EXCLUSAO, descricaoOutro);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "MotivoExclusao [codigo=" + codigo + ", descricao=" + descricao + ", descricaoAjuda=" + descricaoAjuda + ", checked=" + checked + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the code and then the free text; the Parcel constructor must read them back in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(codigo);
        parcel.writeString(descricaoOutro);
    }

    /**
     * Reads the two strings in the order writeToParcel wrote them, so descricao and descricaoAjuda
     * stay null and checked stays false.
     */
    public MotivoExclusao(Parcel source) {
        this();
        this.setCodigo(source.readString());
        this.setDescricaoOutro(source.readString());
    }

    /**
     * Android looks up this field by name to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<MotivoExclusao> CREATOR = new Parcelable.Creator<MotivoExclusao>() {
        @Override
        public MotivoExclusao createFromParcel(Parcel source) {
            return new MotivoExclusao(source);
        }

        @Override
        public MotivoExclusao[] newArray(int size) {
            return new MotivoExclusao[size];
        }
    };

}
