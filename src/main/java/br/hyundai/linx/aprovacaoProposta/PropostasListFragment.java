package br.hyundai.linx.aprovacaoProposta;

import android.app.Activity;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.aprovacaoProposta.Proposta;

/**
 * Left pane of the proposta approval: the list of propostas. It owns the list, its adapter and its
 * ListView and hands all three to the activity, which fills the list from the server; a tap on a
 * row is reported through onItemSelected.
 */
public class PropostasListFragment extends Fragment {

	public interface PropostasListListener {
		void onItemSelected(int pos, Proposta proposta);

		void definirPropostas(List<Proposta> propostas);

		void definirPropostasAdapter(PropostasListAdapter adapter);

		void definirPropostasListView(ListView listview);
	}

	private PropostasListListener listener;
	private List<Proposta> propostas = new ArrayList<Proposta>();
	private PropostasListAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (PropostasListListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aprovacao_proposta_lista_fragment, container, false);

		final ListView lvPropostas = (ListView) view.findViewById(R.id.lv_propostas_lista);
		final TextView tvVazia = (TextView) view.findViewById(R.id.tv_propostas_lista_vazia);

		adapter = new PropostasListAdapter(getActivity(), propostas);
		lvPropostas.setAdapter(adapter);
		// The empty message follows the list size each time the activity refreshes the adapter.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				tvVazia.setVisibility(propostas.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});

		lvPropostas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				lvPropostas.setItemChecked(position, true);
				listener.onItemSelected(position, propostas.get(position));
			}
		});

		listener.definirPropostas(propostas);
		listener.definirPropostasAdapter(adapter);
		listener.definirPropostasListView(lvPropostas);

		return view;
	}
}
