package br.linx.dmscore.service.oficina.fichagerenciamento;

import br.linx.dmscore.model.oficina.fichagerenciamento.CarregarFichaGerenciamentoHyundaiResposta;
import br.linx.dmscore.model.oficina.fichagerenciamento.FichaGerenciamento;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FichaGerenciamentoService {

    /**
     * The Hyundai management sheet stored for the order. carregarFicha asks for the stored sheet
     * (the "Ficha" key); the reply's Ficha is null when the order has none yet.
     */
    @GET("Oficina/FichaGerenciamento/CarregarFichaGerenciamentoHyundai/{empresa}/{revenda}/{nroOs}")
    Observable<CarregarFichaGerenciamentoHyundaiResposta> carregarFichaGerenciamentoHyundai(@Path("empresa") int empresa,
                                                                                            @Path("revenda") int revenda,
                                                                                            @Path("nroOs") int nroOs,
                                                                                            @Query("CarregarFicha") boolean carregarFicha);

    /**
     * Stores the sheet; its Ficha field carries the Hyundai sheet as a JSON string. Any 2xx is
     * success; the body is not read.
     */
    @POST("Oficina/FichaGerenciamento/ManterFichaGerenciamento")
    Observable<ResponseBody> manterFichaGerenciamento(@Body FichaGerenciamento ficha);
}
