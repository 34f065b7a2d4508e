package ly.img.android.sdk.utils;

/**
 * Stand-in for the SDK's ThreadUtils: there is no Android main thread here, so the runnable runs on the caller's thread.
 */
public class ThreadUtils {

    public static void runOnMainThread(MainThreadRunnable runnable) {
        runnable.run();
    }

    public abstract static class MainThreadRunnable implements Runnable {
    }
}
