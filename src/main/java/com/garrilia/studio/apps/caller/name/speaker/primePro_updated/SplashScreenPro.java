/*
 * Shows a splash layout, prepares an interstitial ad and, three seconds later, opens MainActivity
 * and finishes itself. The ad is requested only when AdFrequencyCounter.shouldShowAd returns true;
 * if it has loaded when the delay ends, MainActivity is started, the splash finishes, the ad is
 * shown and AdFrequencyCounter.showCount is set to zero. A set of request methods walks runtime
 * permissions in a chain driven by onRequestPermissionsResult, with request codes 0 to 3 for phone
 * state, camera, contacts and SMS. A grant moves the chain on, and a denial asks for the same
 * permission again.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrilia.studio.apps.caller.name.speaker.AdFrequencyCounter;
import com.garrilia.studio.apps.caller.name.speaker.MainActivity;
import com.garrilia.studio.apps.caller.name.speaker.R;

public class SplashScreenPro extends Activity {

    /**
     * Created in onCreate before the delay is posted, so the delayed Runnable can always call
     * isLoaded on it.
     */
    InterstitialAd interstitialAd;

    /**
     * Camera is asked for first, then contacts. Only once both are granted does the delayed open
     * run.
     */
    private void checkPermissions() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                requestCameraPermission();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                requestContactsPermission();

            } else {

                openMainWithDelay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call posts a new Runnable on a Handler tied to the calling thread's looper, which is
     * the main thread for every caller in this class.
     */
    private void openMainWithDelay() {
        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // showCount is zeroed only on the path where an ad is actually shown; because
                    // finish runs before show, onAdClosed later sees isFinishing and skips its own
                    // start.
                    if (interstitialAd.isLoaded()) {
                        startActivity(new Intent(SplashScreenPro.this, MainActivity.class));
                        finish();
                        interstitialAd.show();
                        AdFrequencyCounter.showCount = 0;
                    }else {
                        // With no ad ready, including when none was requested, MainActivity opens
                        // straight away.
                        startActivity(new Intent(SplashScreenPro.this, MainActivity.class));
                        finish();

                    }

                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Activity.requestPermissions exists only from API 23, which the annotation declares. Request
     * code 0 is phone state; if it is already granted, control falls back to checkPermissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);

        } else {
            checkPermissions();
        }
    }


    /**
     * Request code 1 is camera; if it is already granted, checkPermissions moves on to contacts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

        } else {
            checkPermissions();
        }
    }


    /**
     * Request code 2 is contacts; if it is already granted, checkPermissions finds both granted
     * and schedules the open.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 2);

        } else {
            checkPermissions();

        }
    }


    /**
     * Request code 3 is SMS; if it is already granted, control falls back to checkPermissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestSmsPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_SMS}, 3);
        } else {

            checkPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jzz_splash_screen);
            // The ad unit id must be set before loadAd is called on this object.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.adintertitial));
        if (AdFrequencyCounter.shouldShowAd()) {
            // An interstitial is loaded only on the launches the counter picks.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // Closing the ad starts MainActivity and finishes this activity, unless the delayed open
        // already did both before showing it.
        interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (!isFinishing()) {
                        startActivity(new Intent(SplashScreenPro.this, MainActivity.class));
                        finish();
                    }
                }
            });


        try {

            openMainWithDelay();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * An empty grantResults, which Android returns when the request is interrupted, counts as a
     * denial. Example: denying camera arrives as code 1 with a denied result, so
     * requestCameraPermission runs again and the dialog reappears along with a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // A phone-state grant continues the chain with camera.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    requestCameraPermission();

                } else {

                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();
                    requestPhoneStatePermission();
                }
                return;
            }

            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestContactsPermission();
                } else {

                    requestCameraPermission();
                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();

                }
                return;
            }

            // Contacts is the last step after camera, so its grant schedules the delayed open of
            // MainActivity.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMainWithDelay();
                } else {

                    requestContactsPermission();
                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMainWithDelay();
                } else {

                    requestSmsPermission();
                    Toast.makeText(this, "This Permission is needed to work", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }


}
