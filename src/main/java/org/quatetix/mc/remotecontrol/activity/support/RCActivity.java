/*
 * Base activity that routes permission-request and activity-result callbacks to listeners
 * registered per RequestCode, with overridable hooks as the fallback. A caller registers a
 * listener and starts the request. When the framework calls back, the matching listener is removed
 * from its ConcurrentHashMap and run once. If no listener is registered, the subclass hook runs,
 * and only if that returns false does the class handle a few built-in codes itself. It also offers
 * toast helpers that post to the UI thread.
 */
package org.quatetix.mc.remotecontrol.activity.support;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.mc.remotecontrol.common.OnActivityResultListener;
import org.quatetix.mc.remotecontrol.common.OnPermissionGrantListener;
import org.quatetix.mc.remotecontrol.enums.RequestCode;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Permissions;

public class RCActivity extends ComponentActivity {
    private static final String TAG = "【Activity】";

    /**
     * Each map keeps at most one listener per code, so registering again for the same code
     * replaces the earlier listener.
     */
    private final Map<RequestCode, OnActivityResultListener> onActivityResultListeners = new ConcurrentHashMap<>(10);
    private final Map<RequestCode, OnPermissionGrantListener> onPermissionGrantListeners = new ConcurrentHashMap<>(10);

    public void registerOnPermissionGrantListener(RequestCode requestCode, OnPermissionGrantListener listener) {
        onPermissionGrantListeners.put(requestCode, listener);
    }

    /**
     * Returns true when the callback is consumed: a listener ran, or the lookup or the listener
     * threw. Returns false for unknown codes or codes with no listener, so the caller goes on to
     * its fallbacks.
     */
    protected boolean callOnPermissionGrantListener(int reqCode, String[] permissions, int[] grantResults) {
        try {
            RequestCode code = RequestCode.of(reqCode);
            if (code != null) {
                // Using remove rather than get makes each registration fire once. A later result
                // with the same code needs a fresh registration.
                OnPermissionGrantListener listener = onPermissionGrantListeners.remove(code);
                if (listener != null) {
                    listener.onResult(Permissions.isGrantedAll(grantResults), permissions, grantResults);
                    return true;
                }
            }
        } catch (Exception e) {
            // The error is logged and still reported as handled, so the fallback paths do not run
            // as well.
            Logs.error(e, TAG, "callOnActivityResultListener");
            return true;
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logs.debug(TAG, "onRequestPermissionsResult: requestCode： %d, granted: %b", requestCode, Permissions.isGrantedAll(grantResults));
        boolean callback = callOnPermissionGrantListener(requestCode, permissions, grantResults);
        // Order: the registered listener, then the onGrantPermission hook, then the built-in
        // READ_EXTERNAL_STORAGE check. That check gives onGranted_READ_EXTERNAL_STORAGE to
        // Permissions.isGranted as its callback.
        if (!callback && !onGrantPermission(requestCode, permissions, grantResults))
            if (requestCode == RequestCode.READ_EXTERNAL_STORAGE.getCode()) {
                Permissions.isGranted(RequestCode.READ_EXTERNAL_STORAGE.getPermission(), permissions, grantResults, this::onGranted_READ_EXTERNAL_STORAGE);
            }
    }

    public void registerOnActivityResultListener(RequestCode requestCode, OnActivityResultListener listener) {
        onActivityResultListeners.put(requestCode, listener);
    }

    protected boolean callOnActivityResultListener(int code, int result, Intent data) {
        try {
            RequestCode reqCode = RequestCode.of(code);
            if (reqCode != null) {
                // One-shot, as on the permission side: the listener is removed before it runs.
                OnActivityResultListener listener = onActivityResultListeners.remove(reqCode);
                if (listener != null) {
                    listener.onResult(result, data);
                    return true;
                }
            }
        } catch (Exception e) {
            Logs.error(e, TAG, "callOnActivityResultListener");
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug(TAG, "onActivityResult: requestCode： %d, result: %d, data: %b", requestCode, resultCode, data != null);
        boolean callback = callOnActivityResultListener(requestCode, resultCode, data);
        if (!callback && !onReturnResult(requestCode, resultCode, data)) {
            if (requestCode == RequestCode.BLU_HID_DISCOVERABLE.getCode()) {
                // RESULT_OK is turned into 120 as the duration passed on, and any other result
                // code is passed through as is; for example, RESULT_CANCELED gives 0.
                onResult_HidDiscoverable(resultCode == RESULT_OK ? 120 : resultCode);
            } else if (resultCode == RESULT_OK && requestCode == RequestCode.SELECT_FILE.getCode()) {
                // SELECT_FILE is handled only on RESULT_OK, so a cancelled pick reaches no hook.
                onResult_SelectedFile(data);
            }
        }
    }

    /**
     * Subclasses return true to claim a result and skip the built-in handling.
     */
    protected boolean onReturnResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected void onResult_SelectedFile(Intent data) {

    }


    protected void onResult_HidDiscoverable(int duration) {

    }

    /**
     * Returning true here skips the READ_EXTERNAL_STORAGE fallback.
     */
    protected boolean onGrantPermission(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    protected void onGranted_READ_EXTERNAL_STORAGE() {

    }

    public void toast(CharSequence text) {
        try {
            // runOnUiThread lets toast be called from any thread. When it is called off the UI
            // thread, the lambda runs later, outside this try.
            runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
        } catch (Throwable e) {
            Logs.error(e, TAG, "toast");
        }
    }

    public void toast(int stringResId) {
        try {
            // An unknown resource id makes getString throw, and the error is logged without
            // showing a toast.
            toast(getResources().getString(stringResId));
        } catch (Throwable e) {
            Logs.error(e, TAG, "toast");
        }
    }
}
