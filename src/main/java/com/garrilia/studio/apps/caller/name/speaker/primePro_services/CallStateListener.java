package com.garrilia.studio.apps.caller.name.speaker.primePro_services;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Follows the call state so SMS announcements can be held back during a call. CallReceiverPrime
 * registers one on each phone-state broadcast in place of the one before; it writes a static flag.
 */
public class CallStateListener extends PhoneStateListener {
    /**
     * Read before every SMS announcement. False only while a call is off-hook and the
     * "AnnounceInCallSmsDisable" setting is on.
     */
    public static AtomicBoolean speakingAllowed = new AtomicBoolean(true);

    private final Context context;

    public CallStateListener(Context context) {
        // The application context outlives the receiver that creates this listener.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // The setting is read at each change, so a new value applies from the next call.
                SharedPreferences prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
                speakingAllowed.set(!prefs.getBoolean("AnnounceInCallSmsDisable", true));
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                speakingAllowed.set(true);
                break;
            default:
                // Ringing leaves the flag as it was.
                break;
        }
    }
}
