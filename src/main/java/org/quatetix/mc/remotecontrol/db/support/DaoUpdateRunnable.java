/*
 * Supplies a DAO write with no return value, run later on the executor.
 */
package org.quatetix.mc.remotecontrol.db.support;

public interface DaoUpdateRunnable {
  void execute();
}
