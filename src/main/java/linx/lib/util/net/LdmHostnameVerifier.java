/*
 * Rejects every hostname: verify returns false for any host and session.
 */
package linx.lib.util.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class LdmHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
    	return false;
    }

}
