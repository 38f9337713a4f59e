/*
 * Shows a package of media as a swipeable pager with a title and back and next controls.
 * onCreateView only inflates the layout and finds views. onViewCreated reads the package from the
 * arguments, sets the title, and builds SolicitacaoMediaPagerAdapter with this fragment so that
 * pages can ask for the current position. It then wires the page listener and the buttons, which
 * keep the index within 0 to midias.size()-1 and hide a control that has no page to go to.
 */
package br.hyundai.linx.checkin;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.MidiaAssociada;
import linx.lib.model.checkin.PacoteMidias;

public class SolicitacaoMidiaPagerFragment extends Fragment {

	private static final int NUM_PAGES = 5;

	private ViewPager vpPager;

	private LinearLayout ibAnterior;
	private LinearLayout ibProximo;


	private View rootView;

	private TextView tvTitulo;
	private SolicitacaoMediaPagerAdapter midiasPageAdapter;
	private List<MidiaAssociada> midias;
	private String titulo;

	private static final String ARG_PACOTE_MIDIAS = "pacoteMidias";

	/**
	 * onViewCreated needs arguments holding the package, so a fragment made with this constructor
	 * must have them set before its view is created.
	 */
	public SolicitacaoMidiaPagerFragment() {
	}

	/**
	 * The package goes in the arguments, so a fragment that the framework recreates has it too;
	 * onViewCreated reads its list and title.
	 */
	public SolicitacaoMidiaPagerFragment(PacoteMidias pacoteMidias) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PACOTE_MIDIAS, pacoteMidias);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.rootView = inflater.inflate(R.layout.checkin_solicitacao_popup_view_pager, container, false);

		tvTitulo = (TextView) rootView.findViewById(R.id.tv_checkin_solicitacao_popup_titulo);

		ibAnterior = (LinearLayout) rootView.findViewById(R.id.ll_checkin_solicitacao_pager_anterior);
		ibProximo = (LinearLayout) rootView.findViewById(R.id.ll_checkin_solicitacao_pager_proximo);

		return rootView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Runs after onCreateView, so tvTitulo and both buttons are already found when the package
		// is read here.
		PacoteMidias pacoteMidias = getArguments().getParcelable(ARG_PACOTE_MIDIAS);
		this.midias = pacoteMidias.getMidias();
		this.titulo = pacoteMidias.getTituloPacote();
		tvTitulo.setText(titulo);

		// Instantiate a ViewPager and a PagerAdapter.
		midiasPageAdapter = new SolicitacaoMediaPagerAdapter(getActivity(),midias,getActivity().getApplicationContext(),this);

		vpPager = (ViewPager) view.findViewById(R.id.vp_checkin_solicitacao);


		vpPager.setAdapter(midiasPageAdapter);
		vpPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				vpPager.setCurrentItem(position);

				// Past the first page, back is shown and next only while a later page exists;
				// on the first page back is hidden and next shown.
				if(vpPager.getCurrentItem()>0){

					ibAnterior.setVisibility(View.VISIBLE);
					// E.g. with three media, index 1 keeps next visible (1 < 2) and index 2 hides
					// it (2 < 2 is false).
					ibProximo.setVisibility(vpPager.getCurrentItem() < (midias.size()-1) ? View.VISIBLE : View.INVISIBLE);
				}
				else{
					ibAnterior.setVisibility(View.INVISIBLE);
					ibProximo.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

		});

		// This sets the state for page 0, where back is hidden; with one media, or none, next is
		// hidden as well, since there is no page to go to.
		ibAnterior.setVisibility(View.INVISIBLE);

		if(midias.size()>1){
			ibProximo.setAlpha((float)1.0);

		}
		else{

			ibAnterior.setVisibility(View.INVISIBLE);
			ibProximo.setVisibility(View.INVISIBLE);
		}

		// Both click handlers check the bound before moving, so taps on the first or last page do
		// nothing.
		ibAnterior.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vpPager.getCurrentItem() > 0)
					vpPager.setCurrentItem(vpPager.getCurrentItem() - 1);
			}
		});

		ibProximo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vpPager.getCurrentItem() < (midias.size()-1)) {
					vpPager.setCurrentItem(vpPager.getCurrentItem() + 1);
				}
			}
		});
	}

	/**
	 * The adapter's gallery click uses this to pick the images, so it is only valid after
	 * onViewCreated has set vpPager.
	 */
	public int retornaPosicaoCorrente() {
		return vpPager.getCurrentItem();
	}
}
