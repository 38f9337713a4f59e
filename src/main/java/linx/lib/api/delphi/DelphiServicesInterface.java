package linx.lib.api.delphi;

import linx.lib.api.delphi.model.DelphiResponse;
import linx.lib.api.delphi.model.documentos.EnviarEmailModel;
import linx.lib.api.delphi.model.documentos.ListaDocumentos;
import linx.lib.api.delphi.model.documentos.PesquisaDocumento;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service of the check-in documents. Paths are relative to DelphiApiClient's base URL.
 */
public interface DelphiServicesInterface {

    /**
     * The PDF at a server path (a document's caminho), as raw bytes; the caller closes the body.
     * Same operation and PDFURL parameter as Service.Operation.RECUPERAR_PDF.
     */
    @GET("recuperarpdf")
    Call<ResponseBody> RecuperarPDF(@Query("PDFURL") String caminho);

    /**
     * Documents of a check-in or service order: {"Resposta":{...},"ListaDocumentos":[{"Caminho","Nome"}]}.
     */
    @POST("listarDocumentosCheckin")
    Call<ListaDocumentos> listarDocumentosCheckin(@Body PesquisaDocumento pesquisaDocumento);

    /**
     * E-mails the file at DiretorioArquivo to the addresses in EmailEnvio.
     */
    @POST("enviarEmail")
    Call<DelphiResponse> enviarEmail(@Body EnviarEmailModel enviarEmailModel);
}
