package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.ui.actions.FlashFileAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * The Flash tool bar button: flashes the context project's program (its drop-down is {@link FlashDropDown}).
 */
public class FlashHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) {
        new FlashFileAction().run();
        return null;
    }
}
