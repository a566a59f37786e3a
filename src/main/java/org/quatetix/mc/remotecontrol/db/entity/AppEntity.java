/*
 * A plain Room entity whose columns take their names from the fields, read and written through one
 * getter and setter per field.
 */
package org.quatetix.mc.remotecontrol.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One app of one box in table t_app: the order (seq) and flags (AppFlag bits) the manager saved.
 */
@Entity(tableName = "t_app", primaryKeys = {"dev_id", "pkg_name"})
public class AppEntity {
    // The two key fields default to empty strings rather than null, because Room requires the
    // fields of a primary key to be non-null.
    @NonNull
    private String dev_id = "";
    @NonNull
    private String pkg_name = "";
    // The boxed types let these columns hold NULL, so code that unboxes values such as getSeq or
    // getFlags into int must handle null first.
    private String name;
    private Long version_code;
    private String version_name;
    private String main_activity;
    private Integer flags;
    private String host;
    // getByDevId sorts on this column, and SQLite's ascending order puts rows with a NULL seq
    // before all numbered ones.
    private Integer seq;
    private Long ctime;
    private Long mtime;

    @NonNull
    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(@NonNull String dev_id) {
        this.dev_id = dev_id;
    }

    @NonNull
    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(@NonNull String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getMain_activity() {
        return main_activity;
    }

    public void setMain_activity(String main_activity) {
        this.main_activity = main_activity;
    }

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public Long getMtime() {
        return mtime;
    }

    public void setMtime(Long mtime) {
        this.mtime = mtime;
    }
}
