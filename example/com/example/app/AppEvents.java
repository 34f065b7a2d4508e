package com.example.app;

/**
 * The event names that the example's @OnEvent methods use: {@code <State>_<EVENT>}.
 */
public final class AppEvents {
    /**
     * The scanner takes the constant's name as written, not this value, as the event.
     */
    public static final String EditorShowState_IMAGE_RECT = "EditorShowState.IMAGE_RECT";
    public static final String EditorShowState_TRANSFORMATION = "EditorShowState.TRANSFORMATION";
    public static final String TransformSettings_ASPECT = "TransformSettings.ASPECT";
}
