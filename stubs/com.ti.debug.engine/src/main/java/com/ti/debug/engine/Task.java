/*
 * Stand-in for the debug engine's task (com.ti.debug.engine): the engine's handle on one CPU of the target.
 * The simulated CPU has the memory pages "Program" (where programs load) and "Data", each byte-addressed
 * with 32-bit words and 32-bit addresses. Its caches L1D (which can be bypassed) and L2 hold the lowest addresses
 * of each page; its memory can be viewed as the CPU addresses it or physically.
 */
package com.ti.debug.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

public class Task
{
    /** The engine's thread, where requests are done and answered, one after another. */
    static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Debug engine"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });

    /** A cache of the CPU, holding the addresses from start to end of each page in lines of lineSize bytes. */
    public record Cache(String name, int lineSize, boolean bypassable, long start, long end)
    {
    }

    /** The work of a request. */
    interface Work
    {
        void run() throws Exception;
    }

    private final String name;
    private final MemoryPage[] memoryPages = { new MemoryPage(0, "Program"), new MemoryPage(1, "Data") }; //$NON-NLS-1$ //$NON-NLS-2$
    private final SymbolManager symbolManager = new SymbolManager(this);
    private final ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(this);
    private final MemoryAccess memoryAccess = new MemoryAccess(this);

    /**
     * @param name the CPU's name, as the target configuration gives it
     */
    public Task(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public MemoryPage[] getMemoryPages()
    {
        return memoryPages.clone();
    }

    /**
     * @return the page of the given number, or null
     */
    public MemoryPage getMemoryPage(int page)
    {
        return page >= 0 && page < memoryPages.length ? memoryPages[page] : null;
    }

    /**
     * @return the CPU's caches, the nearest to the CPU first
     */
    public Cache[] getCaches()
    {
        return new Cache[] { new Cache("L1D", 64, true, 0, 0x7FFF), new Cache("L2", 128, false, 0, 0x3FFFF) }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the names of the views of the memory: as the CPU addresses it, then physical
     */
    public String[] getMemoryViews()
    {
        return new String[] { "CPU Memory View", "Physical Memory View" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public SymbolManager getSymbolManager()
    {
        return symbolManager;
    }

    public ExpressionEvaluator getExpressionEvaluator()
    {
        return expressionEvaluator;
    }

    public IMemoryAccess getMemoryAccess()
    {
        return memoryAccess;
    }

    /**
     * Does a request's work on the engine's thread and answers the listener with "SUCCESS" or the error's text.
     */
    static void request(Work work, IStringEventListener listener)
    {
        ENGINE.execute(() -> {
            String status = "SUCCESS"; //$NON-NLS-1$
            try
            {
                work.run();
            }
            catch (Exception e)
            {
                status = e instanceof XPCOMException ? e.getMessage() : e.toString();
            }
            listener.event(status);
        });
    }
}
