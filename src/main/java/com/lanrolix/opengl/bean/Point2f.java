package com.lanrolix.opengl.bean;

/**
 * One recorded touch point (screen px) of a path animation; saved as JSON with the fields x and y.
 */
public class Point2f {
    public float x;
    public float y;
}
