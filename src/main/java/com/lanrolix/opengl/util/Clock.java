package com.lanrolix.opengl.util;

public class Clock {

  /**
     * Current time in seconds.
     *
     */
    public static float now() {
        // Gives seconds from an arbitrary origin, so only differences mean anything. float
        // precision drops as nanoTime grows.
        return System.nanoTime() * 1.0E-9F;
    }
}
