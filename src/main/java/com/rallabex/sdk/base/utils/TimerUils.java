package com.rallabex.sdk.base.utils;

import android.os.Handler;
import android.os.Looper;

import com.rallabex.sdk.base.callback.TimerTaskCallback;

/**
 * Repeating timers on the main looper.
 */
public class TimerUils {
    private static TimerUils instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TimerUils() {
    }

    public static TimerUils getInstance() {
        if (instance == null) {
            synchronized (TimerUils.class) {
                if (instance == null) {
                    instance = new TimerUils();
                }
            }
        }
        return instance;
    }

    /**
     * Calls back every {@code minutes} minutes until destroyTimerTask.
     */
    public void startTimerTask(int minutes, final TimerTaskCallback callback) {
        if (minutes <= 0 || callback == null) {
            LogUtil.e("timer not started, interval: " + minutes);
            return;
        }
        final long delay = minutes * 60 * 1000L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // re-post first, so a callback that destroys the timers stops this one too
                handler.postDelayed(this, delay);
                callback.delayTimeCallback();
            }
        }, delay);
    }

    public void destroyTimerTask() {
        handler.removeCallbacksAndMessages(null);
    }
}
