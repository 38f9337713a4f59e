/*
 * Maps each check-in operation to a relative endpoint for Retrofit, which builds the
 * implementation and creates each request at call time. Most operations POST one parameter object
 * serialized as the JSON body and decode the reply into a typed object or list; one GET has no
 * body. The paths carry no leading slash, so they resolve under the base URL's path instead of
 * replacing it.
 */
package br.linx.dmscore.service;

import java.util.List;

import br.linx.dmscore.model.aberturaos.ObterPrioridadeVeiculoResposta;
import br.linx.dmscore.model.agenda.CarregarAgendasParametros;
import br.linx.dmscore.model.agenda.CarregarAgendasResposta;
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinParametros;
import br.linx.dmscore.model.checkin.buscarCep.BuscarCepClienteCheckinResposta;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinParametros;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.BuscarClienteCheckinResposta;
import br.linx.dmscore.model.cliente.ManterDadosClienteChamada;
import br.linx.dmscore.model.cliente.ManterDadosClienteResposta;
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesParametros;
import br.linx.dmscore.model.oficina.checkin.CarregarCheckinPassantesResposta;
import br.linx.dmscore.model.oficina.checkin.GeraNotaEntradaVeiculoParametros;
import br.linx.dmscore.model.oficinasempapel.parametros.BuscarPecasParametros;
import br.linx.dmscore.model.solicitacao.ObterKitsParametros;
import br.linx.dmscore.model.solicitacao.ObterKitsResposta;
import io.reactivex.Observable;
import linx.lib.model.checkin.Peca;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Workshop check-in operations of the LinxDms REST API, relative to "<base>/LinxDms/". Requests
 * and replies are JSON with UpperCamel keys.
 */
public interface CheckinService {

    /**
     * Except for geraNotaEntradaVeiculo, each method returns an Observable that sends nothing
     * until subscription and ends with an HttpException on a non-2xx status.
     */
    @POST("Oficina/CheckinOficinaMetodos/BuscarCepClienteCheckin")
    Observable<BuscarCepClienteCheckinResposta> buscarCepClienteCheckin(@Body BuscarCepClienteCheckinParametros parametros);

    @POST("Oficina/CheckinOficinaMetodos/BuscarClienteCheckin")
    Observable<BuscarClienteCheckinResposta> buscarClienteCheckin(@Body BuscarClienteCheckinParametros parametros);

    /**
     * Reply: a bare JSON array of parts.
     */
    @POST("Oficina/CheckinOficinaMetodos/BuscarPecas")
    Observable<List<Peca>> buscarPeca(@Body BuscarPecasParametros parametros);

    @POST("Oficina/CheckinOficinaMetodos/CarregarAgendas")
    Observable<CarregarAgendasResposta> carregarAgendas(@Body CarregarAgendasParametros parametros);

    @POST("Oficina/CheckinOficinaMetodos/CarregarCheckinPassantes")
    Observable<CarregarCheckinPassantesResposta> carregarCheckinPassantes(@Body CarregarCheckinPassantesParametros parametros);

    /**
     * Every HTTP status reaches the subscriber; ApiLinxDMS.responseManager reads it (412 and
     * confirmation requests included).
     */
    @POST("Oficina/CheckinOficinaMetodos/GeraNotaEntradaVeiculo")
    Observable<Response<ResponseBody>> geraNotaEntradaVeiculo(@Body GeraNotaEntradaVeiculoParametros parametros);

    /**
     * Takes a call object rather than a parameters object, but it is still sent whole as the JSON
     * body.
     */
    @POST("Oficina/CheckinOficinaMetodos/ManterDadosCliente")
    Observable<ManterDadosClienteResposta> manterDadosCliente(@Body ManterDadosClienteChamada chamada);

    /**
     * Reply: a bare JSON array of kits.
     */
    @POST("Oficina/CheckinOficinaMetodos/ObterKits")
    Observable<List<ObterKitsResposta>> obterKits(@Body ObterKitsParametros parametros);

    @GET("Oficina/CheckinOficinaMetodos/ObterPrioridadeVeiculo")
    Observable<ObterPrioridadeVeiculoResposta> obterPrioridadeVeiculo();
}
