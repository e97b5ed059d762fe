/*
 * Builds a new one-element int array holding the given value.
 */
package com.cyvazo.sdk.interaction;

public final class IntArrayUtil {
    public static final int[] singletonArray(int value) {
        int[] array = new int[1];
        for (int i = 0; i < 1; i++) {
            array[i] = value;
        }
        return array;
    }
}
