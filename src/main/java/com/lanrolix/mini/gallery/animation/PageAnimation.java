package com.lanrolix.mini.gallery.animation;

import com.lanrolix.mini.scroll.animation.AnimationListener;

/**
 * The two hooks of a page's transitions: the end of the enter animation, and the end of the close
 * animation that animateToPage starts.
 */
public final class PageAnimation {

    private PageAnimation() {
    }

    public interface AnimatorUpdateListener extends AnimationListener {
    }

    public interface Callback extends AnimationListener.Completion {
    }
}
