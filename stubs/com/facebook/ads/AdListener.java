// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): lets the app's ad code run; serves no ads.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
