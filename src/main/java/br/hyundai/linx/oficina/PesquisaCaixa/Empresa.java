/*
 * Holds a pair of integer codes, empresa and revenda, and converts them to and from an org.json
 * object under the keys "Empresa" and "Revenda".
 */
package br.hyundai.linx.oficina.PesquisaCaixa;

import org.json.JSONException;
import org.json.JSONObject;

public class Empresa {

    private int empresa;
    private int revenda;

    public Empresa() {
        super();
    }

    /**
     * Reads each key only when it is present, so an absent key leaves its field at 0. getInt
     * throws JSONException when a present value cannot be read as an int.
     */
    public Empresa(JSONObject empresaJO) throws JSONException {
        super();

        if (empresaJO.has(EmpresaKeys.EMPRESA))
            this.setEmpresa(empresaJO.getInt(EmpresaKeys.EMPRESA));

        if (empresaJO.has(EmpresaKeys.REVENDA))
            this.setRevenda(empresaJO.getInt(EmpresaKeys.REVENDA));
    }

    /**
     * Writes both keys every time, so an object built from JSON without "Revenda" comes back with
     * "Revenda": 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject empresaJO = new JSONObject();

        empresaJO.put(EmpresaKeys.EMPRESA, this.empresa);
        empresaJO.put(EmpresaKeys.REVENDA, this.revenda);

        return empresaJO;
    }

    /**
     * Getters e Setters
     */

    public int getEmpresa() {
        return empresa;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public int getRevenda() {
        return revenda;
    }

    public void setRevenda(int revenda) {
        this.revenda = revenda;
    }

    /**
     * Classe auxiliar para paradigma de codigo
     */

    private static class EmpresaKeys {

        /**
         * Shared by the JSON constructor and toJson, so a rename here changes both reading and
         * writing.
         */
        private static final String EMPRESA = "Empresa";
        private static final String REVENDA = "Revenda";

    }
}
