/*
 * Contract with one no-argument method for building a popup.
 */
package br.hyundai.linx.fichagerencial;

public interface PopupAssinaturaCliente {
    void buildPopupAssinaturaClienteRetirada();
}
