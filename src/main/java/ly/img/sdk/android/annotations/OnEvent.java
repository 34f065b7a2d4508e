package ly.img.sdk.android.annotations;

/**
 * Marks a method that is called on the named events, as the accessor that OnEventsProcessor writes for its class calls it.
 */
public @interface OnEvent {

    /** The event names, e.g. the constant {@code EditorShowState_IMAGE_RECT}. */
    String[] value();

    /** Call the method when its object is added, if one of its events is marked in the init states. */
    boolean doInitCall() default true;

    /** Don't call the method on the history's {@code <State>_STATE_REVERTED} event. */
    boolean ignoreReverts() default false;

    /** Call the method once, this many milliseconds after the last event. */
    int triggerDelay() default 0;
}
