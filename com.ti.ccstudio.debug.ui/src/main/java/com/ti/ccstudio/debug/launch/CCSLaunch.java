package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.MemoryBlockRetrieval;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.debug.engine.Task;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;

/**
 * A launch of a target configuration: a debug session with a thread per CPU, each backed by a debug engine
 * task.
 */
public class CCSLaunch extends Launch
{
    private volatile DsfSession session;
    private volatile ApplicationDMContext applicationDMContext;
    private volatile boolean terminated;

    public CCSLaunch(ILaunchConfiguration configuration, String mode)
    {
        super(configuration, mode, null);
        setSourceLocator(new CCSDsfSourceLookupDirector(this));
    }

    @Override
    public CCSDsfSourceLookupDirector getSourceLocator()
    {
        return (CCSDsfSourceLookupDirector) super.getSourceLocator();
    }

    public DsfSession getSession()
    {
        return session;
    }

    public ApplicationDMContext getApplicationDMContext()
    {
        return applicationDMContext;
    }

    /**
     * Starts the session: its memory block retrieval, a thread per CPU, a {@link ThreadStartedEvent} for each, then the program loads of
     * the CPUs that have one.
     *
     * @param programs the CPU paths mapped to the program files to load on them
     */
    void start(List<? extends ICPUInfo> cpus, Map<String, String> programs)
    {
        session = DsfSession.startSession(CCSDebugUIPlugin.PLUGIN_ID);
        session.registerModelAdapter(IMemoryBlockRetrieval.class, new MemoryBlockRetrieval());
        applicationDMContext = new ApplicationDMContext(session.getId(), this);
        for (ICPUInfo cpu : cpus)
        {
            new ThreadDMContext(applicationDMContext, cpu.getFullPath(), new Task(cpu.getFullPath()));
        }
        for (ThreadDMContext thread : applicationDMContext.getThreads())
        {
            session.dispatchEvent(new ThreadStartedEvent(thread), null);
        }
        for (ThreadDMContext thread : applicationDMContext.getThreads())
        {
            String program = programs.get(thread.getId());
            if (program != null && !program.isEmpty())
            {
                session.getExecutor().execute(() -> thread.reloadProgramOrSymbols(program, new RequestMonitor(session.getExecutor(), null) {
                    @Override
                    protected void handleFailure()
                    {
                        CCSDebugPlugin.log(getStatus());
                    }
                }));
            }
        }
    }

    @Override
    public boolean canTerminate()
    {
        return !terminated && session != null;
    }

    @Override
    public boolean isTerminated()
    {
        return terminated;
    }

    /**
     * Dispatches a {@link ThreadTerminatedEvent} for each thread and the {@link AppTerminatedEvent}, then ends
     * the session.
     */
    @Override
    public void terminate()
    {
        DsfSession s = session;
        if (s == null || !s.isActive())
        {
            return;
        }
        for (ThreadDMContext thread : applicationDMContext.getThreads())
        {
            s.dispatchEvent(new ThreadTerminatedEvent(thread), null);
        }
        s.dispatchEvent(new AppTerminatedEvent(applicationDMContext), null);
        s.getExecutor().execute(() -> {
            DsfSession.endSession(s);
            terminated = true;
            fireTerminate();
        });
    }
}
