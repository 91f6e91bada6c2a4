/*
 * Hands out increasing ints from one static counter, starting at 101.
 */
package com.zenvalio.core.util;

public abstract class SequenceCounter {
    private static int counter = 101;

    public static int next() {
        return counter++;
    }

}
