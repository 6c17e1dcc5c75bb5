/*
 * Reacts to phone-state broadcasts by starting or stopping CallServicePrimePro, and all of it is
 * gated by the call preference in SpeakCallerName. For a ringing call with a non-empty number, the
 * AnnouncerList preference and the ringer mode decide whether to start the service with mainServ
 * and set a repeating alarm; AlarmReceiverPrime handles that alarm using the static announceCount.
 * The idle and off-hook states stop the service and cancel the alarm, and any other state only
 * stops it. Each broadcast also turns off the torch and SOS light services if they are running,
 * and replaces the call-state listener.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garrilia.studio.apps.caller.name.speaker.contacts.ContactsDatabase;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.CallStateListener;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.PrimeMyTorchLightServiceControler;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.jzz_SOSLight_Service;

public class CallReceiverPrime extends BroadcastReceiver {
    AudioManager audioManager;
    private SharedPreferences prefs;
    Intent serviceIntent;
    /**
     * Static, so it outlives the receiver instance. It is overwritten by the idle, off-hook and
     * other-state branches, and by a ringing broadcast that carries a number.
     */
    static String incomingNumber = "";
    /**
     * Counts announcements for the current call. It is shared with AlarmReceiverPrime, which
     * compares and increments it, and scheduleRepeat resets it to 1.
     */
    static int announceCount = 1;
    /**
     * The call-state listener registered by the last broadcast. Each broadcast removes it before
     * registering its own, so one listener at a time follows the call state.
     */
    private static CallStateListener callStateListener;
    /**
     * Set by the AnnouncerList switch; a stored value outside 0 to 2 leaves whatever value it
     * already held.
     */
    private boolean shouldAnnounce = false;

    SharedPreferences recordingPrefs;

    /**
     * Looks the number up through the contacts PhoneLookup filter URI, encoding it as a path
     * segment, and returns true when at least one row comes back. A null cursor, no rows, or an
     * exception while reading the cursor all give false, and a non-null cursor is closed in every
     * case.
     */
    private boolean contactExists(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, projection, null, null, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    Log.i("contactExists", "contactExists: true");
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        Log.i("contactExists", "contactExists: false");
        return false;
    }

    @SuppressWarnings("deprecation")
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The repeat alarm's PendingIntent: request code 0 and an Intent for AlarmReceiverPrime. cancel
     * matches only a PendingIntent with the same request code and an equal Intent, so setting and
     * cancelling both take it from here.
     */
    private static PendingIntent repeatAlarm(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiverPrime.class), 0);
    }

    /**
     * Sets the repeat alarm that the off-hook and idle branches cancel, first in 60 s and then
     * every 60 s, and counts the new call's announcements from 1 again.
     */
    private void scheduleRepeat(Context context) {
        announceCount = 1;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Any alarm already set with an equal PendingIntent is replaced, so a second ringing
            // broadcast restarts the 60 s schedule instead of adding another alarm.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 60000, repeatAlarm(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("onReceiveMyApp", "onReceive: called my receiver sam");
        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // The preference defaults to true when unset. When it is false, all handling is skipped,
        // including stopping the service and cancelling the alarm.
        if (prefs.getBoolean("call", true)) {
            try {
                recordingPrefs = context.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);

                serviceIntent = new Intent(context, CallReceiverPrime.class);
                // From Android O, a service start made while the app may be in the background has
                // to go through startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.getApplicationContext().startForegroundService(serviceIntent);
                } else {
                    context.getApplicationContext().startService(serviceIntent);
                }

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    if (callStateListener != null) {
                        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                    callStateListener = new CallStateListener(context);
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Runs on every state change handled here, so a call in any state sends the Turn Off
            // action to a running torch or SOS light service.
            if (isServiceRunning(PrimeMyTorchLightServiceControler.class, context)) {
                Intent i = new Intent(context, PrimeMyTorchLightServiceControler.class);
                i.setAction("Turn Off");
                context.startService(i);
            }

            if (isServiceRunning(jzz_SOSLight_Service.class, context)) {
                Intent i = new Intent(context, jzz_SOSLight_Service.class);
                i.setAction("Turn Off");
                context.startService(i);
            }

            // The state extra selects the branch: ringing decides whether to announce, idle and
            // off-hook end the announcing, and anything else only stops the service.
            if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
                    incomingNumber = intent.getStringExtra("incoming_number");
                    // An empty number only logs; the service and the alarm are left as they are.
                    if (incomingNumber.isEmpty()) {
                        Log.i("onReceive", "onReceive: empty number");
                    } else {
                        // 0: announce all callers, 1: saved announcer list only, 2: unknown numbers only
                        switch (prefs.getInt("AnnouncerList", 0)) {
                            case 0:
                                Log.i("contactExists", "contactExists: 0");
                                shouldAnnounce = true;
                                break;
                            case 1:
                                Log.i("contactExists", "contactExists: 1");

                                // Tries the number as received, then as formatted by
                                // PhoneNumberUtils, then by the suffix after its first four
                                // characters when it is longer than four. The first match announces.
                                ContactsDatabase contactsDatabase = new ContactsDatabase(context);
                                if (!incomingNumber.isEmpty()) {

                                    if (contactsDatabase.existsByNumber(incomingNumber)) {
                                        shouldAnnounce = true;
                                    } else if (contactsDatabase.existsByNumber(PhoneNumberUtils.formatNumber(incomingNumber))) {
                                        shouldAnnounce = true;
                                    } else if (incomingNumber.length() > 4 && contactsDatabase.existsByNumberSuffix(incomingNumber.substring(4))) {
                                        shouldAnnounce = true;
                                    } else shouldAnnounce = false;
                                }
                                break;
                            case 2:
                                Log.i("contactExists", "contactExists: 2");
                                // Announces only callers with no match in the device contacts,
                                // whereas case 1 searches ContactsDatabase instead.
                                shouldAnnounce = !contactExists(context, incomingNumber);
                                break;
                        }
                        if (shouldAnnounce) {
                            // Normal mode always announces, vibrate mode needs
                            // AnnouncewhileVibrateMode (default false), and silent mode is handled
                            // below. Each announcing branch sets serviceActive, starts the service
                            // and then sets the repeat alarm.
                            switch (audioManager.getRingerMode()) {
                                case AudioManager.RINGER_MODE_SILENT:
                                    // The two reads differ only in their default. A stored value
                                    // passes or fails both, but an unset key passes this check and
                                    // fails the inner one, so silent mode then sends stopServ
                                    // instead of announcing.
                                    if (prefs.getBoolean("AnnouncewhileSilentMode", true)) {
                                        if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                                            CallServicePrimePro.serviceActive = true;
                                            context.startService(new Intent(context, CallServicePrimePro.class).setAction("mainServ"));
                                            scheduleRepeat(context);

                                            Log.e("Send Broadcast2 silent", "Sent2");
                                        } else {
                                            context.startService(new Intent(context, CallServicePrimePro.class).setAction("stopServ"));
                                            CallServicePrimePro.serviceActive = false;
                                        }
                                    }
                                    break;
                                case AudioManager.RINGER_MODE_VIBRATE:
                                    if (prefs.getBoolean("AnnouncewhileVibrateMode", false)) {
                                        CallServicePrimePro.serviceActive = true;
                                        context.startService(new Intent(context, CallServicePrimePro.class).setAction("mainServ"));
                                        scheduleRepeat(context);

                                        Log.e("Send Broadcast2 vibrate", "Sent2");
                                    } else {
                                        context.startService(new Intent(context, CallServicePrimePro.class).setAction("stopServ"));
                                        CallServicePrimePro.serviceActive = false;
                                    }
                                    break;
                                case AudioManager.RINGER_MODE_NORMAL:
                                    CallServicePrimePro.serviceActive = true;
                                    context.startService(new Intent(context, CallServicePrimePro.class).setAction("mainServ"));
                                    scheduleRepeat(context);

                                    Log.e("Send Broadcast2 normal", "Sent2");
                                    break;
                            }
                        }
                    }
                }
            } else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                incomingNumber = intent.getStringExtra("incoming_number");

                // "".equals also handles a missing extra: null is not equal, so it takes the else
                // branch and cancels the repeat alarm. Only an empty string stops the service
                // without cancelling the alarm.
                if ("".equals(incomingNumber)) {
                    CallServicePrimePro.serviceActive = false;
                    context.startService(new Intent(context, CallServicePrimePro.class).setAction("stopServ"));
                } else {
                    CallServicePrimePro.serviceActive = false;
                    context.startService(new Intent(context, CallServicePrimePro.class).setAction("stopServ"));
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (am != null) {
                        am.cancel(repeatAlarm(context));
                    }
                }
            } else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Handled the same as idle, so answering the call ends the announcing and, for a
                // non-empty number, its repeat alarm.
                incomingNumber = intent.getStringExtra("incoming_number");

                if ("".equals(incomingNumber)) {
                    CallServicePrimePro.serviceActive = false;
                    context.startService(new Intent(context, CallServicePrimePro.class).setAction("stopServ"));
                } else {
                    CallServicePrimePro.serviceActive = false;
                    context.startService(new Intent(context, CallServicePrimePro.class).setAction("stopServ"));
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (am != null) {
                        am.cancel(repeatAlarm(context));
                    }
                }
            } else {
                // Other states clear the stored number and stop the service, without touching the
                // alarm.
                incomingNumber = "";
                context.startService(new Intent(context, CallServicePrimePro.class).setAction("stopServ"));
            }
        }
    }
}
