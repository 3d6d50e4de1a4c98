/*
 * Empty class; it declares no fields or methods and holds no state.
 */
package com.lanrolix.mini.jni;

public class RendererJNI {
}
