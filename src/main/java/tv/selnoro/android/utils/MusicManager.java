/*
 * Static, process-wide cache of MediaPlayers keyed by sound number, shared by all callers. start
 * builds a player on first use, with only SOUND_BEEP mapped to a raw resource, and reuses it
 * later. pause, stop and release act on every cached player. pause and release copy a set
 * currentMusic into previousMusic and reset it to -1. release frees the players and empties the
 * map, so the next start builds new ones.
 */
package tv.selnoro.android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import tv.selnoro.android.R;

public class MusicManager {
	private static final String TAG = "MusicManager";

	private static HashMap players = new HashMap();

	public static final int SOUND_BEEP = 1;

	/**
	 * -1 means none. It is set only by start with isresume true.
	 */
	private static int currentMusic = -1;
	
	private static int previousMusic = -1;

	private static boolean isloop = true;

	public static float getMusicVolume(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// This is the stream's integer volume index, returned as a float.
		return volume;
	}

	public static void start(Context context) {
		MusicManager.start(context, 0);
	}

	public static void start(Context context, int iMusic) {
		MusicManager.start(context, iMusic, false);

	}

	public static synchronized void start(Context context, int iMusic,
			boolean isresume) {
		Integer music = Integer.valueOf(iMusic);
		// Resuming the number that is already current changes nothing, so repeated resume calls
		// neither restart nor reload the player.
		if (isresume && currentMusic == music.intValue()) {
			currentMusic = music.intValue();
			return;
		}
		try {
			if (isresume) {
				currentMusic = music.intValue();
			}
			MediaPlayer mp = (MediaPlayer) players.get(iMusic);

			// A cached player is started only when it is idle. One that is already playing just
			// continues.
			if (mp != null) {
				if (!mp.isPlaying()) {
					mp.start();
				}
				return;
			}

			// Load MP3
			if (iMusic == MusicManager.SOUND_BEEP) {
				mp = MediaPlayer.create(context, R.raw.one_bell);
				// isloop is shared static state, and this value is what setLooping receives below.
				isloop = false;
			} else {
				Log.e(TAG, "unsupported music number - " + music);
				return;
			}

			// The player is cached before the volume is set and playback starts, so a later call
			// finds it even if starting throws.
			players.put(music, mp);

			float volume = getMusicVolume(context);
			mp.setVolume(volume, volume);

			if (mp != null) {
				try {
					mp.setLooping(isloop); // Set looping
					mp.start();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

		} catch (Exception ignore) {

		}
	}

	public static void stop() {
		Collection<MediaPlayer> mps = players.values();
		Iterator<MediaPlayer> iter = mps.iterator();
		while (iter.hasNext()) {
			MediaPlayer p = iter.next();
			if (p.isPlaying()) {
				p.stop();
				// A stopped player plays again only once prepared, which start() doesn't do.
				try {
					p.prepare();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	public static void pause() {
		try {
			Collection<MediaPlayer> mps = players.values();
			Iterator<MediaPlayer> iter = mps.iterator();
			while (iter.hasNext()) {
				MediaPlayer p = iter.next();
				if (p.isPlaying()) {
					p.pause();
				}
			}
			// Only a set current number overwrites previousMusic, so a second pause keeps the
			// earlier value.
			if(currentMusic != -1){
				previousMusic = currentMusic;
			}
		} catch (Exception ignore) {
		} finally {
			// This runs even if a player throws, so currentMusic is -1 after every pause.
			currentMusic = -1;
		}
	}

	public static void release() {
		Collection<MediaPlayer> mps = players.values();
		Iterator<MediaPlayer> iter = mps.iterator();
		while (iter.hasNext()) {
			MediaPlayer mp = iter.next();
			if (mp != null) { // 有些音乐未必播放过
				try {
					if (mp.isPlaying()) {
						mp.stop();
					}
					mp.release();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		// values() is backed by the map, so clearing it empties players itself.
		mps.clear();
		if(currentMusic != -1){
			previousMusic = currentMusic;
			Log.d(TAG, "Previous music was ["+previousMusic+"]");
		}
		currentMusic = -1;
		Log.d(TAG, "Current music is now [" + currentMusic + "]");

	}
}
