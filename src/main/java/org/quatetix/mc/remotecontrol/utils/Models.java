/*
 * Copies app fields between the UI model and the database entity, with one overload for each
 * direction. Going to the entity, the love state is combined into the flags through LOVE, and both
 * times are stamped from the current clock. Going to the model, a null version code or null flags
 * become 0, love is read back from the flags, type is fixed at 1, and the list position and icon
 * come from the caller.
 */
package org.quatetix.mc.remotecontrol.utils;

import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.db.entity.AppEntity;
import org.quatetix.mc.remotecontrol.enums.AppFlag;

/**
 * Converts between the UI model of an app and its row in t_app.
 */
public class Models {

    public static AppEntity mapping(AppInfo app) {
        AppEntity entity = new AppEntity();
        entity.setDev_id(app.getDevId());
        entity.setPkg_name(app.getPkg());
        entity.setName(app.getName());
        entity.setVersion_code(app.getVersionCode());
        entity.setVersion_name(app.getVersionName());
        entity.setFlags(AppFlag.LOVE.addOrRmvBits(app.isLove(), app.getFlags()));
        entity.setSeq(app.getIndex());
        // One reading of the clock feeds both ctime and mtime, so a new entity has them equal.
        long now = System.currentTimeMillis();
        entity.setCtime(now);
        entity.setMtime(now);
        return entity;
    }

    public static AppInfo mapping(AppEntity entity, int index, String iconUrl) {
        AppInfo app = new AppInfo();
        app.setType(1);
        app.setDevId(entity.getDev_id());
        app.setPkg(entity.getPkg_name());
        app.setName(entity.getName());
        app.setVersionCode(entity.getVersion_code() == null ? 0 : entity.getVersion_code());
        app.setVersionName(entity.getVersion_name());
        app.setFlags(entity.getFlags() == null ? 0 : entity.getFlags());
        app.setLove(AppFlag.LOVE.isIn(entity.getFlags()));
        app.setIndex(index);
        app.setIconUri(iconUrl);
        return app;
    }
}
