package com.renderedideas.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A sound resource (path + ".wav") played through MMAPI. loops is the play count, -1 for ever. A
 * sound that cannot be loaded or played here is reported and skipped; it never stops the game.
 */
public final class MusicTrack implements Runnable {

    private Player player;
    private String path;

    public MusicTrack(String path, int loops) {
        this.path = path;
        try {
            // Any failure in this block leaves player null, and every other method then does
            // nothing.
            player = Manager.createPlayer(getClass().getResourceAsStream(path + ".wav"), "audio/x-wav");
            // Realized here, so loading happens when the track is built, not at the first play.
            player.realize();
            // MMAPI refuses a count of 0; that is caught, and the sound is then silent.
            player.setLoopCount(loops);
        } catch (Exception e) {
            report(e);
            player = null;
        }
    }

    /**
     * Starts playing on a thread of its own, which is returned.
     */
    public Thread play() {
        // Player.start can block while media is prefetched, so it runs on its own thread.
        Thread thread = new Thread(this);
        thread.start();
        return thread;
    }

    public void run() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            report(e);
        }
    }

    public void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            report(e);
        }
    }

    /**
     * Stops and goes back to the start.
     */
    public void stop() {
        pause();
        rewind();
    }

    public void rewind() {
        try {
            if (player != null) {
                player.setMediaTime(0);
            }
        } catch (Exception e) {
            report(e);
        }
    }

    /**
     * Sets the level, 0 to 100, where the host offers volume control.
     */
    public void setVolume(int level) {
        // getControl returns null where the host has no volume control.
        if (player != null && player.getControl("VolumeControl") != null) {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        }
    }

    private void report(Exception e) {
        System.out.println("Sound skipped:" + path + ":" + e);
    }
}
