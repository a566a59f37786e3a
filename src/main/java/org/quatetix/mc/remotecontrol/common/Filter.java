/*
 * A one-method predicate deciding whether a value of type E passes.
 */
package org.quatetix.mc.remotecontrol.common;

public interface Filter<E> {
    boolean accept(E e);
}
