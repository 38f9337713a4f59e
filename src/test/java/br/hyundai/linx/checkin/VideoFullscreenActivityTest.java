/*
 * Robolectric tests for the fullscreen video screen. Each test builds the activity from an intent
 * that names a raw video by its string, starts at position 0 and is not playing. The first test
 * checks the resource URI given to the VideoView, and that the fullscreen button hands the raw id
 * back as the result. The second checks that after play, the seek bar follows the video position.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.hyundai.linx.R;

@RunWith(RobolectricTestRunner.class)
public class VideoFullscreenActivityTest {

    @Test
    public void tocaOVideoRawNomeadoEDevolveAPosicao() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFullscreenActivity.class)
                .putExtra("selectedVideoString", "bateria_video").putExtra("videoPos", 0).putExtra("isPlaying", false);
        VideoFullscreenActivity video = Robolectric.buildActivity(VideoFullscreenActivity.class, intent).setup().get();
        // The expected URI is the package scheme path plus the numeric raw id, so the string extra
        // must resolve to R.raw.bateria_video for this to match.
        assertEquals("android.resource://br.hyundai.linx/" + R.raw.bateria_video,
                shadowOf((android.widget.VideoView) video.findViewById(R.id.vv_video_fs)).getVideoURIString());
        video.findViewById(R.id.btFullScreen).performClick();
        assertEquals(R.raw.bateria_video, shadowOf(video).getResultIntent().getIntExtra("selectedVideo", 0));
    }

    @Test
    public void playDeUmVideoPausadoAndaABarra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFullscreenActivity.class)
                .putExtra("selectedVideoString", "bateria_video").putExtra("videoPos", 0).putExtra("isPlaying", false);
        VideoFullscreenActivity video = Robolectric.buildActivity(VideoFullscreenActivity.class, intent).setup().get();
        video.findViewById(R.id.btPlay).performClick();
        ((VideoView) video.findViewById(R.id.vv_video_fs)).seekTo(40);
        // Advancing the main looper by one second lets posted main-thread work run, so the seek
        // bar can pick up the position 40 set just above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(40, ((SeekBar) video.findViewById(R.id.sb_checkin_solicitacao_video)).getProgress());
    }
}
