package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad sizes (the SDK is not served by any registry here). */
public final class AdSize {
    /** The banner size that the app asks for. */
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
