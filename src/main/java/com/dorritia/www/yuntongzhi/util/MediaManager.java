/*
 * Keeps one shared MediaPlayer. Each call to player releases the previous player, then prepares
 * the new URL asynchronously and starts it once it is ready.
 */
package com.dorritia.www.yuntongzhi.util;

import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one call recording at a time from its URL. */
public class MediaManager {
	private static MediaManager instance;
	private MediaPlayer mPlayer;

	public static MediaManager getInstance() {
		if (instance == null)
			instance = new MediaManager();
		return instance;
	}

	public void player(String url) {
		// Releasing first means a new recording always cuts off the one that is playing.
		stopPlaying();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(url);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// A URL that setDataSource rejects leaves no half-built player behind.
			stopPlaying();
		}
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
