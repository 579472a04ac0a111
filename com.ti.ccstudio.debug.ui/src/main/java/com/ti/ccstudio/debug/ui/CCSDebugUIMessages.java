/*
 * Loads the debugger UI's translatable texts. When the class is first used, NLS fills every public
 * static String field with the entry of the same name from the messages properties bundle, using
 * the file's variant for the current locale when one exists. Callers read the fields directly, as
 * in CCSDebugUIMessages.TilerDialog_title.
 */
package com.ti.ccstudio.debug.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the debugger UI.
 */
public class CCSDebugUIMessages extends NLS
{
    /**
     * Base name of the bundle: messages.properties in this package, found through the class loader
     * of this class.
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.debug.ui.messages"; //$NON-NLS-1$

    /**
     * Each field's name is its key in the bundle and must match it exactly, so renaming a field
     * means renaming the key too, else the field no longer gets that entry's text.
     */
    public static String projectSourceLookupPathPropertyPage_msg_entryNotDirectory;
    public static String AddressDialog_endAddress_label;
    public static String AddressDialog_invalidAddress;
    public static String AddressDialog_startAddress_label;
    public static String ReferenceDialog_endBeforeStart;
    public static String ReferenceDialog_title;
    public static String TilerDialog_rowSizeError;
    public static String TilerDialog_rowSize_label;
    public static String TilerDialog_showTiledData_label;
    public static String TilerDialog_startPastEnd;
    public static String TilerDialog_tilerType_label;
    public static String TilerDialog_title;
    public static String ContextMenu_allDataWithAddresses_label;
    public static String ContextMenu_allData_label;
    public static String ContextMenu_captureReferenceBuffer_label;
    public static String ContextMenu_configureReferenceBuffer_label;
    public static String ContextMenu_configureTilerDisplay_label;
    public static String ContextMenu_configure_label;
    public static String ContextMenu_copyToMemory_label;
    public static String ContextMenu_enableReferenceBuffer_label;
    public static String ContextMenu_enableTilerDisplay_label;
    public static String ContextMenu_fillMemory_label;
    public static String ContextMenu_loadMemory_label;
    public static String ContextMenu_referenceBuffer_label;
    public static String ContextMenu_refresh_label;
    public static String ContextMenu_saveMemory_label;
    public static String ContextMenu_selectedDataWithAddresses_label;
    public static String ContextMenu_selectedData_label;
    public static String ContextMenu_showCacheColor_label;
    public static String ContextMenu_showCacheLineMarker_label;
    public static String ContextMenu_tilerDisplay_label;
    public static String ContextMenu_useIEEEFloat_label;
    public static String CopyToMemory_message;
    public static String CopyToMemory_title;
    public static String CopyToMemory_unreadable;
    public static String OptionsDialog_analysis_label;
    public static String OptionsDialog_attributes_label;
    public static String OptionsDialog_caches;
    public static String OptionsDialog_cachesAndMemories;
    public static String OptionsDialog_coloring_label;
    public static String OptionsDialog_markers_label;
    public static String OptionsDialog_qValue_label;
    public static String OptionsDialog_symbols_label;
    public static String OptionsDialog_title;
    public static String OptionsDialog_trackExpression_label;
    public static String MemoryRendering_unknow_display_format_msg;
    public static String PrintAction_jobName;
    public static String RenameDialog_blank;
    public static String RenameDialog_message;
    public static String RenameDialog_title;

    /**
     * Runs once when the class is loaded, so every field holds its text before any is read; NLS
     * sets the fields by reflection, including those declared below this block.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, CCSDebugUIMessages.class);
    }

    /**
     * Only the static fields are used, so no instance is ever made.
     */
    private CCSDebugUIMessages()
    {
    }

    /**
     * These fields, like those above, must stay without an initializer: an initializer declared
     * after the loading block would run after it and overwrite the loaded text.
     */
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
