/*
 * Declares the vehicle owner-change endpoint; the parameters object is sent as the JSON body of a
 * POST to a path relative to the base URL.
 */
package br.linx.dmscore.service.oficina.checkin.cliente;

import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ClienteService {

    /**
     * Any 2xx is success; the body is not read.
     */
    @POST("Oficina/CheckinOficinaMetodos/TrocarProprietarioVeiculo")
    Observable<ResponseBody> trocaProprietarioVeiculo(@Body TrocarProprietarioVeiculoParametros parametros);
}
