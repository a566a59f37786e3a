/*
 * A one-method callback that receives a single value of type D.
 */
package org.quatetix.mc.remotecontrol.common;

public interface Callback<D> {
    void doWith(D data);
}
