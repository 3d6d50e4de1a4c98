/*
 * Moves a node in a straight line: EntityModifier.tick passes the progress (0..1) to apply, which
 * places the node between the stored endpoints.
 */
package com.lanrolix.opengl.modifier;

import com.lanrolix.opengl.entity.SceneNode;

/**
 * Moves a node in a straight line from one position to another.
 */
public class MoveModifier extends EntityModifier<SceneNode> {
    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;

    public MoveModifier(float duration, SceneNode node, float fromX, float fromY, float toX, float toY) {
        super(duration, node);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    public static EntityModifier create(float duration, SceneNode node, float fromX, float fromY, float toX, float toY) {
        return new MoveModifier(duration, node, fromX, fromY, toX, toY);
    }

    @Override
    protected void apply(float progress) {
        // From (0, 0) to (2, -1), progress 0.5 puts the node at (1, -0.5), and progress 1 lands
        // exactly on the end point.
        target.setPosition(fromX + (toX - fromX) * progress, fromY + (toY - fromY) * progress);
    }
}
