/*
 * Relays the entry-note printing check to the parameters service, returning its Observable of
 * Boolean without change.
 */
package br.linx.dmscore.repositoryImp.oficina;

import br.linx.dmscore.repository.oficina.OficinaParametrosRepository;
import br.linx.dmscore.service.oficina.OficinaParametrosService;
import io.reactivex.Observable;

/**
 * Forwards every call to the Retrofit OficinaParametrosService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class OficinaParametrosRepositoryImpl implements OficinaParametrosRepository {

    private final OficinaParametrosService service;

    public OficinaParametrosRepositoryImpl(OficinaParametrosService service) {
        this.service = service;
    }

    /**
     * The three ints become path segments in this order, so 1, 2 and 300 request
     * "ImprimeNFEntradaVeiculo/1/2/300"; swapping arguments queries another client or branch.
     */
    @Override
    public Observable<Boolean> imprimeNFEntradaVeiculo(int empresa, int revenda, int codigoCliente) {
        return service.imprimeNFEntradaVeiculo(empresa, revenda, codigoCliente);
    }
}
