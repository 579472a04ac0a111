package com.ti.ccstudio.system.setup.internal;

import org.eclipse.core.runtime.IPath;

/**
 * A target configuration file (.ccxml).
 */
public interface ITargetConfigurationFile
{
    /**
     * @return the file's absolute path in the file system
     */
    IPath getLocation();
}
