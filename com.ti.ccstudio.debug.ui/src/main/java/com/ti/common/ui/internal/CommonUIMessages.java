/*
 * Fills the public label fields from the messages bundle once, when the class is first loaded,
 * matching each bundle key to the static field of the same name.
 */
package com.ti.common.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages shared by the UIs.
 */
public class CommonUIMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.ti.common.ui.internal.messages"; //$NON-NLS-1$

    public static String btnAdd_label;
    public static String btnEdit_label;
    public static String btnRemove_label;
    public static String btnUp_label;
    public static String btnDown_label;
    public static String btnBrowse_label;
    public static String btnVariables_label;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, CommonUIMessages.class);
    }

    private CommonUIMessages()
    {
    }
}
