/*
 * Holds the name of a custom receive permission as a string constant.
 */
package com.ellato.tan;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE = "com.tkaxc0411.xmw.permission.sofire.RECEIVE";
    }
}
