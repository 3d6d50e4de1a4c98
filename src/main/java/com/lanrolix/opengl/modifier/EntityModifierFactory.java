package com.lanrolix.opengl.modifier;

import com.lanrolix.opengl.bean.Point2f;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.util.CoordinateUtil;

import java.util.List;

public class EntityModifierFactory {

    /**
     * Moves the node along the points at an even pace per segment. Screen points (px) are turned
     * into GL units with the node's surface size; then each point is scaled and shifted right by
     * offsetX.
     */
    public static EntityModifier createPathModifier(final List<Point2f> points, float duration, SceneNode node,
                                                    final float offsetX, final float scale, final boolean screenPoints) {
        return new EntityModifier<SceneNode>(duration, node) {
            @Override
            protected void apply(float p) {
                if (points == null || points.isEmpty()) {
                    return;
                }
                float pos = p * (points.size() - 1);
                int i = Math.min((int) pos, points.size() - 1);
                int j = Math.min(i + 1, points.size() - 1);
                float t = pos - i;
                float x = points.get(i).x + (points.get(j).x - points.get(i).x) * t;
                float y = points.get(i).y + (points.get(j).y - points.get(i).y) * t;
                if (screenPoints) {
                    x = CoordinateUtil.toGLX(x, target.getEngine().getWidth());
                    y = CoordinateUtil.toGLY(y, target.getEngine().getHeight());
                }
                target.setPosition(x * scale + offsetX, y * scale);
            }
        };
    }
}
