package unnamed;

/**
 * Built once by GameController.init: loads ahead what later screens share, the race's sounds.
 */
final class Preloader {

    Preloader() {
        // Runs once, when GameController.init builds the Preloader.
        SoundManager.reset();
    }
}
