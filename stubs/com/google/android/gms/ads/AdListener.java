package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener (the SDK is not served by any registry here), with the
 * callbacks the app overrides.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
