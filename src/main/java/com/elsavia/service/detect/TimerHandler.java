package com.elsavia.service.detect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * While running, calls its callback every interval ms. The first tick is sent by whoever sets
 * running; stop() ends the chain.
 */
public class TimerHandler extends Handler {
    public interface TimerCallback {
        void onTimerTick();
    }

    private final TimerCallback callback;
    public volatile boolean running;
    public long interval = 5000;

    public TimerHandler(Looper looper, TimerCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        callback.onTimerTick();
        if (running) {
            sendEmptyMessageDelayed(1, interval);
        }
    }

    public void stop() {
        running = false;
        removeMessages(1);
    }
}
