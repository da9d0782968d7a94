/*
 * Each tick measures the time left against a fixed deadline on elapsedRealtime, so late ticks do
 * not add up. The last delay is cut to the time left, so onFinish runs near the deadline.
 */
package com.galritra.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down millisInFuture on the main thread: onTick every countDownInterval with the time
 * left, then onFinish. cancel() stops it.
 */
public abstract class CountDownTimer {
	private final long millisInFuture;
	private final long countDownInterval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long stopTimeInFuture;
	private boolean cancelled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
			if (millisLeft <= 0) {
				onFinish();
				return;
			}
			onTick(millisLeft);
			// With 3000 ms and an interval of 1000, ticks report about 3000, 2000 and 1000, then
			// onFinish runs.
			handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public synchronized CountDownTimer start() {
		cancelled = false;
		// Drops a pending tick, so calling start again restarts the count instead of running two
		// chains.
		handler.removeCallbacks(tick);
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		handler.post(tick);
		return this;
	}

	public synchronized void cancel() {
		// The flag also makes a tick that runs after cancel return without calling onTick or
		// onFinish.
		cancelled = true;
		handler.removeCallbacks(tick);
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
