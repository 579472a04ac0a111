package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

/**
 * A thread (CPU) of a session has terminated.
 */
public class ThreadTerminatedEvent extends AbstractDMEvent<ThreadDMContext>
{
    public ThreadTerminatedEvent(ThreadDMContext context)
    {
        super(context);
    }
}
