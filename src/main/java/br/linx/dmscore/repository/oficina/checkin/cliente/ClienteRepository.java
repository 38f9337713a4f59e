package br.linx.dmscore.repository.oficina.checkin.cliente;

import br.linx.dmscore.model.oficina.checkin.cliente.TrocarProprietarioVeiculoParametros;
import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * The ClienteService calls as used by the screens; see ClienteRepositoryImpl.
 */
public interface ClienteRepository {

    Observable<ResponseBody> trocaProprietarioVeiculo(TrocarProprietarioVeiculoParametros parametros);
}
