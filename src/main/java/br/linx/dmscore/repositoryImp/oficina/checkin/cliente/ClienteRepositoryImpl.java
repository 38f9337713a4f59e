/*
 * Forwards a vehicle owner-change request to the client service and returns the raw body
 * Observable, leaving the caller to subscribe and to handle errors.
 */
package br.linx.dmscore.repositoryImp.oficina.checkin.cliente;

import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros;
import br.linx.dmscore.repository.oficina.checkin.cliente.ClienteRepository;
import br.linx.dmscore.service.oficina.checkin.cliente.ClienteService;
import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Forwards every call to the Retrofit ClienteService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class ClienteRepositoryImpl implements ClienteRepository {

    private final ClienteService service;

    public ClienteRepositoryImpl(ClienteService service) {
        this.service = service;
    }

    /**
     * Success is signalled by an emitted ResponseBody; a non-2xx status arrives on onError as an
     * HttpException instead.
     */
    @Override
    public Observable<ResponseBody> trocaProprietarioVeiculo(TrocarProprietarioVeiculoParametros parametros) {
        return service.trocaProprietarioVeiculo(parametros);
    }
}
