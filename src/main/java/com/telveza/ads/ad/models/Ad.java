/*
 * Keeps the keys array as passed; getKey throws ArrayIndexOutOfBoundsException outside it.
 */
package com.telveza.ads.ad.models;

/** An ad with its placement keys, one for each network position. */
public class Ad {
    private final String[] keys;

    public Ad(String... keys) {
        this.keys = keys;
    }

    public String getKey(int index) {
        return keys[index];
    }
}
