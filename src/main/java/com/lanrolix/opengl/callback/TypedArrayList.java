/*
 * An ArrayList subclass that adds only the two ArrayList constructors.
 */
package com.lanrolix.opengl.callback;

import java.util.ArrayList;

public class TypedArrayList<T> extends ArrayList<T> {
	public TypedArrayList() {
		super();
	}

	public TypedArrayList(final int capacity) {
		super(capacity);
	}
}
