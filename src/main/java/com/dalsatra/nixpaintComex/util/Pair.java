/*
 * Mutable holder that pairs two values of possibly different types.
 */
package com.dalsatra.nixpaintComex.util;

public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
