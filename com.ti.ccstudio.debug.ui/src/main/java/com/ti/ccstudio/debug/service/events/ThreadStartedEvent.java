package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

/**
 * A thread (CPU) of a session has started.
 */
public class ThreadStartedEvent extends AbstractDMEvent<ThreadDMContext>
{
    public ThreadStartedEvent(ThreadDMContext context)
    {
        super(context);
    }
}
