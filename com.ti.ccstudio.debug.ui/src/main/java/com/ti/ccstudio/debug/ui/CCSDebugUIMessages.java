package com.ti.ccstudio.debug.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the debugger UI.
 */
public class CCSDebugUIMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.ui.messages"; //$NON-NLS-1$

    public static String projectSourceLookupPathPropertyPage_msg_entryNotDirectory;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, CCSDebugUIMessages.class);
    }

    private CCSDebugUIMessages()
    {
    }
}
