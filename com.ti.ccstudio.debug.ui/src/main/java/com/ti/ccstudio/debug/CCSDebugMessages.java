/*
 * Holds the translated texts of the debugger's launch code: when the class loads, NLS fills each
 * public static String field with the entry of the same name from the messages bundle named below.
 */
package com.ti.ccstudio.debug;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the debugger's launch and session code.
 */
public class CCSDebugMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.messages"; //$NON-NLS-1$

    public static String LaunchDelegate_error_unspecifiedError;
    public static String LaunchDelegate_task_assign_project;
    public static String LaunchDelegate_task_launching;
    public static String LaunchQuestionStatusHandler_question_multipleCompatibleCores;
    public static String LaunchQuestionStatusHandler_question_multipleCompatibleCoresDebugProperties;
    public static String LaunchQuestionStatusHandler_question_multipleCompatibleCoresRelaunch;

    static
    {
        // Runs once, at class load, before any field can be read, and matches bundle keys to the
        // field names.
        NLS.initializeMessages(BUNDLE_NAME, CCSDebugMessages.class);
    }

    /**
     * Never instantiated: the texts are read through the static fields.
     */
    private CCSDebugMessages()
    {
    }
}
