package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import linx.lib.util.draw.DrawUtilities;
import linx.lib.util.io.ImageLoader;

/**
 * Thumbnails of the images of a request's media package, shown in a Gallery. Each entry is an
 * image path on the server; with usarDrawables an entry naming a bundled drawable (demo images)
 * is shown from the app resources instead.
 */
public class SolicitacaoImagensGalleryAdapter extends BaseAdapter {

	private static final float TAMANHO_DP = 120.0f;

	private final Context context;
	private final Activity activity;
	private final List<String> imagens;
	private final boolean usarDrawables;
	private final ImageLoader imageLoader;
	private final int tamanho;

	public SolicitacaoImagensGalleryAdapter(Context context, Activity activity, List<String> imagens, boolean usarDrawables) {
		this.context = context;
		this.activity = activity;
		this.imagens = imagens;
		this.usarDrawables = usarDrawables;
		this.imageLoader = new ImageLoader(context);
		this.tamanho = DrawUtilities.dpToPx(TAMANHO_DP, context);
	}

	@Override
	public int getCount() {
		return imagens != null ? imagens.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return imagens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(tamanho, tamanho));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String imagem = imagens.get(position);
		if (usarDrawables) {
			imageLoader.loadImageDrawable(imagem, tamanho, tamanho, imageView, activity);
		} else {
			imageLoader.loadImage(imagem, tamanho, tamanho, imageView);
		}
		return imageView;
	}
}
