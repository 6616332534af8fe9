// Stand-in for Google Play services (com.google.android.gms.common.util.ArrayUtils).
package com.google.android.gms.common.util;

import java.util.ArrayList;
import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> ArrayList<T> toArrayList(T[] values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public static <T> boolean contains(T[] array, T value) {
        if (array == null)
            return false;
        for (T item : array) {
            if (item == null ? value == null : item.equals(value))
                return true;
        }
        return false;
    }
}
