/*
 * Lists Pacote entries with a description and a formatted price. When a description holds text
 * between square brackets, that text is shown in bold through HTML and the brackets are kept. The
 * pacotesSelecionados list starts empty, and this class only creates and returns it, so callers
 * fill it through the reference returned by getPacotesSelecionados.
 */
package br.hyundai.linx.checkin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.Pacote;
import linx.lib.util.TextFormatter;

/**
 * Handles a customized cells layout type for the adapter.
 * 
 */
public class SelecionarPacotesAdapter extends BaseAdapter {

	/** Lista de itens exibidos no adapter */
	private List<Pacote> pacotes;

	/** Lista de pacotes selecionados */
	private List<Pacote> pacotesSelecionados;

	/** Inflater de Adapter. */
	private LayoutInflater inflater;

	private Context context;
	

	/**
	 * Construtor classe.
	 * 
	 * @param context
	 *            Contexto da activiy.
	 * 
	 * @param pacotes
	 *            Lista de Objetos.
	 * 
	 */
	public SelecionarPacotesAdapter(Context context, List<Pacote> pacotes) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.pacotes = pacotes;
		this.pacotesSelecionados = new ArrayList<Pacote>();

	}

	@Override
	public int getCount() {
		return pacotes.size();
	}

	@Override
	public Object getItem(int position) {
		return pacotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its text views cached in the holder only when no row is being
		// recycled.
		if (convertView == null) {
			// Inicializando o FlatView
			convertView = inflater.inflate(R.layout.checkin_selecionar_pacote_child, null);
			holder = new ViewHolder();

			holder.tvDescricaoPacote = (TextView) convertView.findViewById(R.id.tv_descricao_pacote);
			holder.tvPrecoPacote = (TextView) convertView.findViewById(R.id.tv_preco_pacote);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Pacote pacote = pacotes.get(position);
		// pacote-descricao
		String textoResumido = pacote.getDescricao();
		String textoEmDestaque = "";
		// Only the first '[' and the first ']' count. For example, "Revisao [10.000 km] completa"
		// gives "10.000 km" as the bold text. If the first ']' comes before the first '[',
		// substring throws StringIndexOutOfBoundsException.
		if (textoResumido.contains("[") && textoResumido.contains("]")) {
			textoEmDestaque = textoResumido.substring(textoResumido.indexOf("[") + 1, textoResumido.indexOf("]"));
		}

		// An empty pair such as "[]" leaves the bold text empty, so the description is shown as
		// plain text.
		if (textoEmDestaque.length() > 0) {
			// The prefix keeps the '[' and the suffix starts at the ']', so the example becomes
			// "Revisao [<b>10.000 km</b>] completa". In this branch only, any other HTML in the
			// description is also interpreted.
			String combinacao = textoResumido.substring(0, textoResumido.indexOf("[") + 1) + "<b>" + textoEmDestaque + "</b>"
				+ textoResumido.substring(textoResumido.indexOf("]"), textoResumido.length());
			holder.tvDescricaoPacote.setText(Html.fromHtml(combinacao));
		} else {
			holder.tvDescricaoPacote.setText(textoResumido);
		}
		// pacote-id-preço
		holder.tvPrecoPacote.setText(TextFormatter.formatCurrency(Double.toString(pacote.getValor().doubleValue())));

		return convertView;
	}

	/**
	 * This returns the adapter's own list, not a copy.
	 */
	public List<Pacote> getPacotesSelecionados() {
		return pacotesSelecionados;
	}

	/**
	 * Inner Classe que referencia as views.
	 */
	public static class ViewHolder {

		/** Descricao do Pacote. */
		public TextView tvDescricaoPacote;

		/** Preço do Pacote. */
		public TextView tvPrecoPacote;

		/** Checkbox de marcação. */
		public CheckBox cbPacoteSelecionado;
	}
}
