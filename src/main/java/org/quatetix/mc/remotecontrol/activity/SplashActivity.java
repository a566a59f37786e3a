/*
 * Shows a splash layout with a skip button, then opens the home screen once and finishes, either
 * when skip is tapped or when a fixed delay ends. On Android 12 and up it installs the system
 * splash screen and keeps it up until MIN_SPLASH_DURATION has passed since onCreate began. It then
 * shrinks and fades the splash icon before removing it. Below Android 12 it hides the navigation
 * bar each time the window gains focus. The handler's pending jump is dropped in onDestroy.
 */
package org.quatetix.mc.remotecontrol.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import androidx.activity.ComponentActivity;
import androidx.core.splashscreen.SplashScreen;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Views;

public class SplashActivity extends ComponentActivity {

    private final static String TAG = "【Splash】";
    /**
     * Milliseconds, measured from startTime, during which the Android 12+ system splash stays on
     * screen.
     */
    private final static int MIN_SPLASH_DURATION = 1500;
    /**
     * Milliseconds after onCreate at which the home screen opens on its own unless skip was tapped
     * earlier.
     */
    private final static int MAX_ADV_DURATION = 3000;

    private Animation mFadeOutAnimation;
    /**
     * Set by the first toHome call, so the skip tap and the timer together start HomeActivity
     * once.
     */
    private boolean toHome = false;
    private long startTime;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            startTime = System.currentTimeMillis();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Logs.info(TAG, "Android 12+");

                // installSplashScreen must run before super.onCreate, which is why the two
                // branches call super at different points.
                final SplashScreen screen = SplashScreen.installSplashScreen(this);

                super.onCreate(savedInstanceState);

                // The condition is polled while the splash shows: at 900 ms it returns true and
                // the splash stays; at 1600 ms it returns false and the exit animation may run.
                screen.setKeepOnScreenCondition(
                        () -> System.currentTimeMillis() - startTime < MIN_SPLASH_DURATION);

                screen.setOnExitAnimationListener(provider -> {
                    Logs.debug(TAG, "onExitAnimationListener");

                    // Over 500 ms the icon shrinks to half size and fades to transparent;
                    // provider.remove in the end action takes the splash view away, without which
                    // it would stay over the layout.
                    provider.getIconView().animate()
                            .setDuration(500)
                            .scaleX(.5F)
                            .scaleY(.5F)
                            .alpha(0)
                            .withEndAction(provider::remove)
                            .start();
                });
                setContentView(R.layout.splash_activity);

                Views.setOnClickListener(findViewById(R.id.btn_skip), v -> toHome());
                // 延迟后跳转
                mHandler.postDelayed(this::toHome, MAX_ADV_DURATION);
            } else {
                Logs.info(TAG, "Android 11-");

                super.onCreate(savedInstanceState);
                setContentView(R.layout.splash_activity);

                Views.setOnClickListener(findViewById(R.id.btn_skip), v -> toHome());
                // 延迟后跳转
                mHandler.postDelayed(this::toHome, MAX_ADV_DURATION);
            }
        } catch (Throwable e) {
            // Any failure is logged and swallowed; if it happens before postDelayed, no automatic
            // jump to the home screen is scheduled.
            Logs.error(e, TAG, "onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so the delayed toHome cannot run after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Hide the navigation bar below Android 12
                hideSystemUI();
            }
        }
    }

    private void hideSystemUI() {
        // IMMERSIVE_STICKY lets the navigation bar reappear briefly on an edge swipe and hide
        // again on its own.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }

    private void toHome() {
        if (!toHome) {
            toHome = true;
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
