package com.ti.ccstudio.debug;

import org.eclipse.core.runtime.SafeRunner;

/**
 * A runnable whose work cannot throw out of it: what it throws is logged. The work may leave a result, which
 * the caller reads once the runnable has run.
 */
public abstract class SafeRunnable implements Runnable
{
    /** What the work gives back, or null. */
    public Object result;

    public abstract void safeRun() throws Exception;

    @Override
    public void run()
    {
        SafeRunner.run(this::safeRun);
    }
}
