package com.ti.ccstudio.debug.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the debugger UI.
 */
public class CCSDebugUIMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.ui.messages"; //$NON-NLS-1$

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, CCSDebugUIMessages.class);
    }

    private CCSDebugUIMessages()
    {
    }

    public static String MemoryView_instance_title;
    public static String MemorySave_dialog_title;
    public static String MemorySave_Destination_Info_Msg;
    public static String MemoryLoad_wizard_title;
    public static String MemorySave_wizard_title;
    public static String MemoryDumper_file;
    public static String MemoryDumper_browse;
    public static String MemoryDumper_type;
    public static String MemoryDumper_format;
    public static String MemoryDumper_address;
    public static String MemoryDumper_length;
    public static String MemoryDumper_page;
    public static String MemoryDumper_no_file;
    public static String MemoryDumper_empty_field;
    public static String MemoryDumper_no_value;
    public static String MemoryFill_dialog_title;
    public static String MemoryFill_pattern;
}
