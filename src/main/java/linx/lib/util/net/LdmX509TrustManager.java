package linx.lib.util.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only when the first certificate of its chain carries the serial number of the
 * application's certificate (HttpRequest.getSerial()). No client certificate is checked.
 */
class LdmX509TrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0)
			throw new CertificateException("Cadeia de certificados vazia.");
		if (!HttpRequest.getSerial().equals(chain[0].getSerialNumber()))
			throw new CertificateException("Certificado do servidor não reconhecido.");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
