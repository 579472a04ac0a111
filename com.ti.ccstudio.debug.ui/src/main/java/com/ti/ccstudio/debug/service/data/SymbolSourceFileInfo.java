package com.ti.ccstudio.debug.service.data;

/**
 * A source file of a loaded program, as the program's debug information names it: the program file (the
 * module), the thread that loaded it, the directory the file was compiled in and the file's path as compiled,
 * and a line of it (1-based; 0 for none).
 */
public class SymbolSourceFileInfo
{
    private final String moduleName;
    private final String threadId;
    private final String compiledDir;
    private final String compiledFile;
    private final int lineNumber;

    public SymbolSourceFileInfo(String moduleName, String threadId, String compiledDir, String compiledFile, int lineNumber)
    {
        this.moduleName = moduleName;
        this.threadId = threadId;
        this.compiledDir = compiledDir;
        this.compiledFile = compiledFile;
        this.lineNumber = lineNumber;
    }

    /**
     * @return the info of a source file with no line
     */
    public static SymbolSourceFileInfo createSymbolSourceFileInfo(String moduleName, String threadId, String compiledDir,
            String compiledFile)
    {
        return new SymbolSourceFileInfo(moduleName, threadId, compiledDir, compiledFile, 0);
    }

    /**
     * @return the program file's path, or null
     */
    public String getModuleName()
    {
        return moduleName;
    }

    public String getThreadId()
    {
        return threadId;
    }

    /**
     * @return the compilation directory, or null
     */
    public String getCompiledDir()
    {
        return compiledDir;
    }

    /**
     * @return the file's path as compiled: absolute, or relative to the compilation directory
     */
    public String getCompiledFile()
    {
        return compiledFile;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }
}
