package com.lanrolix.opengl.modifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A time-based change of one target (durations in seconds). Each tick advances the elapsed time,
 * applies the progress (0..1) and tells the listeners: started on the first tick, progress on
 * every tick, finished on the tick that reaches the duration. The node's EntityModifierList then
 * drops it.
 */
public abstract class EntityModifier<T> {

    /**
     * Callbacks; both name sets are called, so a listener overrides whichever it uses.
     */
    public interface Listener {
        default void onStarted(EntityModifier modifier, Object item) {
        }

        default void onProgress(EntityModifier modifier, Object item, float progress) {
        }

        default void onFinished(EntityModifier modifier, Object item) {
        }

        default void onModifierStarted(EntityModifier modifier, Object item) {
        }

        default void onModifierProgress(EntityModifier modifier, Object item, float progress) {
        }

        default void onModifierPercentChange(EntityModifier modifier, Object item, float percent) {
        }

        default void onModifierFinished(EntityModifier modifier, Object item) {
        }
    }

    public interface ModifierListener extends Listener {
    }

    protected final float duration;
    protected final T target;
    private float elapsed;
    private boolean started;
    private boolean finished;
    private String tag;
    private final List<Listener> listeners = new ArrayList<Listener>();

    public EntityModifier(float duration, T target) {
        this.duration = duration;
        this.target = target;
    }

    /**
     * Applies the change for the given progress, 0 at the start and 1 at the end.
     */
    protected abstract void apply(float progress);

    /**
     * Advances by the seconds elapsed since the last frame.
     */
    public void tick(float seconds) {
        if (finished) {
            return;
        }
        if (!started) {
            started = true;
            for (Listener l : new ArrayList<Listener>(listeners)) {
                l.onStarted(this, target);
                l.onModifierStarted(this, target);
            }
        }
        elapsed = Math.min(duration, elapsed + seconds);
        float progress = duration <= 0 ? 1f : elapsed / duration;
        apply(progress);
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onProgress(this, target, progress);
            l.onModifierProgress(this, target, progress);
            l.onModifierPercentChange(this, target, progress);
        }
        if (elapsed >= duration) {
            finished = true;
            for (Listener l : new ArrayList<Listener>(listeners)) {
                l.onFinished(this, target);
                l.onModifierFinished(this, target);
            }
        }
    }

    public void reset() {
        elapsed = 0;
        started = false;
        finished = false;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void addModifierListener(Listener listener) {
        addListener(listener);
    }

    /**
     * Replaces every listener with this one.
     */
    public void setModifierListener(Listener listener) {
        listeners.clear();
        addListener(listener);
    }
}
