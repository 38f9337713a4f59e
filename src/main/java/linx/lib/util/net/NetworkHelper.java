package linx.lib.util.net;

import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.IOUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import linx.lib.util.PreferenceHelper;
import linx.lib.util.ui.DialogHelper;

import org.apache.http.NameValuePair;

public class NetworkHelper {

	/**
	 * Reports only that an active network is connected, not that the server is reachable.
	 */
	public static final boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Pings the service in the background and shows the reply or an error text in an OK dialog.
	 */
	public static final void checkServerConnection(final FragmentManager fragManager,
			final Context context, final Service service) {
		class CheckConnectionTask extends AsyncTask<Service, Void, String> {
			@Override
			protected void onPreExecute() {
				DialogHelper.showProgressDialog(fragManager, "Verificando a conexão com o servidor...");
			}

			@Override
			protected String doInBackground(Service... services) {
				try {
					// execute at the end passes exactly one service.
					return HttpRequest.ack(context, services[0]);
				} catch (IOException e) {
					// Exceptions become the dialog text instead of propagating; an IOException
					// shows only its message.
					DMSErrorHandler.Crash(e);
					return e.getMessage();
				} catch (Exception e) {
					DMSErrorHandler.Crash(e);
					return "ERRO: " + e.getMessage();
				}
			}

			@Override
			protected void onPostExecute(String response) {
				// Any reply containing "Not Found" is replaced by a setup hint.
				if (response != null && response.contains("Not Found")) {
					response = "ERRO: O Linx DMS Mobile não pôde encontrar o serviço."
							+ "\nVerifique se o serviço está instalado corretamente no servidor.";
				}
				DialogHelper.dismissProgressDialog(fragManager);
				DialogHelper.showOkDialog(fragManager, null, response, null);
			}
		}
        new CheckConnectionTask().execute(service);
	}

	/**
	 * Retorna a URL completa de acesso ao serviço especificado.
	 * @param context
	 * @param service
	 * @return String
	 */
	public static String url(Context context, Service service) throws IOException {
		StringBuilder url = new StringBuilder();
		
		/*
		 * Seta o prefixo da URL
		 */
		if (PreferenceHelper.isNetHttps(context))
			url.append("https");
		else
			url.append("http");
		/*
		 * Seta o domínio
		 */
		url.append("://");
		
		// With FQDN enabled an empty name fails with IOException instead of falling back to the
		// IP.
		if (PreferenceHelper.isEnableFqdn(context)) {
			if (!PreferenceHelper.getNetFqdn(context).isEmpty())
				url.append(PreferenceHelper.getNetFqdn(context));
			else
				throw new IOException("Connection refused.");
		}
		else {
			url.append(PreferenceHelper.getNetIp(context));
		}
		/*
		 * Seta a porta e o caminho (como são bastante atrelados, vão em conjunto)
		 */
		url.append(":").append(PreferenceHelper.getNetPort(context));
		url.append(service.path());

		return AdequacoesWSJava.converteUrl(url.toString());
	}

	/**
	 * Same as the Service overload but for an Operation, and it also logs the final URL.
	 */
	public static String url(Context context, linx.lib.util.net.Service.Operation service)
			throws IOException {
		StringBuilder url = new StringBuilder();

		/*
		 * Seta o prefixo da URL
		 */
		if (PreferenceHelper.isNetHttps(context))
			url.append("https");
		else
			url.append("http");
		/*
		 * Seta o domínio
		 */
		url.append("://");

		if (PreferenceHelper.isEnableFqdn(context)) {
			if (!PreferenceHelper.getNetFqdn(context).isEmpty())
				url.append(PreferenceHelper.getNetFqdn(context));
			else
				throw new IOException("Connection refused.");
		}
		else {
			url.append(PreferenceHelper.getNetIp(context));
		}
		/*
		 * Seta a porta e o caminho (como são bastante atrelados, vão em conjunto)
		 */
		url.append(":").append(PreferenceHelper.getNetPort(context));
		url.append(service.path());

		String urlFinal = AdequacoesWSJava.converteUrl(url.toString());
		IOUtilities.logger(context, "URL da requisição:\r\n" + urlFinal);
		return urlFinal;
	}

	/**
	 * Retorna a URL completa de acesso ao serviço especificado, com os
	 * parâmetros informados.
	 * @param context
	 * @param service
	 * @param attributes
	 * @return String
	 */
	public static String url(Context context,
			Service.Operation service, List<NameValuePair> attributes) throws IOException {
		// Values are URL-encoded as UTF-8, with spaces as %20; names pass through unchanged.
		StringBuilder url = new StringBuilder();
		// The base URL has already been through converteUrl and passes through it again below.
		url.append(url(context, service));
		// An empty list gives the base URL with no "?".
		if (attributes.size() > 0) { // Na operação GET, cada atributo é
			url.append("?"); // separado por um '&' e encontra-se
			for (NameValuePair attribute : attributes) { // codificado na sequência
				url.append(attribute.getName()); // '<nomeParam>=<valorParam>'
				url.append("=");
				url.append(URLEncoder.encode(attribute.getValue(), "UTF-8").replace("+", "%20"));
				url.append("&");
			}
			url.deleteCharAt(url.length() - 1); // O caractere '&' que está no
		} // fim da String é retirado.

		return AdequacoesWSJava.converteUrl(url.toString());
	}
}
