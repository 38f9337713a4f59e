/*
 * Hands the user code to the SQL-monitor service and returns its Observable of the numeric reply
 * unchanged.
 */
package br.linx.dmscore.repositoryImp.monitorsql;

import br.linx.dmscore.repository.monitorsql.MonitorsqlRepository;
import br.linx.dmscore.service.monitorsql.MonitorsqlService;
import io.reactivex.Observable;

/**
 * Forwards every call to the Retrofit MonitorsqlService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class MonitorsqlRepositoryImpl implements MonitorsqlRepository {

    private final MonitorsqlService service;

    public MonitorsqlRepositoryImpl(MonitorsqlService service) {
        this.service = service;
    }

    /**
     * The int is placed in the URL path, so a code of 42 requests "MonitorSql/42".
     */
    @Override
    public Observable<Integer> monitorSql(int codigoUsuario) {
        return service.monitorSql(codigoUsuario);
    }
}
