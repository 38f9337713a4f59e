package br.linx.dmscore.repository.monitorsql;

import io.reactivex.Observable;

/**
 * The MonitorsqlService calls as used by the screens; see MonitorsqlRepositoryImpl.
 */
public interface MonitorsqlRepository {

    Observable<Integer> monitorSql(int codigoUsuario);
}
