/*
 * Runs as a started service that speaks the incoming caller's name aloud and flashes the camera
 * torch while a call rings. onStartCommand dispatches on the intent action. An action containing
 * "mainServ" calls startFlashAlert, which on its first call posts the announcer runnable to a
 * Handler and starts a FlashAlertThread. "stopServ" stops the service. onCreate saves the ring
 * volume, media volume and ringer mode, lowers ring and raises media, starts the TextToSpeech
 * engine and registers a screen-off receiver; onDestroy undoes these. The announcer reads the
 * number from CallReceiverPrime.incomingNumber and passes it to announceCaller, which looks it up
 * in contacts and speaks the name or an unknown-caller phrase.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

public class CallServicePrimePro extends Service implements
        TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Static, so it is shared across service instances; when false, announceCaller asks the
     * service to stop before it speaks.
     */
    static boolean serviceActive = true;

    /**
     * Gap in milliseconds between repeated announcements. The announcer overwrites it with 6500 or
     * 3500 on every run before using it, so this initial value never sets a delay.
     */
    int announceDelay = 100;
    /**
     * Read by FlashAlertThread on its own thread and cleared in onDestroy; volatile so the flash
     * loop sees the change and stops toggling.
     */
    volatile boolean running = true;
    AudioManager audioManager;
    private TextToSpeech tts;
    private SharedPreferences prefs;
    /**
     * Makes startFlashAlert act once per service instance, so repeated "mainServ" starts don't
     * post more announcers or flash threads.
     */
    boolean firstCall = true;
    /**
     * Captured in onCreate before the volumes are changed, and written back in onDestroy.
     */
    int savedCallVolume = 0, savedMusicVolume = 0;
    /**
     * Static and shared by the flash thread, toggleTorch and onDestroy; openCamera assigns it and
     * releaseCamera sets it back to null.
     */
    private static Camera camera;
    private static Camera.Parameters cameraParameters;
    private static PowerManager.WakeLock wakeLock;
    /**
     * Current torch state, flipped by toggleTorch so each call alternates between torch and off.
     */
    private static boolean torchOn = false;
    /**
     * Ringer mode saved in onCreate and restored in onDestroy.
     */
    int ringerMode;

    Handler handler;
    Runnable announcer;
    /**
     * The announcer's body runs only while this is true; it is set false when the AnnounceRepeat
     * preference is off.
     */
    private boolean repeatAnnouncement = true;

    BroadcastReceiver screenOffReceiver;

    /**
     * Maps the "speakingLocale" preference code to a speech Locale, for example "de" to
     * Locale.GERMANY and "ru" to new Locale("ru"). Unknown codes, including the "Default" that
     * onInit passes when the preference is unset, fall back to English.
     */
    private Locale localeFromCode(final String code) {
        switch (code) {
            case "us":
                return Locale.ENGLISH;
            case "fr":
                return Locale.FRENCH;
            case "de":
                return Locale.GERMANY;
            case "it":
                return Locale.ITALIAN;
            case "ru":
                return new Locale("ru");
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "pt":
                return new Locale("pt");
            case "hi":
                return new Locale("hi");
            case "tr":
                return new Locale("tr");
            case "ja":
                return Locale.JAPANESE;
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Creates the static wake lock only the first time, then opens the default camera and starts a
     * preview. Before startPreview it attaches a preview target: a null display before Ice Cream
     * Sandwich, otherwise a SurfaceTexture with texture name 0.
     */
    @SuppressLint("NewApi")
    private void openCamera() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifFlashlight");
        }
        // Camera.open throws a RuntimeException when the camera is in use; the exception
        // propagates to the catch in FlashAlertThread.run, which ends the flash alert.
        camera = Camera.open();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                camera.setPreviewDisplay(null);
            else
                camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * Stops the preview and releases the camera, then sets the shared field to null so toggleTorch
     * does nothing afterwards; errors are only logged.
     */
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

    /**
     * On Oreo and later the service leaves the foreground and removes its notification before
     * stopping; earlier versions only stop. stopSelf leads to onDestroy, which restores the audio
     * settings.
     */
    private void shutDownService() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
                stopSelf();

            } else {

                stopSelf();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the flash between torch and off by reading the camera parameters, changing the
     * flash mode and writing them back. It does nothing when no camera is open.
     */
    private void toggleTorch() {
        System.err.println("#toggleFlashLight()");
        if (camera != null) {
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF
                    : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            torchOn = !torchOn;
        }
    }

    /**
     * Flashes the torch on a background thread. 20 flashes make 40 toggles, 300 ms apart with no
     * sleep after the last one, so a full run lasts about 39 × 300 = 11.7 seconds and ends in the
     * torch state it started from.
     */
    private class FlashAlertThread extends Thread {

        int flashCount = 20;
        int flashIntervalMs = 300;

        @Override
        public void run() {
            try {

                openCamera();

                // Once running is cleared, the remaining iterations neither toggle nor sleep, so
                // the loop finishes at once and the camera is released.
                for (int i = flashCount * 2; i > 0; --i) {
                    if (running) {

                        CallServicePrimePro.this.toggleTorch();
                        if (i != 1)
                            sleep(flashIntervalMs);
                    }
                }
                releaseCamera();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Entry point for a ringing call. If the "call" preference is on (default true), it schedules
     * the announcer 10 ms later on a Handler tied to the calling thread's looper. If
     * "flashAlertCaller" is also on, it starts the flash thread. Each step has its own catch, so a
     * failure in one does not stop the other.
     */
    public void startFlashAlert() {
        try {
            if (firstCall) {
                firstCall = false;
                Log.i("got Broadcast2", "Yes");
                if (prefs.getBoolean("call", true)) {
                    try {
                        handler = new Handler();
                        handler.postDelayed(announcer, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (prefs.getBoolean("flashAlertCaller", true)) {
                            FlashAlertThread flashAlertThread = new FlashAlertThread();
                            flashAlertThread.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Oreo and later it creates a notification channel with IMPORTANCE_NONE and moves the
     * service to the foreground with notification id 101. onCreate and onStartCommand both call
     * it, reusing the same channel id and notification id each time.
     */
    public void startForegroundNotice(Context context, boolean showForegroundNotif) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "sink_service";
            String channelName = "Sink Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.createNotificationChannel(chan);
            NotificationCompat.Builder notifBuild = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notifBuild.setContentTitle("service")
                    .setSmallIcon(R.drawable.launcer_icon)
                    .setPriority(NotificationCompat.PRIORITY_MIN);
            Notification notification = notifBuild.build();
            startForeground(101, notification);

        }
    }

    /**
     * Looks the number up through ContactsContract.PhoneLookup and speaks "<prefix> <name> is
     * calling you." for each matching row. QUEUE_FLUSH drops any speech still queued or playing,
     * so each call restarts the announcement. If no row matched and the number is non-empty, it
     * speaks the unknown-caller phrase instead. A null number never reaches that phrase.
     */
    public void announceCaller(final String number) {
        String msg = number != null ? number : "";
        String name = "";
        try {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(msg));
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };

            Cursor cursor = getContentResolver().query(lookupUri, projection, null, null, null);

            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                // When the static flag is off, stopping is requested, but this call still goes on
                // to speak.
                if (!serviceActive) {
                    shutDownService();
                }
                tts.speak(prefs.getString("prefixText", "") + " " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                                + " is calling you.",
                        TextToSpeech.QUEUE_FLUSH,
                        null);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (number != null && !number.equalsIgnoreCase("") && name == "") {
            if (!serviceActive) {
                shutDownService();
            }
            tts.speak(prefs.getString("prefixText", "") + " An Unknown is calling you.",
                    TextToSpeech.QUEUE_FLUSH,
                    null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("Ser Caller activated", "Yes");

        super.onCreate();

        // Every setting read by this service ("call", "prefixText", "pitch", "AnnounceRepeat" and
        // the others) comes from this one preferences file.
        prefs = this.getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

        try {

            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Saved before anything is changed so that onDestroy can put back exactly these
                // values.
                ringerMode = audioManager.getRingerMode();
                savedCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Ring volume down to 1, media volume to max
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, AudioManager.FLAG_ALLOW_RINGER_MODES);

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotice(this.getApplicationContext(), true);
        }

        try {
            // The engine starts asynchronously and reports through onInit; speak calls made before
            // it reports success do not produce speech.
            tts = new TextToSpeech(this, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Listens for ACTION_SCREEN_OFF only; ScreenOffReceiver stops speech and shuts the
            // service down.
            screenOffReceiver = new ScreenOffReceiver();
            IntentFilter screenOffFilter = new IntentFilter();
            screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, screenOffFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on the handler. It picks the gap (6500 ms with AnnounceDelay on, otherwise 3500
        // ms), announces the current number and reposts itself. With defaults, speech starts at
        // about 10 ms, 3510 ms, 7010 ms and so on until onDestroy removes the callbacks. With
        // AnnounceRepeat off the flag is cleared, so the next posted run does nothing and the
        // chain ends after one announcement.
        announcer = new Runnable() {
            public void run() {

                if (prefs.getBoolean("AnnounceDelay", false)) {
                    announceDelay = 6500;
                } else {
                    announceDelay = 3500;
                }

                if (repeatAnnouncement) {

                    if (prefs.getBoolean("AnnounceRepeat", true)) {
                        repeatAnnouncement = true;
                        // While the static number is null nothing is spoken, but the runnable
                        // still reposts itself.
                        if (CallReceiverPrime.incomingNumber != null) {
                            announceCaller(CallReceiverPrime.incomingNumber);
                        }
                        handler.postDelayed(this, announceDelay);
                    } else {
                        repeatAnnouncement = false;
                        if (CallReceiverPrime.incomingNumber != null) {
                            announceCaller(CallReceiverPrime.incomingNumber);
                        }
                        handler.postDelayed(this, announceDelay);
                    }
                }
            }
        };

    }

    /**
     * Stops the flash loop, releases the camera, cancels pending announcements, unregisters the
     * receiver, shuts down speech, then restores both volumes and the ringer mode saved in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        try {
            running = false;

            try {

                if (camera != null) {
                    camera.release();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if (handler != null) {

                    if (announcer != null) {
                        handler.removeCallbacks(announcer);

                    }
                }
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }

            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedCallVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.setRingerMode(ringerMode);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Once the engine is ready, applies the preferred language, pitch and speed; pitch and speed
     * default to 1. If setLanguage throws IllegalArgumentException, it falls back to US English.
     * When the language data is present and supported, an empty utterance is spoken with
     * QUEUE_FLUSH.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result;

            try {
                result = tts.setLanguage(localeFromCode(prefs.getString("speakingLocale", "Default")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                result = tts.setLanguage(Locale.US);
            }
            Log.e("MainServicePitch", String.valueOf(prefs.getFloat("pitch", 1)));
            Log.e("MainServiceSpeed", String.valueOf(prefs.getFloat("speed", 1)));

            Log.e("Speech initialized", "Yes");

            tts.setPitch(prefs.getFloat("pitch", 1));
            tts.setSpeechRate(prefs.getFloat("speed", 1));

            if (result != TextToSpeech.LANG_MISSING_DATA
                    && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * The start action is matched loosely (contains "mainServ") and the stop action exactly.
     * START_STICKY asks the system to recreate the service after it is killed; a recreated service
     * gets a null intent, so neither branch runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotice(this, true);
            }

            if (intent != null && intent.getAction() != null
                    && intent.getAction().contains("mainServ")) {

                startFlashAlert();

            } else if (intent != null && intent.getAction() != null && intent.getAction().equals("stopServ")) {

                shutDownService();

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return Service.START_STICKY;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
    }

    /**
     * Registered in onCreate. When the screen turns off it stops any speech in progress and stops
     * the service, which leads to onDestroy.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                Log.i("Check", "Screen went OFF");

                if (tts != null) {
                    if (tts.isSpeaking()) {
                        try {
                            tts.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                shutDownService();
            }
        }

    }
}
