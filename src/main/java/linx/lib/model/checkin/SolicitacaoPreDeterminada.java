/*
 * Holds a predefined request, read from JSON or rebuilt from a Parcel, with a description, a
 * classification and nested Solicitacao objects. The JSON constructor builds the nested objects in
 * array order. writeToParcel and the Parcel constructor must keep the same order (description,
 * classification, then the list) for a round trip through CREATOR to restore the object.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Predefined request offered while typing a request description. Picking it fills in the
 * description and classification, and adds the extra requests it carries.
 */
public class SolicitacaoPreDeterminada implements Parcelable {

    private static class SolicitacaoPreDeterminadaKeys {
        private static final String DESCRICAO_SOLICITACAO = "DescricaoSolicitacao";
        private static final String TIPO_CLASSIFICACAO = "TipoClassificacao";
        private static final String SOLICITACOES = "Solicitacoes";
    }

    private String descricaoSolicitacao;
    private String tipoClassificacao;
    private List<Solicitacao> solicitacoes = new ArrayList<>();

    /**
     * Uses "" for both texts and starts with no nested requests, matching the JSON constructor's
     * fallback for a missing TipoClassificacao.
     */
    public SolicitacaoPreDeterminada() {
        this.descricaoSolicitacao = "";
        this.tipoClassificacao = "";
    }

    public SolicitacaoPreDeterminada(JSONObject json) throws JSONException {
        // DescricaoSolicitacao is required, and getString throws when it is missing.
        this.descricaoSolicitacao = json.getString(SolicitacaoPreDeterminadaKeys.DESCRICAO_SOLICITACAO);
        this.tipoClassificacao = json.optString(SolicitacaoPreDeterminadaKeys.TIPO_CLASSIFICACAO, "");
        // A missing or non-array Solicitacoes leaves the list empty; an element that is not an
        // object throws.
        JSONArray array = json.optJSONArray(SolicitacaoPreDeterminadaKeys.SOLICITACOES);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                solicitacoes.add(new Solicitacao(array.getJSONObject(i)));
            }
        }
    }

    public SolicitacaoPreDeterminada(Parcel in) {
        this.descricaoSolicitacao = in.readString();
        this.tipoClassificacao = in.readString();
        // readTypedList fills the list made by the field initializer, which runs before this body,
        // so the target list is never null.
        in.readTypedList(this.solicitacoes, Solicitacao.CREATOR);
    }

    public String getDescricaoSolicitacao() {
        return descricaoSolicitacao;
    }

    public String getTipoClassificacao() {
        return tipoClassificacao;
    }

    public List<Solicitacao> getSolicitacoes() {
        return solicitacoes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descricaoSolicitacao);
        dest.writeString(tipoClassificacao);
        dest.writeTypedList(solicitacoes);
    }

    public static final Parcelable.Creator<SolicitacaoPreDeterminada> CREATOR = new Parcelable.Creator<SolicitacaoPreDeterminada>() {
        public SolicitacaoPreDeterminada createFromParcel(Parcel in) {
            return new SolicitacaoPreDeterminada(in);
        }

        public SolicitacaoPreDeterminada[] newArray(int size) {
            return new SolicitacaoPreDeterminada[size];
        }
    };
}
