/*
 * Immutable holder of five values set by the constructor; getB returns the second, and with no
 * equals, instances compare by identity.
 */
package com.dorviza.webcenter.shared.util;

import java.io.Serializable;

/**
 * Five values.
 */
public class Tuple5<A, B, C, D, E> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A a;
    private final B b;
    private final C c;
    private final D d;
    private final E e;

    public Tuple5(A a, B b, C c, D d, E e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    public B getB() {
        return b;
    }
}
