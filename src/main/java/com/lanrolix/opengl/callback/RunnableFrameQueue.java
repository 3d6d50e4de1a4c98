/*
 * Collects runnables from any thread and runs them on whatever thread calls onTick, newest first.
 */
package com.lanrolix.opengl.callback;

import java.util.ArrayList;

public class RunnableFrameQueue implements FrameListener {

	private final ArrayList<Runnable> pending = new ArrayList<Runnable>();

	@Override
	public synchronized void onTick(final float tpf) {
		final ArrayList<Runnable> pending = this.pending;
		for (int i = pending.size() - 1; i >= 0; i -= 1) {
			// A runnable that drains the queue itself (runPendingRunnables) leaves fewer entries.
			if (i >= pending.size()) {
				continue;
			}
			// Because each runnable is removed before it runs, one posted during this tick is
			// added past index i and waits for the next tick.
			final Runnable runnable = pending.remove(i);
			runnable.run();
		}
	}

	public synchronized void post(final Runnable runnable) {
		this.pending.add(runnable);
	}

	public synchronized void clear() {
		this.pending.clear();
	}
}
