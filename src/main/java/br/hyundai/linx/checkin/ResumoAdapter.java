package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.CampoChave;
import linx.lib.model.checkin.Evidencia;
import linx.lib.model.checkin.EvidenciaDois;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;

/**
 * Adapter for evidence photos with their vehicle location labels.
 */
public class ResumoAdapter extends BaseAdapter {
	/** Dimensão da imagem em pixels na horizontal. */
	private static final int PIC_WIDTH = 222;

	/** Dimensão da imagem em pixels na vertical. */
	private static final int PIC_HEIGHT = 125;

	/** Interface de ouvinte de eventos do CheckinFragment. */
	private ChecklistFragment.EvidenciasListener evidenciasListener;

	/** Interface de ouvinte de eventos do CheckinFragment. */
	private ResumoFragment.ResumoListener resumoListener;

	/** Inflater de Adapter. */
	private LayoutInflater inflater;

	/** Loader de imagens usado para carregar as imagens dos itens. */
	private ImageLoader imageLoader;

	/** Lista de itens exibidos no adapter */
	private List<EvidenciaDois> evidencias;

	/** Context da application */
	private Activity activity;

	/**
	 * Construtor da classe.
	 * 
	 * @param activity
	 *            Contexto da activity.
	 * @param evidencias
	 *            Lista dos itens do checklist.
	 */
	public ResumoAdapter(Activity activity, ResumoFragment.ResumoListener resumoListener, List<EvidenciaDois> evidencias) {

		// The activity must implement ChecklistFragment.EvidenciasListener, or the cast below
		// throws ClassCastException.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity);
		try {
			// The generic car image is shrunk to the row size (height 125, width 222) and shown
			// while photos load. If it cannot be read, the error is logged and no placeholder is
			// set.
			InputStream raw = activity.getResources().openRawResource(R.drawable.imagem_carro_generico);
			try {
				Bitmap planos = ImageUtilities
					.shrinkImage(raw, PIC_HEIGHT, PIC_WIDTH);

				imageLoader.setPlaceholder(planos);
			} finally {
				raw.close();
			}
		} catch (IOException e) {
			IOUtilities.logException(activity, e);
		}

		this.activity = activity;

		this.evidenciasListener = (ChecklistFragment.EvidenciasListener) activity;
		this.evidencias = new ArrayList<EvidenciaDois>();
		// The adapter shares the caller's list, so changes to it need notifyDataSetChanged.
		this.evidencias = evidencias;
		this.resumoListener = resumoListener;
	}

	@Override
	public int getCount() {
		return evidencias.size();
	}

	@Override
	public Object getItem(int position) {
		return evidencias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.quickaction_element, null);
			holder = new ViewHolder();

			holder.ivFoto = (ImageView) convertView.findViewById(R.id.ivFoto);
			holder.tvLocal = (TextView) convertView.findViewById(R.id.tvLocal);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final EvidenciaDois item = (EvidenciaDois) getItem(position);

		// Image source order: in demo mode, a photo path is used first (a local camera file or the
		// loader). Next comes a demo drawable named by the item. Outside demo mode only the path
		// is used. With none, the image is cleared.
		if (PreferenceHelper.isViewDemo(activity.getApplicationContext()) && item.getCaminhoFoto() != null) {
			if (item.isCamera()) {
				File file = new File(Environment.getExternalStorageDirectory()
					+ "/hyundai-mobile/checkins/0/" + item.getCaminhoFoto());

				// Missing parent folders are created, but a missing file still fails to open. That
				// FileNotFoundException is an IOException, so it is logged and shown.
				File files = new File(file.getParent());

				if (!files.exists()) {
					files.mkdirs();
				}

				try {
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));

					try {
						holder.ivFoto.setImageBitmap(ImageUtilities.shrinkImage(buf, PIC_HEIGHT, PIC_WIDTH));
					} finally {
						buf.close();
					}
				} catch (IOException e) {
					IOUtilities.logException(activity, e);

					ErrorHandler.handle(activity.getFragmentManager(), e);
				}
			} else {
				imageLoader.loadImageDrawable(item.getCaminhoFoto(), PIC_HEIGHT, PIC_WIDTH, holder.ivFoto, activity);
			}
		} else if (PreferenceHelper.isViewDemo(activity.getApplicationContext()) && item.getCaminhoFotoDemo() != null) {
			// The drawable is found by name. An unknown name gives id 0, and getDrawable then
			// throws Resources.NotFoundException, which is not caught here. The bitmap is sent
			// through a JPEG stream at quality 100 because shrinkImage takes a stream.
			Bitmap icon = ((BitmapDrawable) activity.getApplicationContext().getResources().getDrawable(
				activity.getApplicationContext().getResources().
				getIdentifier(item.getCaminhoFotoDemo(), "drawable", activity.getApplicationContext().getPackageName()))).
				getBitmap();

			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			icon.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			ByteArrayInputStream buf = new ByteArrayInputStream(stream.toByteArray());

			try {
				holder.ivFoto.setImageBitmap(ImageUtilities.shrinkImage(buf, PIC_HEIGHT, PIC_WIDTH));
			} catch (IOException e) {
				IOUtilities.logException(activity, e);
			}
		} else if (item.getCaminhoFoto() != null) {
			imageLoader.loadImage(item.getCaminhoFoto(), PIC_HEIGHT, PIC_WIDTH, holder.ivFoto);
		} else {
			holder.ivFoto.setImageDrawable(null);
		}

		// A description wins. Without one, codes 0, 182, 187, 188, 189 and 190 leave the label
		// empty.
		if (item.getDescricaoParteVeiculo() != null && !item.getDescricaoParteVeiculo().isEmpty()) {
			holder.tvLocal.setText(String.valueOf(item.getDescricaoParteVeiculo()));
		} else if (!(item.getCodigoParteVeiculo() == 187
			|| item.getCodigoParteVeiculo() == Evidencia.CODIGO_ASSINATURA || item.getCodigoParteVeiculo() == 0 || item.getCodigoParteVeiculo() == 188
			|| item.getCodigoParteVeiculo() == 189 || item.getCodigoParteVeiculo() == 190)) {
			if (item.isChecklist())
				holder.tvLocal.setText(resumoListener.getDescricaoParteChecklist(item));
			else
				holder.tvLocal.setText("Fotos do Veículo");
		} else {
			holder.tvLocal.setText("");
		}

		holder.ivFoto.refreshDrawableState();

		return convertView;
	}

	/**
	 * Retorna a descrição da observação, se houver uma chave correspondente.
	 * 
	 * @param evidencia
	 *            Item do checklist.
	 * @param observacoes
	 *            Lista das possíveis opções de observação.
	 * @return Descrição da observação.
	 */
	private String getDescricaoObservacao(EvidenciaDois evidencia, List<CampoChave> observacoes) {
		for (CampoChave observacao : observacoes) {
			// parseInt throws on a null or non-numeric observation. If no key matches, the result
			// is an empty string.
			if (observacao.getCodigo() == Integer.parseInt(evidencia.getObservacao()))
				return observacao.getDescricao();
		}

		return "";
	}

	/**
	 * Inner Classe que referencia as views.
	 */
	private class ViewHolder {
		/** Foto da evidência. */
		public ImageView ivFoto;

		/** Descrição do local da evidência. */
		public TextView tvLocal;
	}
}
