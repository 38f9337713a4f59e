/*
 * Tests HttpRequest.post and NetworkHelper.url against a local com.sun.net.httpserver server.
 * setUp starts the server, whose one handler records the path, Authorization header and body of
 * each request and always answers the same JSON carrying error 2001. It then points the NET_IP and
 * NET_PORT preferences at the server and calls AdequacoesWSJava.setWsJava(true). The tests check
 * the request as it arrived and the reply as post returns it. tearDown stops the server and clears
 * the exception held by LDMException, so one test's failure does not leak into the next.
 */
package linx.lib.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.linx.dmscore.AppPreferences;
import linx.lib.model.Resposta;
import linx.lib.model.configuracao.Set;
import linx.lib.util.LDMException;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private Context context;
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test after post returns.
     */
    private String path, body, authorization;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        AppPreferences.setup(context);
        // Port 0 lets the system pick a free port; the chosen port is read back from getAddress()
        // when the preferences are set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // ISO-8859-1 maps each byte to one char. The body asserted below is plain ASCII, so it
            // compares as sent.
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            // The reply uses lowercase keys and a nested resposta. The test then expects CPFCNPJ
            // and Resposta in the text post returns, so the keys arrive renamed.
            byte[] resposta = "{\"resposta\":{\"erro\":2001,\"mensagens\":[\"Senha inválida\"]},\"cpfcnpj\":\"1\"}"
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count written below.
            exchange.sendResponseHeaders(200, resposta.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(resposta);
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Set.NET_IP.key(), "127.0.0.1")
                .putString(Set.NET_PORT.key(), String.valueOf(server.getAddress().getPort()))
                .commit();
        AdequacoesWSJava.setWsJava(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // A failed post leaves its exception in LDMException (see the last test), so it is reset
        // after each test.
        LDMException.setException(null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read blocks until it gets at least one byte or reaches end of stream, so the loop ends
        // only when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void postChegaAoServicoComChavesJavaEVoltaNoEnvelopeDelphi() throws Exception {
        // Token type and token are joined with a space into the Authorization header, as the third
        // assertion checks ("bearer abc").
        AppPreferences.setToken_type("bearer");
        AppPreferences.setToken("abc");

        String resp = new String(HttpRequest.post(context, Service.Operation.EFETUAR_LOGIN,
                "{\"Login\":\"ana\",\"CPFCNPJ\":\"123\",\"DDDFone\":\"11\"}"), StandardCharsets.UTF_8);

        assertEquals("/Services/LinxDMSMobile.dll/efetuarLogin", path);
        // The body arrives with its keys renamed: Login becomes login, CPFCNPJ becomes cpfCnpj,
        // and DDDFone becomes dddFone.
        assertEquals("{\"login\":\"ana\",\"cpfCnpj\":\"123\",\"dddFone\":\"11\"}", body);
        assertEquals("bearer abc", authorization);
        org.json.JSONObject json = new org.json.JSONObject(resp);
        assertEquals("1", json.getString("CPFCNPJ"));
        Resposta resposta = new Resposta(json.getJSONObject("Resposta"));
        // Erro 2001 in the returned Resposta becomes USER_ERROR in ServiceException, and the
        // reply's message becomes the exception's message.
        ServiceException e = new ServiceException(resposta);
        assertEquals(ServiceException.USER_ERROR, e.getError());
        assertEquals("Senha inválida", e.getMessage());
    }

    @Test
    public void urlUsaFqdnQuandoHabilitadoEFalhaSemNome() throws Exception {
        // With FQDN turned on but no NET_FQDN name stored, url must throw IOException instead of
        // building an address.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Set.NET_ENABLE_FQDN.key(), true).commit();
        try {
            NetworkHelper.url(context, Service.Operation.EFETUAR_LOGIN);
            fail();
        } catch (IOException expected) {
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Set.NET_FQDN.key(), "dms.local").commit();
        // Parameters go into the query string in list order, with the space encoded as %20
        // (nome=Ana%20Maria&pagina=2).
        List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("nome", "Ana Maria"),
                new BasicNameValuePair("pagina", "2"));
        String url = NetworkHelper.url(context, Service.Operation.EFETUAR_LOGIN, params);
        assertTrue(url, url.startsWith("http://dms.local:"));
        assertTrue(url, url.endsWith("/Services/LinxDMSMobile.dll/efetuarLogin?nome=Ana%20Maria&pagina=2"));
        // An empty parameter list must give the same URL as the overload without parameters.
        assertEquals(NetworkHelper.url(context, Service.Operation.EFETUAR_LOGIN),
                NetworkHelper.url(context, Service.Operation.EFETUAR_LOGIN, Collections.<NameValuePair>emptyList()));
    }

    @Test
    public void servidorForaDoArDeixaErroPendenteParaOAviso() throws Exception {
        // Stopping the server first makes the connection fail. post then throws IOException and
        // leaves the exception pending in LDMException.
        server.stop(0);
        try {
            HttpRequest.post(context, Service.Operation.EFETUAR_LOGIN, "{}");
            fail();
        } catch (IOException expected) {
        }
        assertNotNull(LDMException.getException());
    }
}
