package com.lanrolix.mini.scroll.animation;

/**
 * Told when a page's enter animation (from its grid cell to full screen) has ended.
 */
public interface AnimationListener {
    void onAnimationEnd();

    /** Told when the close animation (back to the grid cell) has ended. */
    interface Completion {
        void onComplete();
    }
}
