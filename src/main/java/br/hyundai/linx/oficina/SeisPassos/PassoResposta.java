/*
 * Wraps a service reply. The "Resposta" object goes to RespostaServico, a 2001 error with a
 * recognised first message becomes a Linx2001Exception, and then the "Passo" object is required
 * and parsed into a Passo.
 */
package br.hyundai.linx.oficina.SeisPassos;

import br.linx.dmscore.util.exceptions.Linx2001Exception;
import br.linx.dmscore.util.exceptions.TypeErro;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class PassoResposta extends RespostaServico {
    private Passo passo;

    public PassoResposta(JSONObject jsonObject) throws Exception {
        super(jsonObject.getJSONObject("Resposta"));

        // This runs before the Passo check, so a recognised 2001 error surfaces as a
        // Linx2001Exception rather than a missing-key JSONException.
        this.validError2001();

        if (jsonObject.has(PassoRespostaKeys.PASSO)) {
            this.setPasso(new Passo(jsonObject.getJSONObject(PassoRespostaKeys.PASSO)));
        }
        else{
            throw new JSONException("Missing key: \"" + PassoRespostaKeys.PASSO + "\".");
        }
    }

    private void validError2001() throws Linx2001Exception {
        // Acts only on code 2001 with at least one message, and compares only the first message
        // with two exact texts; any other text returns without throwing. The second text contains
        // literal backslash characters, not a line break.
        if (this.getResposta().getErro() == 2001 && this.getResposta().getMensagens().stream().findAny().isPresent()) {
            if("Passo não cadastrado ou inativo".equals(this.getResposta().getMensagens().stream().findFirst().get())){
                throw new Linx2001Exception(this.getResposta().getMensagens().stream().findFirst().get(), TypeErro.PASSO);
            }
            else if("Socket Error # 11001\\\\nHost not found.".equals(this.getResposta().getMensagens().stream().findFirst().get())){
                throw new Linx2001Exception(this.getResposta().getMensagens().stream().findFirst().get(), TypeErro.SOCKET);
            }
        }
    }

    /**
     * Returns the observation of the first checklist entry with item 1, and only for step 1. It
     * returns null when there is no step, when the step is another one, or when no such entry
     * exists.
     */
    public String getDataHoraInicioInspecao(){
        String datahora = null;
        if(this.passo != null && this.passo.getPasso() == 1){
            for(ItensChecklist itensChecklist : this.passo.getItensChecklist()){
                if(itensChecklist.getItem() == 1){
                    datahora = itensChecklist.getObservacao();
                    break;
                }
            }
        }
        return datahora;
    }

    public Passo getPasso() {
        return passo;
    }

    public void setPasso(Passo passo) {
        this.passo = passo;
    }

    private static class PassoRespostaKeys {
        private static final String PASSO = "Passo";
    }
}
