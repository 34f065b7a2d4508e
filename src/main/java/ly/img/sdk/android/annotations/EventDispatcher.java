package ly.img.sdk.android.annotations;

/**
 * Carried by the {@code events.$EventAccessorMap} that OnEventsProcessor writes for a module.
 */
public @interface EventDispatcher {
}
