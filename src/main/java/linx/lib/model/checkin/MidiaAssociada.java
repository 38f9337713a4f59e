package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a media package of a request: the texts shown on the page and the image names of
 * its gallery.
 */
public class MidiaAssociada implements Parcelable {

	private List<TextoMidia> textos;
	private List<String> imagens;

	public MidiaAssociada() {
		this.textos = new ArrayList<TextoMidia>();
		this.imagens = new ArrayList<String>();
	}

	public MidiaAssociada(List<TextoMidia> textos, List<String> imagens) {
		this.textos = textos;
		this.imagens = imagens;
	}

	/**
	 * Both keys are optional; a missing key or a value that is not an array gives an empty list,
	 * so the page can always be drawn. An element of Textos that is not an object throws.
	 */
	public MidiaAssociada(JSONObject json) throws JSONException {
		this();
		JSONArray textos = json.optJSONArray(MidiaAssociadaKeys.TEXTOS);
		if (textos != null)
			setTextos(textos);
		JSONArray imagens = json.optJSONArray(MidiaAssociadaKeys.IMAGENS);
		if (imagens != null)
			setImagens(imagens);
	}

	public MidiaAssociada(Parcel in) {
		this();
		in.readTypedList(textos, TextoMidia.CREATOR);
		in.readStringList(imagens);
	}

	public List<TextoMidia> getTextos() {
		return textos;
	}

	public void setTextos(List<TextoMidia> textos) {
		this.textos = textos;
	}

	/**
	 * Replaces the list with one built in array order.
	 */
	public void setTextos(JSONArray jsonArray) throws JSONException {
		this.textos = new ArrayList<TextoMidia>();
		for (int i = 0, length = jsonArray.length(); i < length; i++)
			this.textos.add(new TextoMidia(jsonArray.getJSONObject(i)));
	}

	public List<String> getImagens() {
		return imagens;
	}

	public void setImagens(List<String> imagens) {
		this.imagens = imagens;
	}

	/**
	 * Replaces the list; getString turns non-string elements into text.
	 */
	public void setImagens(JSONArray jsonArray) throws JSONException {
		this.imagens = new ArrayList<String>();
		for (int i = 0, length = jsonArray.length(); i < length; i++)
			this.imagens.add(jsonArray.getString(i));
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
		dest.writeTypedList(textos);
		dest.writeStringList(imagens);
	}

	public static final Parcelable.Creator<MidiaAssociada> CREATOR = new Parcelable.Creator<MidiaAssociada>() {
		@Override
		public MidiaAssociada createFromParcel(Parcel in) {
			return new MidiaAssociada(in);
		}

		@Override
		public MidiaAssociada[] newArray(int size) {
			return new MidiaAssociada[size];
		}
	};

	@Override
	public String toString() {
		return "MidiaAssociada [textos=" + textos + ", imagens=" + imagens + "]";
	}

	private static class MidiaAssociadaKeys {
		private static final String TEXTOS = "Textos";
		private static final String IMAGENS = "Imagens";
	}
}
