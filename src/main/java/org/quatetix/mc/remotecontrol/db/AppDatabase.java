/*
 * Gives the app one Room database, rc.db, whose single table t_app is reached through AppDao.
 * getInstance builds it lazily from the application context on the first call, and every later
 * call returns that same object.
 */
package org.quatetix.mc.remotecontrol.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import org.quatetix.mc.remotecontrol.RCApplication;
import org.quatetix.mc.remotecontrol.db.dao.AppDao;
import org.quatetix.mc.remotecontrol.db.entity.AppEntity;

@Database(entities = {AppEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DB_NAME = "rc.db";

    private static volatile AppDatabase INSTANCE;

    public abstract AppDao appDao();

    /**
     * The manager list saves its order from the UI thread, so main-thread queries are allowed.
     */
    public static AppDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                // Checked again under the lock so that two threads which both saw null still build
                // only one database.
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(RCApplication.getAppContext(), AppDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
