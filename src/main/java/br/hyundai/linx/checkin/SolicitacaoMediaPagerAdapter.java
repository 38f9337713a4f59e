/*
 * Builds one ViewPager page per MidiaAssociada in the list handed in by
 * SolicitacaoMidiaPagerFragment. Each page inflates the popup layout and fills a Gallery with the
 * media's images through SolicitacaoImagensGalleryAdapter. The media's texts become either styled
 * title-and-text rows or the tip line. Tapping a gallery image asks the fragment for the pager's
 * current position and opens the image dialog. The page view is its own key, so instantiateItem
 * returns it, isViewFromObject compares by identity and destroyItem removes it from the container.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.checkin.MidiaAssociada;
import linx.lib.model.checkin.TextoMidia;

public class SolicitacaoMediaPagerAdapter extends PagerAdapter {

	private Context context;
	private SolicitacaoImagensGalleryAdapter galleryAdapter;
	private Activity activity;
	private List<MidiaAssociada> midias;
	/**
	 * These hold the media and views of the page built last; each instantiateItem call replaces
	 * them, so outside that call they refer to whichever page was inflated most recently.
	 */
	private MidiaAssociada midia;
	private LinearLayout llTextos;
	private TextView tvDicaCerta;
	private Gallery gImagens;
	private View rootView;
	private SolicitacaoMidiaPagerFragment fragment;

	public SolicitacaoMediaPagerAdapter(Activity activity,
			List<MidiaAssociada> midias, Context context, SolicitacaoMidiaPagerFragment fragment) {
		this.activity = activity;
		this.midias = midias;
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with attachToRoot false and then added by hand, because a PagerAdapter must add
		// the page to the container itself.
		rootView = inflater.inflate(R.layout.checkin_solicitacao_media_popup,
				container, false);
		container.addView(rootView);

		llTextos = (LinearLayout) rootView
				.findViewById(R.id.ll_checkin_solicitacao_medias_textos);

		tvDicaCerta = (TextView) rootView
				.findViewById(R.id.tv_checkin_solicitacao_medias_dica_certa);

		gImagens = (Gallery) rootView
				.findViewById(R.id.g_checkin_solicitacao_medias_imagens);

		// position runs from 0 to getCount()-1, so the lookup stays in range while the list is
		// unchanged.
		midia = midias.get(position);

		galleryAdapter = new SolicitacaoImagensGalleryAdapter(context,
				activity, midia.getImagens(), false);

		gImagens.setAdapter(galleryAdapter);
		gImagens.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Images are taken from the page currently shown by the fragment
				previewImage(view, midias.get(
						fragment.retornaPosicaoCorrente()).getImagens().get(position));

			}
		});

		// Texts are sorted by type code: "T" adds a styled row to llTextos, "D" sets the tip line,
		// and any other code is skipped; getTipo() must not be null.
		for (TextoMidia textoMidia : midia.getTextos()) {

			if (textoMidia.getTipo().equals("T")) {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				LinearLayout layout = new LinearLayout(
						activity);
				layout.setLayoutParams(params);
				layout.setPadding(4, 4, 4, 4);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				// The title plus ": " sets the span length; e.g. title "Pneu" gives "Pneu: " of
				// length 6, so characters 0 to 5 are blue and bold and the text after them keeps
				// the default style.
				String tituloTexto = textoMidia.getTitulo() + ": ";

				SpannableString textoStyle = new SpannableString(tituloTexto
						+ textoMidia.getTexto());

				textoStyle.setSpan(new ForegroundColorSpan(Color
						.parseColor("#3266BC")), 0, tituloTexto.length(), 0);
				textoStyle.setSpan(new StyleSpan(Typeface.BOLD), 0,
						tituloTexto.length(), 0);

				TextView tvTexto = new TextView(activity);
				tvTexto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tvTexto.setText(textoStyle, TextView.BufferType.SPANNABLE);

				layout.addView(tvTexto);

				llTextos.addView(layout);

			} else if (textoMidia.getTipo().equals("D")) {
				// With several "D" entries each one overwrites the one before, so the last one in
				// the list is shown.
				tvDicaCerta.setText(textoMidia.getTexto());
			}

		}

		return rootView;
	}

	/**
	 * Opens an untitled dialog with the preview_image layout; setCancelable(false) blocks the back
	 * key and outside touches, so btnIvClose is the only way to dismiss it.
	 */
	public void previewImage(View view,String path) {
			// The dialog is built on the fragment's activity, so the fragment must still be
			// attached when an image is tapped.
			final Dialog nagDialog = new Dialog(fragment.getActivity());
		    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    nagDialog.setCancelable(false);
		    nagDialog.setContentView(R.layout.preview_image);
		    Button btnClose = (Button)nagDialog.findViewById(R.id.btnIvClose);
		    ImageView ivPreview = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);

		    btnClose.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            nagDialog.dismiss();
		        }
		    });

		                nagDialog.show();
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (object == view);
	}

	@Override
	public int getCount() {
		return midias.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
