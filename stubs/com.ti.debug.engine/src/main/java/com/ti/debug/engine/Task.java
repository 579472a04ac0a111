/*
 * Stand-in for the debug engine's task (com.ti.debug.engine): the engine's handle on one CPU of the target.
 * The simulated CPU has the memory pages "Program" (where programs load) and "Data", each byte-addressed
 * with 32-bit words and 32-bit addresses.
 */
package com.ti.debug.engine;

public class Task
{
    private final String name;
    private final MemoryPage[] memoryPages = { new MemoryPage(0, "Program"), new MemoryPage(1, "Data") }; //$NON-NLS-1$ //$NON-NLS-2$
    private final SymbolManager symbolManager = new SymbolManager(this);
    private final ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(this);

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

    public SymbolManager getSymbolManager()
    {
        return symbolManager;
    }

    public ExpressionEvaluator getExpressionEvaluator()
    {
        return expressionEvaluator;
    }
}
