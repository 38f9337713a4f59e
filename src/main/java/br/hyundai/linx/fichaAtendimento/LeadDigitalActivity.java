package br.hyundai.linx.fichaAtendimento;

import android.app.Activity;

/**
 * Screen that the client search goes back to for a filial of bandeira "TOY"; LeadModeloSpinnerAdapter
 * reads its text sizes.
 */
public class LeadDigitalActivity extends Activity {

	public static final Float TAMANHO_TEXTO_SPINNER_ITEM_SELECIONADO = 18f;
	public static final Float TAMANHO_TEXTO_SPINNER_ITENS_DROP_DOWN = 20f;
}
