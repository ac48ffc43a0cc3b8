/*
 * Immutable holder of three values; getA, getB and getC return them in constructor order, and no
 * equals is defined, so two triplets are equal only when they are the same object.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;

/**
 * Three values.
 */
public class Triplet<A, B, C> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A first;
    private final B second;
    private final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getA() {
        return first;
    }

    public B getB() {
        return second;
    }

    public C getC() {
        return third;
    }
}
