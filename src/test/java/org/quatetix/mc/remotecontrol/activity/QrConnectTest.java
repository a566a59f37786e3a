/*
 * Tests connecting to a TV box from a QR code. A TvBoxStub HTTP server on loopback plays the box.
 * Home's scan key goes through the camera permission request and the scan screen, and the scanned
 * text is handed to Home as that screen's activity result. The helpers at the end build the fakes:
 * backCamera registers a camera CameraX can bind, answerCameraRequest returns the permission
 * dialog's answer, scanned feeds in a text, and payload builds a box record with
 * ASDevInfo.serialize. The other tests cover ScanBinding's mapping of image points onto the
 * preview, launchForResult's callback, ScannerView with partial attributes, and the Mac and
 * ASDevInfo codecs.
 */
package org.quatetix.mc.remotecontrol.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.binding.ScanBinding;
import org.quatetix.mc.remotecontrol.activity.model.ASDevInfo;
import org.quatetix.mc.remotecontrol.enums.InputMethod;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.stubs.TvBoxStub;
import org.quatetix.mc.remotecontrol.utils.Activities;
import org.quatetix.mc.remotecontrol.utils.Mac;
import org.quatetix.mc.remotecontrol.widget.ScannerView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Connect by QR code. The camera frames and ML Kit's native decoder cannot run here, so the
 * decoded text is handed to Home as the scan screen's result, as the camera would.
 */
@RunWith(RobolectricTestRunner.class)
public class QrConnectTest {
    /**
     * This name is written into each payload; once connected, the header must show exactly this
     * text.
     */
    private static final String BOX = "Loopback TV Box Stub";

    /**
     * The rule gives each test a new folder for the box stub and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanKeyOpensTheScannerAndAScannedBoxPairsAndConnects() throws Exception {
        // Port 0 leaves the choice of port to the system; the port in use is read back with
        // box.port() for the payloads.
        TvBoxStub box = new TvBoxStub("1234", tmp.newFolder()).start(0);
        ActivityController<HomeActivity> controller = Launch.home();
        try {
            HomeActivity home = controller.get();
            ShadowActivity shadow = shadowOf(home);
            Application app = home.getApplication();
            // The camera is registered before the scan screen is built, so CameraX has one to
            // bind.
            backCamera(app);
            // Starts queued during launch are dropped, so later reads see only this test's starts.
            shadowOf(app).clearNextStartedActivities();

            // denied: nothing opens
            answerCameraRequest(home, false);
            assertNull(shadow.getNextStartedActivityForResult());

            // granted: the scan screen opens, binds its preview and closes from its close button
            ShadowActivity.IntentForResult scan = answerCameraRequest(home, true);
            assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
            // Home asks for the scan with request code 3010; the same intent is used later to hand
            // back the result.
            assertEquals(3010, scan.requestCode);
            ActivityController<ScanActivity> scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup();
            ViewGroup preview = scanner.get().findViewById(R.id.camera_preview);
            // CameraX binds to the back camera and asks the PreviewView for a surface (its SurfaceView
            // child); no surface is ever created here, so no frame reaches ML Kit
            Launch.until("the preview's surface", () -> preview.getChildCount() > 0, 10_000);
            // paused (another app, a permission dialog) and resumed, it binds again with a live analyser
            scanner.pause().resume();
            Launch.idle(10);
            // After pause and resume, the camera executor, read by its field name, must still be
            // live.
            assertFalse(((ExecutorService) ReflectionHelpers.getField(scanner.get(), "mCameraExecutor")).isShutdown());
            scanner.get().findViewById(R.id.scan_close).performClick();
            Launch.idle(10);
            assertTrue(scanner.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner.get()).getResultCode());
            // Closing returns an empty text, not a missing extra.
            assertEquals("", shadowOf(scanner.get()).getResultIntent().getStringExtra("text"));
            // Robolectric does not pass results between activities, so the cancelled result is
            // handed to Home here.
            shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, shadowOf(scanner.get()).getResultIntent());
            // The scanner is taken through pause, stop and destroy before the next scans start.
            scanner.pause().stop().destroy();

            // a URL opens the browser
            scanned(home, "https://example.org/rc?x=1");
            Intent browser = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse("https://example.org/rc?x=1"), browser.getData());

            // a bad IP (packed as 0.0.0.0), 0.0.0.0, port 0 and a cut record are ignored
            int port = box.port();
            // good is the record the box should accept; its first 40 characters form the cut
            // record.
            String good = payload(box, "127.0.0.1", port);
            for (String text : new String[]{payload(box, "127.0.0.256", port), payload(box, "0.0.0.0", port),
                    payload(box, "127.0.0.1", 0), good.substring(0, 40)}) {
                scanned(home, text);
            }
            // None of the four bad texts starts an activity.
            assertNull(shadow.getNextStartedActivityForResult());

            // the box's record pairs with its code (act=2), then connects with the new session
            scanned(home, good);
            // Waits up to 10 s for the stub to log the pair request.
            String paired = box.waitFor("GET /pair", 1, 10_000);
            assertNotNull(paired);
            assertTrue(paired, paired.startsWith("GET /pair act=2 ") && paired.contains(" 200 sid="));
            // The session id is everything after " sid=", which is 5 characters long: a line
            // ending in "200 sid=abc" gives "abc". The connect request must carry this exact
            // value.
            String sid = paired.substring(paired.indexOf(" sid=") + 5);
            assertNotNull(box.waitFor("GET /connect sid=" + sid + " 200", 1, 10_000));
            TextView name = home.findViewById(R.id.conn_name);
            Launch.until("the header shows the box", () -> BOX.equals(name.getText().toString()), 10_000);
            // Both the header text and the current device are set from answers on other threads,
            // so the looper is pumped until each one shows.
            Launch.until("the box is the current device", () -> RControl.getInstance().getCurrentDevice() != null, 10_000);
            // Exactly one pair request was made: the bad records and the connect did not pair
            // again.
            assertEquals(List.of(paired), box.lines("GET /pair"));

            // the status dialog's scan method opens the scan screen again
            home.findViewById(R.id.conn_layout).performClick();
            Launch.idle(100);
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(InputMethod.SCAN).performClick();
            Launch.idle(100);
            ShadowActivity.IntentForResult again = shadow.getNextStartedActivityForResult();
            assertEquals(ScanActivity.class.getName(), again.intent.getComponent().getClassName());
        } finally {
            // Stopping the stub in finally frees its port even when an assertion fails.
            box.stop();
        }
    }

    @Test
    public void scanBindingMapsImagePointsOntoThePreview() {
        // a 200x100 image on a 400x800 preview: fit scales by 2 (offset y 300), fill by 8 (offset x -600)
        ScanBinding binding = new ScanBinding();
        binding.previewView = new PreviewView(RuntimeEnvironment.getApplication());
        binding.previewView.layout(0, 0, 400, 800);
        binding.previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
        // a box keeps its size; upright at 90 degrees the image is 100x200 and fits by 4
        assertEquals(new Rect(20, 320, 40, 330), binding.mapping(200, 100, new Rect(10, 10, 30, 20), 0));
        // At 90 degrees the scale is 4 with no offset, so 10*4=40 on both axes, plus 20 and 10 for
        // the size.
        assertEquals(new Rect(40, 40, 60, 50), binding.mapping(200, 100, new Rect(10, 10, 30, 20), 90));
        // With fit, (0,0) maps to (0,300) and (200,100) maps to (400,500).
        assertArrayEquals(new float[]{0, 300, 400, 500}, map(binding, 0), 0.01f);
        // turned 90 degrees clockwise, the image's top-left corner lands top-right
        assertArrayEquals(new float[]{400, 0, 0, 800}, map(binding, 90), 0.01f);
        binding.previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        // Fill scales by 8, so the image is 1600 wide; centred on 400, that gives an x offset of
        // (400-1600)/2=-600, and (200,100) maps to (1000,800).
        assertArrayEquals(new float[]{-600, 0, 1000, 800}, map(binding, 0), 0.01f);
    }

    /**
     * The image's top-left and bottom-right corners in the preview.
     */
    private static float[] map(ScanBinding binding, int rotation) {
        // Points are x,y pairs, mapped in place.
        float[] points = {0, 0, 200, 100};
        binding.calculateTransformMatrix(new Size(200, 100), rotation).mapPoints(points);
        return points;
    }

    @Test
    public void theScanScreenLaunchedForAResultFromAStartedHomeHandsItsTextBack() {
        HomeActivity home = Launch.home().get();
        shadowOf(home.getApplication()).clearNextStartedActivities();
        List<String> texts = new ArrayList<>();
        // The callback records each text, so the test sees that it ran once with the delivered
        // value.
        Activities.launchForResult(home, ScanActivity.class, data -> texts.add(data.getStringExtra("text")));
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("text", "http://192.0.2.5/"));
        assertEquals(List.of("http://192.0.2.5/"), texts);
    }

    @Test
    public void scanFramesWithoutABarHeightOrColoursLayOutAndDraw() {
        // Only Launch.fresh is called, without Home, so the scan screen is built directly from its
        // own intent.
        Application app = Launch.fresh();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class)).setup().get();
        ViewGroup overlay = scan.findViewById(R.id.scan_overlay);
        // One ScannerView has no attributes and one has only a bar height with no colours; both
        // must measure to 200 px and draw.
        ScannerView plain = new ScannerView(scan);
        ScannerView uncoloured = new ScannerView(scan, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.RC_scanBarHeight, "48dp").build());
        overlay.addView(plain, new FrameLayout.LayoutParams(200, 200));
        overlay.addView(uncoloured, new FrameLayout.LayoutParams(200, 200));
        Launch.idle(100);
        assertEquals(200, plain.getHeight());
        assertEquals(200, uncoloured.getHeight());
        // Drawing the whole overlay runs both views' drawing code; this step passes if nothing
        // throws.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void qrRecordPacksAddressesAndRejectsBrokenText() {
        // The first octet goes in the top byte: (192<<24)|(0<<16)|(2<<8)|5.
        assertEquals(0xC0000205, Mac.ipv4ToInt("192.0.2.5"));
        assertEquals("192.0.2.5", Mac.intToIpv4(0xC0000205));
        assertEquals("255.255.255.255", Mac.intToIpv4(Mac.ipv4ToInt("255.255.255.255")));
        for (String ip : new String[]{null, "", "127.0.0.256", "1.2.3", "1.2.3.4:80"}) {
            assertEquals(ip, 0, Mac.ipv4ToInt(ip));
        }
        // Colon, dash and dotted-group forms all parse to the same 48-bit value.
        for (String mac : new String[]{"AA:BB:CC:DD:EE:0F", "aa-bb-cc-dd-ee-0f", "aabb.ccdd.ee0f"}) {
            assertEquals(mac, 0xAABBCCDDEE0FL, Mac.macToLong(mac));
        }
        assertEquals(0L, Mac.macToLong(""));
        // A MAC with only three groups gives 0, and 0 formats as an empty string.
        assertEquals(0L, Mac.macToLong("AA:BB:CC"));
        assertEquals("AA-BB-CC-DD-EE-0F", Mac.longToMac(0xAABBCCDDEE0FL, "-"));
        assertEquals("", Mac.longToMac(0, ":"));

        ASDevInfo dev = new ASDevInfo();
        dev.setDev_id(" box-7 ");
        dev.setName("客厅 TV");
        dev.setIp("192.0.2.5");
        dev.setHttp_port(8080);
        dev.setHttp_pair_code(1234);
        dev.setAdb_port(5555);
        dev.setAdb_pair_code(-1);
        dev.setW_mac("aa-bb-cc-dd-ee-0f");
        dev.setE_mac("");
        // In the round trip the dev id comes back trimmed and the MAC comes back upper-case with
        // colons. The empty e_mac and the unset b_mac both read back as an empty string.
        ASDevInfo read = ASDevInfo.deserialize(dev.serialize());
        assertEquals(List.of("box-7", "客厅 TV", "192.0.2.5", 8080, 1234, 5555, -1, "AA:BB:CC:DD:EE:0F", "", ""),
                List.of(read.getDev_id(), read.getName(), read.getIp(), read.getHttp_port(), read.getHttp_pair_code(),
                        read.getAdb_port(), read.getAdb_pair_code(), read.getW_mac(), read.getE_mac(), read.getB_mac()));

        ASDevInfo empty = new ASDevInfo();
        empty.setDev_id("");
        empty.setName("");
        // A record holding only empty texts and unset numbers serialises to 64 characters.
        assertEquals(64, empty.serialize().length());
        // A null, empty, non-Base64 or truncated text deserialises to null instead of throwing.
        for (String text : new String[]{null, "", "not base64!", dev.serialize().substring(0, 40)}) {
            assertNull(text, ASDevInfo.deserialize(text));
        }
    }

    /**
     * A back camera for CameraX on Robolectric's camera service, with sizes a 320x470 screen can
     * preview (formats are HAL ones: 0x22 private, 0x23 YUV, 0x21 JPEG blob).
     */
    private static void backCamera(Application app) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // Each of the three formats gets the same two sizes.
        for (int format : new int[]{0x22, ImageFormat.YUV_420_888, 0x21}) {
            sizes.addOutputSize(format, new Size(1280, 720)).addOutputSize(format, new Size(320, 240));
        }
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // The camera is registered as id "0" on the shadow CameraManager.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
    }

    /**
     * Taps the scan key; the camera permission is asked, and the system's answer (granted or
     * denied) comes back as the permission request's activity result.
     */
    private static ShadowActivity.IntentForResult answerCameraRequest(HomeActivity home, boolean grant) {
        home.findViewById(R.id.kb_scan).performClick();
        Launch.idle(10);
        // The permission request shows up as an activity started for a result, with the asked
        // names as an extra.
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked));
        if (grant) {
            // Granting in the shadow application lets later permission checks pass; a denial
            // leaves the permission ungranted.
            shadowOf(home.getApplication()).grantPermissions(asked);
        }
        // The result intent has the same shape as the system's: the names, plus one result code
        // for each name.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        // This is null when the denial opened nothing, and the scan screen's start when permission
        // was granted.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Taps the scan key (the camera permission is granted) and hands Home the scan screen's
     * result with the text, as a scan does.
     */
    private static void scanned(HomeActivity home, String text) {
        home.findViewById(R.id.kb_scan).performClick();
        Launch.idle(10);
        // The permission was granted earlier in the test, so the tap goes straight to the scan
        // screen.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("text", text));
        // Idling lets Home act on the text before the next call.
        Launch.idle(10);
    }

    private static String payload(TvBoxStub box, String ip, int port) {
        // Only the id, name, IP, HTTP port and pair code are set; the pair code 1234 matches the
        // code the box stub was started with.
        ASDevInfo dev = new ASDevInfo();
        dev.setDev_id(box.devId());
        dev.setName(BOX);
        dev.setIp(ip);
        dev.setHttp_port(port);
        dev.setHttp_pair_code(1234);
        return dev.serialize();
    }
}
