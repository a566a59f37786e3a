/*
 * Supplies a DAO read that returns a value, run later on the executor.
 */
package org.quatetix.mc.remotecontrol.db.support;

public interface DaoQueryRunnable<R> {
  R execute();
}
