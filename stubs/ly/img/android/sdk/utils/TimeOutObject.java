/*
 * Each setTimeOut cancels the pending task, scheduling anew on one shared daemon Timer.
 */
package ly.img.android.sdk.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the SDK's TimeOutObject: calls back once, the given time after the last setTimeOut.
 */
public class TimeOutObject<T> {

    private static final Timer TIMER = new Timer("TimeOutObject", true);
    private Callback<T> callback;
    private TimerTask task;

    public TimeOutObject<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public synchronized void setTimeOut(int timeOut, final T object) {
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                callback.onTimeOut(object);
            }
        };
        TIMER.schedule(task, timeOut);
    }

    public interface Callback<T> {
        void onTimeOut(T object);
    }
}
