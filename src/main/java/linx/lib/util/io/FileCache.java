package linx.lib.util.io;

import android.content.Context;

import java.io.File;

/**
 * Disk cache of downloaded images, kept in the application's cache directory so the system may
 * free it when storage runs low. Each image is stored under a name derived from its filename.
 */
public class FileCache {

	private static final String DIRECTORY = "images";

	private final Context context;

	/**
	 * The directory is resolved on first use: FichaGerenciamentoActivity builds its ImageLoader in
	 * a field initializer, before the activity has a base context.
	 */
	public FileCache(Context context) {
		this.context = context;
	}

	private File cacheDir() {
		File cacheDir = new File(context.getCacheDir(), DIRECTORY);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir;
	}

	/**
	 * Returns the cache file of the image, whether or not it exists yet. The filename may hold path
	 * separators, so its hash code is used as the file name.
	 */
	public File getFile(String filename) {
		return new File(cacheDir(), String.valueOf(filename.hashCode()));
	}

	public void deleteFile(String filename) {
		File file = getFile(filename);
		if (file.exists())
			file.delete();
	}

	public void clear() {
		File[] files = cacheDir().listFiles();
		if (files == null)
			return;
		for (File file : files)
			file.delete();
	}
}
