package com.lanrolix.opengl.modifier;

import com.lanrolix.opengl.callback.TypedArrayList;
import com.lanrolix.opengl.entity.SceneNode;

/**
 * The modifiers of one node. Each frame ticks them and drops the finished ones; a listener may
 * register or remove modifiers while it runs.
 */
public class EntityModifierList extends TypedArrayList<EntityModifier> {
    public EntityModifierList(SceneNode owner, int capacity) {
        super(capacity);
    }

    public void addModifier(EntityModifier modifier) {
        add(modifier);
    }

    public void onUpdate(float seconds) {
        for (int i = size() - 1; i >= 0; i--) {
            if (i >= size()) {
                continue;
            }
            EntityModifier modifier = get(i);
            modifier.tick(seconds);
            if (modifier.isFinished()) {
                remove(modifier);
            }
        }
    }

    public void reset() {
        for (int i = size() - 1; i >= 0; i--) {
            get(i).reset();
        }
    }
}
