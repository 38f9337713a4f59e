/*
 * Feeds a grid in which each cell shows the observation text at a position and an image loaded by
 * ImageLoader from the URI at the same position. uriList and obsLista are parallel lists, and the
 * cell count comes from uriList, so obsLista must be at least as long.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;

import java.util.List;

import linx.lib.model.Filial;
import linx.lib.util.io.ImageLoader;

public class EvidenciaGridAdapter extends BaseAdapter {
    /**
     * One thread for the ImageLoader pool, so images are fetched one at a time.
     */
    private static final byte THREAD_POOL_SIZE = 1;

    private Activity activity;
    private Context context;
    private List<String> uriList;
    private List<String> obsLista;
    private ImageView ivEvidencia;
    private ImageLoader imageLoader;
    private TextView tvObservacao;
    private Filial filial;
    private String empresa, revenda;

    public EvidenciaGridAdapter(Activity activity, Context context, List<String> uriList, List<String> obsLista) {
        this.activity = activity;
        this.context = context;
        this.uriList = uriList;
        this.obsLista = obsLista;
        this.imageLoader = new ImageLoader(activity.getApplicationContext(), THREAD_POOL_SIZE);
    }

    @Override
    public int getCount() {
        // A shorter obsLista makes getView throw IndexOutOfBoundsException at the first missing
        // position.
        return uriList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call and ignores convertView, so no views are recycled.
        convertView = activity.getLayoutInflater().inflate(R.layout.evidencias_element, null);
        filial = HYUNDAIMobile.FilialOnline;

        // The branch code needs at least two characters: substring(0, 1) takes the first character
        // and substring(2) drops the first two. For example, "1x23" gives empresa "1" and revenda
        // "23".
        empresa = filial.getCodigoFilial().substring(0, 1);
        revenda = filial.getCodigoFilial().substring(2);

        this.ivEvidencia = (ImageView) convertView.findViewById(R.id.ivEvidencia);
        this.tvObservacao = (TextView) convertView.findViewById(R.id.tv_obs);
        tvObservacao.setText(obsLista.get(position));
        // The image is requested at 300 by 400. ivEvidencia is a single field overwritten on each
        // call, so it always refers to the cell built last.
        imageLoader.loadImageDrawable(uriList.get(position), 300, 400, ivEvidencia, activity);
        return convertView;
    }
}
