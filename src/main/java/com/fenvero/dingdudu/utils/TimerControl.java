package com.fenvero.dingdudu.utils;

import android.os.CountDownTimer;

public class TimerControl extends CountDownTimer {

    /**
     * Null when built with the two-argument constructor; callbacks then do nothing.
     */
    TimerControlInterface tcInterfack;
    /**
     * @param millisInFuture
     *            The number of millis in the future from the call to
     *            {@link #start()} until the countdown is done and
     *            {@link #onFinish()} is called.
     * @param countDownInterval
     *            The interval along the way to receive {@link #onTick(long)}
     *            callbacks.
     */
    public TimerControl(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Same timing as above, plus the listener that receives tick and finish events.
     */
    public TimerControl(long millisInFuture, long countDownInterval,
                        TimerControlInterface tci) {
        super(millisInFuture, countDownInterval);
        tcInterfack = tci;
    }

    @Override
    public void onFinish() {
        // Without a listener the countdown still runs, just silently.
        if (tcInterfack != null)
            tcInterfack.TimerOnFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (tcInterfack != null)
            tcInterfack.TimerOnTick(millisUntilFinished);
    }

}
