// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): lets the app's ad code run; serves no ads.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
