package linx.lib.util.ui;

import android.content.DialogInterface;

/**
 * Action of a dialog button (or of a choice in a list dialog) together with the button text.
 * Without a text the dialog uses its default label for that button ("Ok", "Sim" or "Não").
 */
public abstract class BaseOnClickListener implements DialogInterface.OnClickListener {

	private final String text;

	public BaseOnClickListener() {
		this(null);
	}

	public BaseOnClickListener(String text) {
		this.text = text;
	}

	/**
	 * Button text, or null for the default label.
	 */
	public String getText() {
		return text;
	}
}
