/*
 * Runs a subclass's run() on a shared static thread pool and reports the outcome to registered
 * callbacks on their own threads. start records the task in a static registry keyed by a random
 * UUID and submits a FutureTask. Its worker calls performRun, which applies the pre-run check and
 * turns thrown exceptions into an Error. When the future finishes, done calls onComplete, which
 * removes the task from the registry and posts a copy of an encoded Message to every Handler. Each
 * Handler decodes the message into onTaskSuccess, onTaskFailure or onTaskProgress. Static helpers
 * cancel a registered task by id and periodically log the registry.
 */
package com.alralor.sdk.commons.concurrent;

import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract generic backgrounded task helper class.  Handles registered observers
 * and firing the appropriate callback on completion. 
 * 
 */
public abstract class Task<D>
{
	private static String TAG = "Task";
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = 8;
	private static final int KEEP_ALIVE = 1;
	/**
	 * Because this queue is unbounded, queued work waits for one of the five core threads rather
	 * than adding threads up to the maximum.
	 */
	private static final LinkedBlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<Runnable>();

	/**
	 * Holds started tasks that have not yet completed, keyed by getIdentifier. Every access except
	 * getActiveCount goes through ACTIVE_TASKS_LOCK_OBJ.
	 */
	protected static HashMap<String, Task> ACTIVE_TASKS = new HashMap<String, Task>();
	protected static final Object ACTIVE_TASKS_LOCK_OBJ = new Object();

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory()
	{
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r)
		{
			return new Thread(r, "com.alralor.sdk.concurrent.Task."
					+ mCount.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			TASK_QUEUE, THREAD_FACTORY);

	private Error mError;
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	/**
	 * A copy-on-write set lets onComplete and onProgress iterate while callbacks are registered or
	 * removed from other threads.
	 */
	private Set<Handler> mHandlers = new CopyOnWriteArraySet<Handler>();
	private String mIdentifier = UUID.randomUUID().toString();
	private static CountDownTimer LOG_TIMER;

	/**
	 * Adding keeps any task already stored under the same id. A null task or null id is ignored.
	 */
	protected static void markActive(Task task, boolean active)
	{
		if (task != null)
		{
			String taskId = task.getIdentifier();
			if (taskId != null)
			{
				synchronized (ACTIVE_TASKS_LOCK_OBJ)
				{
					if (active)
					{
						// avoid overwriting existing task
						if (!ACTIVE_TASKS.containsKey(taskId))
						{
							ACTIVE_TASKS.put(taskId, task);
						}
					}
					else
					{
						if (ACTIVE_TASKS.containsKey(taskId))
						{
							ACTIVE_TASKS.remove(taskId);
						}
					}
				}
			}
		}
	}

	protected static Task getActiveTask(String taskId)
	{
		synchronized (ACTIVE_TASKS_LOCK_OBJ)
		{
			return ACTIVE_TASKS.get(taskId);
		}
	}

	public static int getActiveCount()
	{
		return ACTIVE_TASKS.size();
	}

	/**
	 * Cancels a task
	 */
	public static void cancel(String taskId)
	{
		Task task = getActiveTask(taskId);
		if (task != null)
		{
			Log.v(TAG, String.format("Cancelling task %s", taskId));
			task.cancel(true);
		}
		else
		{
			Log.d(TAG, String.format("can't find task %s to cancel (total tasks = %d)", taskId, Task.getActiveCount()));
		}
	}

	public static void logState()
	{
		Log.d(TAG, String.format("----------TASK QUEUE STATE (%d active) -----------", Task.getActiveCount()));

		synchronized (ACTIVE_TASKS_LOCK_OBJ)
		{
			for (Task task : Task.ACTIVE_TASKS.values())
			{
				Log.d(TAG, task.toString());
			}
		}

		Log.d(TAG, String.format("-------------------------------------------"));
	}

	/**
	 * The countdown lasts 100000 ms and logs on every tick, then onFinish starts a new countdown,
	 * so logging repeats until stopLoggingState. For example, millis 10000 gives about ten logs
	 * per cycle.
	 */
	public static void startLoggingState(final long millis)
	{
		if (LOG_TIMER != null)
		{
			stopLoggingState();
		}

		LOG_TIMER = new CountDownTimer(100000, millis)
		{
			public void onTick(long millisUntilFinished)
			{
				Task.logState();
			}

			public void onFinish()
			{
				// restart timer
				Task.startLoggingState(millis);
			}
		};

		LOG_TIMER.start();
	}

	public static void stopLoggingState()
	{
		if (LOG_TIMER != null)
		{
			LOG_TIMER.cancel();
		}
		LOG_TIMER = null;
	}

	public static class Error
	{
		private int mCode;
		private String mMessage;
		private String mUserMessage;
		private Object mObject;

		/**
		 * Uses the fixed code -500, takes both messages from the exception and keeps the exception
		 * itself as the object.
		 */
		public Error(Exception e)
		{
			mCode = -500;
			mMessage = e.getMessage();
			mUserMessage = e.getLocalizedMessage();
			mObject = e;
		}

		/**
		 * The user message stays null with this constructor.
		 */
		public Error(int code, String message)
		{
			mCode = code;
			mMessage = message;
		}

		public Error(int code, String message, String userMessage)
		{
			mCode = code;
			mMessage = message;
			mUserMessage = userMessage;
		}

		public int getCode()
		{
			return mCode;
		}

		public String getMessage()
		{
			return mMessage;
		}

		public Object getObject()
		{
			return mObject;
		}

		public String toString()
		{
			return super.toString() + ": code="
					+ getCode() + ", message=" + getMessage() + ", object="
					+ getObject();
		}
	}

	@Override
	public String toString()
	{
		String err;
		if (mError == null)
		{
			err = "[no error]";
		}
		else
		{
			err = mError.toString();
		}

		return String.format("%s: id=%s, invoked=%b, observer count=%d, error=%s", super.toString(), mIdentifier, mTaskInvoked.get(), mHandlers.size(), err);
	}

	public Task()
	{
		super();
	}

	public Error getError()
	{
		return mError;
	}

	public void setError(Error e)
	{
		mError = e;
	}

	protected abstract D run() throws Exception;

	/**
	 * Gets the identifier for this task instance.
	 */
	public String getIdentifier()
	{
		return mIdentifier;
	}

	public boolean cancel(boolean interrupt)
	{
		return this.mFuture.cancel(interrupt);
	}

	// Interface matching Futures
	public boolean isCancelled()
	{
		return this.mFuture.isCancelled();
	}

	/**
	 * Runs on the calling thread without touching the registry or notifying callbacks. On failure
	 * it returns null, and the error is available from getError.
	 */
	public D runSynchronous()
	{
		mTaskInvoked.set(true);

		return performRun();
	}

	/**
	 * The task is registered before it is submitted, so cancel(taskId) can find it as soon as this
	 * call returns.
	 */
	public void start()
	{
		markActive(this, true);
		EXECUTOR.execute(mFuture);
	}

	protected void publishProgress(int progress)
	{
		this.onProgress(progress);
	}

	// Returns an error to abort the run before it starts, or null to proceed
	protected Error validatePreRunState()
	{
		return null;
	}

	/**
	 * A non-null pre-run Error skips run() and leaves the result null. Exceptions from run() are
	 * stored as Error rather than rethrown, so the future normally completes without an
	 * ExecutionException.
	 */
	protected D performRun()
	{
		D result = null;
		try
		{
			Error preRunError = validatePreRunState();
			if (preRunError == null)
			{
				result = run();
			}
			else
			{
				setError(preRunError);
			}
		}
		catch (Exception e)
		{
			setError(new Error(e));
		}

		return result;
	}

	/**
	 * Encodes the outcome: arg1 is 1 on success, and obj holds the result or the Error. Removing
	 * the task from the registry happens before handlers are notified. Each handler gets its own
	 * copy because a Message can be sent only once.
	 */
	protected void onComplete(D result)
	{
		boolean success;
		Error err = getError();

		success = err == null;

		Message msg = Message.obtain();

		if (success)
		{
			msg.arg1 = 1;
		}

		if (success)
		{
			msg.obj = result;
		}
		else
		{
			msg.obj = err;
		}

		// On cancellation, arg2 is set to 2 and obj is cleared, so callbacks receive a null Error
		// with the cancelled flag.
		if (this.isCancelled())
		{
			msg.arg2 = 2;
			msg.obj = null;
		}

		markActive(this, false);

		for (Handler h : mHandlers)
		{
			Message tmpMsg = Message.obtain();
			tmpMsg.copyFrom(msg);
			h.sendMessage(tmpMsg);
		}
	}

	/**
	 * arg1 3 marks progress and the value travels in what. Posting through the handlers moves the
	 * call from the worker thread to each handler's thread.
	 */
	protected void onProgress(Integer value)
	{
		Message msg = new Message();

		msg.arg1 = 3;
		msg.what = value;

		for (Handler h : mHandlers)
		{
			Message tmpMsg = Message.obtain();
			tmpMsg.copyFrom(msg);
			h.sendMessage(tmpMsg);
		}
	}

	/**
	 * Callbacks are matched by identifier, so registering the same callback twice adds only one
	 * handler. The handler binds to the calling thread's Looper, which is where the callback later
	 * runs.
	 */
	public void registerOnCompleteCallback(Callback<D> callback)
	{
		if (findHandlerById(callback.getIdentifier()) == null)
		{
			// no handler assigned, assign one here
			Handler handler = new Handler(callback);
			mHandlers.add(handler);
		}
	}

	public void unregisterOnCompleteCallback(Callback<D> callback)
	{
		Handler handler = findHandlerById(callback.getIdentifier());

		if (handler != null)
		{
			mHandlers.remove(handler);
		}
	}

	private Handler findHandlerById(long id)
	{
		Handler foundHandler = null;

		for (Handler h : mHandlers)
		{
			if (h.getIdentifier() == id)
			{
				foundHandler = h;
				break;
			}
		}

		return foundHandler;
	}

	public static abstract class Callback<T>
	{
		private long mIdentifier;

		/**
		 * Each callback gets a random 64-bit identifier that findHandlerById uses for matching.
		 */
		protected Callback()
		{
			Random r = new Random();
			this.mIdentifier = r.nextLong();
		}

		public long getIdentifier()
		{
			return this.mIdentifier;
		}

		public abstract void onTaskSuccess(T result);

		public abstract void onTaskFailure(Error error, boolean wasCancelled);

		public abstract void onTaskProgress(Integer value);
	}

	private final Callable<D> mWorker = new Callable<D>()
	{
		public D call() throws Exception
		{
			mTaskInvoked.set(true);

			return performRun();
		}
	};

	private final FutureTask<D> mFuture = new FutureTask<D>(mWorker)
	{

		@SuppressWarnings("unchecked")
		@Override
		protected void done()
		{
			try
			{
				D result = get();
				onComplete(result);
			}
			catch (InterruptedException e)
			{
				Log.w(TAG, e);
			}
			catch (ExecutionException e)
			{
				// Reached only for throwables that performRun does not catch; they are rethrown on
				// the pool thread.
				throw new RuntimeException(
						"An error occurred while executing run()", e
								.getCause());
			}
			catch (CancellationException e)
			{
				onComplete(null);
			}
			catch (Throwable t)
			{
				throw new RuntimeException(
						"An error occurred while executing run()", t);
			}
		}
	};

	/**
	 * Runs on the Looper of the thread that created it and turns onComplete and onProgress
	 * messages back into callback calls.
	 */
	private static class Handler<T> extends android.os.Handler
	{
		private long mIdentifier;
		private Task.Callback<T> mTaskCallback;

		public Handler(Task.Callback<T> callback)
		{
			mTaskCallback = callback;
			mIdentifier = callback.getIdentifier();
		}

		private Handler()
		{
		}

		public long getIdentifier()
		{
			return mIdentifier;
		}

		@Override
		public void handleMessage(Message msg)
		{
			T response = (T) msg.obj;

			boolean wasCancelled = msg.arg2 == 2;
			boolean wasSuccess = msg.arg1 == 1;

			// Progress must be checked first, because its arg1 of 3 would otherwise read as a
			// failure.
			if (msg.arg1 == 3)
			{
				mTaskCallback.onTaskProgress(msg.what);
			}
			else
			{
				// A cancelled task always goes to onTaskFailure, with a null error, even if its
				// run had succeeded.
				if (wasCancelled || !wasSuccess)
				{
					mTaskCallback.onTaskFailure((Error) response, wasCancelled);
				}
				else
				{
					mTaskCallback.onTaskSuccess(response);
				}
			}
		}
	}
}
