package com.lanrolix.mini.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrolix.opengl.util.Logger;

/**
 * The receiver MainActivity holds and unregisters in onDestroy. Nothing in the app registers it or
 * names the broadcasts it is for, so it only logs what it receives.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("BootReceiver " + (intent == null ? null : intent.getAction()));
    }
}
