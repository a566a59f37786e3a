/*
 * Routes app-record reads and writes through the shared background executor of AbstractRepository,
 * with each method wrapping one AppDao call in a lambda. The DAO comes from the AppDatabase
 * singleton when the repository is built. Results arrive through the DatabaseCallback on the
 * executor's thread, not on the caller's thread.
 */
package org.quatetix.mc.remotecontrol.db.repo;

import java.util.List;

import org.quatetix.mc.remotecontrol.db.AppDatabase;
import org.quatetix.mc.remotecontrol.db.dao.AppDao;
import org.quatetix.mc.remotecontrol.db.entity.AppEntity;
import org.quatetix.mc.remotecontrol.db.support.AbstractRepository;
import org.quatetix.mc.remotecontrol.db.support.DatabaseCallback;

public class AppRepository extends AbstractRepository<AppEntity> {
  private final AppDao appDao;

  public AppRepository() {
    appDao = AppDatabase.getInstance().appDao();
  }

  public AppDao dao() {
    return appDao;
  }

  public void getAll(DatabaseCallback<List<AppEntity>> cb) {
    list(appDao::getAll, cb);
  }

  public void getByDevId(String devId, DatabaseCallback<List<AppEntity>> cb) {
    list(() -> appDao.getByDevId(devId), cb);
  }

  /**
   * Looks up one record by device id and package name; both keys are captured by the lambda and
   * read only when the task runs.
   */
  public void getById(String dev_id, String pkg_name, DatabaseCallback<AppEntity> cb) {
    query(() -> appDao.getById(dev_id, pkg_name), cb);
  }

  public void insert(AppEntity app, DatabaseCallback<Boolean> cb) {
    insert(() -> appDao.insert(app), cb);
  }

  public void update(AppEntity app, DatabaseCallback<Boolean> cb) {
    update(() -> appDao.update(app), cb);
  }

  public void deleteById(String dev_id, String pkg_name, DatabaseCallback<Boolean> cb) {
    update(() -> appDao.deleteById(dev_id, pkg_name), cb);
  }
}
