/*
 * Launches SplashActivity from the package's launcher intent and advances the main looper by hand,
 * checking that Home starts only after skip or after 3 s, and only once per splash.
 */
package org.quatetix.mc.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks the manifest makes SplashActivity the launcher entry before building it.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void skipOrThreeSecondsOpenHomeExactlyOnce() {
        SplashActivity splash = launch();
        // 2900 ms is still under the 3 s delay, so nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());

        splash.findViewById(R.id.btn_skip).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // One more second carries the clock past 3 s; the timer now due must not start Home a
        // second time after skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        SplashActivity waited = launch();
        // Left alone, a new splash opens Home once the full 3 s have passed and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waited.isFinishing());
        // Only one Home intent for the waited splash.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
