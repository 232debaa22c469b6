package com.evrirex.ui_mvplibrary.utils;

import android.os.CountDownTimer;

import com.evrirex.ui_mvplibrary.ui.activity.BaseActivity;

/**
 * The countdown behind BaseActivity's and BaseFragment's startCountTimer/stopCountTimer: one timer
 * at a time, and no callbacks once stopped.
 */
public class CountTimer {

    private CountDownTimer mTimer;
    private BaseActivity.TimerListener mTimerListener;

    public void start(long millisInFuture, long countDownInterval, BaseActivity.TimerListener timerListener) {
        // Any earlier timer is cancelled first, so two countdowns never drive the same listener.
        stop();
        mTimerListener = timerListener;
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks go through the field, so once stop clears it late callbacks do nothing.
                if (mTimerListener != null) {
                    mTimerListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (mTimerListener != null) {
                    mTimerListener.onFinish();
                }
            }
        };
        mTimer.start();
    }

    public void stop() {
        // Cleared before cancelling, so a tick already on its way sees null and is dropped.
        mTimerListener = null;
        if (mTimer != null) {
            // Cancel stops further ticks and onFinish; calling stop again is harmless, since
            // mTimer is nulled.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
