package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

/**
 * The application of a session has terminated; the session ends next.
 */
public class AppTerminatedEvent extends AbstractDMEvent<ApplicationDMContext>
{
    public AppTerminatedEvent(ApplicationDMContext context)
    {
        super(context);
    }
}
