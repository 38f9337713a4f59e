/*
 * Retrofit GET endpoints that return raw bodies, so callers parse the content and close each
 * ResponseBody themselves.
 */
package linx.lib.api.linxdms;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MobileInterface {

    /**
     * The periodico value is sent as a plain int path segment after the check-in number.
     */
    @GET("Mobile/AtualizaPeriodico/{empresa}/{revenda}/{nroCheckin}/{periodico}")
    Call<ResponseBody> AtualizaPeriodico(@Path("empresa") int empresa,
                                         @Path("revenda") int revenda,
                                         @Path("nroCheckin") int nroCheckin,
                                         @Path("periodico") int periodico);

    /**
     * Takes only the two codes, with no check-in number.
     */
    @GET("Mobile/ObterTermoResponsabilidade/{empresa}/{revenda}")
    Call<ResponseBody> ObterTermoResponsabilidade(@Path("empresa") int empresa,
                                         @Path("revenda") int revenda);



}
