/*
 * Bridges the global session start and end notifications to a single ICCSDsfSessionListener. init
 * subscribes and connects the sessions already running, shutdown unsubscribes and disconnects the
 * running ones, and the two callbacks forward each later start or end.
 */
package com.ti.ccstudio.debug.ui.internal;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Connects an {@link ICCSDsfSessionListener} to every debug session, present and future.
 */
public class CCSSessionListener implements DsfSession.SessionStartedListener, DsfSession.SessionEndedListener
{
    private final ICCSDsfSessionListener listener;

    public CCSSessionListener(ICCSDsfSessionListener listener)
    {
        this.listener = listener;
    }

    public void init()
    {
        DsfSession.addSessionStartedListener(this);
        DsfSession.addSessionEndedListener(this);
        // Sessions that started before init produce no sessionStarted call, so they are connected
        // here.
        for (DsfSession session : DsfSession.getActiveSessions())
        {
            listener.connectToSession(session);
        }
    }

    public void shutdown()
    {
        DsfSession.removeSessionStartedListener(this);
        DsfSession.removeSessionEndedListener(this);
        for (DsfSession session : DsfSession.getActiveSessions())
        {
            listener.disconnectFromSession(session);
        }
    }

    @Override
    public void sessionStarted(DsfSession session)
    {
        listener.connectToSession(session);
    }

    @Override
    public void sessionEnded(DsfSession session)
    {
        listener.disconnectFromSession(session);
    }
}
