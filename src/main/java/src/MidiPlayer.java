/*
 * Plays one MIDI track loaded from a classpath resource through the media Player API; load must
 * come before play, and load, play and stop swallow every failure, so a failed load leaves the
 * player field unchanged.
 */
package src;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
	private Player player;

	public void load(String name) {
		// The name becomes an absolute resource path, so "theme" resolves to "/theme.mid".
		InputStream is =getClass().getResourceAsStream(
				new StringBuffer().append("/").append(name).append(".mid").toString());
		try {
			player = Manager.createPlayer(is, "audio/midi");
			// Prefetching here lets play start without acquiring resources first.
			player.prefetch();
		} catch (Throwable e) {
		}
		try {
			is.close();
		} catch (Throwable e) {
		}

	}


	public void close() {
		stop();
		if (player != null) {
			player.close();
			// Clearing the field turns later play and stop calls into no-ops until load succeeds
			// again.
			player = null;
		}
	}

	public void play(boolean repeat) {
		stop();
		if (player == null)
			return;
		try {
			// -1 loops indefinitely
			player.setLoopCount(repeat ? -1 : 1);
			player.start();
		} catch (Throwable e) {
		}
	}

	public void stop() {
		if (player != null)
			try {
				player.stop();
			} catch (Throwable e) {
			}
	}
}
