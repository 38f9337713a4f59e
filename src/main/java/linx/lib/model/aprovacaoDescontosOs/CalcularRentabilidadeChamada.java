/*
 * Holds a branch, an order code, a user and an approval code for a request. Callers set them
 * through setters, and toJson writes them as a JSON object under four fixed keys.
 */
package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class CalcularRentabilidadeChamada {

    private Filial filial;
    private String  codigoOs;
    private String usuario;
    private String codigoAprovacao;


    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public String getCodigoOs() {
        return codigoOs;
    }

    public void setCodigoOs(String codigoOs) {
        this.codigoOs = codigoOs;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getCodigoAprovacao() {
        return codigoAprovacao;
    }

    public void setCodigoAprovacao(String codigoAprovacao) {
        this.codigoAprovacao = codigoAprovacao;
    }



    /**
     * filial is required, since its toJsonObject is called without a null check and an unset
     * branch throws NullPointerException. Null string fields are left out of the object because
     * org.json drops null values.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject output = new JSONObject();

        output.put(CalcularRentabilidadeChamadaKeys.FILIAL, filial.toJsonObject());
        output.put(CalcularRentabilidadeChamadaKeys.CODIGO_OS, codigoOs);
        output.put(CalcularRentabilidadeChamadaKeys.USUARIO, usuario);
        output.put(CalcularRentabilidadeChamadaKeys.CODIGO_APROVACAO, codigoAprovacao);

        return output;
    }

    /**
     * Key names written by toJson; the receiving side must use the same spelling.
     */
    private static class CalcularRentabilidadeChamadaKeys {

        private static final String FILIAL = "Filial";
        private static final String CODIGO_OS = "CodigoOs";
        private static final String USUARIO = "Usuario";
        private static final String CODIGO_APROVACAO = "CodigoAprovacao";
    }


    /**
     * Prints filial through its own toString and wraps each string in single quotes, so a null
     * string shows as 'null'.
     */
    @Override
    public String toString() {
        return "CalcularRentabilidadeChamada{" +
                "filial=" + filial +
                ", codigoOs='" + codigoOs + '\'' +
                ", usuario='" + usuario + '\'' +
                ", codigoAprovacao='" + codigoAprovacao + '\'' +
                '}';
    }
}
