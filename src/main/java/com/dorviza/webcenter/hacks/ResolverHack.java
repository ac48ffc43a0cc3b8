/*
 * Holds only the Resolver callback type; the private constructor keeps the class from being
 * instantiated.
 */
package com.dorviza.webcenter.hacks;

/**
 * Lets code outside the beans resolve names through the tunnel bean.
 */
public final class ResolverHack {

    private ResolverHack() {
    }

    public interface Resolver {
        String resolve(String in);
    }
}
