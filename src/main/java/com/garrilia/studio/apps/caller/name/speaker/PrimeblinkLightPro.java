package com.garrilia.studio.apps.caller.name.speaker;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * LED blink: the camera flash blinks on and off while this screen is in front. Leaving the screen
 * stops the blinking and releases the camera.
 */
public class PrimeblinkLightPro extends Activity {

    private static final int BLINK_MS = 400;

    private Camera camera;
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

    private void openCamera() {
        camera = Camera.open();
        try {
            // The preview needs a target, so an off-screen texture is used.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFlash(boolean on) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                        : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                flashOn = on;
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            if (camera == null) {
                openCamera();
            }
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
        releaseCamera();
        super.onPause();
    }
}
