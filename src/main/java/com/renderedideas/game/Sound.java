package com.renderedideas.game;

/**
 * A short sound effect, played from its start each time.
 */
public final class Sound {

    /**
     * The audio level of this framework: MMAPI players, one a sound.
     */
    private static final int AUDIO_VERSION = 6;

    private MusicTrack track;

    public Sound(String path, int loops) {
        track = new MusicTrack(path, loops);
    }

    public void play() {
        // stop rewinds, so a replay starts from the beginning even while the sound still plays.
        track.stop();
        // Every play starts a new thread.
        track.play();
    }

    public static int getAudioVersion() {
        return AUDIO_VERSION;
    }
}
