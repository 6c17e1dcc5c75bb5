/*
 * Robolectric tests that walk the app's screens in order: the permission gate, the splash screen,
 * the home menu with its six fragment screens, and the system-sounds preference screen. Each test
 * builds an activity with Robolectric, acts on its views, and then reads which activity the
 * application was asked to start next. Started activities are only recorded on the shadow
 * application, not launched, so each test pops those records itself. Timed steps advance the main
 * looper by explicit durations, and layout checks force the decor view to a fixed 360x640 window.
 * The static AdFrequencyCounter.showCount is preset wherever the splash outcome depends on it.
 */
package com.garrilia.studio.apps.caller.name.speaker;

import android.Manifest;
import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    /**
     * Robolectric's application for the test; permissions are granted, and started activities are
     * read, through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The five permissions the gate requests, in the order the tests pass them to
     * onRequestPermissionsResult, so index 0 of a result array is READ_CONTACTS.
     */
    private static final String[] GATE = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    /**
     * Pops one recorded activity start and returns its class name, or null when nothing more was
     * started. Each call consumes an entry, so calling it a second time checks that no further
     * start happened.
     */
    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // With its permissions granted the gate goes straight on to the splash screen.
    @Test
    public void permissionGateOpensSplashWhenGranted() {
        // Permissions are granted before setup so that the gate's create and resume steps already
        // see all five.
        shadowOf(app).grantPermissions(GATE);
        PermissionActivityPro gate = Robolectric.buildActivity(PermissionActivityPro.class).setup().get();
        assertEquals(SplashScreenPro.class.getName(), nextActivity());
        assertTrue(gate.isFinishing());
    }

    // Without phone-state access the gate stays and Next asks for all five; a denial keeps the gate with a toast, a grant moves on.
    @Test
    public void permissionGateAsksAndKeepsUserOnDenial() {
        // Every gate permission except READ_PHONE_STATE is granted, so the gate must stay open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        PermissionActivityPro gate = Robolectric.buildActivity(PermissionActivityPro.class).setup().get();
        // Null here means setup started no activity.
        assertNull(nextActivity());
        gate.findViewById(R.id.buttonNext).performClick();
        // The request covers all five permissions, including the four already granted.
        assertEquals(5, shadowOf(gate).getLastRequestedPermission().requestedPermissions.length);
        // Drops anything the click recorded, so the null check below reflects only the result
        // callback.
        shadowOf(app).clearNextStartedActivities();

        // Request code 1, with READ_CONTACTS denied at index 0 and the other four set to 0, which
        // is PERMISSION_GRANTED.
        gate.onRequestPermissionsResult(1, GATE, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0, 0});
        assertEquals("Please allow permissions to proceed.", ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());
        assertNull(nextActivity());

        // The shadow grant is made first so that the real permission state agrees with the
        // all-granted result array that follows.
        shadowOf(app).grantPermissions(GATE);
        gate.onRequestPermissionsResult(1, GATE, new int[]{0, 0, 0, 0, 0});
        assertEquals(SplashScreenPro.class.getName(), nextActivity());
    }

    // The splash screen opens the home screen once after three seconds, showing the interstitial every third launch.
    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        // The counter is preset to 2 so this launch is the one the test expects to show the
        // interstitial; afterwards it expects the counter back at 0.
        AdFrequencyCounter.showCount = 2;
        SplashScreenPro splash = Robolectric.buildActivity(SplashScreenPro.class).setup().get();
        // At 2900 ms nothing has started yet; the next 200 ms carries the clock past the 3000 ms
        // mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(splash.isFinishing());
        // A second null proves that the home screen is started only once.
        assertNull(nextActivity());
        assertEquals(0, AdFrequencyCounter.showCount);
    }

    // Lays the window out at 360x640 and checks each view has a height and lies inside it.
    private static void assertLaidOutInside(Activity activity, int... ids) {
        // Views report a size only after measure and layout, so the decor view is forced through
        // both at exactly 360x640 before any view is read.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        for (int id : ids) {
            View view = activity.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Passes when the view has a positive height, its top is not above the window, and its
            // bottom is within 640. For example, a top of 600 with a height of 50 ends at 650 and
            // fails.
            assertTrue(view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= 640);
        }
    }

    // Home opens each of the six screens and each screen's back arrow returns home; the torch screen, visited
    // six times (a banner each), and home are shown in the window.
    @Test
    public void homeOpensEachScreenAndBackReturns() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three arrays are parallel: button i opens screens[i], and backArrows[i] is the back
        // arrow inside that screen.
        int[] buttons = {R.id.button_caller_name, R.id.button_sms, R.id.button_announcer_list,
                R.id.button_flash_alert, R.id.button_speaker_settings, R.id.button_torch_light};
        int[] backArrows = {R.id.leftArrowCallerName, R.id.leftArrowSms, R.id.leftArrowAnnoncerList,
                R.id.leftArrowFlash, R.id.leftArrowSettings, R.id.leftArrowTorch};
        Class<?>[] screens = {CallerNameFragment.class, SmsSettingsFragment.class, AnnouncerListFragment.class,
                FlashAlertSettingsFragment.class, SpeakerSettingsFragment.class, TorchLightFragment.class};
        // Eleven visits in all. Visits 0 to 5 open each screen once, and visits 6 to 10 clamp i to
        // 5, so the torch screen is opened six times in total.
        for (int visit = 0; visit < buttons.length + 5; visit++) {
            int i = Math.min(visit, buttons.length - 1);
            home.findViewById(buttons[i]).performClick();
            // Idling runs the posted fragment transaction, so the container holds the new screen
            // before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(screens[i], shown.getClass());
            // The home menu must be hidden while a screen is shown.
            assertEquals(View.GONE, home.findViewById(R.id.home_menu).getVisibility());
            if (screens[i] == TorchLightFragment.class) {
                assertLaidOutInside(home, R.id.torchLight, R.id.sosLight, R.id.screenLight, R.id.led_blink);
            }

            // The back arrow is looked up in the fragment's own view, not in the activity.
            shown.getView().findViewById(backArrows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // An empty back stack shows that the screen was removed rather than covered. isShown
            // then also requires every ancestor of the menu to be visible.
            assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
            assertTrue(home.findViewById(R.id.home_menu).isShown());
            assertFalse(home.isFinishing());
        }
        // After all visits, every home button, including system sounds, must still fit inside the
        // window.
        assertLaidOutInside(home, R.id.button_caller_name, R.id.button_sms, R.id.button_announcer_list,
                R.id.button_flash_alert, R.id.button_speaker_settings, R.id.button_torch_light, R.id.button_system_sounds);
    }

    // Home -> System sounds opens PrefsEdit; the sounds chosen there become the system defaults, others stay.
    @Test
    public void prefsEditMakesChosenSoundsTheDefaults() {
        // The ringtone default is set before PrefsEdit opens, so the test can check that opening
        // alone leaves it unchanged.
        Uri before = Uri.parse("content://media/internal/audio/media/10");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, before);
        Uri ring = Uri.parse("content://media/internal/audio/media/11");
        Uri note = Uri.parse("content://media/internal/audio/media/12");
        Uri alarm = Uri.parse("content://media/internal/audio/media/13");
        // Notification and alarm choices are stored under the keys "notification" and "alarm";
        // commit writes them synchronously, before PrefsEdit reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("notification", note.toString()).putString("alarm", alarm.toString()).commit();
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.button_system_sounds).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PrefsEdit.class.getName(), open.getComponent().getClassName());
        // PrefsEdit is built from the exact intent that home produced.
        ActivityController<PrefsEdit> controller = Robolectric.buildActivity(PrefsEdit.class, open).setup();
        PrefsEdit prefsEdit = controller.get();
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // Clicking position 0 of the preference screen, with a null parent and view, is expected
        // to launch the ringtone picker for a result.
        prefsEdit.getPreferenceScreen().onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(prefsEdit).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // Delivers the result that the picker would return, carrying ring as the picked URI.
        shadowOf(prefsEdit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
        // The defaults are checked only after pause; the test expects the chosen sounds to be
        // written by then.
        controller.pause();
        assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // Notification and alarm defaults take the URIs stored in preferences, while the ringtone
        // takes the picked URI.
        assertEquals(note, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
