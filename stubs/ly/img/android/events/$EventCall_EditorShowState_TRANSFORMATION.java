package ly.img.android.events;

/**
 * Stand-in for the SDK's event call interface of EditorShowState_TRANSFORMATION.
 */
public interface $EventCall_EditorShowState_TRANSFORMATION<T> {
    void $callEvent_EditorShowState_TRANSFORMATION(T object);
}
