package br.hyundai.linx.fichaAtendimento;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import linx.lib.util.TextFormatter;

/**
 * Ficha de atendimento opened from BuscaClienteFichaAtendimentoActivity: shows the extras it was
 * started with (the chosen client's fields, or the search fields for a new ficha), one per line.
 */
public class FichaAtendimentoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ficha_atendimento_activity);

		StringBuilder dados = new StringBuilder();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			List<String> chaves = new ArrayList<String>(extras.keySet());
			Collections.sort(chaves);
			for (String chave : chaves) {
				Object valor = extras.get(chave);
				dados.append(chave).append(": ")
						.append(valor instanceof Date ? TextFormatter.formatDate((Date) valor) : String.valueOf(valor)).append('\n');
			}
		}
		((TextView) findViewById(R.id.tvFichaAtendimentoDados)).setText(dados.toString());
	}
}
