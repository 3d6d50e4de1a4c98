/*
 * Builds EntityModifier instances for nodes and drawers. Each anonymous subclass keeps its final
 * parameters. When EntityModifier.tick hands it the progress p (0..1), it sets the target value
 * linearly between its endpoints. The move variants hand off to MoveModifier, and the path variant
 * to EntityModifierFactory.
 */
package com.lanrolix.opengl.modifier;

import com.lanrolix.opengl.bean.Point2f;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.picture.BigPictureDrawer;

import java.util.List;

public class ModifierFactory {

    public static EntityModifier scaleTo(float duration, SceneNode node, final float fromScaleX, final float fromScaleY,
                                         final float toScaleX, final float toScaleY) {
        return new EntityModifier<SceneNode>(duration, node) {
            @Override
            protected void apply(float p) {
                // Both axes use the same p; for example, scaling from 1 to 3 at p = 0.25 gives a
                // scale of 1.5.
                target.setScale(fromScaleX + (toScaleX - fromScaleX) * p, fromScaleY + (toScaleY - fromScaleY) * p);
            }
        };
    }

    public static EntityModifier createScale(float duration, SceneNode node, float fromScaleX, float fromScaleY,
                                             float toScaleX, float toScaleY) {
        return scaleTo(duration, node, fromScaleX, fromScaleY, toScaleX, toScaleY);
    }

    public static EntityModifier moveTo(float duration, SceneNode node, float fromX, float fromY, float toX, float toY) {
        return MoveModifier.create(duration, node, fromX, fromY, toX, toY);
    }

    public static EntityModifier createMove(float duration, SceneNode node, float fromX, float fromY, float toX, float toY) {
        return MoveModifier.create(duration, node, fromX, fromY, toX, toY);
    }

    public static EntityModifier fadeAlpha(float duration, BigPictureDrawer drawer, final float fromAlpha, final float toAlpha) {
        return new EntityModifier<BigPictureDrawer>(duration, drawer) {
            @Override
            protected void apply(float p) {
                target.setAlphaRate(fromAlpha + (toAlpha - fromAlpha) * p);
            }
        };
    }

    /**
     * Moves through three {x, y} points: p0 to p1 in the first half of the time, p1 to p2 in the
     * second.
     */
    public static EntityModifier keyframeMove(float duration, SceneNode node, final float[] p0, final float[] p1,
                                              final float[] p2) {
        return new EntityModifier<SceneNode>(duration, node) {
            @Override
            protected void apply(float p) {
                // At p = 0.75 the second segment is chosen and t = 0.5, so the node sits midway
                // between p1 and p2. At p = 0.5, t = 0 on p1, so the two halves join without a
                // jump.
                float[] from = p < 0.5f ? p0 : p1;
                float[] to = p < 0.5f ? p1 : p2;
                float t = p < 0.5f ? p * 2 : (p - 0.5f) * 2;
                target.setPosition(from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t);
            }
        };
    }

    /**
     * Path of screen points, taking one second per smoothing level (the level given to the point
     * calculator).
     */
    public static EntityModifier createPathModifier(List<Point2f> points, int level, SceneNode node) {
        // Clamping the level to at least one keeps the duration positive; with a zero duration,
        // tick would apply progress 1 and finish on the first frame. Offset 0 and scale 1 leave
        // the converted points unchanged.
        return EntityModifierFactory.createPathModifier(points, Math.max(1, level), node, 0f, 1f, true);
    }

    /**
     * Changes nothing; only its listeners' callbacks mark the time.
     */
    public static EntityModifier createDelay(float duration, SceneNode node) {
        // Listeners still get their started, progress and finished callbacks on schedule.
        return new EntityModifier<SceneNode>(duration, node) {
            @Override
            protected void apply(float p) {
            }
        };
    }
}
