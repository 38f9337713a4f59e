/*
 * Supplies thumbnails for a photo strip of one vehicle, one image per path in a string list. The
 * constructor builds an image loader with two worker threads and gives it a shrunken generic car
 * image as its placeholder. For each position, getView decodes an existing local file in place.
 * Otherwise, in demo mode, it reads the named file from a folder on external storage, and outside
 * demo mode it hands the entry to the loader. The list must be set, by the three-argument
 * constructor or setFotosVeiculo, before the adapter is used, since getCount reads its size.
 */
package br.hyundai.linx.consultaEstoque;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import br.hyundai.linx.R;
import br.linx.dmscore.util.IOUtilities;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;

public class ConsultaEstoqueDetalhamentoGalleryAdapter extends BaseAdapter {
	private Context context;

	private List<String> fotosVeiculo;
    private HashMap<String,Integer>  map;
    private ImageLoader imageLoader;
    /**
     * Thumbnails are shrunk toward 600 wide by 300 high, and shrinkImage takes the height before
     * the width.
     */
    private static final short THUMBNAIL_WIDTH = 600;
    private static final short THUMBNAIL_HEIGHT = 300;
    private static final byte THREAD_POOL_SIZE = 2;
    private Activity activity;

    public HashMap<String, Integer> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Integer> map) {
        this.map = map;
    }

    public List<String> getFotosVeiculo() {
		return fotosVeiculo;
	}

	public void setFotosVeiculo(List<String> fotosVeiculo) {
		this.fotosVeiculo = fotosVeiculo;
	}
	
	public ImageLoader getImageLoader(){
		return imageLoader;
	}
	
	/**
	 * The resource stream is opened in try-with-resources so it closes even when shrinking fails.
	 * A failure is logged, and the loader is then left without a placeholder from here.
	 */
	public ConsultaEstoqueDetalhamentoGalleryAdapter(Context context, Activity activity){
		this.context = context;
        imageLoader = new ImageLoader(context, THREAD_POOL_SIZE);

        try (InputStream placeholder = context.getResources().openRawResource(R.drawable.imagem_carro_generico)) {
            imageLoader.setPlaceholder(ImageUtilities.shrinkImage(placeholder,THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
        } catch (IOException ex) {
            // The activity field is assigned only after this block, so the log call must use the
            // parameter.
            IOUtilities.logException(activity, ex);
        }
        this.activity = activity;
	}
	
	public ConsultaEstoqueDetalhamentoGalleryAdapter(Context context, List<String> fotosVeiculo,Activity activity) {
		this(context, activity);
		this.fotosVeiculo = fotosVeiculo;
	}
	@Override
	public int getCount() {
		return fotosVeiculo.size();
	}

	@Override
	public Object getItem(int position) {
		return fotosVeiculo.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		ViewHolder viewHolder;
		// A new slot is a bare ImageView that carries its own holder as tag. It is 150 by 150 in
		// the gallery, and CENTER_INSIDE scales the larger decoded bitmap down to fit.
		if(convertView == null){
			imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new Gallery.LayoutParams(150, 150));
			
			viewHolder = new ViewHolder();
	        viewHolder.foto = imageView;
			convertView = imageView;
	        
	        convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String filePath = fotosVeiculo.get(position);
        File image = new File(filePath);
        // isFile is true only for an existing regular file, so remote addresses and bare names
        // fall through to the other branch.
        if(image.isFile()) {
            // The stream is declared outside the try so finally can close it, and it stays null
            // when opening the file throws.
            FileInputStream fileStream = null;
            try {
                fileStream = new FileInputStream(image);
                viewHolder.foto.setImageBitmap(ImageUtilities.shrinkImage(fileStream, THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
            } catch (IOException ex) {
                IOUtilities.logException(this.activity, ex);
                // On a read failure the placeholder fills the slot, so a recycled view does not
                // keep an earlier photo.
                viewHolder.foto.setImageBitmap(imageLoader.getPlaceholder());
            } finally {
                closeQuietly(fileStream);
            }
        }else{

            // The cast holds because every view handed back here was created by this method as an
            // ImageView.
            imageView = (ImageView) convertView;
            // In demo mode the photos are read from the device's external storage
            if(PreferenceHelper.isViewDemo(this.activity)) {
                imageLoader = new ImageLoader(this.activity);
                image = new File(Environment.getExternalStorageDirectory() + "/hyundai-mobile/" + fotosVeiculo.get(position));
                BufferedInputStream demoStream = null;
                try {
                    demoStream = new BufferedInputStream(new FileInputStream(image));
                    imageView.setImageBitmap(ImageUtilities.shrinkImage(demoStream, THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH));
                } catch (IOException e) {
                    IOUtilities.logException(this.activity, e);
                    // If the demo file cannot be opened or decoded, the entry is passed to
                    // loadImageDrawable together with the activity.
                    imageLoader.loadImageDrawable(fotosVeiculo.get(position), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, imageView, this.activity);
                } finally {
                    closeQuietly(demoStream);
                }
            }else{
                // Outside demo mode the loader fills the view itself, so nothing is set on it in
                // this method.
                imageLoader.loadImage(fotosVeiculo.get(position), THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH, viewHolder.foto);
            }
        }
		
		return convertView;
	}

    /**
     * The holder is kept as the tag of each recycled ImageView, and its only field points back to
     * that view.
     */
    private static class ViewHolder {
        public ImageView foto;
    }

    /**
     * Close errors are swallowed so they cannot replace the decoding result or its logged error.
     * Null is accepted because the stream stays null when opening throws.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
