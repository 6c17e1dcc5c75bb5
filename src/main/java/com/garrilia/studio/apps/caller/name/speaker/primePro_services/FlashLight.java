package com.garrilia.studio.apps.caller.name.speaker.primePro_services;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * The camera flash used as a light by the torch, SOS and LED-blink tools. The camera is opened as
 * CallServicePrimePro opens it, with an off-screen texture as the preview target.
 */
public class FlashLight {

    private Camera camera;

    public void open() {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    public void set(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public void release() {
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
}
