/*
 * Names the modules context whose program was replaced; ThreadDMContext dispatches one to the
 * session after each program load that succeeds.
 */
package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ModulesDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

/**
 * The programs loaded on a thread changed.
 */
public class ModulesChangedDMEvent extends AbstractDMEvent<ModulesDMContext>
{
    public ModulesChangedDMEvent(ModulesDMContext context)
    {
        super(context);
    }
}
