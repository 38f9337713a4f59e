/*
 * Lists Cliente names, each paired with a checkbox that works as a two-state toggle. The selected
 * state lives in the checkbox's tag as a Boolean rather than in the client data, and each bind
 * resets the tag to false. Because of that reset, the state does not follow a client when rows are
 * recycled or redrawn. Selecting a row calls clienteFragment.atualizarFormularioCliente with that
 * row's client, while unselecting only swaps the checkbox background.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.util.List;

/**
 * Handles a customized cells layout type for the adapter.
 * 
 */
public class SelecionarClientesAdapter extends BaseAdapter {

	/** Lista de itens exibidos no adapter */
	private List<Cliente> clientes;

	/** Inflater de Adapter. */
	private LayoutInflater inflater;


	private Context context;

	private ClienteFragment clienteFragment;
	

	/**
	 * Construtor classe.
	 * 
	 * @param context
	 *            Contexto da activiy.
	 * 
	 * @param clientes
	 *            Lista de Objetos.
	 * 
	 */
	public SelecionarClientesAdapter(Context context, List<Cliente> clientes, ClienteFragment clienteFragment) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.clientes = clientes;
		this.clienteFragment = clienteFragment;

	}

	@Override
	public int getCount() {
		return clientes.size();
	}

	@Override
	public Object getItem(int position) {
		return clientes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, final ViewGroup parent) {
		final ViewHolder holder;

		// A new row is inflated and its views cached in a holder only when nothing is being
		// recycled; otherwise the cached holder is taken from the tag.
		if (convertView == null) {
			// Inicializando o FlatView
			convertView = inflater.inflate(R.layout.checkin_selecionar_cliente_child, null);
			holder = new ViewHolder();

			holder.tvNomeCliente = (TextView) convertView.findViewById(R.id.tv_nome_cliente);
			holder.cbClienteSelecionado = (CheckBox) convertView.findViewById(R.id.cb_cliente_selecionado);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Cliente cliente = clientes.get(index);

		// cliente-nome
		holder.tvNomeCliente.setText(cliente.getNomeCliente());
		// The text color is set to black on every bind, so recycled rows always show the same
		// color.
		holder.tvNomeCliente.setTextColor(Color.parseColor("#000000"));
		// Resetting the tag here means the first click after any bind always takes the select
		// branch below.
		holder.cbClienteSelecionado.setTag(new Boolean(false));

		holder.cbClienteSelecionado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the state before this click and is flipped afterwards. For
				// example, a tag of false becomes true, sets the check_vw background and fills the
				// form.
				if ((Boolean) v.getTag()) {
					holder.cbClienteSelecionado.setBackgroundResource(R.drawable.check_vw_disable);
					v.setTag(new Boolean(false));
				} else {
					holder.cbClienteSelecionado.setBackgroundResource(R.drawable.check_vw);
					v.setTag(new Boolean(true));
					// The form is updated only when a row becomes selected. Unselecting does not
					// clear it.
					clienteFragment.atualizarFormularioCliente(cliente);
				}

			}
		});

		return convertView;
	}

	/**
	 * Inner Classe que referencia as views.
	 */
	public static class ViewHolder {

		/** Nome do cliente. */
		public TextView tvNomeCliente;

		/** Documento do cliente. */
		public TextView tvDocumento;

		/** Checkbox de marcação. */
		public CheckBox cbClienteSelecionado;

	}
}
