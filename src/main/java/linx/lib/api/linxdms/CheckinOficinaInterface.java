/*
 * Retrofit endpoint posting an AberturaOS body and reading an AberturaOsResposta; nothing is sent
 * until the Call is executed or enqueued.
 */
package linx.lib.api.linxdms;

import linx.lib.api.linxdms.model.checkinoficina.AberturaOS;
import linx.lib.api.linxdms.model.checkinoficina.AberturaOsResposta;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CheckinOficinaInterface {

    @POST("Oficina/CheckinOficinaMetodos/GerarOSPorTipo")
    Call<AberturaOsResposta> gerarOSPorTipo(@Body AberturaOS body);

}
