/*
 * Repeats a Runnable at a fixed millisecond interval on the Looper of the thread that builds the
 * timer, using a wrapper that re-posts itself before each tick. A tick handler must be set through
 * a constructor or the two-argument start before start posts anything; stop removes the pending
 * post and clears the ticking flag.
 */
package com.veldalia.utils;

import android.os.Handler;
import android.os.Looper;

public class LightweightTimer {
    /**
     * The wrapper that start posts and stop removes; each setOnTickHandler call with a non-null
     * runnable replaces it.
     */
    private Runnable mDelegate;
    private Handler mHandler;
    private int mInterval;
    private boolean mTicking;
    private Runnable mTickHandler;

    public LightweightTimer(int interval) {
        mInterval = interval;
        mHandler = new Handler(Looper.myLooper());
    }

    public LightweightTimer(int interval, Runnable runnable) {
        mInterval = interval;
        setOnTickHandler(runnable);
        mHandler = new Handler(Looper.myLooper());
    }

    public int getInterval() {
        return mInterval;
    }

    public boolean getIsTicking() {
        return mTicking;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void start(int interval, Runnable runnable) {
        if (mTicking) {
            stop();
        }
        mInterval = interval;
        setOnTickHandler(runnable);
        mHandler.postDelayed(mDelegate, mInterval);
        mTicking = true;
    }

    private void setOnTickHandler(Runnable runnable) {
        // A null runnable keeps the existing handler and wrapper.
        if (runnable == null) {
            return;
        }
        mTickHandler = runnable;
        mDelegate = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (LightweightTimer.this.mTickHandler == null) {
                    return;
                }
                // Re-posting before the tick runs lets a stop() made inside the tick cancel the
                // next one, and picks up any setInterval change.
                LightweightTimer.this.mHandler.postDelayed(LightweightTimer.this.mDelegate, LightweightTimer.this.mInterval);
                LightweightTimer.this.mTickHandler.run();
            }
        };
    }

    public void start() {
        if (mTicking) {
            stop();
        }
        mHandler.postDelayed(mDelegate, mInterval);
        mTicking = true;
    }

    public void stop() {
        mHandler.removeCallbacks(mDelegate);
        mTicking = false;
    }
}
