/*
 * Speaks an announcement for the SMS that IncomingSmsPrime has just stored in its static fields,
 * and may blink the camera flash. onCreate goes to the foreground on Android 8 and later, saves
 * the ringer mode and ring volume, lowers the ring stream, starts the speech engine and may start
 * a blink thread. The engine's onInit then speaks through announceSender. Each completed utterance
 * either stops the service or, when repeating is on, schedules onInit again after a pause;
 * onDestroy shuts the engine down and restores the saved audio state.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garrilia.studio.apps.caller.name.speaker.primePro_services.CallStateListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class PrimeSmsService extends Service implements OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Static, so the torch state that the toggles track carries over between service instances;
     * each blink run makes an even number of toggles, which leaves it where it started.
     */
    private static boolean flashOn = false;
    private static boolean cameraBusy = false;
    private TextToSpeech tts;
    private Parameters cameraParams;
    private Camera camera;

    /**
     * Ring-stream volume captured in onCreate before it is lowered, and written back in onDestroy.
     */
    int savedVolume = 0;
    NotificationManager notificationManager;
    /**
     * When false, BlinkThread still opens and releases the camera but skips every toggle.
     */
    boolean flashEnabled = true;
    AudioManager audioManager;
    int savedRingerMode;

    int repeatCount = 0;
    private SharedPreferences prefs;
    /**
     * True means the next completed utterance stops the service. onInit clears it when repeating
     * is on, so completions are counted instead.
     */
    boolean announceDone = true;
    int announceLimit = 100;

    /**
     * A second call finds camera null and does nothing; nulling the field also makes later
     * toggleFlashLight calls return early.
     */
    private void stopCamera() {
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
     * Maps the "speakingLocale" code to a Locale for the speech engine. "us", the "default"
     * fallback and any unlisted code all give English, and "de" is the only case that also fixes a
     * country.
     */
    private Locale toLocale(String code) {
        Locale locale;
        switch (code) {
            case "hi":
                locale = new Locale("hi");
                break;
            case "zh":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "de":
                locale = Locale.GERMANY;
                break;
            case "it":
                locale = Locale.ITALIAN;
                break;
            case "ja":
                locale = Locale.JAPANESE;
                break;
            case "pt":
                locale = new Locale("pt");
                break;
            case "ru":
                locale = new Locale("ru");
                break;
            case "tr":
                locale = new Locale("tr");
                break;
            case "us":
                locale = Locale.ENGLISH;
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so there is no binder.
        return null;
    }

    // turn on/off flash
    private void toggleFlashLight() {
        System.err.println("#toggleFlashLight()");
        if (camera == null)
            return;

        cameraParams = camera.getParameters();
        // The mode is chosen from flashOn before flashOn is flipped, so flashOn has to match the
        // real torch state for the toggles to alternate.
        cameraParams.setFlashMode(flashOn ? Parameters.FLASH_MODE_OFF : Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParams);

        flashOn = !flashOn;
    }

    // blinks the flash light in a background thread
    private class BlinkThread extends Thread {
        int blinkCount = 5;
        int blinkDelay = 300;

        public BlinkThread(int blinkCount, int blinkDelay) {
            this.blinkCount = blinkCount;
            this.blinkDelay = blinkDelay;
        }

        public void run() {
            try {
                startCamera();
                // Each blink is two toggles. With the 3 and 300 that onCreate passes, that makes 6
                // toggles (on, off, on, off, on, off) with 5 sleeps of 300 ms between them, about
                // 1500 ms in all, ending with the torch off and no sleep after the last toggle.
                int end = blinkCount * 2;
                for (int i = end; i > 0; i--) {
                    if (!flashEnabled) { // don't blink, when flash is disabled
                        continue;
                    }
                    toggleFlashLight();
                    if (i != 1) {
                        sleep(blinkDelay);
                    }
                }
                stopCamera();
            } catch (Exception e) {
                // An interrupted sleep or a camera that cannot be opened lands here, and the
                // camera is still released.
                e.printStackTrace();
                stopCamera();
            }
        }
    }

    // initializes camera in background thread
    private void startCamera() {
        // Runs on the blink thread, not the main thread. Camera.open throws when another client
        // holds the camera, and BlinkThread catches that.
        camera = Camera.open();

        try {
            // The legacy camera API needs a preview target before startPreview; an unattached
            // SurfaceTexture serves because nothing is shown.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * With state true it creates the notification channel (Android 8 and later) and makes this
     * service foreground with notification id 10; with false it cancels that same id.
     */
    public void showForegroundNotification(Context context, boolean state) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (state) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01")
                    .setSmallIcon(R.drawable.launcer_icon)
                    .setOngoing(true)
                    .setContentTitle("Reading sms")
                    .setContentText("caller name announcer is running.");
            super.startForeground(10, builder.build());
        } else {
            if (notificationManager != null) notificationManager.cancel(10);
        }
    }


    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification(getApplicationContext(), true);
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Both values are saved before the change because FLAG_ALLOW_RINGER_MODES lets a volume
        // change also switch the ringer mode; onDestroy puts both back.
        savedRingerMode = audioManager.getRingerMode();
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, AudioManager.FLAG_ALLOW_RINGER_MODES);
        // The engine starts asynchronously, so nothing is spoken until it calls onInit with its
        // status.
        tts = new TextToSpeech(this, this);
        prefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        try {
            // The blink depends only on "flashAlertSMS" (default true). Both branches start the
            // same three-blink, 300 ms thread, which runs alongside the speech.
            if (prefs.getBoolean("AnnounceRepeatSms", false)) {
                if (prefs.getBoolean("flashAlertSMS", true)) {
                    BlinkThread blinkThread = new BlinkThread(3, 300);
                    blinkThread.start();
                }
            } else {
                if (prefs.getBoolean("flashAlertSMS", true)) {
                    BlinkThread blinkThread = new BlinkThread(3, 300);
                    blinkThread.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        repeatCount = 0;

        Log.i("onCreate", "onCreate: service");
    }


    /**
     * The volume is restored before the ringer mode, so any mode change caused by setting the
     * volume is overwritten by the saved mode.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification(getApplicationContext(), false);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.setRingerMode(savedRingerMode);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once by the engine and again by each repeat timer with SUCCESS, and every call sets
     * the language and listener again. With "sms" off, an unsupported language or a failed init,
     * spoken stays false and the service stops.
     */
    @Override
    public void onInit(int status) {
        boolean spoken = false;
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(toLocale(prefs.getString("speakingLocale", "default")));
            // The engine reports completion only for utterances given an utterance id, and both
            // parameter maps in announceSender carry one.
            tts.setOnUtteranceCompletedListener(this);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Nothing can be spoken in a language the engine lacks; the service stops below.
            } else if (prefs.getBoolean("sms", true)) {
                if (prefs.getBoolean("AnnounceRepeatSms", false)) {
                    // Cleared before speaking, so the completion counts toward SmsRepeatTimes
                    // instead of stopping the service.
                    announceDone = false;
                    if (prefs.getBoolean("sms", true)) {
                        spoken = announceSender(IncomingSmsPrime.smsAddress);
                    } else if (prefs.getBoolean("smscontent", false)) {
                        spoken = announceSender(IncomingSmsPrime.smsAddress);
                    }
                } else {
                    if (prefs.getBoolean("sms", true)) {
                        spoken = announceSender(IncomingSmsPrime.smsAddress);
                    } else if (prefs.getBoolean("smscontent", false)) {
                        spoken = announceSender(IncomingSmsPrime.smsAddress);
                    }
                    announceDone = true;
                }
            }
        }
        // With nothing spoken no utterance completes, so the service stops here as after its last
        // one, and onDestroy restores the ring volume and ringer mode.
        if (!spoken) {
            stopForeground(true);
            this.stopSelf();
        }
    }

    /**
     * Speaks the sender's contact name, plus the message body when "smscontent" is on. Each call
     * uses QUEUE_FLUSH, replacing anything still queued. Returns whether anything was spoken.
     */
    public boolean announceSender(String number) {
        boolean spoken = false;
        // When CallStateListener.speakingAllowed is false, nothing is looked up and false is
        // returned, so onInit stops the service.
        if (CallStateListener.speakingAllowed.get()) {
            try {
                HashMap<String, String> senderParams = new HashMap<>();
                senderParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
                HashMap<String, String> senderAndBodyParams = new HashMap<>();
                senderAndBodyParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringIdDouble");

                Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor c = this.getContentResolver().query(contactUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                String contactName = "";

                // Only the first match is spoken. With more rows, moveToLast puts the cursor on
                // the final row and the next moveToNext ends the loop, so for three matches the
                // loop body runs once.
                while (c.moveToNext()) {
                    contactName = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    spoken = true;
                    if (prefs.getBoolean("smscontent", false)) {
                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)) + " and message is " + IncomingSmsPrime.smsBody, TextToSpeech.QUEUE_FLUSH, senderAndBodyParams);
                    } else {
                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)), TextToSpeech.QUEUE_FLUSH, senderParams);
                    }
                    if (c.getCount() > 1) {
                        c.moveToLast();
                    }
                }
                // With no matching row, contactName still holds the "" literal from above, so this
                // reference test passes and an unknown sender is announced, but only when the body
                // is non-empty; an empty body leaves spoken false.
                if (contactName == "" && !IncomingSmsPrime.smsBody.equalsIgnoreCase("")) {
                    spoken = true;
                    if (prefs.getBoolean("smscontent", false)) {
                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from Unknown Number and message is " + IncomingSmsPrime.smsBody, TextToSpeech.QUEUE_FLUSH, senderAndBodyParams);
                    } else {
                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from Unknown Number", TextToSpeech.QUEUE_FLUSH, senderParams);
                    }
                }
                c.close();
            } catch (SecurityException se) {
                // Without contacts access the query throws, nothing is spoken and false is
                // returned.
                se.printStackTrace();
            }
        }
        return spoken;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("onCreate", "onCreate: service on start called");
        return START_NOT_STICKY;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // When repeating, SmsRepeatTimes (default 1) is the total number of times the message is
        // spoken. For example, with 3 it is spoken three times, and the third completion resets
        // the count and stops the service, whose onDestroy restores the ring volume.
        if (announceDone) {
            stopForeground(true);
            this.stopSelf();
        } else {
            repeatCount++;
            if (prefs.getInt("SmsRepeatTimes", 1) <= repeatCount) {
                announceDone = true;
                repeatCount = 0;
                stopForeground(true);
                this.stopSelf();
            } else {
                // Posts to the main looper so onInit runs on the main thread; the pause is 6000 ms
                // when "AnnounceDelaySms" is on and 3000 ms otherwise.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                if (prefs.getBoolean("AnnounceDelaySms", false)) {
                    Log.d("Tessttti", "onUtteranceCompleted:       " + prefs.getBoolean("AnnounceDelaySms", false));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Speaks again from the same static sender and body; announceDone is
                            // cleared again, so counting continues.
                            onInit(TextToSpeech.SUCCESS);
                        }
                    }, 6000);
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onInit(TextToSpeech.SUCCESS);
                        }
                    }, 3000);
                }
            }
        }
    }
}
