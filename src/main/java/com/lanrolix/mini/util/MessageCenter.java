package com.lanrolix.mini.util;

import com.lanrolix.mini.scene.event.RxEventBus;

/**
 * Posts EventMessages on the app's event bus; the four senders are the same call.
 */
public class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void sendMessage(int type, Object payload) {
        RxEventBus.getInstance().post(new EventMessage(type, payload));
    }

    public void sendMessage(int type) {
        sendMessage(type, null);
    }

    public void post(int type) {
        sendMessage(type, null);
    }

    public void sendEmptyMessage(int type) {
        sendMessage(type, null);
    }
}
