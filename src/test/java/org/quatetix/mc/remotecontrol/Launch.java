package org.quatetix.mc.remotecontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.SplashActivity;
import org.quatetix.mc.remotecontrol.api.APIService;
import org.quatetix.mc.remotecontrol.bluetooth.BluHidService;
import org.quatetix.mc.remotecontrol.db.AppDatabase;
import org.quatetix.mc.remotecontrol.Infrared.IRService;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app for the tests as a phone does: a fresh process (the singletons of the app, the
 * local broadcast manager and ML Kit are cleared, since Robolectric keeps static state between
 * tests), the manifest's providers created (they initialise utilcodex and ML Kit), then the
 * launcher activity, skipped to Home.
 */
public final class Launch {

    private Launch() {
    }

    public static Application fresh() {
        for (Class<?> type : new Class<?>[]{RControl.class, APIService.class, IRService.class,
                BluHidService.class, RCSettings.class, AppDatabase.class, LocalBroadcastManager.class,
                MlKitContext.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /**
     * The launcher's intent to the splash, skip, and the Home it opens, resumed.
     */
    public static ActivityController<HomeActivity> home() {
        Application app = fresh();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        splash.findViewById(R.id.btn_skip).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /**
     * A finger's touch event at (x, y) on the view; true when the view handled it.
     */
    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for answers that arrive on other threads
     * (sockets, HTTP); fails after the timeout.
     */
    public static void until(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
