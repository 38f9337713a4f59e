package br.linx.dmscore.service.oficina;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface OficinaParametrosService {

    /**
     * Whether the branch issues a vehicle entry note for this client. Reply: true or false.
     */
    @GET("Oficina/Parametros/ImprimeNFEntradaVeiculo/{empresa}/{revenda}/{codigoCliente}")
    Observable<Boolean> imprimeNFEntradaVeiculo(@Path("empresa") int empresa,
                                                @Path("revenda") int revenda,
                                                @Path("codigoCliente") int codigoCliente);
}
