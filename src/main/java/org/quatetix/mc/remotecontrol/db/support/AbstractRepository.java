/*
 * Runs DAO work off the caller's thread and reports the outcome through a DatabaseCallback. Each
 * public method queues one task on a single static executor that every subclass shares. Tasks from
 * all repositories therefore run one at a time, in the order they were queued. A task runs the
 * supplied lambda, then calls the callback with ok true and the result, or with ok false and the
 * exception. Writes report success with a null result, so callers should read the ok flag.
 */
package org.quatetix.mc.remotecontrol.db.support;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.quatetix.mc.remotecontrol.utils.Logs;

public abstract class AbstractRepository<M> {
  private static final String TAG = "【Repo】";

  /**
   * Static and single-threaded, so all repositories share one worker and a slow query delays every
   * later call.
   */
  private static final Executor executor = Executors.newSingleThreadExecutor();

  /**
   * A null callback is allowed and skipped; anything the callback throws is logged here so it does
   * not escape the queued task.
   */
  protected <D> void doCallback(DatabaseCallback<D> cb, boolean ok, D result, Exception error) {
    if (cb != null) {
      try {
        cb.onResult(ok, result, error);
      }catch (Throwable t) {
        Logs.error(t, TAG, "doCallback");
      }
    }
  }

  protected <D> void doSuccess(DatabaseCallback<D> cb, D result) {
    doCallback(cb, true, result, null);
  }

  protected <D> void doError(DatabaseCallback<D> cb, Exception error) {
    doCallback(cb, false, null, error);
  }

  /**
   * The failure path calls the callback before logging, so the caller hears of the error even if
   * logging fails.
   */
  public void list(DaoQueryRunnable<List<M>> get, DatabaseCallback<List<M>> cb) {
    executor.execute(() -> {
      try {
        List<M> result = get.execute();
        doSuccess(cb, result);
      }catch (Exception e) {
        doError(cb, e);
        Logs.error(e, TAG, "list");
      }
    });
  }

  public void query(DaoQueryRunnable<M> get, DatabaseCallback<M> cb) {
    executor.execute(() -> {
      try {
        M result = get.execute();
        doSuccess(cb, result);
      }catch (Exception e) {
        doError(cb, e);
        Logs.error(e, TAG, "query");
      }
    });
  }

  /**
   * Success carries a null result; only the ok flag and the error tell the outcome.
   */
  public void insert(DaoUpdateRunnable update, DatabaseCallback<Boolean> cb) {
    executor.execute(() -> {
      try {
        update.execute();
        doSuccess(cb, null);
      }catch (Exception e) {
        doError(cb, e);
        Logs.error(e, TAG, "insert");
      }
    });
  }

  public void update(DaoUpdateRunnable update, DatabaseCallback<Boolean> cb) {
    executor.execute(() -> {
      try {
        update.execute();
        doSuccess(cb, null);
      }catch (Exception e) {
        doError(cb, e);
        Logs.error(e, TAG, "update");
      }
    });
  }

  public void deleteById(DaoUpdateRunnable delete, DatabaseCallback<Boolean> cb) {
    executor.execute(() -> {
      try {
        delete.execute();
        doSuccess(cb, null);
      }catch (Exception e) {
        doError(cb, e);
        Logs.error(e, TAG, "deleteById");
      }
    });
  }
}
