/*
 * Application subclass whose onCreate registers a test device with the Facebook ads SDK and
 * installs a Calligraphy default font config, so text uses nexa_regular unless a view sets the
 * fontPath attribute.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.support.multidex.MultiDexApplication;

import com.facebook.ads.AdSettings;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        // The superclass call comes first so the multidex application setup finishes before the
        // libraries are configured.
        super.onCreate();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/nexa_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }
}
