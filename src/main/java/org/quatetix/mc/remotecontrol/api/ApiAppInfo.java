package org.quatetix.mc.remotecontrol.api;

import org.json.JSONObject;

import java.util.List;

/**
 * The app's latest release as the update server describes it: the version, and where its APK can
 * be downloaded (up to three full URLs, and a file id that ApiRequest.fixResUrl turns into one).
 */
public class ApiAppInfo {
    private String name;
    private String pkg_id;
    /**
     * Null when the server names no version.
     */
    private Long version_code;
    private String version_name;
    private String apk_file_id;
    private String apk_url1;
    private String apk_url2;
    private String apk_url3;
    /**
     * The per-language texts of the release, as the server sends them.
     */
    private List<JSONObject> i18ns;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkg_id() {
        return pkg_id;
    }

    public void setPkg_id(String pkg_id) {
        this.pkg_id = pkg_id;
    }

    public Long getVersion_code() {
        return version_code;
    }

    public void setVersion_code(Long version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getApk_file_id() {
        return apk_file_id;
    }

    public void setApk_file_id(String apk_file_id) {
        this.apk_file_id = apk_file_id;
    }

    public String getApk_url1() {
        return apk_url1;
    }

    public void setApk_url1(String apk_url1) {
        this.apk_url1 = apk_url1;
    }

    public String getApk_url2() {
        return apk_url2;
    }

    public void setApk_url2(String apk_url2) {
        this.apk_url2 = apk_url2;
    }

    public String getApk_url3() {
        return apk_url3;
    }

    public void setApk_url3(String apk_url3) {
        this.apk_url3 = apk_url3;
    }

    public List<JSONObject> getI18ns() {
        return i18ns;
    }

    public void setI18ns(List<JSONObject> i18ns) {
        this.i18ns = i18ns;
    }
}
