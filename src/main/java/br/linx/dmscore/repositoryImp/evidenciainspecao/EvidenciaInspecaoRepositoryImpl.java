/*
 * Passes the nine multipart pieces of an inspection-evidence upload to the service in the same
 * order and returns its Observable; building each RequestBody and the file part, and subscribing,
 * are the caller's job.
 */
package br.linx.dmscore.repositoryImp.evidenciainspecao;

import br.linx.dmscore.model.evidenciainspecao.MobChecklistMecEvidenciaResponse;
import br.linx.dmscore.repository.evidenciainspecao.EvidenciaInspecaoRepository;
import br.linx.dmscore.service.evidenciainspecao.EvidenciaInspecaoService;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Forwards every call to the Retrofit EvidenciaInspecaoService built by ApiLinxDMS (or ApiLinxDMSDemo).
 */
public class EvidenciaInspecaoRepositoryImpl implements EvidenciaInspecaoRepository {

    private final EvidenciaInspecaoService service;

    public EvidenciaInspecaoRepositoryImpl(EvidenciaInspecaoService service) {
        this.service = service;
    }

    /**
     * The arguments are positional and several share the RequestBody type, so swapping two of them
     * still compiles but sends each value under the other's form name.
     */
    @Override
    public Observable<MobChecklistMecEvidenciaResponse> manterEvidenciaInspecao(RequestBody codigoEmpresa, RequestBody codigoRevenda, RequestBody ordemServico, RequestBody sequenciaItem, RequestBody sequenciaPasso, RequestBody sequenciaPontoChecklist, MultipartBody.Part arquivo, RequestBody nomeArquivo, RequestBody observacao) {
        return service.manterEvidenciaInspecao(codigoEmpresa, codigoRevenda, ordemServico, sequenciaItem, sequenciaPasso, sequenciaPontoChecklist, arquivo, nomeArquivo, observacao);
    }
}
