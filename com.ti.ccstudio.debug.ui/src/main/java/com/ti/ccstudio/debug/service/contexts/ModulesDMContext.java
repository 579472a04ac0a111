package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.service.data.ModuleDMData;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * The program files loaded on a thread's CPU.
 */
public class ModulesDMContext extends AbstractDMContext
{
    private volatile ModuleDMContext[] modules = new ModuleDMContext[0];

    public ModulesDMContext(ThreadDMContext parent)
    {
        super(parent.getSessionId(), new IDMContext[] { parent });
    }

    public ModuleDMContext[] getModuleContexts()
    {
        return modules.clone();
    }

    /**
     * Records a program load: the program replaces the one loaded before.
     */
    void setModule(String file)
    {
        modules = new ModuleDMContext[] { new ModuleDMContext(this, new ModuleDMData(file)) };
    }
}
