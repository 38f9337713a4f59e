package br.linx.dmscore.util.exceptions;

/**
 * Which known cause is behind an error 2001 of the mechanic checklist: PASSO, the step is not
 * registered or inactive; SOCKET, the server could not reach its own host.
 */
public enum TypeErro {
    PASSO,
    SOCKET
}
