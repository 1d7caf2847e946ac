// Stand-in for the Google Play services Tasks API: Task. Listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<T>
{
	private final Handler m_pMain = new Handler(Looper.getMainLooper());
	private final List<c<T>> m_pListeners = new ArrayList<c<T>>();
	private boolean m_bComplete;
	private T m_pResult;
	private Exception m_pException;

	/** A task completed now with pWork's result, or with the exception it throws. */
	public static <T> Task<T> now(Callable<T> pWork)
	{
		Task<T> pTask = new Task<T>();
		pTask.run(pWork);
		return pTask;
	}

	/** A task that runs pWork on the main thread later (posted) and completes with its outcome. */
	public static <T> Task<T> posted(final Callable<T> pWork)
	{
		final Task<T> pTask = new Task<T>();
		pTask.m_pMain.post(new Runnable() { public void run() { pTask.run(pWork); } });
		return pTask;
	}

	private void run(Callable<T> pWork)
	{
		try
		{
			m_pResult = pWork.call();
		}
		catch (Exception e)
		{
			m_pException = e;
		}
		m_bComplete = true;
		for (c<T> pListener : m_pListeners)
			notify(pListener);
	}

	private void notify(final c<T> pListener)
	{
		m_pMain.post(new Runnable() { public void run() { pListener.onComplete(Task.this); } });
	}

	// isComplete
	public boolean a()
	{
		return m_bComplete;
	}

	// isSuccessful
	public boolean b()
	{
		return m_bComplete && m_pException == null;
	}

	// getResult
	public T d()
	{
		if (!m_bComplete)
			throw new IllegalStateException("Task is not yet complete");
		if (m_pException != null)
			throw new RuntimeException(m_pException);
		return m_pResult;
	}

	// getException
	public Exception e()
	{
		return m_pException;
	}

	// getResult(Class): throws the task's exception when it is an X
	public <X extends Throwable> T a(Class<X> pClass) throws X
	{
		if (pClass.isInstance(m_pException))
			throw pClass.cast(m_pException);
		return d();
	}

	// addOnCompleteListener(Activity, listener)
	public Task<T> a(Activity pActivity, c<T> pListener)
	{
		m_pListeners.add(pListener);
		if (m_bComplete)
			notify(pListener);
		return this;
	}
}
