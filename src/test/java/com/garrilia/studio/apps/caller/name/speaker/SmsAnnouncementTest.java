/*
 * Drives the SMS announcement path end to end under Robolectric. A synthetic SMS_RECEIVED
 * broadcast, built from hand-packed 3GPP PDUs, goes to IncomingSmsPrime, which decides whether to
 * start PrimeSmsService. The tests then host that service, finish its TextToSpeech init by hand
 * and step the main looper to check what is spoken, when it repeats and when it stops itself. The
 * inputs are the preferences in the "SpeakCallerName" file, the ringer mode, the call state and
 * the fake contact providers. announce is the entry helper that hosts the service; sms only lists
 * which services the receiver started.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.garrilia.studio.apps.caller.name.speaker.contacts.Contact;
import com.garrilia.studio.apps.caller.name.speaker.contacts.ContactsDatabase;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.CallStateListener;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.PrimeMyTorchLightServiceControler;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.jzz_SOSLight_Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncementTest {
    /**
     * Class name that the receiver's started-service intents are compared against; it is also used
     * as a prefix to spot the service's own nested or anonymous thread classes.
     */
    private static final String SMS = PrimeSmsService.class.getName();
    private Application app;
    private SharedPreferences prefs;
    private ShadowLooper looper;
    /**
     * Service hosted by the latest announce call, kept so that tearDown or assertStopsUnspoken can
     * destroy it.
     */
    private ServiceController<PrimeSmsService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        looper = shadowOf(Looper.getMainLooper());
        // These receiver fields are static, so they are put back to known values before every test
        // instead of carrying over from an earlier one.
        IncomingSmsPrime.shouldAnnounce = true;
        IncomingSmsPrime.smsAddress = "";
        IncomingSmsPrime.smsBody = "";
        // Shared flag on the call state listener, set so that speech is not held back by state
        // left from another test.
        CallStateListener.speakingAllowed.set(true);
        // The fake contact data is emptied before it is installed, so numbers added by one test
        // are not seen by the next.
        FakePhoneProviders.clear();
        FakePhoneProviders.install();
        // Only languages registered with the TTS shadow count as available. English is added so
        // the default path speaks, while a locale never added, such as "ja" below, takes the
        // missing-language path.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // Flash alert is off unless a test turns it on, so no blink thread touches the camera.
        prefs.edit().putBoolean("flashAlertSMS", false).commit();
    }

    @After
    public void tearDown() {
        // Only tests that went through announce have a controller, and assertStopsUnspoken nulls
        // it after its own destroy, hence the null check.
        if (controller != null) {
            controller.destroy();
        }
    }

    // An SMS from a contact is spoken with prefix and body (parts joined), repeated after 3000 ms (6000 with AnnounceDelaySms), then stops.
    @Test
    public void smsFromContactIsSpokenWithBodyAndRepeated() {
        FakePhoneProviders.contacts.put("+15551234567", "Bob");
        // The sender is a saved contact and smscontent is on, so the text has both the name and
        // the joined body. SmsRepeatTimes 3 counts the first speech, giving three in total.
        prefs.edit().putString("prefixTextSms", "Hey. ").putBoolean("smscontent", true)
                .putBoolean("AnnounceRepeatSms", true).putInt("SmsRepeatTimes", 3).commit();
        ShadowTextToSpeech tts = shadowOf(announce("+15551234567", "Hello", " there"));
        String text = "Hey. You have a message from Bob and message is Hello there";
        assertEquals(Collections.singletonList(text), tts.getSpokenTextList());
        // The first repeat is due 3000 ms after the first speech, so at 2999 ms only one has been
        // spoken.
        looper.idleFor(Duration.ofMillis(2999));
        assertEquals(1, tts.getSpokenTextList().size());
        // AnnounceDelaySms is switched on before the first repeat fires. That repeat still comes
        // at 3000 ms, but the next gap grows to 6000 ms, so the third speech lands 6000 ms after
        // the second.
        prefs.edit().putBoolean("AnnounceDelaySms", true).commit();
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(text, text), tts.getSpokenTextList());
        looper.idleFor(Duration.ofMillis(5999));
        assertEquals(2, tts.getSpokenTextList().size());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(3, tts.getSpokenTextList().size());
        // A full minute more brings no fourth speech, and the service has stopped itself after the
        // last one.
        looper.idleFor(Duration.ofSeconds(60));
        assertEquals(Arrays.asList(text, text, text), tts.getSpokenTextList());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    // An unsaved sender is "Unknown Number"; without repeat it is spoken once and the service stops itself.
    // With nothing to speak (unsaved sender and empty body, a missing language, "sms" off) it stops at once, ring restored.
    @Test
    public void unknownSenderIsSpokenOnceThenServiceStops() {
        // No contact is saved for this number and smscontent is unset, so the sender is spoken as
        // Unknown Number with no body. AnnounceRepeatSms is also unset, so it is spoken only once.
        ShadowTextToSpeech tts = shadowOf(announce("+15550000000", "Hi"));
        looper.idleFor(Duration.ofSeconds(60));
        assertEquals(Collections.singletonList("You have a message from Unknown Number"), tts.getSpokenTextList());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Three cases reach the service but have nothing to say: an unknown sender with an empty
        // body, a speakingLocale whose language the TTS shadow lacks, and the sms switch turned
        // off.
        assertStopsUnspoken("");
        prefs.edit().putString("speakingLocale", "ja").commit();
        assertStopsUnspoken("Hi");
        // remove clears the locale, so only the sms switch differs in the last case.
        prefs.edit().remove("speakingLocale").putBoolean("sms", false).commit();
        assertStopsUnspoken("Hi");
    }

    /**
     * Hosts the service for one message from an unsaved number and checks that nothing is spoken
     * and the service has stopped itself. It then destroys the service and checks that the ring
     * volume, set to 5 beforehand, is 5 again. controller is nulled so tearDown does not destroy
     * it twice.
     */
    private void assertStopsUnspoken(String body) {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowTextToSpeech tts = shadowOf(announce("+15550000000", body));
        assertTrue(tts.getSpokenTextList().isEmpty() && shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        controller = null;
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    // No SMS announcement while off-hook with AnnounceInCallSmsDisable on; again after the call ends.
    @Test
    public void noSmsSpeechDuringCall() {
        // The receiver is also given the off-hook broadcast, and the telephony shadow reports the
        // same state, so the call state agrees wherever it is read.
        new CallReceiverPrime().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // AnnounceInCallSmsDisable has not been stored yet, and off-hook still blocks the SMS
        // service, so the block is on by default.
        assertFalse(sms("+15551234567", "Hi").contains(SMS));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(sms("+15551234567", "Hi").contains(SMS));
        // With the setting stored as false, the same off-hook state no longer blocks the
        // announcement.
        prefs.edit().putBoolean("AnnounceInCallSmsDisable", false).commit();
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(sms("+15551234567", "Hi").contains(SMS));
    }

    // With flashAlertSMS on the service blinks the flash in TORCH mode; with it off no blink thread opens the camera.
    @Test
    public void smsServiceBlinksFlashOnlyWhenEnabled() throws Exception {
        // Snapshot of the live threads before the service runs, so only threads the service starts
        // are inspected.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        announce("+15551234567", "Hi");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A new thread whose class name begins with the service class name is one of its
            // nested classes, such as a blink thread; none may exist while flashAlertSMS is off.
            assertFalse(!before.contains(t) && t.getClass().getName().startsWith(SMS));
        }
        controller.destroy();
        // clearCameraInfo resets the camera shadow from earlier use. The test then opens the
        // camera itself to hold a Parameters object whose flash mode it can watch.
        ShadowCamera.clearCameraInfo();
        Camera.Parameters flash = Camera.open().getParameters();
        prefs.edit().putBoolean("flashAlertSMS", true).commit();
        announce("+15551234567", "Hi");
        // The blinking runs off the main looper, so the flash mode is polled for up to 5000 ms in
        // 5 ms sleeps rather than by idling the looper.
        long end = System.currentTimeMillis() + 5000;
        while (!Camera.Parameters.FLASH_MODE_TORCH.equals(flash.getFlashMode()) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
    }

    // Filter rules: AnnouncerList 0/1/2, silent and vibrate ringer modes, and "Turn Off" to a running torch or SOS.
    @Test
    public void announcerFilterRingerModesAndTorch() {
        String n = "+15551230000";
        // With AnnouncerList unset, every number is announced.
        assertTrue(sms(n, "Hi").contains(SMS));
        // AnnouncerList 1 announces only numbers in the app's own ContactsDatabase, which is still
        // empty here.
        prefs.edit().putInt("AnnouncerList", 1).commit();
        assertFalse(sms(n, "Hi").contains(SMS));
        ContactsDatabase db = new ContactsDatabase(app);
        db.insertContact(new Contact("A", n));
        // B and C are stored in other formats, with dashes or a leading 0 instead of +1, yet the
        // incoming +15551230001 and +15551230002 still match them. 0003 is not stored and is
        // refused.
        db.insertContact(new Contact("B", "+1-555-123-0001"));
        db.insertContact(new Contact("C", "05551230002"));
        assertTrue(sms(n, "Hi").contains(SMS));
        assertTrue(sms("+15551230001", "Hi").contains(SMS));
        assertTrue(sms("+15551230002", "Hi").contains(SMS));
        assertFalse(sms("+15551230003", "Hi").contains(SMS));
        // AnnouncerList 2 announces only senders missing from the phone contacts. n is given the
        // name Ann there and is refused, while the unsaved 0003 passes.
        prefs.edit().putInt("AnnouncerList", 2).commit();
        FakePhoneProviders.contacts.put(n, "Ann");
        assertFalse(sms(n, "Hi").contains(SMS));
        assertTrue(sms("+15551230003", "Hi").contains(SMS));
        prefs.edit().putInt("AnnouncerList", 0).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Silent ringer mode blocks the announcement until AnnouncewhileSilentModeSms is on;
        // vibrate mode needs AnnouncewhileVibrateModeSms in the same way.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(sms(n, "Hi").contains(SMS));
        prefs.edit().putBoolean("AnnouncewhileSilentModeSms", true).commit();
        assertTrue(sms(n, "Hi").contains(SMS));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(sms(n, "Hi").contains(SMS));
        prefs.edit().putBoolean("AnnouncewhileVibrateModeSms", true).commit();
        assertTrue(sms(n, "Hi").contains(SMS));
        // The activity manager shadow is told that the torch and SOS services are running. An SMS
        // then makes the receiver send each of them a Turn Off intent, torch first, before
        // anything else it starts.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> c : Arrays.asList(PrimeMyTorchLightServiceControler.class, jzz_SOSLight_Service.class)) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        new IncomingSmsPrime().onReceive(app, smsIntent(n, "Hi"));
        for (Class<?> c : Arrays.asList(PrimeMyTorchLightServiceControler.class, jzz_SOSLight_Service.class)) {
            Intent off = shadowOf(app).getNextStartedService();
            assertEquals(c.getName(), off.getComponent().getClassName());
            assertEquals("Turn Off", off.getAction());
        }
    }

    /**
     * Sends the message, takes the next started service, which must be PrimeSmsService, and hosts
     * it with that same intent through create and one startCommand. The TTS shadow never finishes
     * init on its own, so onInit(SUCCESS) is called by hand on the newest instance, the one the
     * service created. Every spoken text in the tests follows from that call.
     */
    private TextToSpeech announce(String from, String... parts) {
        new IncomingSmsPrime().onReceive(app, smsIntent(from, parts));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SMS, started.getComponent().getClassName());
        controller = Robolectric.buildService(PrimeSmsService.class, started).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * Delivers one message and drains every service the receiver started, returning their class
     * names; an empty list means the message was filtered out. Draining also keeps queued intents
     * from leaking into the next call.
     */
    private List<String> sms(String from, String body) {
        new IncomingSmsPrime().onReceive(app, smsIntent(from, body));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    // An SMS-DELIVER PDU (3GPP): no SMSC, sender address, 7-bit default alphabet body.
    private static byte[] pdu(String from, String body) {
        // Fields in order: a zero-length SMSC, the first-octet byte, the count of sender digits
        // without '+', the type-of-address byte picked by the '+' prefix, the swapped digit pairs,
        // two zero bytes for protocol identifier and data coding scheme, seven timestamp bytes,
        // the body length in characters and the packed body.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        // Digits are packed two per byte, so an odd count is padded with F.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        pdu.write(0);
        pdu.write(4);
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Each pair is written low digit first: "15551234567" pads to "15551234567F" and gives
        // 0x51, 0x55, 0x21, 0x43, 0x65, 0xF7.
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0);
        for (int i = 0; i < 7; i++) {
            pdu.write(0x11);
        }
        // The length counts characters (septets), not output bytes.
        pdu.write(body.length());
        int bits = 0;
        int acc = 0;
        // Each character adds 7 bits above those already held in acc, and every full byte is
        // written from the bottom. For "Hi", H (0x48) waits as 7 bits; then i (0x69) shifted by 7
        // makes 0x34C8, 0xC8 is written and 6 bits (0x34) remain.
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                pdu.write(acc & 0xff);
            }
        }
        // Leftover bits fill one last byte: "Hi" ends with 0x34, so its body is C8 34.
        if (bits > 0) {
            pdu.write(acc);
        }
        return pdu.toByteArray();
    }

    // An SMS_RECEIVED broadcast with one PDU for each part of the message.
    private static Intent smsIntent(String from, String... parts) {
        // Each part becomes its own PDU from the same sender, so a multi-part message reaches the
        // receiver as several pdus.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
    }
}
