/*
 * Adapts the check-in service to the CheckinRepository contract by passing each argument straight
 * to the matching service method and handing back its Observable unchanged. No request is sent
 * here: with the Retrofit RxJava adapter, the HTTP call starts only when a caller subscribes, and
 * each subscription issues its own request. Scheduling, error handling and retries are left to the
 * subscriber.
 */
package br.linx.dmscore.repositoryImp;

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
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.service.CheckinService;
import io.reactivex.Observable;
import java.util.List;
import linx.lib.model.checkin.Peca;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Forwards every call to the Retrofit CheckinService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class CheckinRepositoryImpl implements CheckinRepository {

    /**
     * Held for the object's whole life; there is no null check, so a null service does not fail at
     * construction, only with a NullPointerException on the first call.
     */
    private final CheckinService service;

    public CheckinRepositoryImpl(CheckinService service) {
        this.service = service;
    }

    /**
     * Every override has the same shape, one service call and no transformation, so a signature
     * change must be made in CheckinService, CheckinRepository and here together.
     */
    @Override
    public Observable<BuscarCepClienteCheckinResposta> buscarCepClienteCheckin(BuscarCepClienteCheckinParametros parametros) {
        return service.buscarCepClienteCheckin(parametros);
    }

    @Override
    public Observable<BuscarClienteCheckinResposta> buscarClienteCheckin(BuscarClienteCheckinParametros parametros) {
        return service.buscarClienteCheckin(parametros);
    }

    /**
     * The parts list arrives as one emission; an empty JSON array gives an empty list, not an
     * empty stream.
     */
    @Override
    public Observable<List<Peca>> buscarPeca(BuscarPecasParametros parametros) {
        return service.buscarPeca(parametros);
    }

    @Override
    public Observable<CarregarAgendasResposta> carregarAgendas(CarregarAgendasParametros parametros) {
        return service.carregarAgendas(parametros);
    }

    @Override
    public Observable<CarregarCheckinPassantesResposta> carregarCheckinPassantes(CarregarCheckinPassantesParametros parametros) {
        return service.carregarCheckinPassantes(parametros);
    }

    /**
     * Unlike the other calls, this one yields the whole Response, so a non-2xx status arrives
     * through onNext rather than as an HttpException, and the caller must check the code itself.
     */
    @Override
    public Observable<Response<ResponseBody>> geraNotaEntradaVeiculo(GeraNotaEntradaVeiculoParametros parametros) {
        return service.geraNotaEntradaVeiculo(parametros);
    }

    @Override
    public Observable<ManterDadosClienteResposta> manterDadosCliente(ManterDadosClienteChamada chamada) {
        return service.manterDadosCliente(chamada);
    }

    @Override
    public Observable<List<ObterKitsResposta>> obterKits(ObterKitsParametros parametros) {
        return service.obterKits(parametros);
    }

    /**
     * Takes no parameters, matching the GET endpoint that sends no body.
     */
    @Override
    public Observable<ObterPrioridadeVeiculoResposta> obterPrioridadeVeiculo() {
        return service.obterPrioridadeVeiculo();
    }
}
