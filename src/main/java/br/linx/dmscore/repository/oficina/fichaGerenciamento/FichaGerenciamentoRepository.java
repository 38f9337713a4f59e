/*
 * Declares the two management-sheet calls the screens use: one loads the sheet stored for a
 * service order as a typed reply, the other stores a sheet and yields the raw response body.
 */
package br.linx.dmscore.repository.oficina.fichaGerenciamento;

import br.linx.dmscore.model.oficina.fichagerenciamento.CarregarFichaGerenciamentoHyundaiResposta;
import br.linx.dmscore.model.oficina.fichagerenciamento.FichaGerenciamento;
import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * The FichaGerenciamentoService calls as used by the screens; see FichaGerenciamentoRepositoryImpl.
 */
public interface FichaGerenciamentoRepository {

    Observable<CarregarFichaGerenciamentoHyundaiResposta> carregarFichaGerenciamentoHyundai(int empresa, int revenda, int nroOs, boolean carregarFicha);

    Observable<ResponseBody> manterFichaGerenciamento(FichaGerenciamento ficha);
}
