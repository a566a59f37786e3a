/*
 * Checks AppDao against an in-memory Room AppDatabase. Rows for one box come back ordered by seq,
 * an insert with the same box and package replaces the row, and setSeqAndFlags changes both the
 * order and the love flag seen through Models.mapping.
 */
package org.quatetix.mc.remotecontrol.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.db.dao.AppDao;
import org.quatetix.mc.remotecontrol.db.entity.AppEntity;
import org.quatetix.mc.remotecontrol.enums.AppFlag;
import org.quatetix.mc.remotecontrol.utils.Models;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDaoTest {

    private AppDatabase db;
    private AppDao dao;

    /**
     * Main-thread queries are allowed because the test calls the DAO directly; each test gets a
     * new database, and close() releases it.
     */
    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        dao = db.appDao();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * The name is the package in upper case and the version code is 7, so the mapping back from a
     * row can be checked.
     */
    private static AppInfo app(String devId, String pkg, int index) {
        AppInfo app = new AppInfo();
        app.setDevId(devId);
        app.setPkg(pkg);
        app.setName(pkg.toUpperCase());
        app.setVersionCode(7);
        app.setIndex(index);
        return app;
    }

    /**
     * After inserting p.b with seq 2, p.a with 1, then p.b again with 5, box1 holds two rows: p.a
     * (1), then p.b (5). Setting p.b's seq to 0 puts it first.
     */
    @Test
    public void appsOfOneBoxComeBackInSeqOrderAndKeepSavedSeqAndFlags() {
        dao.insert(Models.mapping(app("box1", "p.b", 2)));
        dao.insert(Models.mapping(app("box1", "p.a", 1)));
        dao.insert(Models.mapping(app("box2", "p.c", 0)));
        // the same key replaces the row
        dao.insert(Models.mapping(app("box1", "p.b", 5)));

        List<AppEntity> rows = dao.getByDevId("box1");
        assertEquals(2, rows.size());
        assertEquals("p.a", rows.get(0).getPkg_name());
        assertEquals(Integer.valueOf(5), rows.get(1).getSeq());

        dao.setSeqAndFlags("box1", "p.b", 0, AppFlag.LOVE.getBits());
        rows = dao.getByDevId("box1");
        assertEquals("p.b", rows.get(0).getPkg_name());

        // Name and version come back from the stored row, while the index and icon URI come from
        // the arguments.
        AppInfo loved = Models.mapping(rows.get(0), 0, "http://icon");
        assertTrue(loved.isLove());
        assertEquals("P.B", loved.getName());
        assertEquals(7, loved.getVersionCode());
        assertEquals("http://icon", loved.getIconUri());
        assertFalse(Models.mapping(rows.get(1), 1, null).isLove());
        assertEquals(1, dao.getByDevId("box2").size());
    }
}
