/*
 * Fills a grid of stock vehicle cards from a ListEstoqueGrid, one card per entry of its
 * listVeiculoAdapter list. Each card is inflated once, and its child views are cached in a
 * ViewHolder tag so recycled cards skip the lookups. An entry whose branch name is "loading" shows
 * the "more results" frame instead of the card. Any other entry has each field written, with nulls
 * cleared so recycled cards drop old values. Its photo then comes from the generic car drawable,
 * from a file on external storage in demo mode, or from the shared ImageLoader. The count and
 * items are re-read from the list on every call, so entries added to the same list appear after
 * notifyDataSetChanged.
 */
package br.hyundai.linx.consultaEstoque;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.hyundai.linx.R;
import br.linx.dmscore.api.model.consultaEstoque.ListEstoqueGrid;
import br.linx.dmscore.api.model.consultaEstoque.VeiculoAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

import linx.lib.util.PreferenceHelper;
import linx.lib.util.TextFormatter;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;

public class ConsultaEstoqueGridAdapter extends BaseAdapter {
    /**
     * The card thumbnail is 222 wide by 125 high, and shrinkImage and the loader take the height
     * before the width.
     */
    private static final short THUMBNAIL_WIDTH = 222;
    private static final short THUMBNAIL_HEIGHT = 125;
    private Context context;
    private ListEstoqueGrid listEstoqueGrid;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Activity activity;

    public ConsultaEstoqueGridAdapter(Context context, Activity activity, ListEstoqueGrid listEstoqueGrid) {
        this.context = context;
        this.activity = activity;
        this.listEstoqueGrid = listEstoqueGrid;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context);


        // The generic car image is shrunk to thumbnail size as the loader's placeholder. An
        // IOException is only printed, and the loader then has no placeholder from here.
        try {
            imageLoader.setPlaceholder(ImageUtilities.shrinkImage(context.getResources().openRawResource(R.drawable.imagem_carro_generico),THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The list is fetched anew on every call rather than cached, so the adapter always
        // reflects the ListEstoqueGrid's current contents.
        return listEstoqueGrid.listVeiculoAdapter().size();
    }

    @Override
    public Object getItem(int position) {
        return listEstoqueGrid.listVeiculoAdapter().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the layout_ attributes on the item layout's root are not
            // applied, so the grid's own parameters size the card.
            convertView = inflater.inflate(R.layout.consulta_estoque_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvCorExterna = (TextView) convertView
                    .findViewById(R.id.tvCorExterna);
            viewHolder.tvAnoModelo = (TextView) convertView
                    .findViewById(R.id.tvAnoModelo);
            viewHolder.tvDescricaoModelo = (TextView) convertView
                    .findViewById(R.id.tvDescricaoModelo);
            viewHolder.tvPreco = (TextView) convertView.findViewById(R.id.tvPreco);
            viewHolder.tvIdVeiculo = (TextView) convertView.findViewById(R.id.tvIdVeiculo);
            viewHolder.llFundoTitulo = (LinearLayout) convertView.findViewById(R.id.llFundoTitulo);
            viewHolder.tvQuilometragem = (TextView) convertView
                    .findViewById(R.id.tvQuilometragem);
            viewHolder.tvDiasEmEstoque = (TextView) convertView
                    .findViewById(R.id.tvDiasEmEstoque);
            viewHolder.tvNomeFilial = (TextView) convertView
                    .findViewById(R.id.tvNomeFilial);
            viewHolder.capa = (ImageView) convertView.findViewById(R.id.ivCapa);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These two containers are looked up on every call instead of being cached in the holder.
        LinearLayout llItem = (LinearLayout)convertView.findViewById(R.id.llItem);
        FrameLayout flMaisResultados = (FrameLayout) convertView.findViewById(R.id.flMaisResultados);
        VeiculoAdapter veiculo = (VeiculoAdapter) getItem(position);

        // A "loading" item stands for the "more results" placeholder at the end of the list
        if(java.util.Objects.equals(veiculo.getNomeFilial(), "loading")){
            // Both visibilities are set in each branch because a recycled view may last have shown
            // the other kind of entry.
            llItem.setVisibility(View.GONE);
            flMaisResultados.setVisibility(View.VISIBLE);
        }else{
            llItem.setVisibility(View.VISIBLE);
            flMaisResultados.setVisibility(View.GONE);


        // A null field clears its text, and a null availability color gives the layout's grey
        // back. The availability color must be a string Color.parseColor accepts, for example
        // "#RRGGBB", or it throws.
        if(veiculo.getCorDisponibilidade() != null) viewHolder.llFundoTitulo.setBackgroundColor(Color.parseColor(veiculo.getCorDisponibilidade()));
        else viewHolder.llFundoTitulo.setBackgroundColor(Color.parseColor("#CCCCCC"));
        if(veiculo.getAno() != null) viewHolder.tvAnoModelo.setText(String.valueOf(veiculo.getAno()));
        else viewHolder.tvAnoModelo.setText("");
        viewHolder.tvDescricaoModelo.setText(veiculo.getDescricaoModelo());
        if(veiculo.getPreco() != null) viewHolder.tvPreco.setText(TextFormatter.formatCurrency(veiculo
                .getPreco().doubleValue()));
        else viewHolder.tvPreco.setText("");
        if(veiculo.getCorExterna() != null) viewHolder.tvCorExterna.setText(veiculo.getCorExterna());
        else viewHolder.tvCorExterna.setText("");
        // The mileage is truncated by intValue before formatting, so 15000.7 becomes
        // formatNumber(15000) followed by " km".
        if(veiculo.getQuilometragemVeiculo() != null) viewHolder.tvQuilometragem.setText(TextFormatter
                .formatNumber(veiculo.getQuilometragemVeiculo().intValue()) + " km");
        else viewHolder.tvQuilometragem.setText("");

        // The singular "dia" is used only when the whole part is exactly 1. For example, 1 gives
        // "1 dia", 0 gives "0 dias" and 12 gives "12 dias". The value itself is printed through
        // %s, so it appears as its own string form.
        if (veiculo.getDiasEmEstoque() != null)
            viewHolder.tvDiasEmEstoque.setText(String.format(
                    veiculo.getDiasEmEstoque().intValue() == 1 ? "%s dia" : "%s dias",
                    veiculo.getDiasEmEstoque()));
        else viewHolder.tvDiasEmEstoque.setText("");
        if(veiculo.getNomeFilial() != null) viewHolder.tvNomeFilial.setText(veiculo.getNomeFilial());
        else viewHolder.tvNomeFilial.setText("");

        // An empty plate shows the formatted chassis instead. A null plate clears the id text.
        if(veiculo.getPlacaVeiculo() != null && veiculo.getPlacaVeiculo().length() == 0){
            viewHolder.tvIdVeiculo.setText(TextFormatter.formatChassi(veiculo.getChassiVeiculo()));
        }else{
            if(veiculo.getPlacaVeiculo() != null)viewHolder.tvIdVeiculo.setText(TextFormatter.formatPlaca(veiculo.getPlacaVeiculo()));
            else viewHolder.tvIdVeiculo.setText("");
        }

        ImageView ivImagem = (ImageView)convertView.findViewById(R.id.ivCapa);
        // A missing photo uses the bundled drawable directly and skips the loader.
        if(veiculo.getFoto()== null){
            ivImagem.setImageResource(R.drawable.imagem_carro_generico);
        }else{
            // In demo mode the photos are read from the device's external storage
            if(PreferenceHelper.isViewDemo(this.context)) {
                File image = new File(Environment.getExternalStorageDirectory() + "/bravos-mobile/" + veiculo.getFoto());
                // Try-with-resources closes the stream. Catching Exception sends every failure,
                // including a missing file, to loadImageDrawable with the activity.
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(image))) {
                    ivImagem.setImageBitmap(ImageUtilities.shrinkImage(in, THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
                } catch (Exception e) {
                    imageLoader.loadImageDrawable(veiculo.getFoto(), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, ivImagem,this.activity);
                }
            }else {
                // Outside demo mode the loader fetches the photo and sets it on the card's image
                // view itself.
                imageLoader.loadImage(veiculo.getFoto(), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, ivImagem);
            }
        }
            }
        // The card is returned in both cases, whether it shows a vehicle or the "more results"
        // frame.
        return convertView;
    }

    /**
     * The holder caches the card's child views. It is stored as the tag of the inflated root so
     * recycled cards reuse it.
     */
    private static class ViewHolder {
        public TextView tvAnoModelo, tvPreco, tvDescricaoModelo,tvCorExterna;
        public TextView tvQuilometragem,tvDiasEmEstoque,tvNomeFilial,tvIdVeiculo;
        public LinearLayout llFundoTitulo;
        public ImageView capa;

    }
}
