package br.linx.dmscore.model.token;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token reply of the password grant. The keys are the lower-case OAuth names, so they are
 * fixed here rather than left to the UpperCamel naming of the API's Gson. The lifetime is in
 * seconds.
 */
public class TokenResponse {
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("token_type")
    private String token_type;
    @SerializedName(value = "expires_in", alternate = {"expires_token_in"})
    private Integer expires_token_in;

    public TokenResponse() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public Integer getExpires_token_in() {
        return expires_token_in;
    }

    @Override
    public String toString() {
        return "TokenResponse [token_type=" + token_type + ", expires_token_in=" + expires_token_in + "]";
    }
}
