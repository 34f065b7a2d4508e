package ly.img.android.events;

/**
 * Stand-in for the SDK's event call interface of EditorShowState_IMAGE_RECT.
 */
public interface $EventCall_EditorShowState_IMAGE_RECT<T> {
    void $callEvent_EditorShowState_IMAGE_RECT(T object);
}
