/*
 * Plain JUnit tests of ApiLinxDMS. responseManager turns a successful body into its decoded text,
 * or null when empty; a 412 into Linx412Exception; a 409 with confirmation fields into
 * LinxDialogConfirmationException; and a 500 into ServiceException. gson() is checked to map
 * UpperCamel JSON keys to lower-camel fields and to read and write dates.
 */
package br.linx.dmscore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import br.linx.dmscore.util.exceptions.Linx412Exception;
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException;
import linx.lib.util.net.ServiceException;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ApiLinxDMSTest {

    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Lower-camel fields whose JSON keys are the UpperCamel forms, used by the gson test.
     */
    static class Parametros {
        Date horaInicio;
        String nomeCliente;
    }

    /**
     * Builds a Retrofit error response with the given status and a JSON body.
     */
    private static Response<ResponseBody> erro(int status, String corpo) {
        return Response.error(status, ResponseBody.create(JSON, corpo));
    }

    @Test
    public void sucessoDevolveTextoOuNull() throws Exception {
        // The body is a quoted JSON string and the result comes back without the quotes; an empty
        // body gives null.
        assertEquals("Nota gerada", ApiLinxDMS.responseManager(Response.success(ResponseBody.create(JSON, "\"Nota gerada\"")), new String(), false));
        assertNull(ApiLinxDMS.responseManager(Response.success(ResponseBody.create(JSON, "")), new String(), false));
    }

    @Test
    public void status412LancaLinx412ComMensagemDoServidor() throws Exception {
        try {
            // The exception message is taken from the first entry of Resposta.Mensagens.
            ApiLinxDMS.responseManager(erro(412, "{\"Resposta\":{\"Erro\":412,\"Mensagens\":[\"É preciso informar o valor do veículo\"]}}"), new String(), false);
            fail();
        } catch (Linx412Exception e) {
            assertEquals("É preciso informar o valor do veículo", e.getMessage());
        }
    }

    @Test
    public void pedidoDeConfirmacaoLancaLinxDialogConfirmation() throws Exception {
        try {
            // The confirmation text and the complementary information come straight from the
            // body's two fields.
            ApiLinxDMS.responseManager(erro(409, "{\"TextoConfirmacao\":\"Gerar NF?\",\"InformacoesComplementares\":\"GerarNF\"}"), new String(), false);
            fail();
        } catch (LinxDialogConfirmationException e) {
            assertEquals("Gerar NF?", e.getTextoConfirmacao());
            assertEquals("GerarNF", e.getInformacoesComplementares());
        }
    }

    @Test
    public void outroErroLancaServiceException() {
        try {
            // Although the body carries Erro 7001, the exception's error code is SYSTEM_ERROR and
            // its message is the first entry of Mensagens.
            ApiLinxDMS.responseManager(erro(500, "{\"Resposta\":{\"Erro\":7001,\"Mensagens\":[\"Falha\"]}}"), new String(), false);
            fail();
        } catch (ServiceException e) {
            assertEquals("Falha", e.getMessage());
            assertEquals(ServiceException.SYSTEM_ERROR, e.getError());
        }
    }

    @Test
    public void gsonUsaChavesUpperCamelEDatas() {
        Gson gson = ApiLinxDMS.gson();
        // A time-only value is read into a Date; hour and minute are then checked in the default
        // calendar.
        Parametros p = gson.fromJson("{\"HoraInicio\":\"07:30:00\",\"NomeCliente\":\"Ana\"}", Parametros.class);
        Calendar c = Calendar.getInstance();
        c.setTime(p.horaInicio);
        assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals("Ana", p.nomeCliente);
        // Written back, the same Date carries the date part 1970-01-01, so the time-only input
        // becomes a full timestamp.
        assertEquals("{\"HoraInicio\":\"1970-01-01T07:30:00\",\"NomeCliente\":\"Ana\"}", gson.toJson(p));
    }
}
