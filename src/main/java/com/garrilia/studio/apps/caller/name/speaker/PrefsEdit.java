/*
 * Shows the preference screen loaded from R.xml.preferences. Each time the screen pauses or
 * resumes, it pushes the ringtone, notification and alarm sound URIs held in the default shared
 * preferences into the system's default sounds through RingtoneManager.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PrefsEdit extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences from this resource are saved to the default shared preferences, which is the
        // store that onPause and onResume read.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same copy runs in both onPause and onResume, so the system defaults follow whatever
        // is stored under the keys "ringtone", "notification" and "alarm". A key that was never
        // set leaves that system default as it is.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Uri ringtone, notification, alarm;

        // The "<unset>" fallback is parsed when the key is absent, but the contains check below
        // keeps that parsed value from being applied.
        ringtone = Uri.parse(sharedPreferences.getString("ringtone", "<unset>"));
        if (sharedPreferences.contains("ringtone"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtone);

        notification = Uri.parse(sharedPreferences.getString("notification", "<unset>"));
        if (sharedPreferences.contains("notification"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, notification);

        alarm = Uri.parse(sharedPreferences.getString("alarm", "<unset>"));
        if (sharedPreferences.contains("alarm"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, alarm);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every showing of the screen, including the first one after onCreate, so stored
        // choices are applied even before anything is changed.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Uri ringtone, notification, alarm;

        ringtone = Uri.parse(sharedPreferences.getString("ringtone", "<unset>"));
        if (sharedPreferences.contains("ringtone"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, ringtone);

        notification = Uri.parse(sharedPreferences.getString("notification", "<unset>"));
        if (sharedPreferences.contains("notification"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, notification);

        alarm = Uri.parse(sharedPreferences.getString("alarm", "<unset>"));
        if (sharedPreferences.contains("alarm"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, alarm);
    }
}
