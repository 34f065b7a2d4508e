package ly.img.android.events;

/**
 * Stand-in for the SDK's event call interface of TransformSettings_ASPECT.
 */
public interface $EventCall_TransformSettings_ASPECT<T> {
    void $callEvent_TransformSettings_ASPECT(T object);
}
