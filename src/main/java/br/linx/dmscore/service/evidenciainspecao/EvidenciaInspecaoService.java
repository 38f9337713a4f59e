/*
 * Describes the evidence upload endpoint: Retrofit assembles one multipart request whose named
 * parts carry the ids, file name and note as separate form fields, next to the file part.
 */
package br.linx.dmscore.service.evidenciainspecao;

import br.linx.dmscore.model.evidenciainspecao.MobChecklistMecEvidenciaResponse;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Photo or video evidence of a mechanic checklist point, sent as multipart/form-data; the file
 * part is named "Arquivo". A null part (SequenciaItem today) is left out of the form.
 */
public interface EvidenciaInspecaoService {

    @Multipart
    @POST("Oficina/ChecklistMecanico/ManterEvidenciaInspecao")
    Observable<MobChecklistMecEvidenciaResponse> manterEvidenciaInspecao(@Part("CodigoEmpresa") RequestBody codigoEmpresa,
                                                                         @Part("CodigoRevenda") RequestBody codigoRevenda,
                                                                         @Part("OrdemServico") RequestBody ordemServico,
                                                                         @Part("SequenciaItem") RequestBody sequenciaItem,
                                                                         @Part("SequenciaPasso") RequestBody sequenciaPasso,
                                                                         @Part("SequenciaPontoChecklist") RequestBody sequenciaPontoChecklist,
                                                                         @Part MultipartBody.Part arquivo,
                                                                         @Part("NomeArquivo") RequestBody nomeArquivo,
                                                                         @Part("Observacao") RequestBody observacao);
}
