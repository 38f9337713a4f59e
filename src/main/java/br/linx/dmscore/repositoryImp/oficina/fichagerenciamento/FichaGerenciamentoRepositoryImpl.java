/*
 * Implements the management-sheet repository by calling the matching service method with the same
 * arguments and returning its Observable. Loading a sheet and storing one are separate HTTP
 * requests, each sent only when subscribed.
 */
package br.linx.dmscore.repositoryImp.oficina.fichagerenciamento;

import br.linx.dmscore.model.oficina.fichagerenciamento.CarregarFichaGerenciamentoHyundaiResposta;
import br.linx.dmscore.model.oficina.fichagerenciamento.FichaGerenciamento;
import br.linx.dmscore.repository.oficina.fichaGerenciamento.FichaGerenciamentoRepository;
import br.linx.dmscore.service.oficina.fichagerenciamento.FichaGerenciamentoService;
import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Forwards every call to the Retrofit FichaGerenciamentoService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class FichaGerenciamentoRepositoryImpl implements FichaGerenciamentoRepository {

    private final FichaGerenciamentoService service;

    public FichaGerenciamentoRepositoryImpl(FichaGerenciamentoService service) {
        this.service = service;
    }

    /**
     * carregarFicha is sent as the CarregarFicha query value, "true" or "false", next to the three
     * ids in the path.
     */
    @Override
    public Observable<CarregarFichaGerenciamentoHyundaiResposta> carregarFichaGerenciamentoHyundai(int empresa, int revenda, int nroOs, boolean carregarFicha) {
        return service.carregarFichaGerenciamentoHyundai(empresa, revenda, nroOs, carregarFicha);
    }

    /**
     * The sheet object is serialized as the JSON body by the converter the Retrofit instance was
     * built with.
     */
    @Override
    public Observable<ResponseBody> manterFichaGerenciamento(FichaGerenciamento ficha) {
        return service.manterFichaGerenciamento(ficha);
    }
}
