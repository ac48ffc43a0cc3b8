/*
 * Immutable pair with value equality: two pairs are equal when both sides are, nulls included, and
 * then they hash alike.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values.
 */
public class Pair<L, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof lets a subclass compare equal to a Pair with the same values; the generic
        // types are not checked.
        return other instanceof Pair && Objects.equals(left, ((Pair<?, ?>) other).left)
                && Objects.equals(right, ((Pair<?, ?>) other).right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        // Prints as (left, right), for example (a, 1).
        return "(" + left + ", " + right + ")";
    }
}
