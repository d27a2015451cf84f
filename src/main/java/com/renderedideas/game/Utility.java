package com.renderedideas.game;

import java.util.Random;

/**
 * Small helpers shared by the game: random numbers and waiting.
 */
public final class Utility {

    private static Random random = new Random();

    /**
     * A random number from 0 to n - 1.
     */
    public static int randomInt(int n) {
        // n must be above 0; 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % n);
    }

    public static void sleep(int ms) {
        try {
            // An interrupt ends the wait early, silently.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
