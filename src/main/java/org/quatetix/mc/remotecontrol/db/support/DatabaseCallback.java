/*
 * Receives a DAO outcome: the ok flag plus either a result or an error.
 */
package org.quatetix.mc.remotecontrol.db.support;

public interface DatabaseCallback<T> {
  void onResult(boolean ok, T result, Exception error);
}
