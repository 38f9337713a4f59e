/*
 * Static HTTP client for the app's web-service calls. The public get, post and ack methods first
 * check device connectivity. They then delegate to doGet or to a doPost overload chosen by the
 * payload's runtime type. Those open an HttpURLConnection, attach the User-Agent, token and
 * monitor headers read from AppPreferences, send a JSON or multipart body, and accept only an HTTP
 * 200 answered by the requested host. In demo mode post never touches the network and answers from
 * string resources named after the operation. Most failure paths pass the IOException to
 * setaLDMException, which turns recognised messages into a stored LDMException with a settings
 * hint, before rethrowing; a static initializer installs the app's own HTTPS trust manager and
 * hostname verifier when the class loads.
 */
package linx.lib.util.net;

import android.content.Context;
import android.net.Uri;

import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import linx.lib.model.Foto;
import linx.lib.model.ModoOperacao;
import linx.lib.model.avaliacaoSeminovo.Reparo;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.LDMException;
import linx.lib.util.PreferenceHelper;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The only state shared between calls is the HTTPS defaults set at load,
 * the fixed multipart boundary, the preferences read per request and the LDMException that
 * setaLDMException stores.
 */
public class HttpRequest {

	/**
	 * Separates multipart headers, part bodies and the closing delimiter, and also separates the
	 * fields of log entries.
	 */
	public final static String CRLF = "\r\n";
	public static final int RESPONSE_OK = 0;

	/**
	 * Connect timeout in milliseconds: 60 * 1000 = 60000, one minute. Only setConnectTimeout uses
	 * it, so no read timeout is set by this class.
	 */
	private static final int TIMEOUT = 60 * 1000;
	private static final String TWO_HYPHENS = "--";
	/**
	 * Multipart boundary: the class-load time in milliseconds written in hex, so a load at 255 ms
	 * would give "ff". It is computed once and reused by every multipart request for the life of
	 * the process.
	 */
	private static final String BOUNDARY = Long.toHexString(System.currentTimeMillis());
	/**
	 * Chunk size for copying files into a request body: 1024 * 16 = 16384 bytes per read.
	 */
	private static final int BUFFER_SIZE = 1024 * 16;

	/**
	 * Sent as the User-Agent header on every connection this class opens.
	 */
	private static final String USER_AGENT = "BravosMobile/1.1";

	/**
	 * JSON key read from a demo carregarPropostas request to choose which numbered canned proposal
	 * to return.
	 */
	private static final String CODIGO_PROPOSTAS = "CodigoProposta";
	/**
	 * Demo resource name that carregarPropostasDemo may swap for one of the three numbered names
	 * below.
	 */
	private static final String CARREGAR_PROPOSTAS = "carregarPropostas";
	private static final String CARREGAR_PROPOSTA_1 = "carregarProposta1";
	private static final String CARREGAR_PROPOSTA_2 = "carregarProposta2";
	private static final String CARREGAR_PROPOSTA_3 = "carregarProposta3";

	/**
	 * Constant handed out by getSerial; nothing else in this class reads it.
	 */
	private static final BigInteger SERIAL = new BigInteger("15710699461690223414");

	static {
		// Runs once, when the class loads, so the HTTPS defaults are in place before any request
		// below opens a connection. They are process-wide static defaults, so HttpsURLConnection
		// objects created elsewhere afterwards get them too.
		disableCertificateValidation();
	}

	/**
	 * Fails fast when NetworkHelper reports no network. The message contains "rede local", so
	 * setaLDMException stores a SEM_CONEXAO error before the same exception is thrown. Otherwise
	 * doGet's bytes are returned as they are.
	 */
	public static byte[] get(Context context, Service.Operation operation, List<NameValuePair> params) throws IOException, NullPointerException {

		IOException exceptionNet = null;

		if(!NetworkHelper.isNetworkAvailable(context)) {
			exceptionNet = new IOException("Sem conexão com a rede local.");
		}

		if(exceptionNet != null){
			setaLDMException(context, exceptionNet);
			throw exceptionNet;
		}

		return doGet(context, operation, params);
	}

	/**
	 * Same connectivity check as the operation-based get, but requests an absolute URL through
	 * doGet(Context, URL), which also sends the Authorization and CodUser headers.
	 */
	public static byte[] get(Context context, URL uri) throws IOException, NullPointerException {

		IOException exceptionNet = null;

		if(!NetworkHelper.isNetworkAvailable(context)) {
			exceptionNet = new IOException("Sem conexão com a rede local.");
		}

		if(exceptionNet != null){
			setaLDMException(context, exceptionNet);
			throw exceptionNet;
		}

		return doGet(context, uri);
	}

	/**
	 * Entry point for POSTs. Outside demo mode it checks connectivity, then picks the doPost
	 * overload from the runtime type of data, tested in the order String, Foto, Reparo,
	 * PdfCheckin, EvidenciaMultipart. A null or any other type fails every instanceof test and
	 * throws "Funcionalidade não implementada." without opening a connection.
	 */
	public static byte[] post(Context context, Service.Operation operation, Object data) throws IOException, NullPointerException {

		byte[] bytes;
		IOException exceptionNet = null;

		if(!PreferenceHelper.isViewDemo(context)) {

			if (!NetworkHelper.isNetworkAvailable(context)) {
				exceptionNet = new IOException("Sem conexão com a rede local.");
			}

			if (exceptionNet != null) {
				setaLDMException(context, exceptionNet);
				throw exceptionNet;
			}

			if (data instanceof String) {
				bytes = doPost(context, operation, (String) data);
			} else if (data instanceof Foto) {
				bytes = doPost(context, operation, (Foto) data);
			} else if (data instanceof Reparo) {
				bytes = doPost(context, operation, (Reparo) data);
			} else if (data instanceof PdfCheckin) {
				bytes = doPost(context, operation, (PdfCheckin) data);
			} else if (data instanceof EvidenciaMultipart) {
				bytes = doPost(context, operation, (EvidenciaMultipart) data);
			} else {
				throw new IOException("Funcionalidade não implementada.");
			}
		} else {

			// Demo mode: a String body lets doPostDemo pick a numbered proposal response; any
			// other payload, null included, gets the operation's generic canned response.
			if (data instanceof String) {
				bytes = doPostDemo(context, operation, (String) data);
			} else {
				bytes = doPostDemo(context, operation);
			}

		}

		return bytes;
	}

	/**
	 * Variant whose extra argument is sent as the Content-Type header. Only String bodies are
	 * posted and anything else throws; demo mode behaves exactly as in the three-argument post and
	 * ignores parametros.
	 */
	public static byte[] post(Context context, Service.Operation operation, Object data, String parametros) throws IOException, NullPointerException {

		byte[] bytes;
		IOException exceptionNet = null;

		if(!PreferenceHelper.isViewDemo(context)) {

			if (!NetworkHelper.isNetworkAvailable(context)) {
				exceptionNet = new IOException("Sem conexão com a rede local.");
			}

			if (exceptionNet != null) {
				setaLDMException(context, exceptionNet);
				throw exceptionNet;
			}

			if (data instanceof String) {
				bytes = doPost(context, operation, (String) data, parametros);
			} else {
				throw new IOException("Funcionalidade não implementada.");
			}
		} else {

			if (data instanceof String) {
				bytes = doPostDemo(context, operation, (String) data);
			} else {
				bytes = doPostDemo(context, operation);
			}

		}

		return bytes;
	}

	/**
	 * Builds a string-resource name from operation.toString() with every "/" removed, so a name
	 * such as "a/b" looks up the resource "ab". For carregarPropostas the JSON body may redirect
	 * the lookup to a numbered proposal. The resource text goes through
	 * AdequacoesWSJava.converteResp, as a live response would. If no resource has that name,
	 * getIdentifier returns 0 and getString throws Resources.NotFoundException.
	 */
	private static byte[] doPostDemo(Context context, Service.Operation operation, String data) throws IOException {

		String operacao = operation.toString();

		if(operacao != null) {

			operacao = operacao.replace("/", "");

			if(operacao.equals(CARREGAR_PROPOSTAS)){

				operacao = carregarPropostasDemo(operacao, data);
			}

			int idResp = context.getResources().getIdentifier(operacao, "string", context.getPackageName());
			return AdequacoesWSJava.converteResp(context.getResources().getString(idResp).getBytes());
		} else{
			return null;
		}
	}

	/**
	 * Same resource lookup without a body, so carregarPropostas always resolves to its unnumbered
	 * resource on this path.
	 */
	private static byte[] doPostDemo(Context context, Service.Operation operacao) throws IOException {

		String operacaoSplit = operacao.toString();

		if(operacaoSplit != null) {

			operacaoSplit = operacaoSplit.replace("/", "");

			int idResp = context.getResources().getIdentifier(operacaoSplit, "string", context.getPackageName());
			return AdequacoesWSJava.converteResp(context.getResources().getString(idResp).getBytes());
		} else{
			return null;
		}
	}

	/**
	 * Reads CodigoProposta from the request JSON. A code of "2" yields carregarProposta2, while an
	 * empty code, a number outside 1 to 3, a missing key or invalid JSON leaves operacao
	 * unchanged. A non-numeric code makes Integer.valueOf throw NumberFormatException, which is
	 * not caught here and reaches the caller.
	 */
	private static String carregarPropostasDemo(String operacao, String data)
	{
		try {
			JSONObject jsonObject = new JSONObject(data);
			String codigoProposta = jsonObject.getString(CODIGO_PROPOSTAS);

			if(!codigoProposta.isEmpty()) {
				switch (Integer.valueOf(codigoProposta)) {
					case 1:
						operacao = CARREGAR_PROPOSTA_1;
						break;
					case 2:
						operacao = CARREGAR_PROPOSTA_2;
						break;
					case 3:
						operacao = CARREGAR_PROPOSTA_3;
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return operacao;
	}

	/**
	 * Define o gerenciador de confiança e o verificador de host próprios do aplicativo
	 * como padrão das conexões HTTPS.
	 */
	private static void disableCertificateValidation() {

		// The array holds the app's own LdmX509TrustManager, which SSLContext.init uses in place
		// of the platform's default trust managers.
		TrustManager[] trustAllCerts = new TrustManager[] { new LdmX509TrustManager() };

		LdmHostnameVerifier hostNameVerifier = new LdmHostnameVerifier();

		SSLContext sc;
		try {
			// If getInstance or init throws, the error is only printed and the platform's HTTPS
			// defaults stay as they were.
			sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			// Both setters change static defaults, so they apply to every HttpsURLConnection
			// opened afterwards, not only to the ones in this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hostNameVerifier);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Testa a conexão com o servidor do serviço informado.
	 *
	 * @param context Contexto evocador do método.
	 * @param service Serviço a ser rodado no servidor.
	 * @return Texto com o status HTTP e o resultado da conexão.
	 * @throws IOException Com a dica da mensagem de erro
	 */
	public static String ack(Context context, Service service) throws IOException {

		if(!NetworkHelper.isNetworkAvailable(context)) {
			IOException exceptionNet = null;
			exceptionNet = new IOException("Sem conexão com a rede local. Confira a rede do dispositivo.");
			setaLDMException(context, exceptionNet);
			throw exceptionNet;
		}

		String resp = "";
		HttpURLConnection conn = null;
		URL url;

		try {
			// NetworkHelper.url resolves the service to a full address from the saved settings. A
			// malformed result throws MalformedURLException, an IOException, which the catch below
			// handles.
			url = new URL(NetworkHelper.url(context, service));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestProperty("User-Agent", USER_AGENT);
			// Monitor headers are sent only when an IdSeq is set. In that case getMonitor_sql must
			// also be non-null, because toString is called on it.
			if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
				conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
				conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
			}

			StringBuilder sb = new StringBuilder();
			sb.append("HTTP Status ");
			// getResponseCode performs the request. A successful check yields, for example, "HTTP
			// Status 200 - OK: Conexão realizada com sucesso.".
			sb.append(conn.getResponseCode());
			// conn.getURL() reflects the final address after any redirect, so a 200 served by a
			// different host is reported as an error with the server's status message.
			if(url.getHost().equals(conn.getURL().getHost())
					&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				sb.append(" - OK: Conexão realizada com sucesso.");
			} else {
				sb.append(" - ERRO: ");
				sb.append(conn.getResponseMessage());
			}
			resp = sb.toString();
		}
		catch (IOException e) {
			// Snapshots the stored LDMException so the code can tell whether setaLDMException
			// recognised this error. If nothing is stored or the entry is unchanged, the original
			// exception is rethrown; otherwise a new IOException carries the new entry's hint,
			// such as the connection settings for a refused connection.
			LDMException anterior = LDMException.getException();
			setaLDMException(context,e);
			LDMException atual = LDMException.getException();
			if (atual == null || atual == anterior) {
				throw e;
			}
			throw new IOException(atual.getDica());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return resp;
	}

	/**
	 * Logs the full stack trace, then classifies the exception by substrings of its message, where
	 * the first match wins, and stores the resulting LDMException globally. A null message is
	 * treated as empty. A message matching none of the cases, such as "http 500 - Internal Server
	 * Error", leaves whatever was stored before untouched.
	 */
	public static void setaLDMException(Context context, IOException e) {
		String msgSetting = complementoMsgException(context);
		String msgSettingDms = complementoMsgExceptionDms(context);
		String msgSettingEnd = complementoMsgExceptionEndereco(context);
		String msgException = e.getMessage() != null ? e.getMessage() : "";
		LDMException ldme = null;

		IOUtilities.logger(context, ErrorHandler.stackTraceToString(e));

		// Connection refused and no-route errors get a hint listing address, port, HTTPS flag and
		// current DMS, so the user can check the settings that were used.
		if (msgException.contains("refused")) {
			ldme = new LDMException(context, LDMException.Erro.CONEXAO_RECUSADA, e, msgSetting + msgSettingDms);
		} else if (msgException.contains("No address associated with hostname")) {
			ldme = new LDMException(context, LDMException.Erro.ENDERECO_NAO_ENCONTRADO, e, msgSettingEnd);
		} else if (msgException.contains("route")) {
			ldme = new LDMException(context, LDMException.Erro.SEM_ROTA, e, msgSetting + msgSettingDms);
		} else if (msgException.contains("rede local")) {
			ldme = new LDMException(context, LDMException.Erro.SEM_CONEXAO, e, null);
		} else if ((msgException.contains("DMS não informado")) && (msgException.contains("Configurações"))) {
			ldme = new LDMException(context, LDMException.Erro.SEM_DMS_CONFIGURACAO, e, null);
		} else if (msgException.contains("DMS não informado")) {
			ldme = new LDMException(context, LDMException.Erro.SEM_DMS, e, null);
		} else if(msgException.contains("Not Found")) {//erro http 404
			ldme = new LDMException(context,LDMException.Erro.SERVICO_NAO_ENCONTRADO, e, msgSettingDms);
		}

		// Only a recognised error replaces the stored exception; ack relies on this to tell
		// recognised errors from others.
		if (ldme != null) {
			LDMException.setException(ldme);//Salvando mensagem de erro
		}
	}

	/**
	 * Builds the settings block appended to connection hints. The address label and value follow
	 * the FQDN switch: with it enabled the block shows "Endereço" and the FQDN, otherwise
	 * "Endereço IP" and the IP. Port and the HTTPS flag follow, with the flag shown as "Sim" or
	 * "Não".
	 */
	private static String complementoMsgException(Context context) {
		String enderecoConf = "Endereço";
		String endereco;

		if (PreferenceHelper.isEnableFqdn(context)) {
			enderecoConf = "Endereço";
			endereco = PreferenceHelper.getNetFqdn(context);
		} else {
			enderecoConf = "Endereço IP";
			endereco = PreferenceHelper.getNetIp(context);
		}

		String message = "\n\nParâmetros atuais:" +
				"\n"+ enderecoConf +": "+endereco +
				"\nPorta: "+PreferenceHelper.getNetPort(context)+
				"\nHttps: "+(PreferenceHelper.isNetHttps(context) ? "Sim" : "Não");
		return message;
	}

	private static String complementoMsgExceptionDms(Context context) {
		return "\nDMS atual: " + PreferenceHelper.getDevDms(context);
	}

	/**
	 * Used for unresolvable hostnames. It always shows the FQDN, whatever the FQDN switch says,
	 * together with the port.
	 */
	private static String complementoMsgExceptionEndereco(Context context) {
		return "\nEndereço: " + PreferenceHelper.getNetFqdn(context) +
				"\nPorta: "+PreferenceHelper.getNetPort(context);
	}

	/**
	 * Performs a GET on the URL that NetworkHelper builds from the operation and query parameters.
	 * Unlike doGet(Context, URL) it sends no Authorization or CodUser header, and the bytes are
	 * returned as read, without converteResp. Any status other than 200, or a reply whose final
	 * host differs, becomes an IOException such as "http 404 - Not Found".
	 */
	public static byte[] doGet(Context context, Service.Operation operation, List<NameValuePair> params) throws IOException {

		HttpURLConnection conn = null;
		URL url;
		byte[] response = null;

		try {
			url = new URL(NetworkHelper.url(context, operation, params));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setRequestProperty("User-Agent", USER_AGENT);
			if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
				conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
				conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
			}

			final int responseCode = conn.getResponseCode();
			final String responseMessage = conn.getResponseMessage();

			if(url.getHost().equals(conn.getURL().getHost())
					&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				response = IOUtilities.toByteArray(conn.getInputStream());
			}
			else {
				IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
				setaLDMException(context, exceptionNet);
				throw exceptionNet;
			}
		}
		catch (IOException e) {
			// Also handles connect, URL and read failures. Status errors raised just above pass
			// through here too, so they are classified once more before being rethrown unchanged.
			setaLDMException(context,e);
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return response;
	}

	/**
	 * GET on an absolute URL. The Authorization header is the token type, a space and the token,
	 * so type "Bearer" and token "abc" give "Bearer abc"; null values are joined as the text
	 * "null". Errors are handled as in the operation-based doGet.
	 */
	public static byte[] doGet(Context context, URL url) throws IOException {

		HttpURLConnection conn = null;
		byte[] response = null;

		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setRequestProperty("User-Agent", USER_AGENT);
			conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());
			conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
			if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
				conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
				conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
			}

			final int responseCode = conn.getResponseCode();
			final String responseMessage = conn.getResponseMessage();

			if(url.getHost().equals(conn.getURL().getHost())
					&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				response = IOUtilities.toByteArray(conn.getInputStream());
			}
			else {
				IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
				setaLDMException(context, exceptionNet);
				throw exceptionNet;
			}
		}
		catch (IOException e) {
			setaLDMException(context,e);
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return response;
	}

	/**
	 * Sends data as a JSON POST. A null data opens no connection and returns null. The body first
	 * passes through AdequacoesWSJava.converteReq and the response through converteResp, so
	 * callers see converted data in both directions.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, String data) throws IOException, NullPointerException {

		IOUtilities.logger(context, operation.toString() + CRLF + data);

		HttpURLConnection conn = null;
		DataOutputStream output = null;
		String urlString = null;
		URL url = null;
		byte[] dataResp = null;
		long timeStart, timeEnd;
		String dados = null;

		if(data != null) {

			dados = AdequacoesWSJava.converteReq(data);
			IOUtilities.logger(context, operation.toString() + CRLF + data);

			try {

				urlString = NetworkHelper.url(context, operation);
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());
				conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
				if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
					conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
					conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
				}

				output = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				// writeBytes sends only the low eight bits of each char, so the converted body
				// must already be single-byte text at this point.
				output.writeBytes(dados);
				output.flush();

				// getResponseCode sends the buffered body and waits for the status line; code and
				// message are logged before the status is checked.
				final int responseCode = conn.getResponseCode();
				IOUtilities.logger(context, "responseCode: " + responseCode);
				final String responseMessage = conn.getResponseMessage();
				IOUtilities.logger(context, "responseMessage: " + responseMessage);

				if(url.getHost().equals(conn.getURL().getHost())
						&& responseCode == HttpURLConnection.HTTP_OK) {
					// The measured duration covers only reading and converting the response body,
					// not the connect or upload time.
					timeStart  = new Date().getTime();
					dataResp = AdequacoesWSJava.converteResp(IOUtilities.toByteArray(new BufferedInputStream(conn.getInputStream())));
					// The String is built only for the log entry; the method still returns the
					// converted bytes.
					String resp = IOUtilities.readString(dataResp);
					timeEnd  = new Date().getTime() - timeStart;
					IOUtilities.logger(context, "Duração: " + timeEnd + CRLF + operation.toString() + CRLF + resp);
				}

				else {
					IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
					setaLDMException(context, exceptionNet);
					throw exceptionNet;
				}

			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			} catch (Exception e) {

				dataResp = null;
				IOUtilities.logger(context, ErrorHandler.stackTraceToString(e));
				throw new IOException(e);
			} finally {
				if (output != null) {
					output.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return dataResp;
	}

	/**
	 * Same flow as the JSON doPost, except that parametros becomes the Content-Type, so the caller
	 * decides how the server reads the converted body.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, String data, String parametros) throws IOException, NullPointerException {

		IOUtilities.logger(context, operation.toString() + CRLF + data);

		HttpURLConnection conn = null;
		DataOutputStream output = null;
		String urlString = null;
		URL url = null;
		byte[] dataResp = null;
		long timeStart, timeEnd;
		String dados = null;

		if(data != null) {

			dados = AdequacoesWSJava.converteReq(data);
			IOUtilities.logger(context, operation.toString() + CRLF + data);

			try {

				urlString = NetworkHelper.url(context, operation);
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.setRequestProperty("Content-Type", parametros);
				conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());
				conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
				if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
					conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
					conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
				}

				output = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				output.writeBytes(dados);
				output.flush();

				final int responseCode = conn.getResponseCode();
				IOUtilities.logger(context, "responseCode: " + responseCode);
				final String responseMessage = conn.getResponseMessage();
				IOUtilities.logger(context, "responseMessage: " + responseMessage);

				if(url.getHost().equals(conn.getURL().getHost())
						&& responseCode == HttpURLConnection.HTTP_OK) {
					timeStart  = new Date().getTime();
					dataResp = AdequacoesWSJava.converteResp(IOUtilities.toByteArray(new BufferedInputStream(conn.getInputStream())));
					String resp = IOUtilities.readString(dataResp);
					timeEnd  = new Date().getTime() - timeStart;
					IOUtilities.logger(context, "Duração: " + timeEnd + CRLF + operation.toString() + CRLF + resp);
				}

				else {
					IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
					setaLDMException(context, exceptionNet);
					throw exceptionNet;
				}

			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			} catch (Exception e) {

				dataResp = null;
				IOUtilities.logger(context, ErrorHandler.stackTraceToString(e));
				throw new IOException(e);
			} finally {
				if (output != null) {
					output.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return dataResp;
	}

	/**
	 * Uploads a photo as multipart/form-data: text parts for mode, photo type, cover flag, vehicle
	 * identifier and branch, an optional path part, then the image file when its Uri is set and
	 * not Uri.EMPTY, and finally the closing delimiter. Unlike the JSON doPost there is no generic
	 * Exception handler, so runtime errors reach the caller unwrapped.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, Foto foto) throws IOException, NullPointerException {

		// A JSON failure while building the log entry only changes the log text; the upload still
		// goes ahead.
		try {
			IOUtilities.logger(context, operation.toString() + CRLF + foto.toJsonObject().toString());
		} catch (JSONException e) {
			IOUtilities.logger(context, operation.toString() + CRLF + "Erro ao logar Foto "+foto.getCaminhoFoto());
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		DataOutputStream output = null;
		String urlString = null;
		URL url = null;
		byte[] dataResp = null;

		if(foto != null) {

			try {

				urlString = NetworkHelper.url(context, operation);
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
                conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());
				conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
				if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
					conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
					conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());

				}

				output = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				// If the MODO key ends in "C", every "C" in it is removed, not just the last one:
				// a key "XC" becomes "X", and "CXC" would also become "X".
				String stringModo = (StringsJson.MODO.getTexto().endsWith("C") ?
						StringsJson.MODO.getTexto().replace("C", "") : StringsJson.MODO.getTexto());
				// writeFormData skips parts whose value is null, so absent fields are simply left
				// out of the body.
				writeFormData(output, stringModo, foto.getModo());
				writeFormData(output, StringsJson.TIPO_FOTO.getTexto(), foto.getTipoFoto());
				// The cover flag travels as "S" or "N".
				writeFormData(output, StringsJson.CAPA.getTexto(), (foto.isCapa() ? "S" : "N"));
				writeFormData(output, StringsJson.IDENTIFICADOR_VEICULO.getTexto(), foto.getIdentificadorVeiculo());
				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), foto.getCodigoFilial());

				if(foto.getModo() != "I") {
					writeFormData(output, StringsJson.CAMINHO_FOTO.getTexto(), foto.getCaminhoFoto());
				}

				if((foto.getUriImagem() != null) && (!foto.getUriImagem().equals(Uri.EMPTY))) {
					writeImageData(output, foto.getUriImagem(), foto.getNome());
				}

				// Closing delimiter: "--", the boundary, "--" and CRLF. Without it the server
				// cannot tell that the last part has ended.
				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();

				if(url.getHost().equals(conn.getURL().getHost())
						&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					dataResp = AdequacoesWSJava.converteResp(IOUtilities.toByteArray(new BufferedInputStream(conn.getInputStream())));
				}
				else {
					IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
					setaLDMException(context, exceptionNet);
					throw exceptionNet;
				}
			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			} finally {
				if (output != null) {
					output.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return dataResp;
	}

	/**
	 * Posts only the branch and check-in codes as multipart text parts; no file part is written.
	 * The check-in's JSON is logged first, and a JSON error only changes the log text.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, PdfCheckin pdfCheckin) throws IOException, NullPointerException {

		try {
			IOUtilities.logger(context, operation.toString() + CRLF + pdfCheckin.toJson().toString());
		} catch (JSONException e) {
			IOUtilities.logger(context, operation.toString() + CRLF + "Erro ao logar pdfCheckin do checkin: "+pdfCheckin.getCodigoCheckin());
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		DataOutputStream output = null;
		String urlString = null;
		URL url = null;
		byte[] dataResp = null;

		if(pdfCheckin != null) {

			try {

				urlString = NetworkHelper.url(context, operation);
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());
				conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
				if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
					conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
					conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
				}

				output = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), pdfCheckin.getCodigoFilial());
				writeFormData(output, StringsJson.CODIGO_CHECKIN.getTexto(), pdfCheckin.getCodigoCheckin());
				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();

				if(url.getHost().equals(conn.getURL().getHost())
						&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					dataResp = AdequacoesWSJava.converteResp(IOUtilities.toByteArray(new BufferedInputStream(conn.getInputStream())));
				}
				else {
					IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
					setaLDMException(context, exceptionNet);
					throw exceptionNet;
				}
			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			} finally {
				if (output != null) {
					output.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return dataResp;
	}

	/**
	 * Posts a repair from a used-vehicle evaluation as multipart. Mode, branch, evaluation code
	 * and sequence are always sent. Observation, value, vehicle part, an optional image and the
	 * checklist item follow, depending on the mode tests below. Unlike the Foto and PdfCheckin
	 * overloads, nothing is logged before sending.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, Reparo reparo) throws IOException, NullPointerException {

		HttpURLConnection conn = null;
		DataOutputStream output = null;
		String urlString = null;
		URL url = null;
		byte[] dataResp = null;

		if(reparo != null) {

			try {

				urlString = NetworkHelper.url(context, operation);
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());
				conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
				if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
					conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
					conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
				}

				output = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
				// Same MODO key trimming as in the Foto upload.
				String stringModo = (StringsJson.MODO.getTexto().endsWith("C") ?
						StringsJson.MODO.getTexto().replace("C", "") : StringsJson.MODO.getTexto());
				writeFormData(output, stringModo, reparo.getModo());
				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), reparo.getCodigoFilial());
				writeFormData(output, StringsJson.CODIGO_AVALIACAO_SEMINOVO.getTexto(), reparo.getCodigoAvaliacaoSeminovo());
				// Numeric fields go through String.valueOf, so they are never null and
				// writeFormData always emits them.
				writeFormData(output, StringsJson.SEQUENCIA_REPARO.getTexto(), String.valueOf(reparo.getSequenciaReparo()));

				if(reparo.getModo() != "E" || reparo.getModo() != "EC") {
					writeFormData(output, StringsJson.OBSERVACAO.getTexto(), reparo.getObservacao());
					writeFormData(output, StringsJson.VALOR.getTexto(), String.valueOf(reparo.getValor()));
					writeFormData(output, StringsJson.CODIGO_PARTE_VEICULO.getTexto(), String.valueOf(reparo.getCodigoParteVeiculo()));

					if((reparo.getUriImagem() != null) && (!reparo.getUriImagem().equals(Uri.EMPTY))) {
						writeImageData(output, reparo.getUriImagem(), reparo.getNomeArquivo());
					}
				}

				if(reparo.getModo() != "IC" || reparo.getModo() != "AC" || reparo.getModo() != "EC") {
					writeFormData(output, StringsJson.CODIGO_ITEM_CHECKLIST.getTexto(), String.valueOf(reparo.getCodigoItemChecklist()));
				}

				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();

				if(url.getHost().equals(conn.getURL().getHost())
						&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					dataResp = AdequacoesWSJava.converteResp(IOUtilities.toByteArray(new BufferedInputStream(conn.getInputStream())));
				}
				else {
					IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
					setaLDMException(context, exceptionNet);
					throw exceptionNet;
				}
			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			} finally {
				if (output != null) {
					output.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return dataResp;
	}


	/**
	 * Uploads a check-in evidence item as multipart: identifying fields first, then descriptive
	 * fields and an optional image unless the mode is EXCLUIR, then the closing delimiter.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, EvidenciaMultipart multipart) throws IOException, NullPointerException {

		HttpURLConnection conn = null;
		DataOutputStream output = null;
		String urlString = null;
		URL url = null;
		byte[] dataResp = null;

		if(multipart != null) {

			try {

				urlString = NetworkHelper.url(context, operation);
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				conn.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());
				conn.setRequestProperty("CodUser", AppPreferences.INSTANCE.getCod_user());
				if(AppPreferences.INSTANCE.getId_seq_monitor_sql() != null){
					conn.setRequestProperty("Monitor", AppPreferences.INSTANCE.getMonitor_sql().toString());
					conn.setRequestProperty("IdSeq", AppPreferences.INSTANCE.getId_seq_monitor_sql().toString());
				}

				output = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));

				// Checklist variants of the mode go out as their plain counterparts, so
				// INCLUIR_CHECKLIST is sent with INCLUIR's code; other modes pass through
				// unchanged. Unlike the Foto and Reparo uploads, the MODO key itself is sent
				// untrimmed.
				String modo = multipart.getMode().modo();

				if(modo.equals(ModoOperacao.INCLUIR_CHECKLIST.modo())) modo = ModoOperacao.INCLUIR.modo();
				else if(modo.equals(ModoOperacao.ALTERAR_CHECKLIST.modo())) modo = ModoOperacao.ALTERAR.modo();
				else if(modo.equals(ModoOperacao.EXCLUIR_CHECKLIST.modo())) modo = ModoOperacao.EXCLUIR.modo();

				writeFormData(output, StringsJson.MODO.getTexto(), modo);
				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), multipart.getCodigoFilial());
				writeFormData(output, StringsJson.CODIGO_CHECKIN.getTexto(), String.valueOf(multipart.getCodigoCheckin()));
				writeFormData(output, StringsJson.SEQUENCIA_EVIDENCIA.getTexto(), String.valueOf(multipart.getSequenciaEvidencia()));
				// An item code of 0 is sent as an empty value rather than left out: 0 gives "",
				// and 7 gives "7".
				writeFormData(output, StringsJson.CODIGO_ITEM_CHECKLIST.getTexto(), String.valueOf(multipart.getCodigoItemChecklist() == 0 ? "" : multipart.getCodigoItemChecklist()));
				writeFormData(output, StringsJson.NUMERO_OS.getTexto(), String.valueOf(multipart.getNroOS()));

				// This tests the original mode object, not the mapped string. EXCLUIR_CHECKLIST
				// therefore still sends observation, vehicle type, part and image; only EXCLUIR
				// itself omits them.
				if(multipart.getMode() != ModoOperacao.EXCLUIR) {

					writeFormData(output, StringsJson.OBSERVACAO.getTexto(), multipart.getObservacao());
					writeFormData(output, StringsJson.CODIGO_TIPO_VEICULO.getTexto(), String.valueOf(multipart.getCodigoTipoVeiculo()));
					writeFormData(output, StringsJson.CODIGO_PARTE_VEICULO.getTexto(), Integer.toString(multipart.getCodigoParteVeiculo()));

					if ((multipart.getImageUri() != null) && (!multipart.getImageUri().equals(Uri.EMPTY))) {
						writeImageData(output, multipart.getImageUri(), multipart.getImageName());
					}
				}

				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();

				if(url.getHost().equals(conn.getURL().getHost())
						&& conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					dataResp = AdequacoesWSJava.converteResp(IOUtilities.toByteArray(new BufferedInputStream(conn.getInputStream())));
				}
				else {
					IOException exceptionNet = new IOException("http " + responseCode + " - " + responseMessage);
					setaLDMException(context, exceptionNet);
					throw exceptionNet;
				}
			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			} finally {
				if (output != null) {
					output.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return dataResp;
	}

	/**
	 * Writes one text part: "--" and the boundary, a Content-Disposition header naming the field,
	 * a text/plain Content-Type, a blank line, the value and CRLF. A null name or value writes
	 * nothing, which is how optional fields drop out of the body.
	 */
	private static void writeFormData(DataOutputStream output, String name, String value) throws IOException {
		if((name == null) || (value == null)) {
			return;
		}

		output.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
		output.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
		output.writeBytes("Content-Type: text/plain" + CRLF);
		output.writeBytes(CRLF);
		output.writeBytes(value);
		output.writeBytes(CRLF);
	}

	/**
	 * Appends the file at imageUri.getPath() as a part named by StringsJson.IMAGEM and labelled
	 * image/jpeg, whatever the file holds. The path is opened directly with FileInputStream, so
	 * the Uri must name a local file. A missing file throws FileNotFoundException before any part
	 * header is written, and a null Uri or name writes nothing.
	 */
	private static void writeImageData(DataOutputStream output, Uri imageUri, String imageName) throws IOException {
		if((imageUri == null) || (imageName == null)) {
			return;
		}

		BufferedInputStream bis = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(imageUri.getPath()));

			output.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
			output.writeBytes("Content-Disposition: form-data; name=\"" + StringsJson.IMAGEM.getTexto() +
					"\"; filename=\"" +	imageName + "\"" + CRLF);
			output.writeBytes("Content-Type: image/jpeg" + CRLF);
			output.writeBytes(CRLF);

			int bytesRead;
			byte[] buffer = new byte[BUFFER_SIZE];

			// Copies in chunks of up to BUFFER_SIZE bytes until read returns -1, so the whole file
			// is never held in memory at once.
			while ((bytesRead = bis.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}

			output.writeBytes(CRLF);
		}
		finally {
			if(bis != null) {
				bis.close();
			}
		}
	}

	private static void writePdfData(DataOutputStream output, Uri uri) throws IOException {
		if(uri == null) {
			return;
		}

		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(uri.getPath()));

			output.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
			output.writeBytes("Content-Disposition: form-data; name=\"" + StringsJson.PDF_URI.getTexto() + "\"" + CRLF);
			output.writeBytes("Content-Type: application/pdf" + CRLF);
			output.writeBytes(CRLF);

			int bytesRead;
			byte[] buffer = new byte[BUFFER_SIZE];

			while ((bytesRead = bis.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}

			output.writeBytes(CRLF);
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}

	/**
	 * Returns the shared SERIAL constant; every call yields the same instance.
	 */
	public static BigInteger getSerial() {
		return SERIAL;
	}

	private static String readInputStream(InputStream inputStream) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		String inputLine, result = "";

		while((inputLine = in.readLine()) != null) {
			result += inputLine;
		}

		inputStream.close();

		return result;
	}

	/**
	 * Posts a JSON string to an absolute URL and returns the converted response as text. Unlike
	 * doPost it checks no connectivity, sends no CodUser or monitor headers, skips converteReq and
	 * records no LDMException. Every failure, including a non-200 status or a redirect to another
	 * host, is printed and turns into a null result.
	 */
	public static String doPostApkKeeper(String url, String data) {

		String resp;

		DataOutputStream outputStream = null;
		HttpURLConnection httpURLConnection = null;
		URL myURL;

		try {
            myURL = new URL(url);
            httpURLConnection=(HttpURLConnection)myURL.openConnection();
            httpURLConnection.setConnectTimeout(TIMEOUT);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
			httpURLConnection.setRequestProperty("Authorization", AppPreferences.INSTANCE.getToken_type()+" "+AppPreferences.INSTANCE.getToken());

            outputStream = new  DataOutputStream(new BufferedOutputStream(httpURLConnection.getOutputStream()));
            outputStream.writeBytes(data);
            outputStream.flush();

            int responseCode = httpURLConnection.getResponseCode();
            String responseMessage = httpURLConnection.getResponseMessage();

            if(myURL.getHost().equals(httpURLConnection.getURL().getHost())
                    && responseCode == HttpURLConnection.HTTP_OK) {
                // The bytes pass through converteResp before being read as a String, as with the
                // other POST responses.
                resp = IOUtilities.readString(AdequacoesWSJava.converteResp(IOUtilities.toByteArray(new BufferedInputStream(httpURLConnection.getInputStream()))));
            }
            else {
                throw new IOException("http " + responseCode + " - " + responseMessage);
            }

        } catch (IOException e) {
			resp=null;
			e.printStackTrace();
		} catch (Exception e) {
			resp=null;
			e.printStackTrace();
		} finally {
			// A failing close is only printed, so it cannot replace the value being returned.
			if(outputStream != null) {
                try { outputStream.close(); }
                catch (IOException e) { e.printStackTrace(); }
            }
            if(httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
		}
		return resp;
	}
}
