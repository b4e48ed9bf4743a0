package com.galnera.zeroshop.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A restartable count-down on the main thread, like android.os.CountDownTimer: onTick every
 * interval until the time runs out, then onFinish. The setters change the next run, start() on a
 * running timer restarts it, and cancel() may be called from onTick or onFinish.
 */
public abstract class MyCountDownTimer {

    /** A tick faster than this shows nothing new on a centisecond display. */
    private static final long MIN_INTERVAL = 10;

    private long mMillisInFuture;
    private long mCountdownInterval;
    private long mStopTimeInFuture;
    private boolean mCancelled;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The flag ends the loop, so a run that gets here after cancel() posts nothing more.
            if (mCancelled) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                // This is set before onFinish(), so a start() called from inside onFinish() clears
                // it again and the new run goes on.
                mCancelled = true;
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(left);
            // onTick() may have called cancel(). In that case nothing is posted again.
            if (mCancelled) {
                return;
            }
            long interval = Math.max(MIN_INTERVAL, mCountdownInterval);
            // The time onTick() took is subtracted so ticks keep their pace. For example, with an
            // interval of 1000, 3500 left and onTick() taking 30, the delay is 970. With 400 left
            // the delay is 400, so onFinish() comes on time.
            long delay = Math.min(left, interval) - (SystemClock.elapsedRealtime() - tickStart);
            mHandler.postDelayed(this, Math.max(0, delay));
        }
    };

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public void setmMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    public void setmCountdownInterval(long countdownInterval) {
        mCountdownInterval = countdownInterval;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mCancelled = false;
        // elapsedRealtime() ignores wall-clock changes. Values from the setters take effect here,
        // at the next start().
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTick);
    }

    public void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
