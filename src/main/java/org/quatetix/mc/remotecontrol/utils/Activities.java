/*
 * Helpers for starting activities and requesting runtime permissions from an Activity, with
 * results routed to callbacks. launchForResult uses the Activity Result API with a one-shot
 * launcher per call. The startForResult and requestPermissions overloads use request codes
 * instead. When the activity is an RCActivity, they first register the listener on it under that
 * code, so the activity can route the later result back. Failures while starting or requesting are
 * logged, and requestPermissions also reports them to its listener as not granted.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Consumer;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.quatetix.mc.remotecontrol.activity.support.RCActivity;
import org.quatetix.mc.remotecontrol.common.OnActivityResultListener;
import org.quatetix.mc.remotecontrol.common.OnPermissionGrantListener;
import org.quatetix.mc.remotecontrol.enums.RequestCode;

public class Activities {

    /**
     * Used as the prefix of each registry key; a random UUID is appended on every call so
     * concurrent launches get distinct keys.
     */
    private static final String TAG = "【Activities】";

    /**
     * This overload has no failure callback, so a non-OK result calls Trys.run with null.
     */
    public static void launchForResult(ComponentActivity activity, Class<?> targetActivity, Consumer<Intent> successCallback) {
        launchForResult(activity, targetActivity, successCallback, null);
    }

    /**
     * A new launcher is registered on every call, in the activity's result registry without a
     * lifecycle owner, so it may be called at any time (a lifecycle-bound registration throws
     * IllegalStateException once the activity is STARTED). It is unregistered when its result
     * arrives.
     */
    public static void launchForResult(ComponentActivity activity, Class<?> targetActivity, Consumer<Intent> successCallback, Runnable failedCallback) {
        // Holds the launcher so the result lambda, which is created before register() returns, can
        // unregister it.
        AtomicReference<ActivityResultLauncher<Intent>> registered = new AtomicReference<>();
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry().register(
                TAG + UUID.randomUUID(),
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The launcher is unregistered before the result is dispatched, so each
                    // launcher delivers at most one result.
                    registered.get().unregister();
                    // Only RESULT_OK counts as success; RESULT_CANCELED or any custom code goes to
                    // failedCallback.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Trys.accept(successCallback, result.getData());
                    } else {
                        Trys.run(failedCallback);
                    }
                }
        );
        // The reference is set before launch(), so it is filled by the time any result can arrive.
        registered.set(launcher);
        // 启动目标 Activity
        launcher.launch(new Intent(activity, targetActivity));
    }

    /**
     * 启动Activity
     *
     * @param mContext 启动的Activity
     * @param cls      启动Activity的类名
     */
    public static void startForResult(Activity mContext, Class<?> cls, RequestCode requestCode, OnActivityResultListener listener) {
        Intent mIntent = new Intent(mContext, cls);
        // The request code's numeric value is passed to the target activity under the extra
        // "type".
        mIntent.putExtra("type", requestCode.getCode());
        startForResult(mContext, mIntent, requestCode, listener);
    }

    public static void startForResult(Activity mContext, Class<?> cls, RequestCode requestCode, int tag, OnActivityResultListener listener) {
        Intent mIntent = new Intent(mContext, cls);
        // The tag is passed to the target activity under the extra "tag".
        mIntent.putExtra("tag", tag);
        startForResult(mContext, mIntent, requestCode, listener);
    }

    public static void startForResult(Activity mContext, Intent mIntent, RequestCode requestCode, OnActivityResultListener listener) {
        try {
            // For any other Activity the listener is not registered here, but the activity is
            // still started.
            if (mContext instanceof RCActivity) {
                ((RCActivity) mContext).registerOnActivityResultListener(requestCode, listener);
            }
            // The same numeric code both keys the registered listener and identifies this launch.
            mContext.startActivityForResult(mIntent, requestCode.getCode());
        } catch (Throwable e) {
            Logs.error(e, TAG, "startForResult");
        }
    }

    /**
     * 获取权限
     *
     * @param mContext           请求的 Activity
     * @param requestPermissions 请求的权限队列
     * @param requestCode        请求码
     * @param onPermissionGrant  请求返回码回调
     */
    public static void requestPermissions(Activity mContext, String[] requestPermissions, RequestCode requestCode, OnPermissionGrantListener onPermissionGrant) {
        try {
            // When every permission is already held, the listener is called synchronously with a
            // granted-all result and no system dialog is shown.
            if (Permissions.hasPermissions(mContext, requestPermissions)) {
                onPermissionGrant.onResult(true, requestPermissions, Permissions.newGrantedAllFor(requestPermissions));
            } else {
                if (mContext instanceof RCActivity) {
                    ((RCActivity) mContext).registerOnPermissionGrantListener(requestCode, onPermissionGrant);
                }
                mContext.requestPermissions(requestPermissions, requestCode.getCode());
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "requestPermissions");
            // On failure the listener receives null arrays, so listeners must handle null here.
            onPermissionGrant.onResult(false, null, null);
        }
    }

    public static void requestPermissions(Activity mContext, String permission, RequestCode requestCode, OnPermissionGrantListener onPermissionGrant) {
        requestPermissions(mContext, new String[]{permission}, requestCode, onPermissionGrant);
    }

    /**
     * Requests the single permission that the request code carries.
     */
    public static void requestPermissions(Activity mContext, RequestCode requestCode, OnPermissionGrantListener onPermissionGrant) {
        requestPermissions(mContext, new String[]{requestCode.getPermission()}, requestCode, onPermissionGrant);
    }

    /**
     * 打开当前程序的权限界面
     */
    public static void openDetails(Activity mActivity) {
        try {
            // Opens the system app-details screen for this package, where the user can change
            // permissions by hand.
            Intent mIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            mIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
            mActivity.startActivity(mIntent);
        } catch (Throwable e) {
            Logs.error(e, TAG, "openDetails");
        }
    }

}
