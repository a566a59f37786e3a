package org.quatetix.mc.remotecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.stubs.ApiServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start. Android is the app's host and Robolectric stands in for it here: this runs the
 * launcher activity as a phone's launcher would, follows each screen to the one it opens, prints
 * the activities reached and writes a PNG of each screen (and of a dialog it shows) under
 * target/start/. The update server's stand-in (ApiServerStub) runs beside it, since Home asks it
 * for a newer version when it starts.
 * <p>
 * Run: {@code mvn -B -q test -Dtest=StartApp} (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-port-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try (ApiServerStub api = new ApiServerStub()) {
            api.pointApp();
            Application app = Launch.fresh();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int step = 1; intent != null; step++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("【Start】 " + step + ". " + type.getSimpleName());
                screenshot(activity.getWindow().getDecorView(), step + "-" + type.getSimpleName());
                // the screen's own timers and the answers of the hosts it asks
                for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(10);
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("【Start】    shows " + dialog.getClass().getSimpleName());
                    screenshot(dialog.getWindow().getDecorView(), step + "-" + type.getSimpleName() + "-" + dialog.getClass().getSimpleName());
                }
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null) {
                    System.out.println("【Start】    opens " + intent.getComponent().getShortClassName()
                            + (activity.isFinishing() ? ", finishes " + type.getSimpleName() : ""));
                }
            }
        }
    }

    private static void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("【Start】    screen: " + file);
    }
}
