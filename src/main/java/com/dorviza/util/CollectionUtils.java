/*
 * Holds a static null-or-empty test for any collection; the private constructor keeps the class
 * from being instantiated.
 */
package com.dorviza.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * @return true when the collection is neither null nor empty
     */
    public static boolean checkForValue(Collection<?> values) {
        return values != null && !values.isEmpty();
    }
}
