package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video attached to a request ("VideosMidia"): its title and the name of the video, which is
 * what VideoFullscreenActivity receives as "selectedVideoString" to play it.
 */
public class VideoMidia {

	private String titulo;
	private String video;

	public VideoMidia(String titulo, String video) {
		this.titulo = titulo;
		this.video = video;
	}

	/**
	 * Video is required and a missing key raises JSONException naming it. Titulo is optional and
	 * stays "" when absent.
	 */
	public VideoMidia(JSONObject json) throws JSONException {
		setTitulo(json.has(VideoMidiaKeys.TITULO) ? json.getString(VideoMidiaKeys.TITULO) : "");
		if (!json.has(VideoMidiaKeys.VIDEO))
			throw new JSONException("Missing key: \"" + VideoMidiaKeys.VIDEO + "\".");
		setVideo(json.getString(VideoMidiaKeys.VIDEO));
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	@Override
	public String toString() {
		return "VideoMidia [titulo=" + titulo + ", video=" + video + "]";
	}

	private static class VideoMidiaKeys {
		private static final String TITULO = "Titulo";
		private static final String VIDEO = "Video";
	}
}
