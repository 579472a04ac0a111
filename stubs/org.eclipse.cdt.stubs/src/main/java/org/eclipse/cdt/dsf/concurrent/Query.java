/*
 * Stand-in for CDT's DSF query (org.eclipse.cdt.dsf.concurrent.Query): a Future that runs execute() when it is
 * run (on a session's executor) and is done when execute's request monitor completes; a failure status comes
 * out of get() as an ExecutionException holding a CoreException.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;

public abstract class Query<V> implements Runnable, Future<V>
{
    private final CompletableFuture<V> future = new CompletableFuture<>();

    protected abstract void execute(DataRequestMonitor<V> rm);

    @Override
    public void run()
    {
        try
        {
            execute(new DataRequestMonitor<V>(null, null) {
                @Override
                protected void handleCompleted()
                {
                    if (isSuccess())
                    {
                        future.complete(getData());
                    }
                    else
                    {
                        future.completeExceptionally(new CoreException(getStatus()));
                    }
                }
            });
        }
        catch (RuntimeException e)
        {
            future.completeExceptionally(e);
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException
    {
        return future.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        return future.get(timeout, unit);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled()
    {
        return future.isCancelled();
    }

    @Override
    public boolean isDone()
    {
        return future.isDone();
    }
}
