/*
 * Static argument check that rejects null with IllegalArgumentException.
 */
package org.zeromq;

public class Utils {
    private Utils() {
    }

    public static void checkNotNull(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Argument must not be null");
        }
    }
}
