package br.linx.dmscore.repository.oficina;

import io.reactivex.Observable;

/**
 * The OficinaParametrosService calls as used by the screens; see OficinaParametrosRepositoryImpl.
 */
public interface OficinaParametrosRepository {

    Observable<Boolean> imprimeNFEntradaVeiculo(int empresa, int revenda, int codigoCliente);
}
