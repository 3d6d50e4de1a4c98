package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads SDK's internal step interface (the SDK is not served by any registry here):
 * the one method that ue, uf, ug and uk implement.
 */
interface tz {
    void a(byte[] bytes, byte[] bytes2);
}
