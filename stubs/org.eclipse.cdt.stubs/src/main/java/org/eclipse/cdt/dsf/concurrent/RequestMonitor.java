/*
 * Stand-in for CDT's DSF request monitor (org.eclipse.cdt.dsf.concurrent.RequestMonitor): the callback of an
 * asynchronous request; done() runs the completion on the executor and hands the outcome to the parent.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor
{
    private final Executor executor;
    private final RequestMonitor parent;
    private IStatus status = Status.OK_STATUS;
    private boolean done;

    /**
     * @param executor where the completion runs, or null to run it in the caller of done()
     * @param parentRequestMonitor told of the outcome when this one completes, or null
     */
    public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor)
    {
        this.executor = executor;
        this.parent = parentRequestMonitor;
    }

    public synchronized void setStatus(IStatus status)
    {
        this.status = status;
    }

    public synchronized IStatus getStatus()
    {
        return status;
    }

    public synchronized boolean isSuccess()
    {
        return status.getSeverity() <= IStatus.INFO;
    }

    /**
     * Marks the request as complete and runs {@link #handleCompleted()}.
     */
    public void done()
    {
        synchronized (this)
        {
            if (done)
            {
                throw new IllegalStateException("RequestMonitor done twice"); //$NON-NLS-1$
            }
            done = true;
        }
        if (executor == null)
        {
            handleCompleted();
            return;
        }
        try
        {
            executor.execute(this::handleCompleted);
        }
        catch (RejectedExecutionException e)
        {
            handleCompleted();
        }
    }

    protected void handleCompleted()
    {
        if (isSuccess())
        {
            handleSuccess();
        }
        else
        {
            handleFailure();
        }
    }

    protected void handleSuccess()
    {
        if (parent != null)
        {
            parent.done();
        }
    }

    protected void handleFailure()
    {
        if (parent != null)
        {
            parent.setStatus(getStatus());
            parent.done();
        }
    }
}
