/*
 * Exposes the service's transaction-type lookup to the screens, returning the service Observable
 * as is; the request runs only on subscription.
 */
package br.linx.dmscore.repositoryImp.faturamento;

import br.linx.dmscore.model.faturamento.TipoTransacao;
import br.linx.dmscore.repository.faturamento.FaturamentoRepository;
import br.linx.dmscore.service.faturamento.FaturamentoService;
import io.reactivex.Observable;
import java.util.List;

/**
 * Forwards every call to the Retrofit FaturamentoService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class FaturamentoRepositoryImpl implements FaturamentoRepository {

    private final FaturamentoService service;

    public FaturamentoRepositoryImpl(FaturamentoService service) {
        this.service = service;
    }

    /**
     * Each subscription yields the whole list as a single emission, or an HttpException on a
     * non-2xx status.
     */
    @Override
    public Observable<List<TipoTransacao>> obterTiposTransacaoEntradaDescricaoLivre() {
        return service.obterTiposTransacaoEntradaDescricaoLivre();
    }
}
