package br.linx.dmscore.service.faturamento;

import java.util.List;

import br.linx.dmscore.model.faturamento.TipoTransacao;
import io.reactivex.Observable;
import retrofit2.http.GET;

public interface FaturamentoService {

    /**
     * Transaction types allowed for an entry note typed in free form. Reply: a bare JSON array.
     */
    @GET("Faturamento/ObterTiposTransacaoEntradaDescricaoLivre")
    Observable<List<TipoTransacao>> obterTiposTransacaoEntradaDescricaoLivre();
}
