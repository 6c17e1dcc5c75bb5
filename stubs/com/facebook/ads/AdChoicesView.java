// Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt): lets the app's ad code run; serves no ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
        // It shows no ad, so it takes no room in the layout it is added to.
        setVisibility(GONE);
    }
}
