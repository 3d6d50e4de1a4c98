package com.lanrolix.opengl.util;

public class Clock {

  /**
     * Current time in seconds.
     *
     */
    public static double now() {
        // Gives seconds from an arbitrary origin, so only differences mean anything. A double
        // keeps them to well under a microsecond even after years of uptime.
        return System.nanoTime() * 1.0E-9;
    }
}
