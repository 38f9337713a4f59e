/*
 * Screen-facing contract for the check-in calls. Each method takes a request body model and
 * returns an Observable of the parsed reply, a list, or a raw response.
 */
package br.linx.dmscore.repository;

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
import java.util.List;
import linx.lib.model.checkin.Peca;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The CheckinService calls as used by the screens; see CheckinRepositoryImpl.
 */
public interface CheckinRepository {

    Observable<BuscarCepClienteCheckinResposta> buscarCepClienteCheckin(BuscarCepClienteCheckinParametros parametros);

    Observable<BuscarClienteCheckinResposta> buscarClienteCheckin(BuscarClienteCheckinParametros parametros);

    /**
     * Returns the matching parts as a bare list, with no envelope around it.
     */
    Observable<List<Peca>> buscarPeca(BuscarPecasParametros parametros);

    Observable<CarregarAgendasResposta> carregarAgendas(CarregarAgendasParametros parametros);

    /**
     * Unlike most of the calls here, this reply carries its own Resposta envelope next to the
     * data.
     */
    Observable<CarregarCheckinPassantesResposta> carregarCheckinPassantes(CarregarCheckinPassantesParametros parametros);

    /**
     * Returns the raw HTTP response instead of a model, so the caller reads the status and the
     * body itself. The same parameter object may be sent again after it is filled in.
     */
    Observable<Response<ResponseBody>> geraNotaEntradaVeiculo(GeraNotaEntradaVeiculoParametros parametros);

    Observable<ManterDadosClienteResposta> manterDadosCliente(ManterDadosClienteChamada chamada);

    /**
     * One element per kit found.
     */
    Observable<List<ObterKitsResposta>> obterKits(ObterKitsParametros parametros);

    /**
     * The only call here that takes no parameters.
     */
    Observable<ObterPrioridadeVeiculoResposta> obterPrioridadeVeiculo();
}
