package com.dorviza.webcenter.shared.util;

import java.io.Serializable;

/**
 * Two values handed on together.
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
}
