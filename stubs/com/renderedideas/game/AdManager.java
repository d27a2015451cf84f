/*
 * STAND-IN for the ad service, which cannot be had here. Ads are on; the only ad is a blank
 * picture (AD_IMAGE), shown by GameMIDlet.showAd and AdState. The calls are logged.
 */
package com.renderedideas.game;

public final class AdManager {

    public static boolean adsEnabled = true;
    public static String adType = "interstitial";
    public static final String AD_IMAGE = "/ad.png";

    public static void onMenuShown() {
        System.out.println("Ad stand-in: menu shown");
    }

    public static void onGameplayStarted() {
        System.out.println("Ad stand-in: gameplay started");
    }
}
