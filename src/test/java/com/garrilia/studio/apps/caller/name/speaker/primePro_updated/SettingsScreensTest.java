/*
 * Checks the settings screens hosted in MainActivity. Each home button puts a fragment in
 * fragment_container, and the tests work its views through clicks, switch toggles and seek bar
 * moves. They then read what was stored in the "SpeakCallerName" preferences, what the
 * TextToSpeech shadow spoke or was set to, and the audio stream volumes. Screens that create a
 * TextToSpeech need tts called after open, because the shadow only reports init when told to. The
 * call receiver and announcer service are built directly to show that stored settings reach them.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrilia.studio.apps.caller.name.speaker.CallReceiverPrime;
import com.garrilia.studio.apps.caller.name.speaker.CallServicePrimePro;
import com.garrilia.studio.apps.caller.name.speaker.MainActivity;
import com.garrilia.studio.apps.caller.name.speaker.R;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Each test starts on a fresh home activity.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a home button, lets the fragment transaction run, and returns the root view of the
     * fragment now in the container.
     */
    private View open(int button) {
        home.findViewById(button).performClick();
        idle();
        return screen().getView();
    }

    private Fragment screen() {
        return home.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * toggle flips the switch as a user would, so its change listener runs and stores the value.
     */
    private void toggle(View root, int id) {
        ((SwitchButton) root.findViewById(id)).toggle();
        idle();
    }

    /**
     * Completes init with SUCCESS for the newest TextToSpeech, which is the one created by the
     * screen just opened.
     */
    private TextToSpeech tts() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Switching "speak caller name" off stores call=false and a ringing call then starts no announcer.
    @Test
    public void callerNameSwitchOffStopsAnnouncing() {
        View v = open(R.id.button_caller_name);
        // The switch starts on, so one toggle turns it off and stores call=false.
        toggle(v, R.id.switch1);
        assertFalse(prefs.getBoolean("call", true));
        // A ringing broadcast with an incoming number; with call off, the receiver starts no
        // service.
        Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "5551234");
        new CallReceiverPrime().onReceive(app, ring);
        assertNull(shadowOf(app).getNextStartedService());
    }

    // The prefix panel tests the prefix by speech (empty prefix: toast, no speech) and saves it.
    @Test
    public void callerNamePrefixSpeaksAndSaves() {
        View v = open(R.id.button_caller_name);
        TextToSpeech tts = tts();
        click(v, R.id.layout_caller_prefix);
        assertTrue(v.findViewById(R.id.button_layout).isShown());
        // The prefix field in the shown panel is empty, so the test button only shows a toast and
        // nothing is spoken.
        click(v, R.id.test_prefix_btn);
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tts).getLastSpokenText());
        ((EditText) v.findViewById(R.id.prefix_ET)).setText("Hi");
        click(v, R.id.test_prefix_btn);
        // The test speaks the prefix followed by a fixed sample line naming alex.
        assertEquals("Hi alex is calling you", shadowOf(tts).getLastSpokenText());
        click(v, R.id.save_prefix_btn);
        assertEquals("Hi", prefs.getString("prefixText", null));
    }

    // The SMS repeat switch shows the repeat-times row, whose spinner stores position + 1.
    @Test
    public void smsRepeatStoresTimes() {
        View v = open(R.id.button_sms);
        View times = v.findViewById(R.id.repeat_times_layout);
        assertFalse(times.isShown());
        toggle(v, R.id.announce_repeat_sms);
        assertTrue(prefs.getBoolean("AnnounceRepeatSms", false));
        assertTrue(times.isShown());
        ((Spinner) v.findViewById(R.id.spinner)).setSelection(3);
        idle();
        assertEquals(4, prefs.getInt("SmsRepeatTimes", 0));
    }

    // The SMS prefix test speaks the prefix before the sample message; save stores it.
    @Test
    public void smsPrefixSpeaksAndSaves() {
        View v = open(R.id.button_sms);
        TextToSpeech tts = tts();
        ((EditText) v.findViewById(R.id.prefix_ET_sms)).setText("Hey ");
        click(v, R.id.test_prefix_btn_sms);
        // Prefix "Hey " is spoken straight before the sample sender line, with no space added.
        assertEquals("Hey You have a message from Nova ", shadowOf(tts).getLastSpokenText());
        click(v, R.id.save_prefix_btn_sms);
        assertEquals("Hey ", prefs.getString("prefixTextSms", null));
    }

    // Each announce choice stores its code and label; the add entry opens the announcer list editor.
    @Test
    public void announcerChoiceStoresCodeAndLabel() {
        // Contacts permission is granted so the unknown-number choice is accepted without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        View v = open(R.id.button_announcer_list);
        int[] radios = {R.id.radio_announcer_list, R.id.radio_unknown_number, R.id.radio_all_calls};
        int[] labels = {R.string.anouncer_list, R.string.unknown_number, R.string.all_calls};
        // Codes in the same order as the radios: announcer list 1, unknown numbers 2, all calls 0.
        int[] codes = {1, 2, 0};
        for (int i = 0; i < radios.length; i++) {
            click(v, radios[i]);
            assertEquals(codes[i], prefs.getInt("AnnouncerList", -1));
            assertEquals(home.getString(labels[i]), text(v, R.id.selected_name_textview));
        }
        click(v, R.id.announcer_list_add);
        assertEquals(AnnouncerListAddPrimePro.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // "unknown numbers" without READ_CONTACTS asks for it, and a denial keeps the stored choice checked.
    @Test
    public void announcerUnknownDeniedStoresNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        View v = open(R.id.button_announcer_list);
        // Without the permission the choice is not stored; a permission request activity is
        // started instead.
        click(v, R.id.radio_unknown_number);
        assertFalse(prefs.contains("AnnouncerList"));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // A denial delivered with request code 1 leaves the stored value at 0 or absent, and the
        // label and the checked radio go back to all calls.
        screen().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, prefs.getInt("AnnouncerList", 0));
        assertEquals(home.getString(R.string.all_calls), text(v, R.id.selected_name_textview));
        assertEquals(R.id.radio_all_calls, ((RadioGroup) v.findViewById(R.id.radiogroup_announcer_list)).getCheckedRadioButtonId());
    }

    // The flash-alert switches store flashAlertCaller and flashAlertSMS independently.
    @Test
    public void flashAlertSwitchesStore() {
        View v = open(R.id.button_flash_alert);
        // Caller flash alert starts on, so one toggle stores false while the SMS key stays
        // unwritten; a second toggle stores true again.
        toggle(v, R.id.switchFlashAlertCaller);
        assertFalse(prefs.getBoolean("flashAlertCaller", true));
        assertFalse(prefs.contains("flashAlertSMS"));
        toggle(v, R.id.switchFlashAlertSMS);
        assertFalse(prefs.getBoolean("flashAlertSMS", true));
        toggle(v, R.id.switchFlashAlertCaller);
        assertTrue(prefs.getBoolean("flashAlertCaller", false));
    }

    // The saved rate and pitch reach the TTS; the bars set them (0 gives 0.1) and save stores them.
    @Test
    public void speakerSpeedAndPitch() {
        // Stored speed 2 and pitch 0.8 show up in the TTS params as percentages, 200 and 80.
        prefs.edit().putFloat("speed", 2f).putFloat("pitch", 0.8f).commit();
        View v = open(R.id.button_speaker_settings);
        // mParams is the Bundle in which TextToSpeech keeps its rate and pitch; it is read by
        // reflection to see the values the screen set.
        Bundle params = ReflectionHelpers.getField(tts(), "mParams");
        assertEquals(200, params.getInt("rate"));
        assertEquals(80, params.getInt("pitch"));
        ((SeekBar) v.findViewById(R.id.seekBarSpeed)).setProgress(15);
        SeekBar pitch = v.findViewById(R.id.seekBarPitch);
        pitch.setProgress(5);
        assertEquals(150, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));
        // Pitch 0 is raised to 0.1, so the TTS gets 10, not 0.
        pitch.setProgress(0);
        assertEquals(10, params.getInt("pitch"));
        // Save stores the floats and the bar positions. pitchValueInt is 1, taken from the raised
        // 0.1, not the bar's 0.
        click(v, R.id.save_pitch_settings);
        assertEquals(1.5f, prefs.getFloat("speed", 0), 1e-6);
        assertEquals(0.1f, prefs.getFloat("pitch", 0), 1e-6);
        assertEquals(15, prefs.getInt("speedInt", 0));
        assertEquals(1, prefs.getInt("pitchValueInt", 0));
    }

    // Volume save sets only the streams whose bar moved.
    @Test
    public void speakerVolumeSaveSetsMovedStreams() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION};
        for (int stream : streams) {
            audio.setStreamVolume(stream, 5, 0);
        }
        View v = open(R.id.button_speaker_settings);
        ((SeekBar) v.findViewById(R.id.seekBar_Ringtone)).setProgress(3);
        ((SeekBar) v.findViewById(R.id.seekBar_Alarm)).setProgress(2);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Ring and alarm take their new values, while notification, whose bar did not move, stays
        // at 5.
        click(v, R.id.btn_save_volume_settings);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    // Reset empties the settings file, then stores the system speech rate and pitch (percentages, 100 when
    // unset) with their bar positions and the default language, and sets ring, alarm and notification to 40%.
    @Test
    public void speakerResetClearsSettings() {
        // A system default rate of 150 is what reset should store. No default pitch is set, so 100
        // is used.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE, 150);
        View v = open(R.id.button_speaker_settings);
        ((SeekBar) v.findViewById(R.id.seekBarSpeed)).setProgress(5);
        // Saving writes the yeskaka key, and its removal by reset shows the file was emptied.
        click(v, R.id.save_pitch_settings);
        assertTrue(prefs.contains("yeskaka"));
        click(v, R.id.reset_defaults);
        assertFalse(prefs.contains("yeskaka"));
        // 150 percent gives speed 1.5 and bar 15; the unset pitch gives 1.0 and bar 10.
        assertEquals(1.5f, prefs.getFloat("speed", 0), 1e-6);
        assertEquals(1f, prefs.getFloat("pitch", 0), 1e-6);
        assertEquals(15, prefs.getInt("speedInt", 0));
        assertEquals(10, prefs.getInt("pitchValueInt", 0));
        assertEquals("default", prefs.getString("speakingLocale", null));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (int stream : new int[]{AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION}) {
            // 40% with integer division: a stream maximum of 15 would give 15*40/100 = 6.
            assertEquals(audio.getStreamMaxVolume(stream) * 40 / 100, audio.getStreamVolume(stream));
        }
    }

    // The language screen stores the code with one check mark, and the caller announcer speaks in it.
    @Test
    public void speakingLanguageReachesAnnouncer() {
        View v = open(R.id.button_speaker_settings);
        click(v, R.id.speakingLang);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PrimeSelectSpeakingLang.class.getName(), next.getComponent().getClassName());
        PrimeSelectSpeakingLang lang = Robolectric.buildActivity(PrimeSelectSpeakingLang.class, next).setup().get();
        int[] ids = {R.id.japan, R.id.china, R.id.German, R.id.France, R.id.English, R.id.Italian,
                R.id.hindi, R.id.Português, R.id.turkish, R.id.russian, R.id.other};
        // Clicking China and then German leaves German stored as "de".
        lang.findViewById(R.id.china).performClick();
        lang.findViewById(R.id.German).performClick();
        assertEquals("de", prefs.getString("speakingLocale", null));
        for (int id : ids) {
            // getCompoundDrawables index 2 is the right-hand drawable, the check mark; only
            // German's is set.
            assertEquals(id == R.id.German, ((Button) lang.findViewById(id)).getCompoundDrawables()[2] != null);
        }
        // German must be registered with the TTS shadow, or the announcer would find the language
        // missing.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        // The caller announcer is created without a start intent, so it speaks an empty text. The
        // test only needs the language it set, Locale.GERMANY from the stored "de".
        Robolectric.buildService(CallServicePrimePro.class).create();
        TextToSpeech tts = tts();
        assertEquals(Locale.GERMANY, shadowOf(tts).getCurrentLanguage());
        assertEquals("", shadowOf(tts).getLastSpokenText());
    }
}
