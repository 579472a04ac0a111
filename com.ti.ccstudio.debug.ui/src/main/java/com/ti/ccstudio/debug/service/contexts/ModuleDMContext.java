/*
 * Holds the data of one loaded program under a thread's modules context; each program load makes a
 * new one.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.service.data.ModuleDMData;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * A program file loaded on a thread's CPU.
 */
public class ModuleDMContext extends AbstractDMContext
{
    private final ModuleDMData data;

    public ModuleDMContext(ModulesDMContext parent, ModuleDMData data)
    {
        // Taking the parent's session id keeps the module in its thread's session.
        super(parent.getSessionId(), new IDMContext[] { parent });
        this.data = data;
    }

    public ModuleDMData getModuleDMData()
    {
        return data;
    }
}
