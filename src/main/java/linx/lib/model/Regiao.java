package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tappable rectangle of a vehicle part on its sketch. Position and size are fractions of the
 * sketch size (0..1): callers multiply them by the sketch width and height in pixels.
 */
public class Regiao {

	private double x;
	private double y;
	private double largura;
	private double altura;

	public Regiao() {
	}

	/**
	 * All four keys are required. Whichever one is missing first raises JSONException naming it.
	 */
	public Regiao(JSONObject json) throws JSONException {
		if (!json.has(RegiaoKeys.X))
			throw new JSONException("Missing key: \"" + RegiaoKeys.X + "\".");
		setX(json.getDouble(RegiaoKeys.X));
		if (!json.has(RegiaoKeys.Y))
			throw new JSONException("Missing key: \"" + RegiaoKeys.Y + "\".");
		setY(json.getDouble(RegiaoKeys.Y));
		if (!json.has(RegiaoKeys.LARGURA))
			throw new JSONException("Missing key: \"" + RegiaoKeys.LARGURA + "\".");
		setLargura(json.getDouble(RegiaoKeys.LARGURA));
		if (!json.has(RegiaoKeys.ALTURA))
			throw new JSONException("Missing key: \"" + RegiaoKeys.ALTURA + "\".");
		setAltura(json.getDouble(RegiaoKeys.ALTURA));
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getLargura() {
		return largura;
	}

	public void setLargura(double largura) {
		this.largura = largura;
	}

	public double getAltura() {
		return altura;
	}

	public void setAltura(double altura) {
		this.altura = altura;
	}

	@Override
	public String toString() {
		return "Regiao [x=" + x + ", y=" + y + ", largura=" + largura + ", altura=" + altura + "]";
	}

	private static class RegiaoKeys {
		public static final String X = "X";
		public static final String Y = "Y";
		public static final String LARGURA = "Largura";
		public static final String ALTURA = "Altura";
	}
}
