// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): lets the app's ad code run; serves no ads.
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceHash) {
    }
}
