package com.example.app.events;

import com.example.app.EditorShowState;

/**
 * Stand-in for the base of the accessors that the SDK generates per module:
 * an index into initStates per event name, and a getter per type that an @OnEvent method takes.
 */
public class $EventSet {
    /**
     * These names match the event names that the accessor indexes initStates with.
     */
    protected static final int EditorShowState_IMAGE_RECT = 0;
    protected static final int EditorShowState_TRANSFORMATION = 1;
    protected static final int TransformSettings_ASPECT = 2;

    /**
     * One flag per index above: a new constant needs a larger array.
     */
    protected final boolean[] initStates = new boolean[3];
    private final EditorShowState editorShowState = new EditorShowState();

    public synchronized void add(Object object) {
    }

    protected EditorShowState getEditorShowState() {
        return editorShowState;
    }
}
