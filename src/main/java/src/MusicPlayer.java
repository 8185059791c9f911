/*
 * Wraps one MIDI player: load prefetches a MIDI resource, play starts it at a fixed volume either
 * once or looping, and release closes it. Media errors are swallowed rather than reported.
 */
package src;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player;

    /**
     * The resource path is /name.mid, and prefetching here does the setup before play is called.
     */
    public final void load(String name) {
        InputStream inputStream = getClass().getResourceAsStream(new StringBuffer()
                .append("/")
                .append(name)
                .append(".mid")
                .toString());
        try {
            player = Manager.createPlayer(inputStream, "audio/midi");
            player.prefetch();
        } catch (Throwable t) {
        }
        try {
            inputStream.close();
        } catch (Throwable t) {
        }
    }

    public final void release() {
        stop();

        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Volume is set to 33 of 100 on every play; a loop count of -1 repeats without end, and 1
     * plays once.
     */
    public final void play(boolean loop) {
        stop();

        if (player == null) {
            return;
        }

        try {
            try {
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(33);// bgm volume
                }
            } catch (Throwable t) {
            }

            player.setLoopCount(loop ? -1 : 1);

            player.start();
        } catch (Throwable t) {
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Throwable t) {
            }
        }
    }
}
