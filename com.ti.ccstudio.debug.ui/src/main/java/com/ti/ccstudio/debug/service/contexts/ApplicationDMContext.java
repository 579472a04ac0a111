package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.launch.CCSLaunch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * The application debugged in a session: the root context of the session's threads.
 */
public class ApplicationDMContext extends AbstractDMContext
{
    /** The launch that started the session, or null. */
    public final CCSLaunch launch;

    final List<ThreadDMContext> threads = new CopyOnWriteArrayList<ThreadDMContext>();

    public ApplicationDMContext(String sessionId, CCSLaunch launch)
    {
        super(sessionId, new IDMContext[0]);
        this.launch = launch;
    }

    public CCSLaunch getLaunch()
    {
        return launch;
    }

    /**
     * @return the session's threads, one per CPU, in the order of the target configuration
     */
    public ThreadDMContext[] getThreads()
    {
        return threads.toArray(new ThreadDMContext[0]);
    }
}
