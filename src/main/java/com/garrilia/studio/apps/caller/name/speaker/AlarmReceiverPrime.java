/*
 * Handles each firing of the repeating alarm that CallReceiverPrime sets for a ringing call. While
 * the shared announceCount has not passed the RepeatSpeakCount preference, it restarts
 * CallServicePrimePro with the mainServ action. This happens in normal ringer mode, and in silent
 * mode only when AnnouncewhileSilentMode is true or unset; vibrate mode and a null AudioManager do
 * nothing.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

public class AlarmReceiverPrime extends BroadcastReceiver {
    private SharedPreferences prefs;
    AudioManager audioManager;
    Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        serviceIntent = new Intent(context, CallServicePrimePro.class).setAction("mainServ");

        Log.e("AlarmReceiver", "Yes");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    if (prefs.getBoolean("AnnouncewhileSilentMode", true)) {
                        // scheduleRepeat resets announceCount to 1. With RepeatSpeakCount 1, the
                        // first alarm sees 1 <= 1, restarts the service and leaves the count at 2;
                        // later alarms see 2 <= 1 and do nothing, so a count of n allows n
                        // restarts per call.
                        if (CallReceiverPrime.announceCount <= prefs.getInt("RepeatSpeakCount", 1)) {
                            CallReceiverPrime.announceCount++;
                            context.stopService(serviceIntent);
                            context.startService(serviceIntent);
                        }
                    }
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    if (CallReceiverPrime.announceCount <= prefs.getInt("RepeatSpeakCount", 1)) {
                        CallReceiverPrime.announceCount++;
                        context.stopService(serviceIntent);
                        context.startService(serviceIntent);
                    }
                    break;
            }
        }
    }
}
