/*
 * Tracks one active thread across all debug sessions and publishes it to every workbench window as
 * that window's debug context. The CCSSessionListener made in init subscribes this object to each
 * session's service events. Thread-start and application-terminated events are handed to the UI
 * thread, where setActiveThread stores the thread and pushes a one-element or empty selection
 * through a Provider for each window. init must run before shutdown, which uses the listener that
 * init makes.
 */
package com.ti.ccstudio.debug.ui.internal;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Makes the first thread of a session that starts the active debug context of the workbench windows (as the
 * Debug view would give it, wrapped as an {@link IDMVMContext}), and clears it when that application
 * terminates.
 */
public class ActiveDebugContextUpdater implements ICCSDsfSessionListener
{
    public static final ActiveDebugContextUpdater INSTANCE = new ActiveDebugContextUpdater();

    /** The debug context element of a thread. */
    static class ThreadVMContext implements IDMVMContext
    {
        final ThreadDMContext thread;

        ThreadVMContext(ThreadDMContext thread)
        {
            this.thread = thread;
        }

        @Override
        public IDMContext getDMContext()
        {
            return thread;
        }

        @Override
        public <T> T getAdapter(Class<T> adapter)
        {
            // Asking for a type the thread already is returns the thread itself; any other type is
            // left to the thread's own adapters.
            return adapter.isInstance(thread) ? adapter.cast(thread) : thread.getAdapter(adapter);
        }
    }

    /** A window's provider of the debug context. */
    static class Provider extends AbstractDebugContextProvider
    {
        ISelection context = StructuredSelection.EMPTY;

        Provider()
        {
            super(null);
        }

        @Override
        public ISelection getActiveContext()
        {
            return context;
        }

        void setActiveContext(ISelection selection)
        {
            context = selection;
            // Firing ACTIVATED is what makes the window's debug context service take the new
            // selection; storing it alone only changes what later getActiveContext calls return.
            fire(new DebugContextEvent(this, selection, DebugContextEvent.ACTIVATED));
        }
    }

    private final Map<IWorkbenchWindow, Provider> providers = new HashMap<IWorkbenchWindow, Provider>();
    private CCSSessionListener sessionListener;
    private ThreadDMContext activeThread;

    public void init()
    {
        sessionListener = new CCSSessionListener(this);
        sessionListener.init();
    }

    public void shutdown()
    {
        sessionListener.shutdown();
    }

    @Override
    public void connectToSession(DsfSession session)
    {
        // With a null filter every event of the session is delivered, and the annotated
        // eventDispatched methods pick out the two types handled.
        session.addServiceEventListener(this, null);
    }

    @Override
    public void disconnectFromSession(DsfSession session)
    {
        session.removeServiceEventListener(this);
    }

    @DsfServiceEventHandler
    public void eventDispatched(ThreadStartedEvent event)
    {
        ThreadDMContext thread = event.getDMContext();
        // Events arrive off the UI thread, so the check and the update run on the UI thread, which
        // is the only place activeThread and the providers map are used.
        asyncExec(() -> {
            // Only the first thread of a session takes over: with thread 1 of session A active, a
            // second thread of A changes nothing, while a thread of session B becomes the active
            // one.
            if (activeThread == null || !activeThread.getSessionId().equals(thread.getSessionId()))
            {
                setActiveThread(thread);
            }
        });
    }

    @DsfServiceEventHandler
    public void eventDispatched(AppTerminatedEvent event)
    {
        String sessionId = event.getDMContext().getSessionId();
        asyncExec(() -> {
            // The termination of any session other than the active thread's leaves the context as
            // it is.
            if (activeThread != null && activeThread.getSessionId().equals(sessionId))
            {
                setActiveThread(null);
            }
        });
    }

    private void setActiveThread(ThreadDMContext thread)
    {
        activeThread = thread;
        ISelection selection = thread == null ? StructuredSelection.EMPTY : new StructuredSelection(new ThreadVMContext(thread));
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            Provider provider = providers.get(window);
            // Providers are made lazily and registered once per window, so a window opened since
            // the last change gets its provider here.
            if (provider == null)
            {
                provider = new Provider();
                providers.put(window, provider);
                DebugUITools.getDebugContextManager().getContextService(window).addDebugContextProvider(provider);
            }
            provider.setActiveContext(selection);
        }
    }

    private static void asyncExec(Runnable runnable)
    {
        // With no workbench running the event is dropped.
        if (PlatformUI.isWorkbenchRunning())
        {
            PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
        }
    }
}
