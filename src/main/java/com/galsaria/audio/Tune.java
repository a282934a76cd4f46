package com.galsaria.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A piece of background music from a raw resource. stop() keeps the tune prepared, so a later
 * play() plays it again.
 */
public class Tune {
	MediaPlayer player;

	public Tune(Context context, int resID) {
		player = MediaPlayer.create(context, resID);
	}

	public void play(boolean loop) {
		player.setLooping(loop);
		player.start();
	}

	public void stop() {
		if (player.isPlaying()) {
			player.pause();
		}
	}
}
