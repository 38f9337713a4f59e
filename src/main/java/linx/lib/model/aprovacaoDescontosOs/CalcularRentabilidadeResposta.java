/*
 * Parses a reply. RespostaServico takes the nested "Resposta" object, then the optional
 * Rentabilidade and TotalPecas values are read as doubles and stored as BigDecimal. A missing key
 * leaves the matching field null, so callers must check before using it.
 */
package linx.lib.model.aprovacaoDescontosOs;

import java.math.BigDecimal;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class CalcularRentabilidadeResposta extends RespostaServico {

    /**
     * Both fields stay null unless the reply had the key or a setter was called.
     */
    private BigDecimal rentabilidade;
    private BigDecimal totalPecas;


    public CalcularRentabilidadeResposta(JSONObject output) throws JSONException {
        super(output.getJSONObject("Resposta"));

        // getDouble throws JSONException when the value cannot be read as a number. Because the
        // value passes through a double, the BigDecimal carries no more precision than a double
        // holds.
        if (output.has(CalcularRentabilidadeRespostaKeys.RENTABILIDADE)) {
            this.setRentabilidade(output.getDouble(CalcularRentabilidadeRespostaKeys.RENTABILIDADE));
        }

        if (output.has(CalcularRentabilidadeRespostaKeys.TOTAL_PECAS)) {
            this.setTotalPecas(output.getDouble(CalcularRentabilidadeRespostaKeys.TOTAL_PECAS));
        }
    }

    public BigDecimal getRentabilidade() {
        return rentabilidade;
    }

    public void setRentabilidade(BigDecimal rentabilidade) {
        this.rentabilidade = rentabilidade;
    }

    /**
     * BigDecimal.valueOf(double) uses the double's shortest decimal form. For example, 0.1 stays
     * 0.1, and that is what toString and comparisons see.
     */
    public void setRentabilidade(double rentabilidade) {
        this.rentabilidade = BigDecimal.valueOf(rentabilidade);
    }

    public BigDecimal getTotalPecas() {
        return totalPecas;
    }

    public void setTotalPecas(BigDecimal totalPecas) {
        this.totalPecas = totalPecas;
    }

    /**
     * BigDecimal.valueOf(double) uses the double's shortest decimal form.
     */
    public void setTotalPecas(double totalPecas) {
        this.totalPecas = BigDecimal.valueOf(totalPecas);
    }


    /**
     * BigDecimal.toString may use exponent notation for very large or very small values.
     */
    @Override
    public String toString() {
        return "CalcularRentabilidadeResposta{" +
                "rentabilidade=" + rentabilidade +
                ", totalPecas=" + totalPecas +
                '}';
    }

    private static class CalcularRentabilidadeRespostaKeys {
        private static final String RENTABILIDADE = "Rentabilidade";
        private static final String TOTAL_PECAS = "TotalPecas";
    }
}
