package com.garrilia.studio.apps.caller.name.speaker.primePro_services;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.garrilia.studio.apps.caller.name.speaker.R;

/**
 * Screen light: a white screen at full brightness. The brightness applies to this window only,
 * so leaving the screen restores the normal level.
 */
public class PrimeScreenBrightnesshandlerPro extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_light);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = 1.0f;
        getWindow().setAttributes(params);
    }
}
