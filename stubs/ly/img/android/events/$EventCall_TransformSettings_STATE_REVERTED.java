package ly.img.android.events;

/**
 * Stand-in for the SDK's event call interface of TransformSettings_STATE_REVERTED.
 */
public interface $EventCall_TransformSettings_STATE_REVERTED<T> {
    void $callEvent_TransformSettings_STATE_REVERTED(T object);
}
