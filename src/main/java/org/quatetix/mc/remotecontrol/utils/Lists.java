/*
 * Null-tolerant list helpers: a null list counts as empty and has size 0, and find, firstNotBlank
 * and isBlankAll then return their default result without consulting any filter.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.quatetix.mc.remotecontrol.common.Filter;

public class Lists {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * The values are copied into an ArrayList, so the result can grow, unlike the fixed-size view
     * that Arrays.asList returns.
     */
    public static List<String> of(String... array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Returns the first element the filter accepts, or null when none is accepted.
     */
    public static <E> E find(List<E> list, Filter<E> filter) {
        if (isNotEmpty(list)) {
            for (E e : list) {
                if (filter.accept(e)) return e;
            }
        }
        return null;
    }

    public static <E> void sort(List<E> list, Comparator<? super E> comparator) {
        if (!isEmpty(list)) {
            // List.sort exists only from API 24, so earlier releases use Collections.sort; both
            // sort the list in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                list.sort(comparator);
            } else {
                Collections.sort(list, comparator);
            }
        }
    }

    /**
     * True for a null or empty list as well as for a list holding only blank strings.
     */
    public static boolean isBlankAll(List<String> texts) {
        if (!isEmpty(texts)) {
            for (String text : texts) {
                if (Strs.isNotBlank(text)) return false;
            }
        }
        return true;
    }

    public static String firstNotBlank(List<String> texts) {
        if (!isEmpty(texts)) {
            for (String text : texts) {
                if (Strs.isNotBlank(text)) return text;
            }
        }
        return null;
    }
}
