package linx.lib.model;

import android.net.Uri;

/**
 * Base of the requests sent as multipart/form-data: the operation mode sent in the "Modo" part and
 * the image sent as a file part (its name and the Uri it is read from).
 */
public abstract class Multipart {

	protected ModoOperacao mode;
	protected String imageName;
	protected Uri imageUri;

	public ModoOperacao getMode() {
		return mode;
	}

	public void setMode(ModoOperacao mode) {
		this.mode = mode;
	}

	/**
	 * Takes the mode code ("I", "A", "E", "IC", "AC", "EC"). An unknown code leaves mode null.
	 */
	public void setMode(String mode) {
		this.mode = ModoOperacao.fromString(mode);
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
}
