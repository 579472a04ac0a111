package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * The source lookup of a thread's programs.
 */
public class SourceLookupDMContext extends AbstractDMContext
{
    public SourceLookupDMContext(ThreadDMContext parent)
    {
        super(parent.getSessionId(), new IDMContext[] { parent });
    }
}
