/*
 * Feeds a list view with one row per accessory of a proposal, showing its description and its
 * value formatted as currency. The list passed to the constructor is read directly on every call,
 * and rows are reused through a ViewHolder stored in each view's tag.
 */
package br.hyundai.linx.aprovacaoProposta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.aprovacaoProposta.Acessorio;
import linx.lib.util.TextFormatter;

public class PropostaDetalheAcessoriosAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Acessorio> acessorios;
	
	public PropostaDetalheAcessoriosAdapter(Context context, List<Acessorio> acessorios) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.acessorios = acessorios;
	}

	@Override
	public int getCount() {
		return acessorios.size();
	}

	@Override
	public Object getItem(int position) {
		return acessorios.get(position);
	}

	@Override
	public long getItemId(int poition) {
		// The row position doubles as the id, so ids are stable only while the list order stays
		// the same.
		return poition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated and its two text views looked up only when there is no recycled
		// view; otherwise the holder kept in the tag avoids repeating findViewById.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.aprovacao_proposta_acessorios_item, null);
			holder = new ViewHolder();
			
			holder.tv_aprovaco_proposta_acessorios_descricao = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_acessorios_descricao);
			holder.tv_aprovaco_proposta_acessorios_valor = (TextView) convertView.findViewById(R.id.tv_aprovaco_proposta_acessorios_valor);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Acessorio acessorio = (Acessorio) getItem(position);

		holder.tv_aprovaco_proposta_acessorios_descricao.setText(acessorio.getDescricaoAcessorio());
		holder.tv_aprovaco_proposta_acessorios_valor.setText(TextFormatter.formatCurrency(acessorio.getValorAcessorio()));
		return convertView;
	}
	
	static class ViewHolder {	
		public TextView tv_aprovaco_proposta_acessorios_descricao;
		public TextView tv_aprovaco_proposta_acessorios_valor;
	}
}
