package linx.lib.util.io;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.Service;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageLoader {

	private static final byte DEFAULT_THREAD_POOL_SIZE = 3;
	private static final byte MAX_THREAD_POOL_SIZE = 5;
	private static final byte MIN_THREAD_POOL_SIZE = 1;
	private static final byte SOFT_CACHE_CAPACITY = 10;

	private BitmapCache memoryCache;
	private FileCache fileCache;
	private Map<ImageView, String> imageViews;
	private ExecutorService pool;
	private Bitmap placeholder;
	private Context context;

	public ImageLoader(Context context) {
		this(context, DEFAULT_THREAD_POOL_SIZE);
	}

	/**
	 * An int argument selects this placeholder-resource constructor, so a pool size must be passed
	 * as a byte to reach the sizing constructor.
	 */
	public ImageLoader(Context context, int placeholder) {
		this(context, DEFAULT_THREAD_POOL_SIZE);
		this.placeholder = BitmapFactory.decodeResource(context.getResources(),
				placeholder);
	}

	public ImageLoader(Context context, Bitmap placeholder) {
		this(context, DEFAULT_THREAD_POOL_SIZE);
		this.placeholder = placeholder;
	}

	public ImageLoader(Context context, byte threadPoolSize) {
		this.context = context;
		this.memoryCache = new BitmapCache(SOFT_CACHE_CAPACITY);
		this.fileCache = new FileCache(context);
		// Weak keys let discarded views drop out of the map; the value is the last filename
		// requested for that view, which the handler compares before applying a result.
		this.imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		// Sizes outside 1..5 fall back to 3, e.g. 0 or 8 both give a pool of 3 threads.
		if (threadPoolSize >= MIN_THREAD_POOL_SIZE
				&& threadPoolSize <= MAX_THREAD_POOL_SIZE) {
			this.pool = Executors.newFixedThreadPool(threadPoolSize);
		} else {
			this.pool = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
		}
	}

	public void setPlaceholder(Bitmap placeholder) {
		this.placeholder = placeholder;
	}

	public Bitmap getPlaceholder() {
		return placeholder;
	}

	/**
	 * Recording the filename first makes any older job still running for this view discard its
	 * result.
	 */
	public void loadImage(String filename, int height, int width,
			ImageView imageView) {
		synchronized (imageViews) {
			imageViews.put(imageView, filename);
		}
		// Check our caches
		Bitmap bitmap = getBitmapFromCache(filename);
		if (bitmap != null) {
			// Bitmap found in cache so display it
			imageView.setImageBitmap(bitmap);
		} else {
			// It's not in either cache so download the image and cache it
			// Set placeholder to avoid seeing the previous image recycled
			imageView.setImageBitmap(placeholder);
			// Queue the job
			queueJob(filename, new WeakReference<ImageView>(imageView), height,
					width);
		}
	}

	/**
	 * Skips both caches and always downloads; the result still overwrites both caches.
	 */
	public void loadImageDirect(String filename, int height, int width,
			ImageView imageView) {
		synchronized (imageViews) {
			imageViews.put(imageView, filename);
		}
		// Download the image and cache
		// Set placeholder to avoid seeing the previous image recycled
		imageView.setImageBitmap(placeholder);
		// Queue the job
		queueJob(filename, new WeakReference<ImageView>(imageView), height,
				width);
	}

	/**
	 * filename is also tried as a drawable resource name; when no such resource exists the lookup
	 * throws, the exception is swallowed and the download path runs.
	 */
	public void loadImageDrawable(String filename, int height, int width,
			ImageView imageView, Activity activity) {
		Drawable drawable = null;
		synchronized (imageViews) {
			imageViews.put(imageView, filename);
		}
		try {
			drawable = activity.getResources().getDrawable(
					activity.getResources().getIdentifier(filename, "drawable",
							activity.getPackageName()));
		} catch (Exception e) {
		}

		if (drawable != null) {
			// Drawable found in the app resources so display it
			imageView.setImageDrawable(drawable);
		} else {
			// Not a bundled resource so download the image and cache it
			// Set placeholder to avoid seeing the previous image recycled
			imageView.setImageBitmap(placeholder);
			// Queue the job
			queueJob(filename, new WeakReference<ImageView>(imageView), height,
					width);
		}
	}

	public void removeBitmapFromCache(String filename) {
		if (filename != null) {
			memoryCache.remove(filename);
			fileCache.deleteFile(filename);
		}
	}

	/**
	 * Pending jobs are cancelled and the pool is replaced by a new one of the same size.
	 */
	public void clearCache() {
		int poolSize = ((ThreadPoolExecutor) pool).getCorePoolSize();
		pool.shutdownNow();
		pool = Executors.newFixedThreadPool(poolSize);
		memoryCache.clear();
		fileCache.clear();
	}

	private Bitmap getBitmapFromCache(String filename) {
		Bitmap bitmap = memoryCache.get(filename);
		// Check the soft reference cache next
		if (bitmap != null) {
			return bitmap;
		} else {
			// Mais vale previnir do que remediar: essa linha remove a entrada
			// (que pode ser um SoftReference de uma imagem recem-expurgada e
			// retorna null; assim evitamos que o retorno seja um SoftReference
			// já expurgado)
			memoryCache.remove(filename);
		}
		// Do we have the bitmap in our file cache?
		synchronized (fileCache) {
			// Disk reads share the fileCache lock with the saves in the handler, so a file is not
			// decoded while it is being written.
			File f = fileCache.getFile(filename);
			if (f.exists()) {
				bitmap = ImageUtilities.readImage(f);
				if (bitmap != null) {
					// Add bitmap to the soft reference cache
					memoryCache.put(filename, bitmap);
					return bitmap;
				}
			}
			return null;
		}
	}

	public void queueJob(final String filename,
			final WeakReference<ImageView> imageView, final int height,
			final int width) {
		// new Handler() binds to the Looper of the thread calling queueJob, so that thread must
		// have one; the view update, disk save and memory put all run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String tagEsperada;
				synchronized (imageViews) {
					tagEsperada = imageViews.get(imageView.get());
				}
				// A result is applied only while the view still maps to this filename; if the view
				// was reused for another image meanwhile, the older bitmap is dropped.
				if (tagEsperada != null && tagEsperada.equals(filename)) {
					if (message.obj != null) {
						Bitmap bitmap = (Bitmap) message.obj;
						imageView.get().setImageBitmap(bitmap);
						synchronized (fileCache) {
							try {
								ImageUtilities.saveImage(bitmap,
										fileCache.getFile(filename));
							} catch (IOException e) {
							}
						}
						memoryCache.put(filename, bitmap);
					} else {
						// A null download, from a failed request or undecodable data, puts the
						// placeholder back.
						imageView.get().setImageBitmap(placeholder);
					}
				}
			}
		};
		pool.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = downloadBitmap(filename, height, width);
				Message message = Message.obtain();
				message.obj = bitmap;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * The suffix check is case-sensitive: "a.PNG" is requested full size, "a.png" reduced. An
	 * IOException yields null.
	 */
	public Bitmap downloadBitmap(String filename, int altura, int largura) {

		// Cria o grupo de atributos.
		List<NameValuePair> attributes = new ArrayList<NameValuePair>();

		// Insere os parâmetros na lista (GET).
		attributes.add(new BasicNameValuePair("imagem", filename));

		// Verifica se o formato de imagem requisitado é PNG; se for, a imagem
		// não deve ser redimensionada.
		if (filename.substring(filename.length() - 3, filename.length()).equals(
				"PNG")) {
			attributes.add(new BasicNameValuePair("reduzido", "N"));
		} else {
			attributes.add(new BasicNameValuePair("reduzido", "S"));
		}
		attributes.add(new BasicNameValuePair("altura", String.valueOf(altura)));
		attributes
				.add(new BasicNameValuePair("largura", String.valueOf(largura)));
		try {
			byte[] imagem = HttpRequest.get(context,
					linx.lib.util.net.Service.Operation.RECUPERAR_FOTO_VEICULO,
					attributes);
			return ImageUtilities.readImage(imagem);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * altura and largura are not sent for URL downloads.
	 */
	public Bitmap downloadBitmap(URL url, int altura, int largura) {
		try {
			return ImageUtilities.readImage(HttpRequest.get(context, url));
		} catch (IOException e) {
			return null;
		}
	}

}
