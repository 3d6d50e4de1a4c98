package com.lanrolix.mini.gallery.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one state: start enters it. The state tells its listeners when its enter transition has
 * finished and when it has been left.
 */
public class StateMachine {

    public interface StateChangeListener {
        void onChangeFinished();
    }

    public interface ExitListener {
        void onExitFinished();
    }

    public abstract static class State {
        private final List<StateChangeListener> changeListeners = new ArrayList<StateChangeListener>();
        private final List<ExitListener> exitListeners = new ArrayList<ExitListener>();

        public State() {
        }

        public void addStateChangeListener(StateChangeListener listener) {
            changeListeners.add(listener);
        }

        public void addExitListener(ExitListener listener) {
            exitListeners.add(listener);
        }

        /** The enter transition has finished. */
        public void notifyChangeFinished() {
            for (StateChangeListener l : new ArrayList<StateChangeListener>(changeListeners)) {
                l.onChangeFinished();
            }
        }

        /** The state has been left (its exit transition has finished). */
        public void notifyExitFinished() {
            for (ExitListener l : new ArrayList<ExitListener>(exitListeners)) {
                l.onExitFinished();
            }
        }

        public abstract void onEnter();

        public abstract void onExit(int nextState);
    }

    private final State state;

    public StateMachine(State initial) {
        this.state = initial;
    }

    public void start() {
        state.onEnter();
    }
}
