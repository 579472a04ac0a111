/*
 * Stand-in for CDT's DSF query (org.eclipse.cdt.dsf.concurrent.Query): a Future that runs execute() when it is
 * run (on a session's executor) and is done when execute's request monitor completes.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class Query<V> implements Runnable, Future<V>
{
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile V result;
    private volatile IStatus status;
    private volatile boolean cancelled;
    private boolean started;

    /**
     * Starts the request; the query completes when rm is done, with rm's data or failure.
     */
    protected abstract void execute(DataRequestMonitor<V> rm);

    @Override
    public void run()
    {
        synchronized (this)
        {
            if (started || isDone())
            {
                return;
            }
            started = true;
        }
        try
        {
            execute(new DataRequestMonitor<V>(null, null) {
                @Override
                protected void handleCompleted()
                {
                    complete(getData(), getStatus());
                }
            });
        }
        catch (RuntimeException e)
        {
            complete(null, new Status(IStatus.ERROR, "org.eclipse.cdt.dsf", e.toString(), e)); //$NON-NLS-1$
        }
    }

    private void complete(V data, IStatus s)
    {
        result = data;
        status = s;
        latch.countDown();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException
    {
        latch.await();
        return answer();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        if (!latch.await(timeout, unit))
        {
            throw new TimeoutException();
        }
        return answer();
    }

    private V answer() throws ExecutionException
    {
        if (cancelled)
        {
            throw new CancellationException();
        }
        if (status.getSeverity() > IStatus.INFO)
        {
            throw new ExecutionException(new CoreException(status));
        }
        return result;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning)
    {
        if (isDone())
        {
            return false;
        }
        cancelled = true;
        latch.countDown();
        return true;
    }

    @Override
    public boolean isCancelled()
    {
        return cancelled;
    }

    @Override
    public boolean isDone()
    {
        return latch.getCount() == 0;
    }
}
