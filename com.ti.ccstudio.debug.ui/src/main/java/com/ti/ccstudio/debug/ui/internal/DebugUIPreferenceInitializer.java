/*
 * Registers default values in the plug-in's preference store; reading one of these keys returns
 * its default until the user stores a value.
 */
package com.ti.ccstudio.debug.ui.internal;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.memoryView.preferences.MemoryRenderingConfigOptions;

/**
 * Defaults of the preferences that the debugger UI reads.
 */
public class DebugUIPreferenceInitializer extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        // Building before a load is on unless the user turns it off, and the reload key defaults
        // to the string prompt.
        store.setDefault("BUILD_BEFORE_LOAD", true); //$NON-NLS-1$
        store.setDefault("CONTINUE_REFRESH_INTERVAL", 1000); //$NON-NLS-1$
        store.setDefault("RELOAD_PROGRAM_IF_CHANGED", "prompt"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault(MemoryRenderingConfigOptions.CACHE_COLORING, true);
        store.setDefault(MemoryRenderingConfigOptions.DISPLAY_SYMBOLS, true);
    }
}
