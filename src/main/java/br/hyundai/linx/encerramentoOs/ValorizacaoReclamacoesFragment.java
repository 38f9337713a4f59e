/*
 * Hosts a ViewPager with one page per complaint plus a sliding tab strip, and hands these objects
 * to the host activity so it can fill them after its server load. onAttach requires the activity
 * to implement ReclamacoesListener. onViewCreated builds an empty list, an adapter over it, the
 * pager and the tab strip, then passes all four to the activity. The same list object goes to the
 * adapter and to the activity, so the activity's refill and notifyDataSetChanged update the pages.
 */
package br.hyundai.linx.encerramentoOs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.hyundai.linx.R;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.valorizacaoOs.Reclamacao;
import linx.lib.util.view.SlidingTabLayoutValorizacao;

public class ValorizacaoReclamacoesFragment extends Fragment {

	private ReclamacoesPageAdapter mReclamacoesPageAdapter;
	private List<Reclamacao> mReclamacoes;
	private ViewPager mViewPager;
	private SlidingTabLayoutValorizacao mSlidingTabLayoutValorizacao;

	private ReclamacoesListener mReclamacoesListener;

	/**
	 * Definição de interface para passagem da lista, do adapter e das views
	 * das reclamações para a Activity
	 */
	public interface ReclamacoesListener {

		public void definirReclamacoesPageAdapter(
				ReclamacoesPageAdapter reclamacoesPageAdapter);

		public void definirListaReclamacoes(List<Reclamacao> reclamacoes);
		
		public void definirViewPager(ViewPager viewPager);
		
		public void definirSlidingTabLayoutValorizacao(
				SlidingTabLayoutValorizacao slidingTabLayoutValorizacao);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verifica se a Activity mãe efetivamente implementa a interface
		// ReclamacoesListener
		try {
			// A host that does not implement the interface fails at once with a message naming the
			// activity.
			mReclamacoesListener = (ReclamacoesListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ReclamacoesListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.valorizacao_os_reclamacao_fragment, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mReclamacoes = new ArrayList<Reclamacao>();

		mReclamacoesPageAdapter = new ReclamacoesPageAdapter(getActivity(), mReclamacoes);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_reclamacoes_valorizacao);
		mViewPager.setAdapter(mReclamacoesPageAdapter);

		mSlidingTabLayoutValorizacao = (SlidingTabLayoutValorizacao) view.findViewById(R.id.stl_reclamacoes_valorizacao);
		// Sets the custom tab layout and the ids of its code, description and type text views used
		// for each tab title.
		mSlidingTabLayoutValorizacao.setCustomTabViewValorizacao(
				R.layout.valorizacao_os_tab_title,
				R.id.tv_valorizacao_tab_codigo,
				R.id.tv_valorizacao_tab_descricao,
				R.id.tv_valorizacao_tab_tipo);
		
		definirReclamacoesListener();
	}

	/**
	 * The list must be passed before the adapter, pager and tab strip, each of them already set up
	 * by onViewCreated.
	 */
	public void definirReclamacoesListener() {
		mReclamacoesListener.definirListaReclamacoes(mReclamacoes);
		mReclamacoesListener.definirReclamacoesPageAdapter(mReclamacoesPageAdapter);
		mReclamacoesListener.definirViewPager(mViewPager);
		mReclamacoesListener.definirSlidingTabLayoutValorizacao(mSlidingTabLayoutValorizacao);
	}
}
