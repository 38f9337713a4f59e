package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text of a media page of a request. tipo "T" is a titled text shown as "titulo: texto";
 * tipo "D" is the tip ("dica certa") of the page, shown without its title.
 */
public class TextoMidia implements Parcelable {

	public static final String TIPO_TEXTO = "T";
	public static final String TIPO_DICA = "D";

	private String titulo;
	private String texto;
	private String tipo;

	public TextoMidia(String titulo, String texto, String tipo) {
		this.titulo = titulo;
		this.texto = texto;
		this.tipo = tipo;
	}

	/**
	 * Texto and Tipo are required (the screen compares tipo and shows texto); a missing one raises
	 * JSONException naming it. Titulo is optional and stays "" when absent.
	 */
	public TextoMidia(JSONObject json) throws JSONException {
		setTitulo(json.has(TextoMidiaKeys.TITULO) ? json.getString(TextoMidiaKeys.TITULO) : "");
		if (!json.has(TextoMidiaKeys.TEXTO))
			throw new JSONException("Missing key: \"" + TextoMidiaKeys.TEXTO + "\".");
		setTexto(json.getString(TextoMidiaKeys.TEXTO));
		if (!json.has(TextoMidiaKeys.TIPO))
			throw new JSONException("Missing key: \"" + TextoMidiaKeys.TIPO + "\".");
		setTipo(json.getString(TextoMidiaKeys.TIPO));
	}

	public TextoMidia(Parcel in) {
		setTitulo(in.readString());
		setTexto(in.readString());
		setTipo(in.readString());
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as the Parcel constructor reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(titulo);
		dest.writeString(texto);
		dest.writeString(tipo);
	}

	public static final Parcelable.Creator<TextoMidia> CREATOR = new Parcelable.Creator<TextoMidia>() {
		@Override
		public TextoMidia createFromParcel(Parcel in) {
			return new TextoMidia(in);
		}

		@Override
		public TextoMidia[] newArray(int size) {
			return new TextoMidia[size];
		}
	};

	@Override
	public String toString() {
		return "TextoMidia [titulo=" + titulo + ", texto=" + texto + ", tipo=" + tipo + "]";
	}

	private static class TextoMidiaKeys {
		private static final String TITULO = "Titulo";
		private static final String TEXTO = "Texto";
		private static final String TIPO = "Tipo";
	}
}
