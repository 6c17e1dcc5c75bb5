/*
 * Robolectric tests of the incoming-call path. A phone-state broadcast is fed straight into
 * CallReceiverPrime, which may queue a start of CallServicePrimePro with the action mainServ or
 * stopServ. The tests pull that intent from the shadow application and host the service
 * themselves, to observe speech, flash, ring volume and repeat alarms. Callers are resolved
 * through FakePhoneProviders and ContactsDatabase, and behaviour is switched through the
 * SpeakCallerName preferences. setUp resets static fields of the receiver and the service, and
 * tearDown destroys any hosted service and waits for a flash thread to end, because static fields
 * and live threads carry over between tests in the same JVM.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garrilia.studio.apps.caller.name.speaker.contacts.Contact;
import com.garrilia.studio.apps.caller.name.speaker.contacts.ContactsDatabase;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncementTest {
    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;
    /**
     * The hosted announcer service, kept so that tearDown can destroy it. It is null when a test
     * never hosts one or has already destroyed it itself.
     */
    private ServiceController<CallServicePrimePro> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The preference file whose keys the tests set to switch announcer behaviour.
        prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Clearing comes before installing, so contacts, call-log rows and served cursors from an
        // earlier test cannot leak into this one.
        FakePhoneProviders.clear();
        FakePhoneProviders.install();
        // Resets the receiver's static call state, so each test starts with no remembered number
        // and an announce count of 1.
        CallReceiverPrime.incomingNumber = "";
        CallReceiverPrime.announceCount = 1;
        CallServicePrimePro.serviceActive = true;
        // The camera field is static, since it is set with a null receiver; nulling it lets the
        // flash check see a fresh camera.
        camera().set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // Waits up to 50 x 100 ms = 5 s for any FlashAlertThread to end, so a flash from this test
        // cannot touch the camera during the next one.
        for (int i = 0; i < 50 && flashing(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Reflective access to CallServicePrimePro's private static camera field, used to read the
     * current flash mode.
     */
    private static Field camera() throws Exception {
        Field f = CallServicePrimePro.class.getDeclaredField("camera");
        f.setAccessible(true);
        return f;
    }

    /**
     * Scans every thread in the JVM for a live one whose class simple name is FlashAlertThread.
     */
    private static boolean flashing() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("FlashAlertThread") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls onReceive directly and synchronously with the state and incoming_number extras; no
     * broadcast dispatch is involved.
     */
    private void broadcast(String state, String number) {
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", state).putExtra("incoming_number", number);
        new CallReceiverPrime().onReceive(app, call);
    }

    /**
     * Drains started-service records until one for cls appears. Records for other services are
     * consumed and dropped, and null means none for cls remains.
     */
    private Intent next(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private String action(String number) {
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent i = next(CallServicePrimePro.class);
        return i == null ? null : i.getAction();
    }

    private ShadowTextToSpeech ring(String number) {
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
        return hostAnnouncer();
    }

    // Hosts the announcer start that is queued and lets it speak once.
    private ShadowTextToSpeech hostAnnouncer() {
        Intent start = next(CallServicePrimePro.class);
        assertEquals("mainServ", start.getAction());
        // Builds the service from the queued intent, then runs create and one start command with
        // flags 0 and start id 1.
        service = Robolectric.buildService(CallServicePrimePro.class, start).create().startCommand(0, 1);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // onInit is invoked by hand with SUCCESS on the newest TextToSpeech, the one the service
        // just made, so that speaking can begin.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // 10 ms is far short of the 3500 ms repeat gap, so only the first utterance is spoken.
        idle(10);
        return tts;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // A ringing contact is announced by name, repeated, flashed, and the ring volume restored on answer.
    @Test
    public void ringingContactAnnouncedFlashedAndVolumeRestored() throws Exception {
        FakePhoneProviders.contacts.put("5551234567", "Alice");
        prefs.edit().putString("prefixText", "Hey").apply();
        // Ring volume starts at 5; the test expects it lowered to 1 while announcing and back at 5
        // once the service is gone.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowTextToSpeech tts = ring("5551234567");
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(Arrays.asList("Hey Alice is calling you."), tts.getSpokenTextList());
        String mode = null;
        // Polls for up to 5 s because the flash runs on its own thread; the static camera is
        // re-read each time, since it may still be null.
        for (int i = 0; i < 50 && !Camera.Parameters.FLASH_MODE_TORCH.equals(mode); i++) {
            Thread.sleep(100);
            Camera cam = (Camera) camera().get(null);
            mode = cam == null ? null : cam.getParameters().getFlashMode();
        }
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mode);
        // One 3500 ms gap later, the announcement is spoken a second time.
        idle(3500);
        assertEquals(2, tts.getSpokenTextList().size());
        for (Cursor c : FakePhoneProviders.served) {
            assertTrue(c.isClosed());
        }
        // Answering queues another start, which is delivered to the same hosted service as start
        // id 2; the test expects the service to stop itself.
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234567");
        service.withIntent(next(CallServicePrimePro.class)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Nulled so that tearDown does not destroy the service a second time.
        service = null;
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    // An unknown caller is announced once with AnnounceRepeat off, with no flash when flashAlertCaller is off.
    @Test
    public void unknownCallerOnceWithoutFlash() {
        prefs.edit().putBoolean("AnnounceRepeat", false).putBoolean("flashAlertCaller", false).apply();
        ShadowTextToSpeech tts = ring("5550000000");
        assertFalse(flashing());
        // 10000 ms spans several 3500 ms gaps, yet only one utterance is expected. The leading
        // space stands where the prefix goes, since prefixText is unset here.
        idle(10000);
        assertEquals(Arrays.asList(" An Unknown is calling you."), tts.getSpokenTextList());
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "5550000000");
        assertEquals("stopServ", next(CallServicePrimePro.class).getAction());
    }

    // AnnounceDelay stretches the repeat gap from 3500 to 6500 ms.
    @Test
    public void announceDelayStretchesGap() {
        prefs.edit().putBoolean("AnnounceDelay", true).putBoolean("flashAlertCaller", false).apply();
        ShadowTextToSpeech tts = ring("5550000000");
        // At 3500 ms there is still one utterance; 3000 ms more reaches 6500 ms and the second.
        idle(3500);
        assertEquals(1, tts.getSpokenTextList().size());
        idle(3000);
        assertEquals(2, tts.getSpokenTextList().size());
    }

    // Rule: AnnouncerList 1 matches the announcer list by exact, formatted or suffix number; 2 skips phone contacts; empty numbers never.
    @Test
    public void announcerFilter() {
        ContactsDatabase db = new ContactsDatabase(app);
        // Formatting changes the string, so this entry matches the plain digits only once numbers
        // are normalised.
        String formatted = PhoneNumberUtils.formatNumber("5552223333");
        assertNotEquals("5552223333", formatted);
        db.insertContact(new Contact("Exact", "5551112222"));
        db.insertContact(new Contact("Formatted", formatted));
        db.insertContact(new Contact("Suffix", "5554445555"));
        prefs.edit().putInt("AnnouncerList", 1).apply();
        assertEquals("mainServ", action("5551112222"));
        assertEquals("mainServ", action("5552223333"));
        // Matches the stored 5554445555 by suffix despite the +1 and dash.
        assertEquals("mainServ", action("+1-5554445555"));
        assertNull(action("5559990000"));
        assertNull(action("123"));
        // Bob is a phone contact, so mode 2 skips him, while the non-contact 5559990000 is
        // announced.
        FakePhoneProviders.contacts.put("5556667777", "Bob");
        prefs.edit().putInt("AnnouncerList", 2).apply();
        assertNull(action("5556667777"));
        assertEquals("mainServ", action("5559990000"));
        prefs.edit().putInt("AnnouncerList", 0).apply();
        assertNull(action(""));
    }

    // Rule: silent mode announces only with AnnouncewhileSilentMode true, vibrate only with AnnouncewhileVibrateMode true.
    @Test
    public void ringerModes() {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the key unset in silent mode, a start is still queued, but with stopServ rather
        // than mainServ.
        assertEquals("stopServ", action("5551112222"));
        prefs.edit().putBoolean("AnnouncewhileSilentMode", false).apply();
        // An explicit false queues no start at all, which differs from the unset case above.
        assertNull(action("5551112222"));
        prefs.edit().putBoolean("AnnouncewhileSilentMode", true).apply();
        assertEquals("mainServ", action("5551112222"));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("stopServ", action("5551112222"));
        prefs.edit().putBoolean("AnnouncewhileVibrateMode", true).apply();
        assertEquals("mainServ", action("5551112222"));
    }

    // Rule: each phone-state broadcast replaces the call-state listener instead of adding one.
    @Test
    public void oneCallStateListenerAtATime() {
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, "5550000000");
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "5550000000");
        // Reflectively asks the TelephonyManager shadow for listeners registered with
        // LISTEN_CALL_STATE after two broadcasts, and expects a count of 1.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int registered = 0;
        for (Object listener : listeners) {
            registered++;
        }
        assertEquals(1, registered);
    }

    // Rule: a call's broadcast sends "Turn Off" to a running torch and SOS light, and only when they run.
    @Test
    public void callTurnsOffTorchAndSos() {
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "5551112222");
        // With no services reported as running, no Turn Off start is queued.
        assertNull(next(PrimeMyTorchLightServiceControler.class));
        // Reports both light services as running through the ActivityManager shadow; only the
        // component name is filled in.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : Arrays.asList(PrimeMyTorchLightServiceControler.class, jzz_SOSLight_Service.class)) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "5551112222");
        assertEquals("Turn Off", next(PrimeMyTorchLightServiceControler.class).getAction());
        assertEquals("Turn Off", next(jzz_SOSLight_Service.class).getAction());
    }

    // A ringing call sets the repeat alarm; firing it restarts the announcer within RepeatSpeakCount; answering or hanging up cancels it.
    @Test
    public void repeatAlarmRestartsAnnouncerWithinRepeatCount() {
        prefs.edit().putInt("RepeatSpeakCount", 1).putBoolean("flashAlertCaller", false).apply();
        // announceCount starts at 5, and with RepeatSpeakCount 1 the test expects exactly one
        // restart from the alarm; the second firing queues nothing.
        CallReceiverPrime.announceCount = 5;
        ring("5550000000");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A single repeating RTC_WAKEUP alarm every 60000 ms.
        assertEquals(60000, alarm.getIntervalMs());
        // The first hosted service is destroyed so that the alarm's restart is hosted fresh;
        // hostAnnouncer then reassigns service.
        service.destroy();
        alarms.fireAlarm(alarm);
        // idle(0) runs work posted by the alarm without advancing the clock.
        idle(0);
        ShadowTextToSpeech tts = hostAnnouncer();
        assertEquals(Arrays.asList(" An Unknown is calling you."), tts.getSpokenTextList());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(0);
        assertNull(next(CallServicePrimePro.class));
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550000000");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A new ring followed by hanging up must leave no alarm scheduled either.
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, "5550000000");
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "5550000000");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
