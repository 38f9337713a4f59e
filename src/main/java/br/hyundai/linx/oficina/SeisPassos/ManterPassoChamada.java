/*
 * Holds the values sent for one checklist step: a Filial, the order and check-in numbers, and a
 * Passo carrying its checklist items. toJson builds a JSON object with the Filial, OrdemServico,
 * NroCheckin and Passo keys, delegating to Filial.toJsonObject and Passo.toJson.
 * setDataHoraInicioInspecao edits the Passo's items in place, so it must run before toJson for the
 * time to appear in the output.
 */
package br.hyundai.linx.oficina.SeisPassos;

import java.util.Iterator;
import java.util.List;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterPassoChamada {
	
	private static class ManterPassoKeys {
		private static final String FILIAL = "Filial";
		private static final String ORDEM_SERVICO = "OrdemServico";
		private static final String NRO_CHECKIN = "NroCheckin";		
		private static final String PASSO = "Passo";
		private static final String ITENS_CHECKLIST = "ItensCheckList";		
	}
	
	private Filial filial;
    private List<ItensChecklist> itensChecklist;
	private int ordemServico;
	private Passo passo;
	private int nroCheckin;
	
	public Passo getPasso() {
		return passo;
	}

	public void setPasso(Passo passo) {
		this.passo = passo;
	}

	public int getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(int ordemServico) {
		this.ordemServico = ordemServico;
	}

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

    public List<ItensChecklist> getItensChecklist() {
        return itensChecklist;
    }

    public void setItensChecklist(List<ItensChecklist> itensChecklist) {
        this.itensChecklist = itensChecklist;
    }

    public int getNroCheckin() {
        return nroCheckin;
    }

    public void setNroCheckin(int nroCheckin) {
        this.nroCheckin = nroCheckin;
    }

    /**
     * Does nothing when passo is null, has no item list, or has an empty one. It writes into
     * passo's own list, not into this class's itensChecklist field, and if no item is numbered 1
     * nothing changes.
     */
    public void setDataHoraInicioInspecao(String dataHora) {
		if(passo != null && passo.getItensChecklist() != null && !passo.getItensChecklist().isEmpty()) {
			// The inspection start time is stored in the observation of item 1
			for(ItensChecklist itemChecklist : passo.getItensChecklist()) {
				if(itemChecklist.getItem() == 1) {
					itemChecklist.setObservacao(dataHora);
					// Only the first item numbered 1 is changed.
					break;
				}
			}
		}
	}
	
	/**
	 * Both filial and passo are dereferenced, so either being null throws NullPointerException.
	 * The checklist items go out only inside the Passo object.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(ManterPassoKeys.FILIAL, filial.toJsonObject());
		json.put(ManterPassoKeys.ORDEM_SERVICO, ordemServico);
        json.put(ManterPassoKeys.NRO_CHECKIN, nroCheckin);
		json.put(ManterPassoKeys.PASSO, passo.toJson());
		
		return json;
	}

	@Override
	public String toString() {
		// The text leaves out nroCheckin and the item list.
		return "ManterPassoChamada [Filial=" + filial + ", OrdemServico="
				+ ordemServico + ", Passo=" + passo + "]";
	}
	
}
