/*
 * Decodes, downsamples, saves and re-compresses bitmaps, and picks a file location for new images.
 * The readImage overloads decode a stream, byte array or file with purgeable options. shrinkImage
 * reads the image bounds first and picks a power-of-two sample size before decoding. saveImage and
 * compressImage write JPEG data over a file, and getOutputImageFile chooses external storage when
 * it is mounted and the app cache directory otherwise.
 */
package linx.lib.util.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import br.linx.dmscore.util.IOUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtilities {

	private static final int DEFAULT_COMPRESSION_QUALITY = 75;

	public static Bitmap readImage(InputStream inputStream) throws IOException {
		// The whole stream is buffered into memory so the byte-array decoder below can be reused.
		byte[] array = IOUtilities.toByteArray(inputStream);
		return readImage(array);
	}

	public static Bitmap readImage(byte[] array) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Purgeable, input-shared options let the system drop the pixels and re-decode them from
		// the same input when memory is low; the decoder returns null if the bytes are not an
		// image.
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory .decodeByteArray(array, 0, array.length, options);
	}

	public static Bitmap readImage(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	public static Bitmap shrinkImage(InputStream inputStream, int height,
			int width) throws IOException {
		byte[] array = IOUtilities.toByteArray(inputStream);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outHeight and outWidth; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(array, 0, array.length, options);
		// Downsampling happens only when the source area is at least the target area; a zero
		// height or width makes this true, and the integer division below then throws
		// ArithmeticException.
		if ((options.outHeight * options.outWidth) >= (height * width)) {
			int scalingFactor = 1;
			// The ratio comes from the axis closer to its target, rounded down to a power of two.
			// Example: for a 1000x800 (height x width) source and a 250x300 target, the height gap
			// 750 is not below the width gap 500, so 800/300 = 2 gives a sample size of 2 and a
			// 500x400 bitmap.
			if (Math.abs(options.outHeight - height) < Math.abs(options.outWidth - width)) {
				scalingFactor = (int) Math.pow(2, Math.floor(Math
						.log(options.outHeight / height) / Math.log(2)));
			} else {
				scalingFactor = (int) Math.pow(2, Math.floor(Math
						.log(options.outWidth / width) / Math.log(2)));
			}
			options.inSampleSize = scalingFactor;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeByteArray(array, 0, array.length, options);
	}

	public static void saveImage(Bitmap bitmap, File file) throws IOException {
		OutputStream fOut = new FileOutputStream(file);
		try {
			// This always writes JPEG at quality 90 and overwrites the file;
			// DEFAULT_COMPRESSION_QUALITY is not used here.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
		} finally {
			fOut.close();
		}
	}

	public static void compressImage(File file) throws IOException {
		compressImage(file, DEFAULT_COMPRESSION_QUALITY);
	}

	public static void compressImage(File file, int quality) throws IOException {
		Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
		// The check runs before the output stream opens, so an undecodable file is left untouched
		// rather than truncated.
		if (b == null) {
			throw new IOException("Unable to decode image: " + file.getAbsolutePath());
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			b.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
			// The bitmap is recycled only after the stream is closed, whether or not compression
			// succeeded.
			b.recycle();
		}
	}

    public static Uri getOutputImageFileUri(Context context, String fileName){
          return Uri.fromFile(getOutputImageFile(context, fileName));
    }

    public static File getOutputImageFile(Context context, String fileName){
          File mediaStorageDir = null;
          // The directory is created if missing, but the returned file itself is not created.
          if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                  mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile");
          } else {
                 mediaStorageDir = context.getCacheDir();
          }
          if (!mediaStorageDir.exists()){
                 mediaStorageDir.mkdirs();
          }
          return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

}
