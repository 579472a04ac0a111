/*
 * Holds the project UI's translatable strings as static fields, which NLS fills from the messages
 * bundle when the class is first loaded.
 */
package com.ti.ccstudio.project.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the project UI.
 */
public class ProjectUIMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.project.ui.internal.messages"; //$NON-NLS-1$

    public static String xDirectoryFieldEditor_title;
    public static String xDirectoryFieldEditor_message;
    public static String xSelectPathInputDialog_variables_title;
    public static String xSelectPathInputDialog_variables_message;

    /**
     * Runs once, on class load; NLS matches each public field to the bundle key with the same
     * name.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, ProjectUIMessages.class);
    }

    private ProjectUIMessages()
    {
    }
}
