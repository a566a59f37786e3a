/*
 * Null-tolerant map helpers: a null map has size 0, counts as empty and returns null from get,
 * while of builds a mutable HashMap with one entry.
 */
package org.quatetix.mc.remotecontrol.utils;

import java.util.HashMap;
import java.util.Map;

public class Maps {
    public static <K, V> Map<K, V> of(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static <K, V> V get(Map<K, V> map, K key) {
        return map == null ? null : map.get(key);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }
}
