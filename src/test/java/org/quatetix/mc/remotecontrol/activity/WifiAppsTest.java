/*
 * Tests the box's files and apps over Wi-Fi, using the connected Home, the box server, the
 * temporary folder and the helpers inherited from WifiJobs. The upload test goes through the
 * permission request, the content picker and ProgressDialog; the UriPart test posts straight to
 * the box with AsyncHttpClient. The apps tests compare the quick bar, the app database and the
 * manager dialog, which manager opens. roundedBitmaps captures how RoundedImageView draws.
 */
package org.quatetix.mc.remotecontrol.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.db.AppDatabase;
import org.quatetix.mc.remotecontrol.db.entity.AppEntity;
import org.quatetix.mc.remotecontrol.dialog.MgrDialog;
import org.quatetix.mc.remotecontrol.dialog.ProgressDialog;
import org.quatetix.mc.remotecontrol.enums.AppFlag;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.utils.UriPart;
import org.quatetix.mc.remotecontrol.widget.RoundedImageView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The box's files and apps over Wi-Fi: upload, the quick bar, the manager.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAppsTest extends WifiJobs {

    @Test
    public void aPickedFileIsUploadedWholeWithProgress() throws Exception {
        connectedHome();
        // Random bytes from a fixed seed, so the upload is reproducible and a byte-for-byte
        // compare catches any lost or reordered chunk.
        byte[] bytes = new byte[300_000];
        new Random(17).nextBytes(bytes);
        File file = new File(home.getFilesDir(), "clip.bin");
        Files.write(file.toPath(), bytes);

        tap(key(PadKey.MC_UPLOAD));
        // The upload key asks for the storage permission before opening the picker.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(home.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Granted on the shadow and reported to the activity, which then starts the picker.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The authority must match a FileProvider declared for the app; otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri picked = FileProvider.getUriForFile(home, home.getPackageName() + ".utilcode.fileprovider", file);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ProgressDialog dialog = dialog(ProgressDialog.class);
        assertEquals("clip.bin", text(dialog, R.id.file_name));
        dialog.findViewById(R.id.btn_upload).performClick();
        // The dialog closes when the upload ends, polled for up to 10 s.
        Launch.until("the upload", () -> !dialog.isShowing(), 10000);
        assertEquals("100.0%", text(dialog, R.id.upload_percent));
        // The box logs name, size and the File-Length header, which this upload sets to the full
        // 300000.
        assertEquals("POST /upload file=clip.bin size=300000 File-Length=300000 200", await("POST /upload", 1));
        // The box stores uploads under the "box" folder of the temporary root.
        assertArrayEquals(bytes, Files.readAllBytes(new File(tmp.getRoot(), "box/clip.bin").toPath()));
    }

    @Test
    public void aFileSentAsAUriPartArrivesWholeWithProgress() throws Exception {
        byte[] bytes = new byte[8_000_000];
        new Random(17).nextBytes(bytes);
        File file = tmp.newFile("part.bin");
        Files.write(file.toPath(), bytes);
        FileInfo info = new FileInfo();
        info.setPath(Uri.fromFile(file));
        info.setName("part.bin");
        info.setSize(bytes.length);
        // Progress arrives on the client's thread while the test thread reads it, hence a
        // copy-on-write list.
        List<Long> progress = new CopyOnWriteArrayList<>();
        MultipartFormDataBody body = new MultipartFormDataBody();
        body.addPart(new UriPart(info, (done, total) -> progress.add(done)));
        AsyncHttpPost post = new AsyncHttpPost("http://" + box.address() + "/upload");
        post.setBody(body);
        // Blocks for at most 30 s until the box answers.
        AsyncHttpClient.getDefaultInstance().executeString(post, null).get(30, TimeUnit.SECONDS);
        // Sent as a bare part, the request carries no File-Length header, so the box logs null for
        // it.
        assertEquals("POST /upload file=part.bin size=8000000 File-Length=null 200", await("POST /upload", 1));
        assertArrayEquals(bytes, Files.readAllBytes(new File(tmp.getRoot(), "box/part.bin").toPath()));
        // The last progress value must be the whole 8000000 bytes.
        assertEquals(Long.valueOf(8_000_000), progress.get(progress.size() - 1));
    }

    @Test
    public void theBoxsAppsFillTheQuickBarAndTheTableAndATapOpensOne() {
        connectedHome();
        // The box's three apps in order, then the add entry as the last item.
        assertEquals(List.of("Browser", "Media Player", "Settings", home.getString(R.string.btn_add)), names(quick(), R.id.launcher_name));
        List<String> stored = new ArrayList<>();
        for (AppEntity row : AppDatabase.getInstance().appDao().getByDevId(box.devId())) {
            stored.add(row.getPkg_name());
        }
        // The database keeps the same three packages in the same order for this box.
        assertEquals(List.of("org.example.box.browser", "org.example.box.player", "com.android.tv.settings"), stored);
        // An icon request for the first app is awaited before checking events.
        await("GET /icon APP_LIST code=0 x=0 y=0 txt=org.example.box.browser", 1);

        // Events are read from this log index on, so earlier traffic is ignored.
        int from = box.log().size();
        // Child 1 is Media Player; its tap sends APP_OPEN with that package over the web socket.
        quick().getChildAt(1).performClick();
        Launch.until("the event", () -> events(from).size() >= 1, 5000);
        assertEquals(List.of("WS APP_OPEN code=0 x=0 y=0 txt=org.example.box.player"), events(from));
    }

    @Test
    public void theManagerMovesAnAppToTheTopAsAFavouriteAndTheNextLoadKeepsIt() {
        MgrDialog mgr = manager();
        RecyclerView list = mgr.findViewById(R.id.app_list);
        // Row 2 is Settings; its more button shows the control box.
        list.getChildAt(2).findViewById(R.id.btn_more).performClick();
        Launch.idle(10);
        View ctrl = mgr.findViewById(R.id.ctrl_box);
        press(ctrl, 0);
        press(ctrl, -1);
        Launch.idle(10);
        List<String> order = List.of("Settings", "Media Player", "Browser");
        // After the two presses Settings leads, then Media Player and Browser, with the favourite
        // mark on the top row.
        assertEquals(order, names(list, R.id.app_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.app_love).getVisibility());

        mgr.findViewById(R.id.bar_close).performClick();
        Launch.idle(10);
        List<String> bar = new ArrayList<>(order);
        bar.add(home.getString(R.string.btn_add));
        // Closing the manager makes the quick bar follow the same order, with the add entry still
        // last.
        assertEquals(bar, names(quick(), R.id.launcher_name));
        AppEntity top = AppDatabase.getInstance().appDao().getByDevId(box.devId()).get(0);
        assertEquals("com.android.tv.settings", top.getPkg_name());
        // The top stored row is Settings with exactly the LOVE flag bits set.
        assertEquals(AppFlag.LOVE.getBits(), (int) top.getFlags());

        // the next resume loads the apps again
        AtomicInteger loads = new AtomicInteger();
        // Counts onChanged calls, so the poll below sees when the next load has refilled the bar.
        quick().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads.incrementAndGet();
            }
        });
        // Pause then resume triggers the reload; the order and favourite must survive it.
        controller.pause().resume();
        Launch.until("the next load", () -> loads.get() > 0, 5000);
        assertEquals(bar, names(quick(), R.id.launcher_name));
    }

    @Test
    public void theManagersIconsStayRoundedWhenPutBackAndKeepALayoutsScaleType() {
        MgrDialog mgr = manager();
        RecyclerView list = mgr.findViewById(R.id.app_list);
        ImageView icon = list.getChildAt(0).findViewById(R.id.app_icon);
        // The icon loads asynchronously, so the poll waits for a drawable.
        Launch.until("the icon", () -> icon.getDrawable() != null, 5000);
        assertEquals(1, roundedBitmaps(icon).size());
        ViewGroup row = (ViewGroup) icon.getParent();
        row.removeView(icon);
        row.addView(icon, 0);
        // After being removed and re-added, the icon is still drawn as exactly one rounded bitmap.
        assertEquals(1, roundedBitmaps(icon).size());

        // a layout's fitXY stretches a 4x1 picture over the whole 100x100 view
        RoundedImageView fit = new RoundedImageView(mgr.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.scaleType, "fitXY").build());
        fit.setImageBitmap(Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888));
        fit.layout(0, 0, 100, 100);
        Matrix matrix = new Matrix();
        roundedBitmaps(fit).get(0).getLocalMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        // A 4x1 bitmap over 100x100 gives x scale 99/4 = 24.75 and y scale 99/1 = 99.
        assertEquals(99 / 4f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(99f, values[Matrix.MSCALE_Y], 0.01f);
    }

    /**
     * Home connected, and the manager its quick bar's last entry opens, listing the three apps.
     */
    MgrDialog manager() {
        connectedHome();
        // Child 3 is the last entry, the add item, which opens the manager.
        quick().getChildAt(3).performClick();
        MgrDialog mgr = dialog(MgrDialog.class);
        RecyclerView list = mgr.findViewById(R.id.app_list);
        // Waits until all three stored apps are laid out as rows.
        Launch.until("the stored apps", () -> list.getChildCount() == 3, 5000);
        return mgr;
    }

    /**
     * The bitmaps the view draws as rounded rectangles, by their shaders.
     */
    static List<BitmapShader> roundedBitmaps(View view) {
        List<BitmapShader> drawn = new ArrayList<>();
        // The canvas only records drawRoundRect calls; the view must already have a non-zero size,
        // or createBitmap throws IllegalArgumentException.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                // Only bitmap shaders count, so rounded rectangles filled with a plain colour are
                // ignored.
                if (paint.getShader() instanceof BitmapShader) {
                    drawn.add((BitmapShader) paint.getShader());
                }
            }
        });
        return drawn;
    }

    static List<String> names(ViewGroup list, int id) {
        List<String> names = new ArrayList<>();
        // Reads the text view of each attached child in layout order; items not laid out are not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }
}
