package com.galritra.global;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background task: onPreExecute runs on the calling thread, doInBackground on a worker
 * thread (tasks run side by side), onProgressUpdate / onPostExecute / onCancelled on the main
 * thread. doInBackground may throw: the failure is logged and onPostExecute gets null.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final String TAG = "AsyncTask";

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GalritraAsyncTask #" + mCount.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};

	/** The workers all tasks share. */
	public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

	private static Handler sHandler;

	private volatile boolean mCancelled;
	private volatile Future<?> mFuture;
	private volatile Thread mWorker;

	public AsyncTask() {
	}

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	protected abstract Result doInBackground(Params... params) throws Exception;

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	/** Runs the task on the shared workers. */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	/** Runs the task on the given executor. */
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		onPreExecute();
		Runnable work = new Runnable() {
			@Override
			public void run() {
				mWorker = Thread.currentThread();
				Result result = null;
				try {
					if (!mCancelled) {
						result = doInBackground(params);
					}
				} catch (Exception e) {
					Log.e(TAG, "background work failed", e);
				} finally {
					mWorker = null;
				}
				final Result done = result;
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (mCancelled) {
							onCancelled();
						} else {
							onPostExecute(done);
						}
					}
				});
			}
		};
		if (executor instanceof ExecutorService) {
			mFuture = ((ExecutorService) executor).submit(work);
		} else {
			executor.execute(work);
		}
		return this;
	}

	/** From doInBackground: hands the values to onProgressUpdate on the main thread. */
	protected final void publishProgress(final Progress... values) {
		if (mCancelled) {
			return;
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					onProgressUpdate(values);
				}
			}
		});
	}

	/**
	 * Cancels the task: onPostExecute is not called (onCancelled is); with mayInterruptIfRunning
	 * the worker is interrupted.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasCancelled = mCancelled;
		mCancelled = true;
		if (mayInterruptIfRunning) {
			Future<?> future = mFuture;
			if (future != null && mWorker != null) {
				future.cancel(true);
			} else if (mWorker != null) {
				mWorker.interrupt();
			}
		}
		return !wasCancelled;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}
}
