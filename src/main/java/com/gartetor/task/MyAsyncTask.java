/*
 * Runs work in the style of Android's AsyncTask: doInBackground on a shared cached thread pool or
 * on the caller's thread, then either onPostExecute or onCancelled. Each task may be started only
 * once, through execute or executeSync; the lock guards that flag and the reference to the worker
 * thread that cancel interrupts. Results and progress are posted to a Handler on the main looper,
 * and the cancelled flag, which may be set at any time, picks the final callback and drops
 * progress still queued.
 */
package com.gartetor.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 与AsyncTask用法相同的异步任务：doInBackground在线程池中执行（任务之间并行），
 * onPreExecute在调用execute的线程执行，onProgressUpdate、onPostExecute、onCancelled在主线程执行。
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	private static final String TAG = "MyAsyncTask";

	/**
	 * Shared by all tasks; a cached pool makes threads as needed, so tasks run in parallel.
	 * Threads are daemons so they do not keep the process's VM from exiting, and are numbered in
	 * creation order, e.g. "MyAsyncTask #3".
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "MyAsyncTask #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();
	/**
	 * Volatile because cancel writes it on one thread while the worker and main threads read it.
	 */
	private volatile boolean cancelled = false;
	private volatile boolean finished = false;
	/**
	 * Guarded by lock, so of two concurrent execute calls only one can start the task.
	 */
	private boolean executed = false;
	/**
	 * The pool thread while doInBackground runs, null before and after; cancel reads it under
	 * lock.
	 */
	private Thread worker;
	private AsyncTaskListener asyncTaskListener;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	@SafeVarargs
	public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
		synchronized (lock) {
			if (executed) {
				throw new IllegalStateException("Cannot execute task: the task has already been executed");
			}
			executed = true;
		}
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				// Published under lock so a concurrent cancel(true) finds the thread to interrupt.
				synchronized (lock) {
					worker = Thread.currentThread();
				}
				try {
					if (!cancelled) {
						// If cancel came before the task reached a thread, doInBackground is
						// skipped and the result stays null.
						result = doInBackground(params);
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "doInBackground failed", e);
				} finally {
					synchronized (lock) {
						worker = null;
						// Clearing worker and the interrupt flag under the same lock cancel uses
						// means a late cancel(true) cannot interrupt whatever the pooled thread
						// runs next.
						Thread.interrupted();
					}
				}
				final Result r = result;
				// finish is posted to the main looper in every case, null result included, so
				// onPostExecute or onCancelled runs there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(r);
					}
				});
			}
		});
		return this;
	}

	/**
	 * 在调用线程上同步执行：onPreExecute、doInBackground、onPostExecute依次执行后返回结果。
	 */
	@SafeVarargs
	public final Result executeSync(Params... params) {
		synchronized (lock) {
			if (executed) {
				throw new IllegalStateException("Cannot execute task: the task has already been executed");
			}
			executed = true;
		}
		onPreExecute();
		Result result = null;
		// Unlike execute, exceptions from doInBackground are not caught and reach the caller, and
		// the final callback runs on the calling thread.
		if (!cancelled) {
			result = doInBackground(params);
		}
		finish(result);
		return result;
	}

	/**
	 * finished is set before the callback so cancel returns false from then on; cancelled decides
	 * between onCancelled and onPostExecute.
	 */
	private void finish(Result result) {
		finished = true;
		if (cancelled) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		// Checked here to avoid posting and again on the main thread, since cancel may come
		// between posting and delivery.
		if (cancelled) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					onProgressUpdate(values);
				}
			}
		});
	}

	/**
	 * 取消任务：之后不再调用onProgressUpdate和onPostExecute，任务结束时在主线程调用onCancelled。
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// A task not yet started can still be cancelled; its doInBackground is then skipped and
		// onCancelled runs when it finishes.
		if (finished || cancelled) {
			return false;
		}
		cancelled = true;
		if (mayInterruptIfRunning) {
			synchronized (lock) {
				// worker is null before a thread picks the task up and after doInBackground
				// returns, so no interrupt is sent then.
				if (worker != null) {
					worker.interrupt();
				}
			}
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 任务已经执行完毕（在onPostExecute/onCancelled调用前即为true）。
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Only stored here; the base class never calls it, so subclasses decide when to notify it.
	 */
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
