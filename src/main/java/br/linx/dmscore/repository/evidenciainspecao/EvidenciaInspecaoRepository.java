/*
 * Screen-facing contract for uploading one inspection photo as a multipart request.
 */
package br.linx.dmscore.repository.evidenciainspecao;

import br.linx.dmscore.model.evidenciainspecao.MobChecklistMecEvidenciaResponse;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The EvidenciaInspecaoService calls as used by the screens; see EvidenciaInspecaoRepositoryImpl.
 */
public interface EvidenciaInspecaoRepository {

    /**
     * Each text value arrives as its own RequestBody part next to the file part arquivo.
     * nomeArquivo and observacao are separate parts from the file.
     */
    Observable<MobChecklistMecEvidenciaResponse> manterEvidenciaInspecao(RequestBody codigoEmpresa, RequestBody codigoRevenda, RequestBody ordemServico, RequestBody sequenciaItem, RequestBody sequenciaPasso, RequestBody sequenciaPontoChecklist, MultipartBody.Part arquivo, RequestBody nomeArquivo, RequestBody observacao);
}
