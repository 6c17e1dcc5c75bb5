package com.garrilia.studio.apps.caller.name.speaker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garrilia.studio.apps.caller.name.speaker.primePro_services.FlashLight;

/**
 * LED blink: the camera flash blinks on and off while this screen is in front. Leaving the screen
 * stops the blinking and releases the camera.
 */
public class PrimeblinkLightPro extends Activity {

    private static final int BLINK_MS = 400;

    private final FlashLight flashLight = new FlashLight();
    private boolean flashOn = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Flips the flash and schedules the next flip.
    private final Runnable blinker = new Runnable() {
        @Override
        public void run() {
            setFlash(!flashOn);
            handler.postDelayed(this, BLINK_MS);
        }
    };

    private void setFlash(boolean on) {
        try {
            flashLight.set(on);
            flashOn = on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blink_light);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            flashLight.open();
            handler.removeCallbacks(blinker);
            handler.post(blinker);
        } catch (Exception e) {
            // The camera may be busy, for example with the torch on.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(blinker);
        setFlash(false);
        flashLight.release();
        super.onPause();
    }
}
