package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.data.ModuleDMData;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.xpcom.XPCOMException;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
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
     * @return the source file and line of an address of the loaded program, as the program's debug
     *         information gives them, or null when it gives none
     */
    public SymbolSourceFileInfo createSourceLookupContextByAddress(long address)
    {
        ModuleDMContext[] loaded = modules;
        ThreadDMContext thread = DMContexts.getAncestorOfType(this, ThreadDMContext.class);
        String location;
        try
        {
            location = loaded.length == 0 ? null : thread.getTask().getSymbolManager().getSourceLocation(address);
        }
        catch (XPCOMException e)
        {
            CCSDebugPlugin.log(e.getMessage());
            return null;
        }
        if (location == null)
        {
            return null;
        }
        int colon = location.lastIndexOf(':');
        return new SymbolSourceFileInfo(loaded[0].getModuleDMData().getFile(), thread.getId(), null,
                location.substring(0, colon), Integer.parseInt(location.substring(colon + 1)));
    }

    /**
     * Records a program load: the program replaces the one loaded before.
     */
    void setModule(String file)
    {
        modules = new ModuleDMContext[] { new ModuleDMContext(this, new ModuleDMData(file)) };
    }
}
