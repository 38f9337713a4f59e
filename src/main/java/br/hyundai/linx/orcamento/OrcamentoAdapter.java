/*
 * Shows a list of budget numbers, one row per Integer in nroOrcamentoList, by inflating
 * orcamento_adapter for each row and writing the number into tv_numero_orcamento.
 */
package br.hyundai.linx.orcamento;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

public class OrcamentoAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<Integer> nroOrcamentoList;
	
	public OrcamentoAdapter(Activity activity, List<Integer> nroOrcamentoList) {
		this.activity = activity;		
		this.nroOrcamentoList = nroOrcamentoList;
	}

	public int getCount() {
		return nroOrcamentoList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is ignored, so no text from an
		// earlier row carries over.
		convertView = activity.getLayoutInflater().inflate(R.layout.orcamento_adapter, null, true);
		
		TextView tvNumeroOrcamento 		= (TextView) convertView.findViewById(R.id.tv_numero_orcamento);
		TextView tvData 				= (TextView) convertView.findViewById(R.id.tv_data);
		
		// String.valueOf prints the Integer in decimal, so 1534 becomes "1534", and a null entry
		// would become "null".
		tvNumeroOrcamento.setText(String.valueOf(nroOrcamentoList.get(position)));
		
		return convertView;
	}

}
