package com.lanrolix.mini.util;

import android.content.Context;

/**
 * Starts the ads SDK before the first ad view. The ads stand-in in stubs/ has nothing to start, so
 * this does nothing.
 */
public class AppInitializer {

    public void init(Context context) {
    }
}
