/*
 * Single-method predicate: test returns whether an object passes.
 */
package com.cisco.veop.sf_ui.utils;

public interface Filter<T> {
    public boolean test(T object);
}
