/*
 * Room queries over t_app, where each row is keyed by the pair of device id and package name. Rows
 * are written whole by insert or update, or in part by the seq and flags setters. getByDevId
 * returns one device's rows in ascending seq order.
 */
package org.quatetix.mc.remotecontrol.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import org.quatetix.mc.remotecontrol.db.entity.AppEntity;

@Dao
public interface AppDao {
    /**
     * REPLACE makes inserting an existing key pair overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppEntity app);

    @Update
    void update(AppEntity app);

    @Query("DELETE FROM t_app WHERE dev_id = :dev_id AND pkg_name = :pkg_name")
    void deleteById(String dev_id, String pkg_name);

    @Query("UPDATE t_app SET seq = :seq WHERE dev_id = :dev_id AND pkg_name = :pkg_name")
    void setSeq(String dev_id, String pkg_name, int seq);

    @Query("UPDATE t_app SET seq = :seq, flags = :flags WHERE dev_id = :dev_id AND pkg_name = :pkg_name")
    void setSeqAndFlags(String dev_id, String pkg_name, int seq, int flags);

    @Query("SELECT * FROM t_app WHERE dev_id= :dev_id AND pkg_name = :pkg_name")
    AppEntity getById(String dev_id, String pkg_name);

    @Query("SELECT * FROM t_app")
    List<AppEntity> getAll();

    @Query("SELECT * FROM t_app WHERE dev_id = :devId ORDER BY seq")
    List<AppEntity> getByDevId(String devId);
}
