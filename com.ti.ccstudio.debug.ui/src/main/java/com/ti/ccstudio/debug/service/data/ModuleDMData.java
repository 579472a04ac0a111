package com.ti.ccstudio.debug.service.data;

/**
 * What is known of a loaded program file.
 */
public class ModuleDMData
{
    private final String file;

    public ModuleDMData(String file)
    {
        this.file = file;
    }

    /**
     * @return the program file's full path
     */
    public String getFile()
    {
        return file;
    }
}
