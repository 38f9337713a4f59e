/*
 * Lists the users who may approve, showing code and name. The selected position is kept in this
 * adapter and read in getView, which colours that row and makes every other row transparent.
 * setSelectedIndex only stores the position. The highlight shows when the views are next drawn.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import br.hyundai.linx.R;
import linx.lib.model.encerramentoOs.UsuarioAprovacao;

/**
 * Lists the users who may approve a discount (code and name) and highlights the one chosen with
 * setSelectedIndex.
 */
public class AgenteAdapter extends BaseAdapter {

	private List<UsuarioAprovacao> usuarios;
	private LayoutInflater inflater;
	/**
	 * Stays null until setSelectedIndex is called, so no row is highlighted before then.
	 */
	private Integer selectedIndex;
	private Activity activity;

	public AgenteAdapter(Activity activity, List<UsuarioAprovacao> usuarios) {
		this.activity = activity;
		this.usuarios = usuarios;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return usuarios.size();
	}

	@Override
	public Object getItem(int position) {
		return usuarios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. Because of this, the background below is set in both branches, so a
		// reused row does not keep an old highlight.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_cod_desc_list_item, parent, false);
		}
		UsuarioAprovacao usuario = usuarios.get(position);
		((TextView) convertView.findViewById(R.id.tv_codigo)).setText(String.valueOf(usuario.getCodigoUsuario()));
		((TextView) convertView.findViewById(R.id.tv_descricao)).setText(usuario.getNomeUsuario());
		// colorido o item selecionado
		if (selectedIndex != null && selectedIndex == position) {
			convertView.setBackgroundColor(this.activity.getResources().getColor(R.color.blue_dark_vw));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * Any int is accepted. A position outside the list highlights no row.
	 */
	public void setSelectedIndex(int position) {
		this.selectedIndex = position;
	}
}
