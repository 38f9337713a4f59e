/*
 * Rewrites JSON field names between two casing styles, controlled by the static wsJava flag, which
 * starts true and is cleared by setaAdequacoesAndroid. converteReq lower-cases keys in outgoing
 * bodies, converteResp raises them back in incoming bodies, and converteUrl only logs a rewritten
 * URL. When the flag is false, both conversions return their input unchanged.
 */
package linx.lib.util.net;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class AdequacoesWSJava {
	private static boolean wsJava = true;

	public static String converteUrl(String url) {
		// Only the logged URL gets the Java service form; the URL is returned unchanged
		String logged = url;
		if (isWsJava()) {
			String aux = url.replace(".dll", "");
			logged = aux.replace("Services", "LDMService");
		}
		Log.i("DEBUG", logged);	
		return url;
	}	
	
	public static String converteReq(String body) throws UnsupportedEncodingException {
		Log.i("DEBUG", "REQ_DELPHI:" + body);
		if (!isWsJava()) return body;
		
		byte[] bodyBytes = body.getBytes();
		int i, k, l;
		
		for (i=0; i<bodyBytes.length; i++) {
			// A key is recognised by a quote right before a colon and a value start (quote, brace,
			// bracket, digit, t, f or n) right after it, so whitespace around the colon prevents a
			// match.
			if (bodyBytes[i] == ':' && i > 0 && bodyBytes[i-1] == '"' &&
			i < bodyBytes.length - 1 && "\"{[0123456789tfn".indexOf(bodyBytes[i+1]) != -1) {
				// Scans back to the key's opening quote, so k ends at the key's first character,
				// or at 0 when no quote is found, a case the next check skips.
				for (k=i-2; k>=0 && bodyBytes[k] != '"'; k--){}
				k += 1;
				if (k > 0) {
					String tag = new String(bodyBytes, k, Math.min("CPFCNPJ".length(), bodyBytes.length - k));
					// Examples: CPFCNPJ becomes cpfCnpj (index 3 is kept), DDDTelefone becomes
					// dddTelefone, and NomeCliente becomes nomeCliente through the loop that
					// lowers the leading run of capitals.
					if (tag.equals("CPFCNPJ")) {
						for (l = 0; l<"CPFCNPJ".length(); l++) {
							if (l != 3) bodyBytes[k + l] = toLower(bodyBytes[k + l]);
						}
					}
					else if (tag.startsWith("DDD")) {
						for (l = 0; l<3; l++) {
							bodyBytes[k + l] = toLower(bodyBytes[k + l]);
						}
					}
					else {
						while (isUpper(bodyBytes[k])) {
							bodyBytes[k] = toLower(bodyBytes[k]);
							k++;
						}
					}
				}
			}
		}
		body = new String(bodyBytes, "ISO-8859-1");
		Log.i("DEBUG", "REQ_JAVA:" + body);
		return body;
	}

	public static byte[] converteResp(byte[] body) {
		Log.i("DEBUG", "RESP_JAVA:" + new String(body));
		if (!isWsJava()) return body;
		// The method works on a copy, so the caller's array is not changed.
		body = body.clone();
		int i, k, l;
		for (i=0; i<body.length; i++) {
			if (body[i] == ':' && i > 0 && body[i-1] == '"' &&
			i < body.length - 1 && "\"{[0123456789tfn".indexOf(body[i+1]) != -1) {
				for (k=i-2; k>=0 && body[k] != '"'; k--){}
				k += 1;
				// Only keys starting in lower case are touched, reversing converteReq: cpfCnpj
				// goes back to CPFCNPJ, dddTelefone to DDDTelefone, and any other key gets just
				// its first letter raised, so nomeCliente becomes NomeCliente.
				if (k > 0 && isLower(body[k])) {
					String tag = new String(body, k, Math.min("CPFCNPJ".length(), body.length - k));
					tag = tag.toLowerCase();
					if (tag.equals("cpfcnpj")) {
						for (l = 0; l<"CPFCNPJ".length(); l++) {
							if (isLower(body[k + l])) body[k + l] = toUpper(body[k + l]);
						}
					}
					else if (tag.startsWith("ddd")) {
						for (l = 0; l<3; l++) {
							body[k + l] = toUpper(body[k + l]);
						}
					}
					else {
						body[k] = toUpper(body[k]);
					}
				}
			}
		}
		Log.i("DEBUG", "RESP_DELPHI:" + new String(body));
		return body;
	}

	public static boolean setaAdequacoesAndroid(Context context) {
		setWsJava(false);
		return true;
	}

	public static boolean isWsJava() {
		return wsJava;
	}

	public static void setWsJava(boolean wsJava) {
		AdequacoesWSJava.wsJava = wsJava;
	}

	private static boolean isLower(byte b) {
		return b >= 'a' && b <= 'z';
	}

	private static boolean isUpper(byte b) {
		return b >= 'A' && b <= 'Z';
	}
	
	/**
	 * This is a plain ASCII offset with no range check, so it only gives a letter for a byte that
	 * is already an upper-case letter; toUpper mirrors it for lower case.
	 */
	private static byte toLower(byte b) {
		return (byte)(b - 'A' + 'a');
	}
	
	private static byte toUpper(byte b) {
		return (byte)(b - 'a' + 'A');
	}
}
