/*
 * Plays a raw-resource video full screen, resuming from the position and play state passed in the
 * starting intent. When closed, it hands the position and play state back to the caller. onCreate
 * resolves the resource name to an id, seeks, and starts playback if the caller was playing. Once
 * the video is prepared, the seek bar's maximum is set and the onEverySecond runnable moves it
 * while playback runs. The exit button pauses playback, records the position and whether it was
 * playing, and returns them before finishing.
 */
package br.hyundai.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.VideoView;

import br.hyundai.linx.R;

public class VideoFullscreenActivity extends Activity {

	private Intent intent ;
	private VideoView videoView;
	private ImageButton play ;
	private ImageButton exit;
	private Context context ;
	private SeekBar seekbar;
	private int selectedVideo;
	private String selectedVideoString;
	private int videoPos;
	private boolean isPlaying;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    
	    setContentView(R.layout.fullscreen_video);
	    context = this;
	    intent = getIntent();

	    // getExtras() is dereferenced directly, so extras must be present; a missing key gives
	    // null, 0 or false.
	    Bundle extras = getIntent().getExtras();
		selectedVideoString = extras.getString("selectedVideoString");
		videoPos = extras.getInt("videoPos");
		isPlaying = extras.getBoolean("isPlaying");
	    
   
		videoView = (VideoView) findViewById(R.id.vv_video_fs);
		play = (ImageButton) findViewById(R.id.btPlay);
		exit = (ImageButton) findViewById(R.id.btFullScreen);
		seekbar = (SeekBar) findViewById(R.id.sb_checkin_solicitacao_video);
		
		// The name is looked up as a raw resource (res/raw); getIdentifier returns 0 if no such name
		// exists.
		selectedVideo = context.getResources().getIdentifier(selectedVideoString, "raw", context.getPackageName());

		Uri videoURI = Uri.parse("android.resource://"+ getPackageName()+"/" + selectedVideo);
		
		videoView.setVideoURI(videoURI);
		
		// videoPos is in milliseconds, the unit of seekTo and getCurrentPosition, so a position
		// this activity returns can be passed straight back in.
		videoView.seekTo(videoPos);
		
		if(isPlaying){
			videoView.start();
			play.setImageResource(R.drawable.pause_video);
		}
		
		
		
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				play.setImageResource(R.drawable.play_video);			
			}
		});
		
		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seek bar units are milliseconds of the video, so progress maps one to one to
				// seekTo; e.g. a 90-second clip gives a maximum of 90000.
				seekbar.setMax(videoView.getDuration());
				seekbar.postDelayed(onEverySecond, 1000);
			}
		});
		
		
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek the video; progress set by onEverySecond has fromUser
				// false, so it does not feed back into seekTo.
				if (fromUser) {
		            videoView.seekTo(progress);
		        } 
			}
		});
		
		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(videoView.isPlaying()){
    				videoView.pause();
    				play.setImageResource(R.drawable.play_video);
    			}else{
    				videoView.start();
    				play.setImageResource(R.drawable.pause_video);
    				// Any pending tick is removed before a new one is posted, so repeated play
    				// taps leave a single loop running instead of several.
    				seekbar.removeCallbacks(onEverySecond);
    				seekbar.postDelayed(onEverySecond, 1000);
    			}									
    			
			}
			
		});

		exit.setOnClickListener(new OnClickListener() {

		 Intent resultIntent;
			@Override
			public void onClick(View v) {
				
				// The assignment records whether playback was running before the pause, so the
				// caller learns the state the user left and not the paused one.
				if(isPlaying = videoView.isPlaying()) {
    				videoView.pause();
    				play.setImageResource(R.drawable.play_video);
    			}										
    			
    			videoPos = videoView.getCurrentPosition();
    			
    			resultIntent = new Intent();
    			resultIntent.putExtra("videoPos",videoPos);
    			resultIntent.putExtra("selectedVideo", selectedVideo);
    			resultIntent.putExtra("isPlaying",isPlaying);
    			
    			// The caller gets the position, the resolved resource id and the play state under
    			// RESULT_FIRST_USER, so it must check for that code rather than RESULT_OK.
    			setResult(RESULT_FIRST_USER, resultIntent);
    			
    			finish();
				
			}
			
		});

	
	}


/**
 * Moves the seek bar once a second; the loop ends when playback is not running, and onPrepared
 * and the play button start it.
 */
private Runnable onEverySecond = new Runnable() {

	  public void run() {
	    if(seekbar != null) {
	      // Progress uses the same millisecond scale as the maximum set in onPrepared.
	      seekbar.setProgress(videoView.getCurrentPosition());
	    }

	    if(videoView.isPlaying()) {
	      seekbar.postDelayed(onEverySecond, 1000);
	    }

	  }
	};	
	
}
