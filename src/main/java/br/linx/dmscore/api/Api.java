package br.linx.dmscore.api;

/**
 * Builds the dmscore service interfaces: ApiLinxDMS talks to the server, ApiLinxDMSDemo answers
 * from the app's demo resources.
 */
public interface Api {

    <T> T createService(Class<T> service);
}
