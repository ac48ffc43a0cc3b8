/*
 * Compares an item of one kind with an item of another.
 */
package com.dorviza.webcenter.mywork;

/**
 * Orders two work items of different kinds.
 */
public interface CompareImpl<A, B> {
    int compare(A first, B second);
}
