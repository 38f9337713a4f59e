package linx.lib.util.io;

import android.content.Context;

import java.io.File;

/**
 * Disk cache of downloaded images, kept in the application's cache directory so the system may
 * free it when storage runs low. Each image is stored under a name derived from its filename.
 */
public class FileCache {

	private static final String DIRECTORY = "images";

	private final File cacheDir;

	public FileCache(Context context) {
		this.cacheDir = new File(context.getCacheDir(), DIRECTORY);
		if (!this.cacheDir.exists())
			this.cacheDir.mkdirs();
	}

	/**
	 * Returns the cache file of the image, whether or not it exists yet. The filename may hold path
	 * separators, so its hash code is used as the file name.
	 */
	public File getFile(String filename) {
		return new File(cacheDir, String.valueOf(filename.hashCode()));
	}

	public void deleteFile(String filename) {
		File file = getFile(filename);
		if (file.exists())
			file.delete();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File file : files)
			file.delete();
	}
}
