package br.linx.dmscore.service.monitorsql;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MonitorsqlService {

    /**
     * Opens an SQL monitoring session for the user. Reply: the session id (IdSeq) as a bare
     * number, sent afterwards in the IdSeq header.
     */
    @GET("MonitorSql/{codigoUsuario}")
    Observable<Integer> monitorSql(@Path("codigoUsuario") int codigoUsuario);
}
