package br.linx.dmscore.util.exceptions;

/**
 * HTTP 412 (Precondition Failed) from a dmscore service. The message is the server's text, which
 * says what must be supplied before the request is sent again (e.g. the vehicle value).
 */
public class Linx412Exception extends RuntimeException {

    public Linx412Exception(String message) {
        super(message);
    }
}
