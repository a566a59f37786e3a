/*
 * Drives RadarActivity under Robolectric on top of HomeActivity, with a TvBoxStub HTTP server on
 * the loopback address as the Wi-Fi box. Each test launches Home, opens the radar through open and
 * started (which store the radar's controller in the radar field), and feeds it input through the
 * shadows. NSD discovery and resolve callbacks come through resolve and service, and Bluetooth
 * ACTION_FOUND broadcasts come through found. It then reads rows, sweep state and the result
 * Intent that back hands to Home. The box is started in setUp and stopped in tearDown, so every
 * test gets its own server and folder.
 */
package org.quatetix.mc.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.bluetooth.BluScanner;
import org.quatetix.mc.remotecontrol.dialog.AddrDialog;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.stubs.TvBoxStub;
import org.quatetix.mc.remotecontrol.widget.RadarView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The radar on a phone-sized screen: NSD's answers name the Wi-Fi stand-in (TvBoxStub), which
 * the app checks with /info; the adapter's discovery broadcasts bring a Bluetooth box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class RadarTest {
    /**
     * The shadow NsdManager keys its discovery listeners by service type, so this must equal the
     * type the radar discovers; with any other value every lookup here finds no listener.
     */
    private static final String NSD_TYPE = "_aurora._tcp.";
    /**
     * Rows and Home's header are expected to show this name, although the NSD service handed to
     * the radar is named "box".
     */
    private static final String BOX = "Loopback TV Box Stub";
    /**
     * found always reports this one address, so a second report is the same device, which the list
     * must not add twice.
     */
    private static final String BT_MAC = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application; permissions, features and broadcasts all go through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default adapter is shadowed, so tests can switch it on or off and read isDiscovering.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Served from a fresh temporary folder on the port it reports through port() and address().
     */
    private TvBoxStub box;
    /**
     * Both controllers are set by the helpers: home by each test, radar by started each time a
     * radar is built.
     */
    private ActivityController<HomeActivity> home;
    private ActivityController<RadarActivity> radar;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity exists, so the radar's first setup already sees the
        // Bluetooth scan and connect permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(adapter).setEnabled(true);
        // Started on port 0; tests read the port in use back through port() and address() rather
        // than assuming one.
        box = new TvBoxStub("1234", tmp.newFolder()).start(0);
    }

    @After
    public void tearDown() {
        box.stop();
    }

    @Test
    public void homeWithNoDeviceOpensTheRadarThatListsTheBoxesFoundAndConnectsTheChosenOne() throws Exception {
        home = Launch.home();
        // close returns with nothing; the manual address opens the address dialog
        open(ConnectType.NONE).findViewById(R.id.bar_close).performClick();
        // back returns the radar's result data; its "action" extra is 0 for close, 2 for the
        // manual address and 1 for a chosen device.
        Intent closed = back();
        assertEquals(0, closed.getIntExtra("action", -1));
        assertFalse(closed.hasExtra("dev"));
        assertNull(ShadowDialog.getLatestDialog());
        // Close must not open a dialog or start anything from Home; getNextStartedActivity also
        // consumes the queue, so later checks start empty.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        open(ConnectType.NONE).findViewById(R.id.addr_input).performClick();
        assertEquals(2, back().getIntExtra("action", -1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddrDialog);
        // Dismissed so the address dialog does not stay over Home for the rest of the test.
        ShadowDialog.getLatestDialog().dismiss();

        RadarActivity radar = open(ConnectType.NONE);
        assertEquals(app.getString(R.string.title_radar), text(radar, R.id.bar_title));
        assertEquals(app.getString(R.string.hint_sweep_doing), text(radar, R.id.sweep_hint));
        assertTrue(sweeping(radar));
        // The refresh button stays hidden while a sweep runs.
        assertEquals(View.GONE, radar.findViewById(R.id.sweep_refresh).getVisibility());

        resolve(radar);
        // The /info check runs off the main thread, so the row is polled for up to 5 s instead of
        // asserted at once.
        Launch.until("the box checked", () -> count(radar) == 1, 5000);
        found("BT Box");
        // Rows keep the order devices were found: the Wi-Fi box first, then the Bluetooth one,
        // each as "icon|name|address".
        assertEquals(List.of("Wi-Fi|" + BOX + "|" + box.address(), "BT|BT Box|" + BT_MAC), rows(radar));
        assertEquals("2", text(radar, R.id.dev_count));
        // Exactly one successful /info request, so one NSD answer costs one check.
        assertEquals(1, box.lines("GET /info 200").size());

        // the sweep ends after 15 s, the adapter's discovery before; refresh clears the list and sweeps again
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Idles 15000 ms so the 15 s sweep reaches its end after the adapter's discovery has
        // already finished.
        Launch.idle(15000);
        assertEquals(app.getString(R.string.hint_sweep_done), text(radar, R.id.sweep_hint));
        assertFalse(sweeping(radar));
        radar.findViewById(R.id.sweep_refresh).performClick();
        Launch.idle(10);
        assertEquals(List.of(), rows(radar));
        // INVISIBLE rather than GONE, so the empty count keeps its place in the layout.
        assertEquals(View.INVISIBLE, radar.findViewById(R.id.dev_count).getVisibility());
        assertTrue(sweeping(radar));
        assertTrue(adapter.isDiscovering());
        // After a refresh NSD must report and resolve the box again; the old answers are not
        // reused.
        resolve(radar);
        Launch.until("the box checked again", () -> count(radar) == 1, 5000);

        // Row 0 is the Wi-Fi box, since Bluetooth was not reported again after the refresh.
        row(radar, 0).findViewById(R.id.dev_conn).performClick();
        Intent result = back();
        assertEquals(1, result.getIntExtra("action", -1));
        assertEquals(box.address(), ((DevInfo) result.getSerializableExtra("dev")).getAddress());
        // The connect request is made only after Home receives the result, so it is awaited on the
        // box log.
        assertNotNull(box.waitFor("GET /connect", 1, 5000));
        assertEquals(1, box.lines("GET /connect").size());
        Launch.until("the header", () -> BOX.equals(text(home.get(), R.id.conn_name)), 5000);
    }

    @Test
    public void aBoxReportedTwiceIsListedOnceAndPauseStopsTheSweep() throws Exception {
        home = Launch.home();
        RadarActivity radar = open(ConnectType.NONE);
        resolve(radar);
        // The same service found and resolved twice leads to two /info checks but a single row.
        resolve(radar);
        // both checks answered and reported (the scanner logs each device it reports)
        Launch.until("both reports", () -> ShadowLog.getLogsForTag("【Radar】").stream()
                .filter(log -> log.msg.startsWith("found: WIFI")).count() == 2, 5000);
        // Both checks reached the box, so the duplicate is dropped by the list, not by skipping
        // the request.
        assertEquals(2, box.lines("GET /info 200").size());
        found("BT Box");
        found("BT Box");
        assertEquals(List.of("Wi-Fi|" + BOX + "|" + box.address(), "BT|BT Box|" + BT_MAC), rows(radar));
        assertEquals("2", text(radar, R.id.dev_count));

        // this.radar is the controller field; the local radar is the activity it built.
        this.radar.pause();
        // Pausing removes every NSD discovery listener, stops adapter discovery and halts the
        // sweep animation.
        assertEquals(0, discovering(radar));
        assertFalse(adapter.isDiscovering());
        assertFalse(sweeping(radar));
        assertEquals(app.getString(R.string.hint_sweep_done), text(radar, R.id.sweep_hint));
    }

    @Test
    public void twoServicesFoundTogetherAreResolvedOneAfterTheOther() throws Exception {
        home = Launch.home();
        RadarActivity radar = open(ConnectType.NONE);
        NsdManager nsd = (NsdManager) radar.getSystemService(Context.NSD_SERVICE);
        // Two names give two distinct services, each with its own resolve listeners in the shadow.
        NsdServiceInfo first = service("box"), second = service("box 2");
        // Both are found before either resolve answers, which is the case the radar must
        // serialise.
        for (NsdManager.DiscoveryListener listener : shadowOf(nsd).getDiscoveryListeners(NSD_TYPE)) {
            listener.onServiceFound(first);
            listener.onServiceFound(second);
        }
        // as on a platform with one resolve at a time, a resolve asked while the first runs fails
        List<NsdManager.ResolveListener> early = shadowOf(nsd).getResolveListeners(second);
        // Null or empty when the radar held the second service back instead of resolving it at
        // once; failed is then 0.
        int failed = early == null ? 0 : early.size();
        for (int i = 0; i < failed; i++) {
            early.get(i).onResolveFailed(second, NsdManager.FAILURE_ALREADY_ACTIVE);
        }
        // Answering the first resolve is what must start, or restart, the resolve of the second.
        shadowOf(nsd).getResolveListeners(first).get(0).onServiceResolved(first);
        List<NsdManager.ResolveListener> later = shadowOf(nsd).getResolveListeners(second);
        // Exactly one further resolve of the second after its failures; e.g. one early failed try
        // gives failed 1, a list of 2, and index 1 answered next.
        assertEquals(failed + 1, later.size());
        later.get(failed).onServiceResolved(second);
        // Both resolved services reach the box, each giving one successful /info.
        Launch.until("both checked", () -> box.lines("GET /info 200").size() == 2, 5000);
    }

    @Test
    public void theRadarOpenedForOneTypeListsOnlyThatType() throws Exception {
        // a Wi-Fi box connected at the start; the status dialog switches to Bluetooth, which has
        // no last device, so the radar opens for Bluetooth only
        DevInfo last = new DevInfo(ConnectType.WIFI, BOX, "127.0.0.1", box.port());
        last.setSessionId(box.issueSession());
        new RCPreferences(app).setLastDevInfo(last);
        new RCPreferences(app).setLastConnectType(ConnectType.WIFI);
        home = Launch.home();
        // The connection is made asynchronously, so it is polled for up to 5 s.
        Launch.until("connected", () -> RControl.getInstance().getCurrentDevice() != null, 5000);
        home.get().findViewById(R.id.conn_layout).performClick();
        Launch.idle(10);
        ViewGroup types = ShadowDialog.getLatestDialog().findViewById(R.id.conn_types);
        // Each type view in the status dialog is tagged with its ConnectType.
        types.findViewWithTag(ConnectType.BLU).performClick();
        Launch.idle(500);
        // started also checks that the intent's "tag" extra is the BLU ordinal.
        RadarActivity radar = started(ConnectType.BLU);

        // Opened for Bluetooth only, the radar registers no NSD discovery listener.
        assertEquals(0, discovering(radar));
        found("BT Box");
        assertEquals(List.of("BT|BT Box|" + BT_MAC), rows(radar));
    }

    @Test
    public void withBluetoothOffItsPanelShowsAndItsButtonTurnsItOn() throws Exception {
        // Switched off before Home launches, so the radar opens with Bluetooth already off.
        shadowOf(adapter).setEnabled(false);
        home = Launch.home();
        RadarActivity radar = open(ConnectType.NONE);
        assertEquals(View.VISIBLE, radar.findViewById(R.id.bluetooth_layout).getVisibility());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.enable_btn).getVisibility());
        assertFalse(adapter.isDiscovering());

        // the system's prompt covers the radar, which stops its sweep; turned on, a new one starts
        radar.findViewById(R.id.enable_btn).performClick();
        // The enable prompt is started for a result, so the radar can react when it comes back.
        Intent enable = shadowOf(radar).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        this.radar.pause();
        assertFalse(sweeping(radar));
        // Turned on before the result is delivered, so the radar sees the adapter on when it
        // handles RESULT_OK.
        shadowOf(adapter).setEnabled(true);
        // The result is delivered before resume, the order the platform uses when an activity
        // returns to the front.
        shadowOf(radar).receiveResult(enable, Activity.RESULT_OK, null);
        this.radar.resume();
        assertEquals(View.GONE, radar.findViewById(R.id.bluetooth_layout).getVisibility());
        assertTrue(sweeping(radar));
        found("BT Box");
        assertEquals(List.of("BT|BT Box|" + BT_MAC), rows(radar));
    }

    @Test
    public void discoveryStartedAgainKeepsRunningWhenTheCancelledOneReportsFinished() {
        List<String> found = new ArrayList<>();
        // Built on a bare activity with a null second argument, BluScanner reports each found
        // device to the callback, which records its address.
        BluScanner scanner = new BluScanner(Robolectric.buildActivity(Activity.class).setup().get(),
                null, device -> found.add(device.getAddress()));
        scanner.start();
        // the second start cancels the first discovery, whose finished broadcast comes after
        scanner.start();
        // The late finished broadcast of the cancelled first discovery.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Launch.idle(10);
        // The late broadcast must not stop the second discovery, which is still running.
        assertTrue(adapter.isDiscovering());
        found("BT Box");
        // One address: the device was reported once, by the discovery still running.
        assertEquals(List.of(BT_MAC), found);
    }

    @Test
    public void theRadarTakenOutAndPutBackAtAnotherSizeSweepsOn() throws Exception {
        home = Launch.home();
        RadarActivity radar = open(ConnectType.NONE);
        View view = radar.findViewById(R.id.radar_view);
        ViewGroup frame = (ViewGroup) view.getParent();
        frame.removeView(view);
        // Re-added with fixed 300x300 params, a different size from the first layout.
        frame.addView(view, new FrameLayout.LayoutParams(300, 300));
        // Idles so a layout pass gives the view its new width.
        Launch.idle(100);
        assertEquals(300, view.getWidth());
        assertTrue(sweeping(radar));
    }

    /**
     * A tap on Home's connection header, then the radar Home started.
     */
    private RadarActivity open(ConnectType type) {
        // Idles after the click so the radar intent Home starts is recorded before started reads
        // it.
        home.get().findViewById(R.id.conn_layout).performClick();
        Launch.idle(10);
        return started(type);
    }

    /**
     * The radar built from the intent Home started, over Home, which pauses and stops.
     */
    private RadarActivity started(ConnectType type) {
        // Reading the next started intent also removes it from Home's queue.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(type.ordinal(), started.getIntExtra("tag", -1));
        // Home is paused and stopped before the radar is built, as when a new activity covers it.
        home.pause().stop();
        // setup runs create, start and resume; the field now drives this radar for back and the
        // tests.
        radar = Robolectric.buildActivity(RadarActivity.class, started).setup();
        return radar.get();
    }

    /**
     * The radar finished: its result goes to Home, which comes back to the front; returns it.
     */
    private Intent back() {
        // Lets the radar's finish run before its state is read.
        Launch.idle(10);
        assertTrue(radar.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radar.get()).getResultCode());
        Intent data = shadowOf(radar.get()).getResultIntent();
        // Replays the platform's order on return: radar paused, result to Home, Home restarted and
        // resumed, then radar stopped and destroyed.
        radar.pause();
        // The radar's own intent identifies the request that Home started.
        shadowOf(home.get()).receiveResult(radar.getIntent(), Activity.RESULT_OK, data);
        home.restart().resume();
        radar.stop().destroy();
        Launch.idle(10);
        return data;
    }

    /**
     * NSD finds the box's service and resolves it to the stand-in's port on this machine.
     */
    private void resolve(RadarActivity radar) throws Exception {
        NsdManager nsd = (NsdManager) radar.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo service = service("box");
        for (NsdManager.DiscoveryListener listener : shadowOf(nsd).getDiscoveryListeners(NSD_TYPE)) {
            // Every discovery listener is told, since the shadow may hold more than one for the
            // type.
            listener.onServiceFound(service);
        }
        List<NsdManager.ResolveListener> resolving = shadowOf(nsd).getResolveListeners(service);
        // Only the newest resolve request is answered, so a service resolved twice has each call
        // answer its own request.
        resolving.get(resolving.size() - 1).onServiceResolved(service);
    }

    /**
     * A service named so, resolved to the stand-in's port on this machine.
     */
    private NsdServiceInfo service(String name) throws Exception {
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(name);
        service.setServiceType(NSD_TYPE);
        // Loopback host and the box's port, so the radar's /info check reaches the local box.
        service.setHost(InetAddress.getByName("127.0.0.1"));
        service.setPort(box.port());
        return service;
    }

    private static int discovering(RadarActivity radar) {
        NsdManager nsd = (NsdManager) radar.getSystemService(Context.NSD_SERVICE);
        List<NsdManager.DiscoveryListener> listeners = shadowOf(nsd).getDiscoveryListeners(NSD_TYPE);
        // A null list means no listener is registered, counted as 0.
        return listeners == null ? 0 : listeners.size();
    }

    /**
     * The adapter's discovery finds the Bluetooth box.
     */
    private void found(String name) {
        BluetoothDevice device = adapter.getRemoteDevice(BT_MAC);
        // The name is set on the shadow device before the broadcast, so the radar reads it when
        // the device is reported.
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Lets the broadcast's receiver run on the main looper.
        Launch.idle(10);
    }

    private static int count(RadarActivity radar) {
        // The adapter's count is known before layout, unlike rows, which needs laid-out children.
        return ((RecyclerView) radar.findViewById(R.id.sweep_devices)).getAdapter().getItemCount();
    }

    /**
     * The rows shown, once a frame has laid the list out: "icon|name|address".
     */
    private static List<String> rows(RadarActivity radar) {
        // Idles for a frame so the RecyclerView lays out its children; only laid-out rows are
        // read.
        Launch.idle(20);
        RecyclerView list = radar.findViewById(R.id.sweep_devices);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.dev_icon) + "|" + text(row, R.id.dev_name) + "|" + text(row, R.id.dev_addr));
        }
        return rows;
    }

    private static View row(RadarActivity radar, int i) {
        // Without a layout pass findViewHolderForAdapterPosition finds no holder for the position.
        Launch.idle(20);
        return ((RecyclerView) radar.findViewById(R.id.sweep_devices)).findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The radar view's own record of its animation (1 playing, 0 paused); Robolectric plays an
     * infinite animator only twice over.
     */
    private static boolean sweeping(RadarActivity radar) throws Exception {
        // Read by reflection, since the animator cannot be trusted to report that it is still
        // running.
        Field status = RadarView.class.getDeclaredField("animationStatus");
        status.setAccessible(true);
        return status.getInt(radar.findViewById(R.id.radar_view)) == 1;
    }

    private static String text(Activity activity, int id) {
        // The decor view covers the whole window, so any view id in the activity is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
