/*
 * Retrofit endpoints whose int arguments fill the path segments of the same name; each Call sends
 * its request only when executed or enqueued.
 */
package linx.lib.api.linxdms;

import java.util.List;

import linx.lib.api.linxdms.model.ChecklistEmail;
import linx.lib.api.linxdms.model.MotivoParalizarCDT;
import linx.lib.api.linxdms.model.NumeroOsCheckin;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Interface para APIs Hyundai
 */
public interface FabricaHyundaiInterface {

    /**
     * Marked deprecated; it keys the checklist by check-in number, while ObterCheckList keys it by
     * service order number, and obterOrdemServicoPeloCheckin maps one to the other.
     */
    @Deprecated
    @POST("Fabrica/Hyundai/ObterCheckListCondultor/{empresa}/{revenda}/{nroCheckin}")
    Call<ResponseBody> ObterCheckListConsultor(@Path("empresa") int empresa,
                                               @Path("revenda") int revenda,
                                               @Path("nroCheckin") int nroCheckin,
                                               @Body ChecklistEmail checklistEmail);

    /**
     * Sends the ChecklistEmail as the body and returns the raw reply, which the caller must read
     * and close.
     */
    @POST("Fabrica/Hyundai/ObterCheckList/{empresa}/{revenda}/{nroOrdemServico}")
    Call<ResponseBody> ObterCheckList(@Path("empresa") int empresa,
                                      @Path("revenda") int revenda,
                                      @Path("nroOrdemServico") int nroOrdemServico,
                                      @Body ChecklistEmail checklistEmail);

    /**
     * Returns the converted list, whose items show their description through toString.
     */
    @GET("Fabrica/Hyundai/ObterMotivoParalizarCDT/{empresa}/{revenda}")
    Call<List<MotivoParalizarCDT>> obterMotivoParalizarCDT(@Path("empresa")int empresa,@Path("revenda")int revenda);

    @GET("Fabrica/Hyundai/ObterOrdemServicoPeloCheckin/{empresa}/{revenda}/{nroCheckin}")
    Call<NumeroOsCheckin> obterOrdemServicoPeloCheckin(@Path("empresa") int empresa,
                                                       @Path("revenda") int revenda,
                                                       @Path("nroCheckin") int nroCheckin);
}
