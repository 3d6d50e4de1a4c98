package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad request (the SDK is not served by any registry here). */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
