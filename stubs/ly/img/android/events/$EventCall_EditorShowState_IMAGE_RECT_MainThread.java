package ly.img.android.events;

/**
 * Stand-in for the SDK's event call interface of EditorShowState_IMAGE_RECT_MainThread.
 */
public interface $EventCall_EditorShowState_IMAGE_RECT_MainThread<T> {
    void $callEvent_EditorShowState_IMAGE_RECT_MainThread(T object);
}
