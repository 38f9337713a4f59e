/*
 * Declares the token endpoint, where Retrofit form-encodes the three credential fields into a POST
 * body; a null field is left out of the form rather than sent empty.
 */
package br.linx.dmscore.service.token;

import br.linx.dmscore.model.token.TokenResponse;
import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenService {

    /**
     * OAuth2 token request (application/x-www-form-urlencoded), e.g.
     * grant_type=password&username=...&password=...
     */
    @FormUrlEncoded
    @POST("token")
    Observable<TokenResponse> token(@Field("grant_type") String grantType,
                                    @Field("username") String username,
                                    @Field("password") String password);
}
