package ly.img.android.events;

/**
 * Stand-in for the SDK's event call interface of EditorShowState_STATE_REVERTED.
 */
public interface $EventCall_EditorShowState_STATE_REVERTED<T> {
    void $callEvent_EditorShowState_STATE_REVERTED(T object);
}
