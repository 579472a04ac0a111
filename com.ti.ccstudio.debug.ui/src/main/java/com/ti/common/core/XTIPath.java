package com.ti.common.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Paths that users type, which may hold build macros and may be written with the separators of any
 * operating system.
 */
public final class XTIPath
{
    private XTIPath()
    {
    }

    /**
     * @return the path of a text in which both / and \ separate segments; surrounding blanks are dropped
     */
    public static IPath fromOSString(String text)
    {
        return Path.fromOSString(text.trim().replace('\\', '/'));
    }
}
