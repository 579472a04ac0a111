package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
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

    /**
     * @return the source lookup director of the session's launch, or null without a launch
     */
    public CCSDsfSourceLookupDirector getDirector()
    {
        CCSLaunch launch = DMContexts.getAncestorOfType(this, ApplicationDMContext.class).getLaunch();
        return launch == null ? null : launch.getSourceLocator();
    }
}
