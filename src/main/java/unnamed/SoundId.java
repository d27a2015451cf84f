/*
 * Fixes the slot index of each race sound in SoundManager's track array; COUNT sizes that array
 * and bounds the loop in stopAll.
 */
package unnamed;

/**
 * The race's sounds, as slots of SoundManager.
 */
final class SoundId {

    static final int ambientSound = 0;
    static final int engineSound = 1;
    static final int crashSound = 2;
    static final int hitSound = 3;
    static final int pickupSound = 4;
    static final int skidSound = 5;
    static final int gameMusic = 6;
    static final int boost = 7;
    static final int pauseLoop = 8;
    static final int COUNT = 9;
}
