/*
 * Checks the torch screen's light tools by tapping buttons in a MainActivity and following what
 * the taps start. Service intents go through host, which keeps one controller per service class so
 * later intents reach the same instance. After each delivery host publishes the still-running set
 * to the activity manager shadow, which app code can query for running services. The flash state
 * is read from the camera held inside each service or activity, and polled when it changes on
 * another thread.
 */
package com.garrilia.studio.apps.caller.name.speaker.primePro_updated;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.garrilia.studio.apps.caller.name.speaker.MainActivity;
import com.garrilia.studio.apps.caller.name.speaker.PrimeblinkLightPro;
import com.garrilia.studio.apps.caller.name.speaker.R;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.PrimeMyTorchLightServiceControler;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.PrimeScreenBrightnesshandlerPro;
import com.garrilia.studio.apps.caller.name.speaker.primePro_services.jzz_SOSLight_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LightToolsTest {
    /**
     * Hosted services keyed by class name; an entry is dropped and destroyed as soon as its
     * service stops itself.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private Application app;
    private Activity main;

    @Before
    public void openTorchScreen() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts on the torch light screen.
        tap(R.id.button_torch_light);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started service intent, checks its class and action, and delivers it to the
     * existing controller or a new one, so a Turn Off reaches the instance that handled Turn On.
     * The running list is rebuilt after each delivery, so app code that asks the activity manager
     * sees exactly the services still alive.
     */
    private Service host(Class<?> cls, String action) throws Exception {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(action, i.getAction());
        ServiceController<? extends Service> c = running.get(cls.getName());
        if (c == null) {
            c = Robolectric.buildService(cls.asSubclass(Service.class), i).create();
        }
        c.withIntent(i).startCommand(0, 1);
        running.put(cls.getName(), c);
        if (shadowOf(c.get()).isStoppedBySelf()) {
            running.remove(cls.getName()).destroy();
        }
        List<RunningServiceInfo> list = new ArrayList<>();
        for (String name : running.keySet()) {
            RunningServiceInfo info = new RunningServiceInfo();
            info.service = new ComponentName(app, name);
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
        return c.get();
    }

    /**
     * Reads the camera held in the owner's flashLight field, the object whose parameters the app
     * changes.
     */
    private static Camera cam(Object owner) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(owner, "flashLight"), "camera");
    }

    private static String flash(Camera cam) {
        return cam.getParameters().getFlashMode();
    }

    /**
     * Waits up to 5000 ms, checking every 5 ms, for a condition set on another thread. It returns
     * false on timeout, so the assertion fails instead of hanging.
     */
    private static boolean poll(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flash off, camera released and service stopped by itself: the end state of every turn-off.
     */
    private static void assertOffAndStopped(Service s, Camera cam) {
        assertEquals(FLASH_MODE_OFF, flash(cam));
        assertTrue(shadowOf(cam).isReleased());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    // Torch tap lights the flash; a second tap puts it out, releases the camera, stops the service.
    @Test
    public void torchTurnsFlashOnAndOff() throws Exception {
        tap(R.id.torchLight);
        Service torch = host(PrimeMyTorchLightServiceControler.class, "Turn On");
        Camera cam = cam(torch);
        assertEquals(FLASH_MODE_TORCH, flash(cam));
        tap(R.id.torchLight);
        // assertSame shows that the Turn Off went to the same service instance that turned the
        // flash on.
        assertSame(torch, host(PrimeMyTorchLightServiceControler.class, "Turn Off"));
        assertOffAndStopped(torch, cam);
    }

    // SOS tap blinks the flash; a second tap puts it out, releases the camera, stops the service.
    @Test
    public void sosBlinksFlashAndStops() throws Exception {
        tap(R.id.sosLight);
        Service sos = host(jzz_SOSLight_Service.class, "Turn On");
        Camera cam = cam(sos);
        // SOS blinking runs off the main looper, so the flash is seen on and then off by polling.
        assertTrue(poll(() -> FLASH_MODE_TORCH.equals(flash(cam))));
        assertTrue(poll(() -> FLASH_MODE_OFF.equals(flash(cam))));
        tap(R.id.sosLight);
        host(jzz_SOSLight_Service.class, "Turn Off");
        assertOffAndStopped(sos, cam);
    }

    // Torch and SOS exclude each other: the other is turned off first, this one starts 1000 ms later.
    @Test
    public void torchAndSosTurnEachOtherOff() throws Exception {
        tap(R.id.torchLight);
        Service torch = host(PrimeMyTorchLightServiceControler.class, "Turn On");
        Camera cam = cam(torch);
        // Tapping SOS while the torch runs first sends Turn Off to the torch. The SOS start only
        // comes after 1000 ms on the main looper, which is why nothing is pending before the idle.
        tap(R.id.sosLight);
        host(PrimeMyTorchLightServiceControler.class, "Turn Off");
        assertOffAndStopped(torch, cam);
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Service sos = host(jzz_SOSLight_Service.class, "Turn On");
        // The same holds the other way round: the torch tap turns SOS off, and the torch starts
        // after 1000 ms.
        tap(R.id.torchLight);
        host(jzz_SOSLight_Service.class, "Turn Off");
        assertTrue(shadowOf(sos).isStoppedBySelf());
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The new torch service has its own camera, which is in torch mode.
        assertEquals(FLASH_MODE_TORCH, flash(cam(host(PrimeMyTorchLightServiceControler.class, "Turn On"))));
    }

    // Screen light opens a window at full brightness.
    @Test
    public void screenLightIsFullBrightness() {
        tap(R.id.screenLight);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(PrimeScreenBrightnesshandlerPro.class.getName(), i.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PrimeScreenBrightnesshandlerPro.class, i).setup().get();
        // screenBrightness 1.0 is the window's full brightness.
        assertEquals(1.0f, screen.getWindow().getAttributes().screenBrightness, 0f);
    }

    // LED blink flips the flash each period while shown; pausing stops it and releases the camera.
    @Test
    public void ledBlinkFlipsFlashUntilPaused() {
        tap(R.id.led_blink);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(PrimeblinkLightPro.class.getName(), i.getComponent().getClassName());
        ActivityController<PrimeblinkLightPro> c = Robolectric.buildActivity(PrimeblinkLightPro.class, i).setup();
        Camera cam = cam(c.get());
        // The blink runs on the main looper: after setup the flash is on, and it flips every 400
        // ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FLASH_MODE_TORCH, flash(cam));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(FLASH_MODE_OFF, flash(cam));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(FLASH_MODE_TORCH, flash(cam));
        // Pausing the activity turns the flash off and releases the camera.
        c.pause();
        assertEquals(FLASH_MODE_OFF, flash(cam));
        assertTrue(shadowOf(cam).isReleased());
    }
}
