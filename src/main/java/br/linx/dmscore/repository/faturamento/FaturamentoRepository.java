package br.linx.dmscore.repository.faturamento;

import br.linx.dmscore.model.faturamento.TipoTransacao;
import io.reactivex.Observable;
import java.util.List;

/**
 * The FaturamentoService calls as used by the screens; see FaturamentoRepositoryImpl.
 */
public interface FaturamentoRepository {

    Observable<List<TipoTransacao>> obterTiposTransacaoEntradaDescricaoLivre();
}
