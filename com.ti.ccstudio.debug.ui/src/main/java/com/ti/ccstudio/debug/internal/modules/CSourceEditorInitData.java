package com.ti.ccstudio.debug.internal.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

/**
 * A request to open a source file of a thread's program: either the source at an address, or a file given by
 * its program (module) and its compiled directory and path.
 */
public class CSourceEditorInitData implements IPartInitData
{
    private final ThreadDMContext threadDmc;
    private final boolean addressBased;
    private final long address;
    private final String modulePath;
    private final String compiledDirPath;
    private final String compiledFilePath;

    /**
     * The source of an address of the thread's loaded program.
     */
    public CSourceEditorInitData(ThreadDMContext threadDmc, long address)
    {
        this(threadDmc, true, address, null, null, null);
    }

    /**
     * A source file of a program loaded on the thread.
     */
    public CSourceEditorInitData(ThreadDMContext threadDmc, String modulePath, String compiledDirPath, String compiledFilePath)
    {
        this(threadDmc, false, 0, modulePath, compiledDirPath, compiledFilePath);
    }

    private CSourceEditorInitData(ThreadDMContext threadDmc, boolean addressBased, long address, String modulePath,
            String compiledDirPath, String compiledFilePath)
    {
        this.threadDmc = threadDmc;
        this.addressBased = addressBased;
        this.address = address;
        this.modulePath = modulePath;
        this.compiledDirPath = compiledDirPath;
        this.compiledFilePath = compiledFilePath;
    }

    public ThreadDMContext getThreadDmc()
    {
        return threadDmc;
    }

    public boolean isAddressBased()
    {
        return addressBased;
    }

    public long getAddress()
    {
        return address;
    }

    public String getModulePath()
    {
        return modulePath;
    }

    public String getCompiledDirPath()
    {
        return compiledDirPath;
    }

    public String getCompiledFilePath()
    {
        return compiledFilePath;
    }
}
