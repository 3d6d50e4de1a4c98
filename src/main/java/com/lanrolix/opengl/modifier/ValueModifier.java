package com.lanrolix.opengl.modifier;

/**
 * Same as TimedModifier: onUpdate gets the progress (0..1).
 */
public abstract class ValueModifier extends TimedModifier {

    public ValueModifier(float duration) {
        super(duration);
    }
}
