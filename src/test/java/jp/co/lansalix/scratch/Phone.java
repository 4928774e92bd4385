/*
 * Gives Robolectric's phone a default ringtone that can be played, and turns its ring and
 * notification streams up. ShadowMediaPlayer only prepares data sources it has media info for, so
 * registering the default ringtone URI is what lets a MediaPlayer open it.
 */
package jp.co.lansalix.scratch;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, not the app's: what a phone has and Robolectric's lacks, a default ringtone
 * that can be played and its ring and notification volumes turned up.
 */
final class Phone {
	private Phone() {
	}

	static void giveDefaultRingtone() {
		Context context = RuntimeEnvironment.getApplication();
		// MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		for (int stream : new int[] { AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION }) {
			// A flags value of 0 raises each stream to its maximum without showing any volume UI.
			audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), 0);
		}
	}
}
