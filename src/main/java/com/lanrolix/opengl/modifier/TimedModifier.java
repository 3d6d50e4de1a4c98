package com.lanrolix.opengl.modifier;

/**
 * A modifier whose subclass gets the progress (0..1) in onUpdate.
 */
public abstract class TimedModifier extends EntityModifier<Object> {

    public TimedModifier(float duration) {
        super(duration, null);
    }

    public abstract void onUpdate(float progress);

    @Override
    protected void apply(float progress) {
        onUpdate(progress);
    }
}
