package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * A source file of a loaded program, as the modules' elements show it.
 */
public class FileElement extends AbstractDMContext
{
    private final SymbolSourceFileInfo info;

    /**
     * @param info the source file
     */
    public FileElement(ModuleDMContext parent, SymbolSourceFileInfo info)
    {
        super(parent.getSessionId(), new IDMContext[] { parent });
        this.info = info;
    }

    public SymbolSourceFileInfo getSymbolSourceFileInfo()
    {
        return info;
    }
}
