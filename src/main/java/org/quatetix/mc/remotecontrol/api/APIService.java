/*
 * Runs the app's background self-update check and its usage reporting through a process-wide
 * singleton. doCheck throttles update checks to one per 30 minutes with an atomic busy flag.
 * starCheck fetches remote app info, then either reuses a stored newer APK or downloads one,
 * records its path in RCPreferences and broadcasts APP_UPDATE. doUpgrade later re-validates that
 * stored APK and asks the user before installing. startReport and stopReport send USE timing
 * reports, saving each pending report first so one that fails to send is retried on the next
 * start.
 */
package org.quatetix.mc.remotecontrol.api;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.dialog.ConfirmDialog;
import org.quatetix.mc.remotecontrol.dialog.param.ConfirmParam;
import org.quatetix.mc.remotecontrol.enums.RCBroadcastType;
import org.quatetix.mc.remotecontrol.utils.Bool;
import org.quatetix.mc.remotecontrol.utils.Broadcasts;
import org.quatetix.mc.remotecontrol.utils.Dialogs;
import org.quatetix.mc.remotecontrol.utils.Env;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Sys;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class APIService {
    private static final String TAG = "【API】";

    private static APIService instance;

    /**
     * 0 while idle and 1 while a check is in flight; only the thread whose compareAndSet(0, 1)
     * succeeds starts work, and completion sets it back to 0.
     */
    private final AtomicInteger status = new AtomicInteger(0);
    /**
     * Time of the last check start or response; starting at 0 makes the first doCheck always due.
     */
    private long mLastCheckTime = 0L;
    /**
     * Start of the current usage session in ms; 0 means there is no session to report.
     */
    private long mStartUseReportTime = 0L;
    private long mLastUseReportTime = 0L;

    private APIService() {
    }

    public static APIService getInstance() {
        if (instance == null) {
            synchronized (APIService.class) {
                if (instance == null) {
                    instance = new APIService();
                }
            }
        }
        return instance;
    }

    /**
     * True once the given minutes have passed since mLastCheckTime; for 30 the threshold is
     * 1,800,000 ms.
     */
    private boolean isTimeOutInMinutes(long minutes) {
        return System.currentTimeMillis() - mLastCheckTime >= minutes * 60 * 1000L;
    }

    public void doCheck() {
        try {
            if (status.compareAndSet(0, 1)) {
                Logs.debug(TAG, "doCheck(debug: %b)", Env.isDebug());
                if (isTimeOutInMinutes(30)) {
                    // Stamped before the request, so the window counts from this attempt even if
                    // no response ever arrives.
                    mLastCheckTime = System.currentTimeMillis();
                    starCheck(() -> status.set(0));
                } else {
                    status.set(0);
                }
            } else {
                // A check still marked busy 4 hours after the last stamp is treated as lost, and
                // the flag is forced back to 0 so future checks can run.
                if (isTimeOutInMinutes(4 * 60)) {
                    Logs.info(TAG, "starCheck: status is timeout, reset status");
                    status.set(0);
                }
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "doCheck");
        }
    }

    private void starCheck(final Runnable completeCallback) {
        // Each exit path below runs completeCallback to release the busy flag, and where a
        // broadcast follows, the flag is released before notifying.
        ApiRequest.getInfo((code, msg, config) -> {
            try {
                // Restamped on response, so the 30-minute window counts from when the answer
                // arrived.
                mLastCheckTime = System.currentTimeMillis();
                AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
                if (appInfo == null) {
                    Logs.info(TAG, "starCheck(ApiRequest.getInfo): ok(%d): %b, msg: %s, info is null",
                            code, ApiError.OK.is(code), msg);
                    Trys.run(completeCallback);
                    return;
                }
                if (config == null) {
                    Logs.info(TAG, "starCheck(ApiRequest.getInfo): ok(%d): %b, msg: %s, config is null",
                            code, ApiError.OK.is(code), msg);
                    Trys.run(completeCallback);
                    return;
                }
                Logs.debug(TAG, "starCheck(ApiRequest.getInfo): ok(%d): %b, msg: %s, current-version: %d, config-version: %d",
                        code, ApiError.OK.is(code), msg, appInfo.getVersionCode(), config.getVersion_code());
                if (!ApiError.OK.is(code)) {
                    Logs.info(TAG, "starCheck(ApiRequest.getInfo) fail: %d, msg: %s", code, msg);
                    Trys.run(completeCallback);
                    return;
                }
                Logs.debug(TAG, "starCheck(ApiRequest.getInfo): name: %s, pkg-id: %s, version-code: %d, version-name: %s, file-id: %s",
                        config.getName(), config.getPkg_id(), config.getVersion_code(), config.getVersion_name(), config.getApk_file_id());
                Lists.isNotEmpty(config.getI18ns());
                File localUpgradeApkFile = getLocalUpgradeApkFile(appInfo);
                Logs.debug(TAG, "starCheck(ApiRequest.getInfo): apk-file: %s",
                        localUpgradeApkFile == null ? "No local upgrade apk file(need download)" : localUpgradeApkFile.getAbsoluteFile());
                // A valid APK already on disk skips the network. Otherwise the download step
                // decides from config whether a newer version exists, and the broadcast fires only
                // if a file exists afterwards.
                if (localUpgradeApkFile != null) {
                    Trys.run(completeCallback);
                    notifyUpgrade();
                } else {
                    checkDownloadIfNeed(config, appInfo, file -> {
                        Trys.run(completeCallback);
                        if (file != null && file.exists()) {
                            notifyUpgrade();
                        }
                    });
                }
            } catch (Throwable e) {
                Logs.error(e, TAG, "starCheck");
                Trys.run(completeCallback);
            }
        });
    }

    /**
     * Returns the APK path stored in preferences only if it parses as an APK of the same package
     * with a higher version code than the installed one; an existing file that fails these tests
     * is deleted. For example, installed code 10 with a stored APK of code 12 returns the file,
     * while a stored code 10 deletes it.
     */
    private File getLocalUpgradeApkFile(AppUtils.AppInfo info) {
        // check last download apk file
        try {
            RCPreferences prefs = RCPreferences.getInstance();
            String lastApkFile = prefs.getLastApkFile();
            if (Strs.isNotBlank(lastApkFile)) {
                File file = new File(lastApkFile);
                if (file.exists()) {
                    AppUtils.AppInfo apkInfo = AppUtils.getApkInfo(file);
                    if (apkInfo != null && apkInfo.getVersionCode() > info.getVersionCode() && apkInfo.getPackageName().equals(info.getPackageName())) {
                        return file;
                    }
                    file.delete();
                }
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "checkLastFile");
        }
        return null;
    }
    private void notifyUpgrade() {
        try {
            Broadcasts.send(RCBroadcastType.APP_UPDATE);
        } catch (Throwable e) {
            Logs.error(e, TAG, "notifyUpgrade");
        }
    }

    private void doUpgradeApk(File file) {
        if (file != null) {
            try {
                AppUtils.AppInfo apkInfo = AppUtils.getApkInfo(file);
                if (apkInfo != null) {
                    String pkgName = apkInfo.getPackageName();
                    if (pkgName != null) {
                        AppUtils.installApp(file);
                    }
                }
            } catch (Throwable e) {
                Logs.error(e, TAG, "doUpdate");
            }
        }
    }

    /**
     * Re-reads and re-validates the stored APK, then installs it only if the user confirms the
     * dialog; nothing happens when no newer APK is stored.
     */
    public void doUpgrade(HomeActivity mActivity) {
        try {
            AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
            if (appInfo != null) {
                File localUpgradeApkFile = getLocalUpgradeApkFile(appInfo);
                if (localUpgradeApkFile != null) {
                    AppUtils.AppInfo apkInfo = AppUtils.getApkInfo(localUpgradeApkFile);
                    if (apkInfo != null) {
                        if (apkInfo.getVersionCode() > appInfo.getVersionCode()) {
                            showUpgradeDialog(mActivity, apkInfo.getVersionName(), confirmed -> {
                                if (Bool.is(confirmed)) {
                                    AppUtils.installApp(localUpgradeApkFile);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "doUpdate");
        }
    }

    /**
     * Substitutes versionName into the upgrade_desc text and shows the dialog on the UI thread
     * through runOnUiThread; ok passes true to callback and the negative button passes false.
     */
    public void showUpgradeDialog(HomeActivity mActivity, String versionName, Callback<Boolean> callback) {
        String desc = Strs.replaceVar(mActivity.getString(R.string.upgrade_desc), versionName);
        ConfirmParam param = new ConfirmParam(mActivity.getString(R.string.upgrade_title), desc);
        param.ok(c -> Trys.run(callback, true));
        param.nk(c -> Trys.run(callback, false));
        mActivity.runOnUiThread(() -> Dialogs.show(mActivity.getBlurService(), new ConfirmDialog(mActivity, param)));
    }

    /**
     * Passes null to callback when there is nothing to download or building the list throws;
     * otherwise downloadApk delivers the result.
     */
    private void checkDownloadIfNeed(ApiAppInfo info, AppUtils.AppInfo appInfo, final Callback<File> callback) {
        try {
            List<String> urls = getDownloadApkUrls(info, appInfo);
            if (Lists.isBlankAll(urls)) {
                Logs.debug(TAG, "checkUpdate: no apk need to download");
                Trys.run(callback, null);
                return;
            }
            downloadApk(appInfo, urls, callback);

        } catch (Throwable e) {
            Logs.error(e, TAG, "checkUpdate");
            Trys.run(callback, null);
        }
    }

    /**
     * Returns null unless the server's version code is set and higher than the installed one. The
     * list keeps priority order: the three direct URLs, trimmed and only if not blank, then a URL
     * built from the file id by ApiRequest.fixResUrl. Example: server 12, installed 10, with only
     * url2 and the file id set, gives two entries; server 10 gives null.
     */
    private List<String> getDownloadApkUrls(ApiAppInfo info, AppUtils.AppInfo appInfo) {
        List<String> urls = null;
        if (info != null && info.getVersion_code() != null && appInfo != null) {
            if (info.getVersion_code() > appInfo.getVersionCode()) {
                urls = new ArrayList<>();
                if (Strs.isNotBlank(info.getApk_url1())) {
                    urls.add(info.getApk_url1().trim());
                }
                if (Strs.isNotBlank(info.getApk_url2())) {
                    urls.add(info.getApk_url2().trim());
                }
                if (Strs.isNotBlank(info.getApk_url3())) {
                    urls.add(info.getApk_url3().trim());
                }
                if (Strs.isNotBlank(info.getApk_file_id())) {
                    urls.add(ApiRequest.fixResUrl(info.getApk_file_id()));
                }
            }
        }
        return urls;
    }

    /**
     * Progress updates are ignored. The path is saved to preferences only for an OK result whose
     * file parses as an APK of the same package with a higher version code.
     */
    private void downloadApk(AppUtils.AppInfo current, List<String> urls, final Callback<File> callback) {
        Logs.debug(TAG, "Download apk starting: urls: %s, %s", Lists.size(urls), Lists.firstNotBlank(urls));
        ApiRequest.downloadApk(urls,
                (total, success) -> {
                },
                (code, msg, file) -> {
                    try {
                        Logs.debug(TAG, "downloadApk: code: %d, msg: %s, file: %b", code, msg, file != null);
                        if (ApiError.OK.is(code) && file != null && file.exists()) {
                            AppUtils.AppInfo apkInfo = AppUtils.getApkInfo(file);
                            if (apkInfo != null) {
                                if (apkInfo.getVersionCode() > current.getVersionCode() && apkInfo.getPackageName().equals(current.getPackageName())) {
                                    RCPreferences prefs = RCPreferences.getInstance();
                                    prefs.setLastApkFile(file.getAbsolutePath());
                                }
                            }
                        }
                    } finally {
                        // Sits in finally so callback always fires, even with a null or
                        // unvalidated file; callers check the file themselves.
                        Trys.run(callback, file);
                    }

                });
    }

    private void downloadApk(List<String> urls, final Callback<File> callback) {
        Logs.debug(TAG, "Download apk starting: urls: %s, %s", Lists.size(urls), Lists.firstNotBlank(urls));
        ApiRequest.downloadApk(urls,
                (total, success) -> {

                },
                (code, msg, file) -> {
                    Trys.run(callback, file);
                });
    }

    /**
     * Opens a usage session and resends any USE report left in preferences by an earlier session,
     * using the current time as its end.
     */
    public void startReport() {
        try {
            mLastUseReportTime = mStartUseReportTime = System.currentTimeMillis();
            RCPreferences prefs = RCPreferences.getInstance();
            ApiReport.Item item = prefs.getReportTime(ApiReport.Type.USE);
            if (item != null) {
                report(item.getType(), item.getStartTime(), item.getLastTime(), System.currentTimeMillis(),
                        () -> Logs.debug(TAG, "Report last completed!"));
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "startReport");
        }
    }

    /**
     * Reports the session from its start to now, with start and last both set to the session
     * start; mStartUseReportTime is reset to 0 in the completion callback.
     */
    public void stopReport() {
        try {
            if (mStartUseReportTime > 0) {
                report(ApiReport.Type.USE, mStartUseReportTime, mStartUseReportTime, System.currentTimeMillis(), () -> mStartUseReportTime = 0);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "stopReport");
        }
    }

    /**
     * Saves the times as start_last_end, e.g. 1000_1000_5000, before sending, so an unsent report
     * survives a failure and is removed only when the server answers ok. completeCallback runs
     * after every outcome, including when no report can be built.
     */
    private void report(ApiReport.Type type, long start, long last, long end, Runnable completeCallback) {
        // Must run before setReportTime, because createReport reads the entry of this type stored
        // earlier and attaches it as a second item.
        ApiReport report = createReport(type, start, last, end);
        if (report == null) {
            Trys.run(completeCallback);
            return;
        }
        String time = Strs.format("%d_%d_%d", start, last, end);
        RCPreferences prefs = RCPreferences.getInstance();
        prefs.setReportTime(type, time);
        ApiRequest.report(true, report, (code, msg, ok) -> {
            Logs.debug(TAG, "ApiRequest.report() result: ok: %s, type: %s, code: %s, msg: %s", ok, type, code, msg);
            if (Bool.is(ok)) {
                prefs.rmvReportTime(type);
            }
            Trys.run(completeCallback);
        });
    }

    /**
     * Returns null, so nothing is sent, when app info or its package name is missing. dev_id joins
     * device id and name with @, user_id is the WLAN MAC, and lang joins language and country,
     * such as en_US, or en_ when the locale has no country.
     */
    private static ApiReport createReport(ApiReport.Type type, long start, long last, long end) {
        try {
            AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
            if (appInfo == null || Strs.isBlank(appInfo.getPackageName())) {
                return null;
            }
            Locale locale = Locale.getDefault();
            ApiReport report = new ApiReport();
            report.setDev_id(Sys.getDevId() + "@" + Sys.getDevName());
            report.setUser_id(Sys.getWlanMac());
            report.setLang(locale.getLanguage() + "_" + locale.getCountry());
            List<ApiReport.Item> items = new ArrayList<>();
            report.setItems(items);
            ApiReport.Item itemCurrent = new ApiReport.Item();
            items.add(itemCurrent);
            itemCurrent.setType(type);
            itemCurrent.setPkg(appInfo.getPackageName());
            itemCurrent.setStartTime(start);
            itemCurrent.setLastTime(last);
            itemCurrent.setEndTime(end);

            // Any pending entry of the same type still in preferences is sent along with the
            // current item.
            RCPreferences prefs = RCPreferences.getInstance();
            ApiReport.Item itemPrev = prefs.getReportTime(type);
            if (itemPrev != null) {
                itemCurrent.setType(type);
                itemPrev.setPkg(appInfo.getPackageName());
                items.add(itemPrev);
            }
            return report;
        } catch (Throwable e) {
            Logs.error(e, TAG, "createReport");
            return null;
        }
    }
}
