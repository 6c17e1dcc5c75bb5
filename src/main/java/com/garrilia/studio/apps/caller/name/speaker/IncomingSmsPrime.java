/*
 * Handles each incoming SMS broadcast. It first turns off the two light services if they are
 * running, then joins the message parts into the static smsAddress and smsBody fields that
 * PrimeSmsService reads. The stored "AnnouncerList" mode decides whether the sender qualifies. The
 * ringer mode, its matching opt-in preference and CallStateListener.speakingAllowed then decide
 * whether PrimeSmsService is restarted to speak. The statics must be set before that service
 * starts, because it reads them once its speech engine is ready.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.garrilia.studio.apps.caller.name.speaker.contacts.ContactsDatabase;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.PrimeMyTorchLightServiceControler;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.CallStateListener;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.jzz_SOSLight_Service;

public class IncomingSmsPrime extends BroadcastReceiver {
    // Get the object of SmsManager
    final SmsManager smsManager = SmsManager.getDefault();
    /**
     * Static so PrimeSmsService can read it. It is not cleared per broadcast, so when no part of a
     * new message carries an address, the previous sender stays.
     */
    static String smsAddress = "";
    /**
     * Also read by PrimeSmsService; it is reset at the start of each broadcast that has extras.
     */
    static String smsBody = "";
    /**
     * Also static, so for a filter mode other than 0, 1 or 2, which the branch below does not
     * assign, the value from the previous message still applies.
     */
    static boolean shouldAnnounce = true;
    AudioManager audioManager;
    SharedPreferences prefs;

    /**
     * Looks the number up through the contacts PhoneLookup filter URI and reports whether any row
     * matched. On Lollipop and later the number is normalized first, so "(555) 123-4567" becomes
     * "5551234567", and the projection asks for the normalized column; older releases pass the
     * number unchanged. The columns are never read; only whether a row exists matters.
     */
    private boolean contactExists(Context context, String number) {
        Cursor cur = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                number = PhoneNumberUtils.normalizeNumber(number);
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.NORMALIZED_NUMBER,
                        ContactsContract.PhoneLookup.DISPLAY_NAME};
                cur = context.getContentResolver().query(uri, projection, null, null, null);
                if (cur.moveToFirst()) {
                    Log.i("contactExists", "contactExists: true");

                    return true;
                }
            } else {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.NUMBER,
                        ContactsContract.PhoneLookup.DISPLAY_NAME};
                cur = context.getContentResolver().query(uri, projection, null, null, null);
                if (cur.moveToFirst()) {
                    Log.i("contactExists", "contactExists: true");

                    return true;
                }
            }
        } finally {
            // Runs on both return paths, so the cursor is closed whether or not a match was found.
            if (cur != null) {
                cur.close();
            }
        }
        Log.i("contactExists", "contactExists: false");
        return false;
    }

    /**
     * Compares by fully qualified class name against every running service the system reports;
     * Integer.MAX_VALUE asks for the whole list.
     */
    private boolean isServiceRunning(final Class<?> serviceClass, Context ctx) {
        for (final ActivityManager.RunningServiceInfo service : ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        // Read further down to pick the announcement branch from the current ringer mode.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The "Turn Off" action goes through startService, which would create a stopped service,
        // so it is sent only to one that is already running.
        if (isServiceRunning(PrimeMyTorchLightServiceControler.class, context)) {
            context.startService(new Intent(context, PrimeMyTorchLightServiceControler.class).setAction("Turn Off"));
        }

        if (isServiceRunning(jzz_SOSLight_Service.class, context)) {
            context.startService(new Intent(context, jzz_SOSLight_Service.class).setAction("Turn Off"));
        }

        try {

            if (bundle != null) {
                // A long message arrives as several PDUs. smsAddress keeps the last non-null
                // sender, and smsBody joins the parts' texts in their order.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                // Cleared so text from the previous message is not put in front of this one.
                smsBody = "";

                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                    if (phoneNumber != null) smsAddress = phoneNumber;

                    smsBody += currentMessage.getDisplayMessageBody();
                }
                prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
                // Mode 0 (the default) announces every sender, mode 1 only senders found in
                // ContactsDatabase, and mode 2 only senders not found in the phone's contacts.
                switch (prefs.getInt("AnnouncerList", 0)) {
                    case 0:
                        Log.i("contactExists", "contactExists: 0");
                        shouldAnnounce = true;
                        break;
                    case 1:
                        Log.i("contactExists", "contactExists: 1");
                        ContactsDatabase contactsDatabase = new ContactsDatabase(context);
                        // An empty address is not announced. Otherwise the number is tried as
                        // received, then formatted, then, when longer than four characters, with
                        // its first four dropped. For example, "+15551234567" is searched as the
                        // suffix "51234567".
                        if (!smsAddress.isEmpty()) {
                            if (contactsDatabase.existsByNumber(smsAddress)) {
                                shouldAnnounce = true;
                            } else if (contactsDatabase.existsByNumber(PhoneNumberUtils.formatNumber(smsAddress))) {
                                shouldAnnounce = true;
                            } else if (smsAddress.length() > 4 && contactsDatabase.existsByNumberSuffix(smsAddress.substring(4))) {
                                shouldAnnounce = true;
                            } else shouldAnnounce = false;
                        } else shouldAnnounce = false;
                        break;
                    case 2:
                        Log.i("contactExists", "contactExists: 2");
                        // Inverted: an unknown number gives true and a saved contact gives false.
                        shouldAnnounce = !contactExists(context, smsAddress);
                        break;
                }
                if (shouldAnnounce) {
                    switch (audioManager.getRingerMode()) {
                        // Normal mode needs only CallStateListener.speakingAllowed; silent and
                        // vibrate also need their own preference, each false by default.
                        case AudioManager.RINGER_MODE_NORMAL:
                            if (CallStateListener.speakingAllowed.get()) {
                                // Stopping first forces a fresh onCreate, which is where the
                                // service saves audio state, starts the speech engine and blinks
                                // the flash. A startService on a running instance would only reach
                                // its onStartCommand, which does nothing. A service that is
                                // already speaking is destroyed, and its saved ring volume is
                                // restored first.
                                context.stopService(new Intent(context, PrimeSmsService.class));
                                context.startService(new Intent(context, PrimeSmsService.class));
                            }
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            if (prefs.getBoolean("AnnouncewhileSilentModeSms", false) && CallStateListener.speakingAllowed.get()) {
                                context.stopService(new Intent(context, PrimeSmsService.class));
                                context.startService(new Intent(context, PrimeSmsService.class));
                            }
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            if (prefs.getBoolean("AnnouncewhileVibrateModeSms", false) && CallStateListener.speakingAllowed.get()) {
                                context.stopService(new Intent(context, PrimeSmsService.class));
                                context.startService(new Intent(context, PrimeSmsService.class));
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing "pdus" extra or an unparsable part, ends the
            // broadcast here without an announcement.
            e.printStackTrace();
        }
    }
}
