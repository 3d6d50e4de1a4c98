/*
 * Passes each tick to every listener it holds, newest first.
 */
package com.lanrolix.opengl.callback;

public class FrameListenerList extends TypedArrayList<FrameListener> implements
		FrameListener {

	public FrameListenerList() {
		super();
	}

	public FrameListenerList(final int capacity) {
		super(capacity);
	}

	@Override
	public void onTick(final float tpf) {
		// Walking from the end means a listener that removes itself during its tick does not cause
		// the next one to be skipped.
		for (int i = size() - 1; i >= 0; i -= 1) {
			get(i).onTick(tpf);
		}
	}

	public void onUpdate(final float tpf) {
		onTick(tpf);
	}
}
