package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.events.ModulesChangedDMEvent;
import com.ti.debug.engine.Task;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * A CPU of the debugged application, backed by the debug engine's task for that CPU.
 */
public class ThreadDMContext extends AbstractDMContext
{
    /** Status code of a failed program load. */
    public static final int PROGRAM_LOAD_FAILED = 10010;

    private final String cpuPath;
    private final Task task;
    private final MemoryDMContext memoryDMContext;
    private final ModulesDMContext modulesDMContext;
    private final SourceLookupDMContext sourceLookupDMContext;

    /**
     * @param cpuPath the CPU's path in the target configuration: connection/device/CPU
     */
    public ThreadDMContext(ApplicationDMContext parent, String cpuPath, Task task)
    {
        super(parent.getSessionId(), new IDMContext[] { parent });
        this.cpuPath = cpuPath;
        this.task = task;
        memoryDMContext = new MemoryDMContext(this);
        modulesDMContext = new ModulesDMContext(this);
        sourceLookupDMContext = new SourceLookupDMContext(this);
        parent.threads.add(this);
    }

    public Task getTask()
    {
        return task;
    }

    /**
     * @return the CPU's path in the target configuration, unique in the session
     */
    public String getId()
    {
        return cpuPath;
    }

    public String getDisplayName()
    {
        return cpuPath;
    }

    /**
     * @return whether a program can be loaded: while the session runs
     */
    public boolean canLoadProgram()
    {
        return DsfSession.isSessionActive(getSessionId());
    }

    /**
     * Loads a program file on this CPU, replacing the program loaded before, and dispatches a
     * {@link ModulesChangedDMEvent}. Runs on the session's executor.
     */
    public void reloadProgramOrSymbols(String path, RequestMonitor rm)
    {
        try
        {
            task.getSymbolManager().loadProgram(path);
        }
        catch (XPCOMException e)
        {
            CCSDebugPlugin.failRequest(rm, PROGRAM_LOAD_FAILED, e);
            return;
        }
        modulesDMContext.setModule(path);
        DsfSession session = DsfSession.getSession(getSessionId());
        if (session != null)
        {
            session.dispatchEvent(new ModulesChangedDMEvent(modulesDMContext), null);
        }
        rm.done();
    }

    public MemoryDMContext getMemoryDMContext()
    {
        return memoryDMContext;
    }

    public ModulesDMContext getModulesDMContext()
    {
        return modulesDMContext;
    }

    public SourceLookupDMContext getSourceLookupDMContext()
    {
        return sourceLookupDMContext;
    }
}
