package com.quatedex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Full-screen player for one video file. The path comes in the intent extra named by videoURL.
 */
public class VideoPlayerActivity extends Activity {
	public static String videoURL = "videoURL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuateDex.setupScreenForVideoPlayer(this);
		setContentView(R.layout.activity_video_player);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra(videoURL));
		videoView.start();
	}
}
