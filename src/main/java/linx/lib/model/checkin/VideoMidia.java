package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video attached to a request ("VideosMidia"): its title and the name of the video.
 */
public class VideoMidia {

	private String titulo;
	private String video;

	/**
	 * Video is required and a missing key raises JSONException naming it. Titulo is optional and
	 * stays "" when absent.
	 */
	public VideoMidia(JSONObject json) throws JSONException {
		this.titulo = json.has(VideoMidiaKeys.TITULO) ? json.getString(VideoMidiaKeys.TITULO) : "";
		this.video = json.getString(VideoMidiaKeys.VIDEO);
	}

	private static class VideoMidiaKeys {
		private static final String TITULO = "Titulo";
		private static final String VIDEO = "Video";
	}
}
