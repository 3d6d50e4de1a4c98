package com.lanrolix.mini.util;

/**
 * One event on the app's bus: its type (0 to 6) and an optional payload.
 */
public class EventMessage {
    private final int type;
    private final Object payload;

    public EventMessage(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
