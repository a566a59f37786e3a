/*
 * A one-method callback that receives two values, typed A and B.
 */
package org.quatetix.mc.remotecontrol.common;

public interface Callback2<A, B> {
    void doWith(A a, B b);
}
