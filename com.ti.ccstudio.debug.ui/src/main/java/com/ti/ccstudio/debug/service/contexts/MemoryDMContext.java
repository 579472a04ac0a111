package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * The memory of a thread's CPU.
 */
public class MemoryDMContext extends AbstractDMContext
{
    public MemoryDMContext(ThreadDMContext parent)
    {
        super(parent.getSessionId(), new IDMContext[] { parent });
    }
}
