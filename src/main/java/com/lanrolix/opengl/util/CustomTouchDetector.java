/*
 * Wraps the platform ScaleGestureDetector so that pinch callbacks reach a listener typed to this
 * class. Each platform callback is forwarded with this wrapper in place of the platform detector,
 * and the getters read straight through. Callbacks fire only for events fed in through
 * onTouchEvent.
 */
package com.lanrolix.opengl.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection: android.view.ScaleGestureDetector behind the engine's own listener type.
 */
public class CustomTouchDetector {

    public interface ScaleGestureListener {
        boolean onScaleBegin(CustomTouchDetector detector);

        boolean onScale(CustomTouchDetector detector);

        void onScaleEnd(CustomTouchDetector detector);
    }

    private final ScaleGestureDetector detector;

    public CustomTouchDetector(Context context, final ScaleGestureListener listener, Handler handler) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The return value passes through: true tells the platform the event was handled,
                // and it resets its scale-factor baseline.
                return listener.onScale(CustomTouchDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                // False here makes the platform ignore the rest of this gesture.
                return listener.onScaleBegin(CustomTouchDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd(CustomTouchDetector.this);
            }
        }, handler);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean isInProgress() {
        return detector.isInProgress();
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }

    /**
     * The ratio of the current span to the previous one.
     */
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }
}
