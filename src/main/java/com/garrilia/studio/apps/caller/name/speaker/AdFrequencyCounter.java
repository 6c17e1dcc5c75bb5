package com.garrilia.studio.apps.caller.name.speaker;

/**
 * Counts chances to show an interstitial ad. SplashScreenPro resets showCount to 0 when an ad is
 * actually shown.
 */
public class AdFrequencyCounter {
    // An ad is due on every third chance.
    private static final int AD_FREQUENCY = 3;

    public static int showCount = 0;

    /**
     * Counts one more chance and returns true once the count has reached AD_FREQUENCY. It stays
     * true until showCount is reset.
     */
    public static boolean shouldShowAd() {
        showCount++;
        return showCount >= AD_FREQUENCY;
    }
}
