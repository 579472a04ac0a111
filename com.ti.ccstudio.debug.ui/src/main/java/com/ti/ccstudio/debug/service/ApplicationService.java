package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;

import java.io.IOException;

/**
 * Access to the target configurations.
 */
public class ApplicationService
{
    /**
     * Reads a target configuration file (.ccxml) for reading or editing.
     *
     * @throws IOException when the file can't be read
     * @throws HardwareDbException when the file is not a target configuration
     */
    public static SystemSetupEditor getSystemSetupEditor(String path) throws HardwareDbException, IOException
    {
        return new SystemSetupEditor(path);
    }
}
