/*
 * Keeps one MusicTrack per SoundId slot in a singleton that the first load creates. load fills or
 * replaces a slot, reset loads the race's set, and play, stop and pause pass on to the slot's
 * track. Every call goes through track, which returns null before the first load or for a slot
 * never loaded, so those calls then do nothing.
 */
package unnamed;

import com.renderedideas.game.MusicTrack;

/**
 * Holds the race's sounds by SoundId. Nothing plays while GameController.volume is 0.
 */
final class SoundManager {

    static SoundManager instance;

    private MusicTrack[] tracks = new MusicTrack[SoundId.COUNT];

    static void load(int id, int volume, String path, int loops) {
        if (instance == null) {
            instance = new SoundManager();
        }
        instance.tracks[id] = new MusicTrack(path, loops);
        instance.tracks[id].setVolume(volume);
    }

    /**
     * Loads the race's sounds.
     */
    static void reset() {
        load(SoundId.ambientSound, 60, "/audio/ambient", -1);
        load(SoundId.engineSound, 60, "/audio/engine", -1);
        load(SoundId.hitSound, 80, "/audio/hit", 1);
        load(SoundId.pickupSound, 80, "/audio/pickup", 1);
        load(SoundId.skidSound, 60, "/audio/skid", 1);
        load(SoundId.gameMusic, 50, "/audio/game", -1);
        load(SoundId.boost, 80, "/audio/boost", 1);
        load(SoundId.pauseLoop, 50, "/audio/pause", -1);
    }

    static void play(int id) {
        // Only play checks the volume, so a track started before the volume went to 0 can still be
        // stopped or paused.
        if (GameController.volume != 0 && track(id) != null) {
            track(id).play();
        }
    }

    static void stop(int id) {
        if (track(id) != null) {
            track(id).stop();
        }
    }

    static void pause(int id) {
        if (track(id) != null) {
            track(id).pause();
        }
    }

    static void stopAll() {
        for (int id = 0; id < SoundId.COUNT; id++) {
            stop(id);
        }
    }

    private static MusicTrack track(int id) {
        return instance == null ? null : instance.tracks[id];
    }
}
