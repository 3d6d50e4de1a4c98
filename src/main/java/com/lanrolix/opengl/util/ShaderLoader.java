/*
 * Loads GLSL text from the app's assets and turns a vertex and fragment source pair into a linked
 * GLES2 program. createProgram compiles each stage through loadShader, then attaches both shaders
 * and links them. Each failure is logged through Logger and collapses to null or 0, so callers
 * must test for those values. The GL calls need a current GLES2 context on the calling thread.
 */
package com.lanrolix.opengl.util;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads shader sources from assets and builds programs. Failures are logged and give null or 0;
 * nothing throws.
 */
public class ShaderLoader {

    /**
     * Returns the text of assets/name, or null when the file is missing or unreadable.
     */
    public static String loadShaderSource(String name, Resources resources) {
        if (resources == null) {
            Logger.logError("no resources to load shader " + name);
            return null;
        }
        // try-with-resources closes the asset stream on success and on a read failure alike.
        try (InputStream in = resources.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 and turns CRLF line endings into plain newlines.
            return out.toString("UTF-8").replaceAll("\\r\\n", "\n");
        } catch (IOException e) {
            Logger.logError("cannot read shader " + name + ": " + e);
            return null;
        }
    }

    /**
     * Compiles and links the two sources; returns the program id, or 0 when a source is missing or
     * a step fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // A vertex compile failure returns before any fragment shader exists, so there is nothing
        // to delete.
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            // Deletes the compiled vertex shader so that a failed fragment compile leaves no
            // shader behind.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // glCreateProgram gives 0 on failure, and that 0 is returned unchanged.
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                // The info log is read before glDeleteProgram, because it is lost once the program
                // is deleted.
                Logger.logError("cannot link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A zero status is GL_FALSE. The log is read first, then the shader is deleted and 0
            // returned.
            if (compiled[0] == 0) {
                Logger.logError("cannot compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
