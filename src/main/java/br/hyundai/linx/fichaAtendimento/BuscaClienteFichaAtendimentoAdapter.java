/*
 * Backs an expandable list of client search results: each Cliente becomes a group row with its
 * name and CPF/CNPJ. Its single child row shows the address, phones and e-mail, plus an edit
 * button that calls back into the owning activity with the group position. Callers feed the
 * adapter through setTotalRegistros and setClientes, and getGroupCount depends on both. Because
 * only setClientes notifies the view, the total should be set before the list. telefone and juntar
 * build the child text and drop blank parts rather than leave stray labels or separators.
 */
package br.hyundai.linx.fichaAtendimento;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

import java.util.ArrayList;

/**
 * Clients found by the ficha de atendimento search. Each client is a group whose single child
 * shows address, phones and e-mail and a button that opens the ficha for that client. While fewer
 * clients are loaded than the server found, one more group ("Mais resultados") follows them; the
 * activity loads the next page when it is tapped.
 */
public class BuscaClienteFichaAtendimentoAdapter extends BaseExpandableListAdapter {

	/**
	 * Title of the extra group; its second line shows the loaded count against the total, e.g. "20
	 * de 57".
	 */
	private static final String MAIS_RESULTADOS = "Mais resultados...";

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Starts empty, and setClientes turns null into an empty list, so every size() and get() below
	 * has a list to work on.
	 */
	private ArrayList<Cliente> clientes = new ArrayList<Cliente>();
	/**
	 * Total reported for the search. It is zero until set, and while it is at or below the loaded
	 * count no extra group appears.
	 */
	private int totalRegistros;

	public BuscaClienteFichaAtendimentoAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}

	public void setClientes(ArrayList<Cliente> clientes) {
		// The caller's list is held by reference, not copied.
		this.clientes = clientes != null ? clientes : new ArrayList<Cliente>();
		notifyDataSetChanged();
	}

	public void setTotalRegistros(int totalRegistros) {
		// No notify here: the new total only reaches the view at the next setClientes or another
		// notify.
		this.totalRegistros = totalRegistros;
	}

	/**
	 * True for the extra group after the clients.
	 */
	public boolean isMaisResultados(int groupPosition) {
		// Compares with the client count only, so it is also true for position size() when no
		// extra group is shown; callers ask only for positions below getGroupCount.
		return groupPosition == clientes.size();
	}

	private boolean temMaisResultados() {
		// An empty result never shows the extra group, even with a positive total. With 20 loaded
		// of 57 it is true; with 57 of 57 it is false.
		return clientes.size() > 0 && clientes.size() < totalRegistros;
	}

	@Override
	public int getGroupCount() {
		// Example: 20 clients and a total of 57 give 21 groups, where group 20 is "Mais
		// resultados".
		return clientes.size() + (temMaisResultados() ? 1 : 0);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The extra group has no child, so it never expands and getChild and getChildView are not
		// asked for it.
		return isMaisResultados(groupPosition) ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return isMaisResultados(groupPosition) ? null : clientes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each client group has exactly one child, the client
		// itself.
		return clientes.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false; they shift whenever
		// setClientes replaces the list.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and both branches below set both TextViews, so no text
		// from a previous row survives.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ficha_atendimento_cliente_group, parent, false);
		}
		TextView tvNome = (TextView) convertView.findViewById(R.id.tvFichaClienteNome);
		TextView tvCpfCnpj = (TextView) convertView.findViewById(R.id.tvFichaClienteCpfCnpj);

		if (isMaisResultados(groupPosition)) {
			tvNome.setText(MAIS_RESULTADOS);
			tvCpfCnpj.setText(clientes.size() + " de " + totalRegistros);
		} else {
			Cliente cliente = clientes.get(groupPosition);
			tvNome.setText(cliente.getNomeCliente());
			tvCpfCnpj.setText(cliente.getCpfCNPJ());
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ficha_atendimento_cliente_child, parent, false);
		}
		Cliente cliente = clientes.get(groupPosition);

		// Example: endereco "Rua A", blank bairro, cidade "Santos", estado "SP" give "Rua A", then
		// "Santos/SP", then "Rua A - Santos/SP".
		String endereco = juntar(cliente.getEndereco(), ", ", cliente.getBairro());
		endereco = juntar(endereco, " - ", juntar(cliente.getCidade(), "/", cliente.getEstado()));
		((TextView) convertView.findViewById(R.id.tvFichaClienteEndereco)).setText(endereco);

		// Example: ("Tel.", "11", "5555-1234") gives "Tel. (11) 5555-1234"; with no mobile number
		// the Cel. part is "" and juntar leaves only the phone.
		String telefones = juntar(telefone("Tel.", cliente.getdddTelefone(), cliente.getTelefone()), "   ",
				telefone("Cel.", cliente.getdddCelular(), cliente.getCelular()));
		((TextView) convertView.findViewById(R.id.tvFichaClienteTelefones)).setText(telefones);
		((TextView) convertView.findViewById(R.id.tvFichaClienteEmail)).setText(cliente.getEmail() != null ? cliente.getEmail() : "");

		Button btEditar = (Button) convertView.findViewById(R.id.btFichaClienteEditar);
		// The listener is replaced on every bind, so a recycled child calls back with its current
		// groupPosition. The activity passed to the constructor must be a
		// BuscaClienteFichaAtendimentoActivity, or the cast fails on click.
		btEditar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BuscaClienteFichaAtendimentoActivity) activity).cliqueBotaoEditar(groupPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no selection; the edit button is their only action.
		return false;
	}

	private static String telefone(String rotulo, String ddd, String numero) {
		// A blank number yields "", so juntar drops the whole entry, label included, instead of
		// showing a bare "Tel.".
		if (numero == null || numero.trim().isEmpty()) {
			return "";
		}
		// The DDD is optional: "11" and "5555-1234" give "Tel. (11) 5555-1234", while a blank DDD
		// gives "Tel. 5555-1234".
		return rotulo + " " + (ddd != null && !ddd.trim().isEmpty() ? "(" + ddd.trim() + ") " : "") + numero.trim();
	}

	/**
	 * Joins the non-empty parts with the separator.
	 */
	private static String juntar(String a, String separador, String b) {
		// A string of only spaces counts as missing, the same as null.
		boolean temA = a != null && !a.trim().isEmpty();
		boolean temB = b != null && !b.trim().isEmpty();
		if (temA && temB) {
			return a.trim() + separador + b.trim();
		}
		return temA ? a.trim() : (temB ? b.trim() : "");
	}
}
