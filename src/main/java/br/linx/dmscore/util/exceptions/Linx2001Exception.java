package br.linx.dmscore.util.exceptions;

/**
 * Server error 2001 with a recognised message; typeErro tells the screen which dialog to show.
 */
public class Linx2001Exception extends Exception {

    private final TypeErro typeErro;

    public Linx2001Exception(String message, TypeErro typeErro) {
        super(message);
        this.typeErro = typeErro;
    }

    public TypeErro getTypeErro() {
        return typeErro;
    }
}
