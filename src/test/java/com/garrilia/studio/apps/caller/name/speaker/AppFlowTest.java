package com.garrilia.studio.apps.caller.name.speaker;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.AnnouncerListFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.CallerNameFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.FlashAlertSettingsFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.SmsSettingsFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.SpeakerSettingsFragment;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.SplashScreenPro;
import com.garrilia.studio.apps.caller.name.speaker.primePro_updated.TorchLightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String[] GATE = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // Job 1: with its permissions granted the gate goes straight on to the splash screen.
    @Test
    public void permissionGateOpensSplashWhenGranted() {
        shadowOf(app).grantPermissions(GATE);
        PermissionActivityPro gate = Robolectric.buildActivity(PermissionActivityPro.class).setup().get();
        assertEquals(SplashScreenPro.class.getName(), nextActivity());
        assertTrue(gate.isFinishing());
    }

    // Job 1: Next asks for the permissions; a denial keeps the gate with a toast, a grant moves on.
    @Test
    public void permissionGateAsksAndKeepsUserOnDenial() {
        PermissionActivityPro gate = Robolectric.buildActivity(PermissionActivityPro.class).setup().get();
        assertNull(nextActivity());
        gate.findViewById(R.id.buttonNext).performClick();
        assertEquals(5, shadowOf(gate).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).clearNextStartedActivities();

        gate.onRequestPermissionsResult(1, GATE, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0, 0});
        assertEquals("Please allow permissions to proceed.", ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());
        assertNull(nextActivity());

        shadowOf(app).grantPermissions(GATE);
        gate.onRequestPermissionsResult(1, GATE, new int[]{0, 0, 0, 0, 0});
        assertEquals(SplashScreenPro.class.getName(), nextActivity());
    }

    // Job 2: the splash screen opens the home screen after three seconds.
    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        SplashScreenPro splash = Robolectric.buildActivity(SplashScreenPro.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(splash.isFinishing());
    }

    // Job 3: home opens each of the six screens, and each screen's back arrow returns home.
    @Test
    public void homeOpensEachScreenAndBackReturns() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.button_caller_name, R.id.button_sms, R.id.button_announcer_list,
                R.id.button_flash_alert, R.id.button_speaker_settings, R.id.button_torch_light};
        int[] backArrows = {R.id.leftArrowCallerName, R.id.leftArrowSms, R.id.leftArrowAnnoncerList,
                R.id.leftArrowFlash, R.id.leftArrowSettings, R.id.leftArrowTorch};
        Class<?>[] screens = {CallerNameFragment.class, SmsSettingsFragment.class, AnnouncerListFragment.class,
                FlashAlertSettingsFragment.class, SpeakerSettingsFragment.class, TorchLightFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(screens[i], shown.getClass());
            assertEquals(View.GONE, home.findViewById(R.id.home_menu).getVisibility());

            shown.getView().findViewById(backArrows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
            assertTrue(home.findViewById(R.id.home_menu).isShown());
            assertFalse(home.isFinishing());
        }
    }

    // Job 19: the chosen ringtone, notification and alarm sounds become the system defaults.
    @Test
    public void prefsEditMakesChosenSoundsTheDefaults() {
        Uri ring = Uri.parse("content://media/internal/audio/media/11");
        Uri note = Uri.parse("content://media/internal/audio/media/12");
        Uri alarm = Uri.parse("content://media/internal/audio/media/13");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ringtone", ring.toString())
                .putString("notification", note.toString()).putString("alarm", alarm.toString()).commit();
        Robolectric.buildActivity(PrefsEdit.class).setup();
        assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(note, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
