package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The flash history: the launch configurations flashed before, newest first. It is kept across restarts in
 * the plug-in's preferences, node flashHistory, as the configurations' mementos under the keys 0, 1, ...
 */
public class FlashHistoryAction {
    /** The number of configurations kept */
    private static final int MAX_HISTORY = 10;

    private static final FlashHistoryAction INSTANCE = new FlashHistoryAction();

    public static FlashHistoryAction getInstance() {
        return INSTANCE;
    }

    private Preferences getNode() {
        return InstanceScope.INSTANCE.getNode(CCSDebugUIPlugin.PLUGIN_ID).node("flashHistory"); //$NON-NLS-1$
    }

    /**
     * @return the configurations flashed before that still exist, newest first
     */
    public synchronized ILaunchConfiguration[] getFlashHistory() {
        List<ILaunchConfiguration> history = new ArrayList<ILaunchConfiguration>();
        Preferences node = getNode();
        String memento;
        for (int i = 0; (memento = node.get(Integer.toString(i), null)) != null; i++) {
            try {
                ILaunchConfiguration config = DebugPlugin.getDefault().getLaunchManager().getLaunchConfiguration(memento);
                if (config.exists())
                    history.add(config);
            } catch (CoreException e) {
                // a configuration that can't be restored is dropped
            }
        }
        return history.toArray(new ILaunchConfiguration[history.size()]);
    }

    /**
     * Puts a flashed configuration first in the history.
     */
    public synchronized void addToHistory(ILaunchConfiguration config) {
        List<ILaunchConfiguration> history = new ArrayList<ILaunchConfiguration>(Arrays.asList(getFlashHistory()));
        history.remove(config);
        history.add(0, config);
        Preferences node = getNode();
        try {
            node.clear();
            for (int i = 0; i < history.size() && i < MAX_HISTORY; i++)
                node.put(Integer.toString(i), history.get(i).getMemento());
            node.flush();
        } catch (CoreException | BackingStoreException e) {
            CCSDebugUIPlugin.log(e);
        }
    }
}
