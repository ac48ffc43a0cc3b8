/*
 * Holds a static test for a Vector that is null or has no elements.
 */
package com.dorviza.util;

import java.util.Vector;

public final class VectorUtils {

    private VectorUtils() {
    }

    public static boolean isEmptyOrNull(Vector<?> vector) {
        return vector == null || vector.isEmpty();
    }
}
