package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * A function of a loaded program, as the modules' elements show it.
 */
public class FunctionElement extends AbstractDMContext
{
    private final SymbolSourceFileInfo info;

    /**
     * @param info the source file that defines the function, at the function's line
     */
    public FunctionElement(ModuleDMContext parent, SymbolSourceFileInfo info)
    {
        super(parent.getSessionId(), new IDMContext[] { parent });
        this.info = info;
    }

    public SymbolSourceFileInfo getSymbolSourceFileInfo()
    {
        return info;
    }
}
