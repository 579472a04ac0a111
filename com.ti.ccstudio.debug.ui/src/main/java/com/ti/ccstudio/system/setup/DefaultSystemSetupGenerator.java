package com.ti.ccstudio.system.setup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Writes new target configuration files.
 */
public class DefaultSystemSetupGenerator
{
    /**
     * Writes an empty target configuration (no connection yet), replacing the file if it exists.
     *
     * @return the file's path
     */
    public static IPath createSystemSetup(String directory, String fileName) throws IOException
    {
        IPath path = new Path(directory).append(fileName);
        Files.writeString(Paths.get(path.toOSString()), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configurations/>\n"); //$NON-NLS-1$
        return path;
    }
}
