/*
 * Stand-in for CDT's DSF session (org.eclipse.cdt.dsf.service.DsfSession): a debug session with its own
 * single-thread executor, its service event listeners and the model adapters of its contexts.
 */
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.ILog;
import org.osgi.framework.Filter;

public class DsfSession
{
    /** Told of every session started. */
    public interface SessionStartedListener
    {
        void sessionStarted(DsfSession session);
    }

    /** Told of every session ended. */
    public interface SessionEndedListener
    {
        void sessionEnded(DsfSession session);
    }

    private static int nextId;
    private static final Map<String, DsfSession> sessions = new ConcurrentHashMap<>();
    private static final List<SessionStartedListener> startedListeners = new CopyOnWriteArrayList<>();
    private static final List<SessionEndedListener> endedListeners = new CopyOnWriteArrayList<>();

    private final String id;
    private final ExecutorService executor;
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> adapters = new ConcurrentHashMap<>();
    private volatile boolean active = true;

    private DsfSession(String id)
    {
        this.id = id;
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "DSF session " + id); //$NON-NLS-1$
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Starts a session with a new executor and tells the session started listeners; the owner is not kept.
     */
    public static DsfSession startSession(String ownerId)
    {
        DsfSession session;
        synchronized (sessions)
        {
            session = new DsfSession(Integer.toString(nextId++));
            sessions.put(session.id, session);
        }
        for (SessionStartedListener l : startedListeners)
        {
            l.sessionStarted(session);
        }
        return session;
    }

    /**
     * Ends a session: it is no longer active, the ended listeners are told, and its executor stops after
     * the work already queued.
     */
    public static void endSession(DsfSession session)
    {
        if (sessions.remove(session.id) == null)
        {
            return;
        }
        session.active = false;
        for (SessionEndedListener l : endedListeners)
        {
            l.sessionEnded(session);
        }
        session.executor.shutdown();
    }

    public static DsfSession getSession(String sessionId)
    {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public static boolean isSessionActive(String sessionId)
    {
        return getSession(sessionId) != null;
    }

    public static DsfSession[] getActiveSessions()
    {
        return sessions.values().toArray(new DsfSession[0]);
    }

    public static void addSessionStartedListener(SessionStartedListener listener)
    {
        startedListeners.add(listener);
    }

    public static void removeSessionStartedListener(SessionStartedListener listener)
    {
        startedListeners.remove(listener);
    }

    public static void addSessionEndedListener(SessionEndedListener listener)
    {
        endedListeners.add(listener);
    }

    public static void removeSessionEndedListener(SessionEndedListener listener)
    {
        endedListeners.remove(listener);
    }

    public String getId()
    {
        return id;
    }

    public boolean isActive()
    {
        return active;
    }

    public ExecutorService getExecutor()
    {
        return executor;
    }

    /**
     * Adds a listener whose {@link DsfServiceEventHandler} methods receive the events dispatched in this
     * session. The filter is not used by this stand-in.
     */
    public void addServiceEventListener(Object listener, Filter filter)
    {
        listeners.add(listener);
    }

    public void removeServiceEventListener(Object listener)
    {
        listeners.remove(listener);
    }

    /**
     * Delivers the event on the session's executor to each listener's {@link DsfServiceEventHandler}
     * methods whose parameter type the event is an instance of.
     */
    public void dispatchEvent(final Object event, final Dictionary<?, ?> serviceProperties)
    {
        executor.execute(() -> {
            for (Object listener : listeners)
            {
                for (Method method : listener.getClass().getMethods())
                {
                    if (method.isAnnotationPresent(DsfServiceEventHandler.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event))
                    {
                        try
                        {
                            method.setAccessible(true);
                            method.invoke(listener, event);
                        }
                        catch (Exception e)
                        {
                            ILog.of(DsfSession.class).error("Event handler failed: " + method, e); //$NON-NLS-1$
                        }
                    }
                }
            }
        });
    }

    /**
     * Registers the adapter that the contexts of this session return for the given type.
     */
    public void registerModelAdapter(Class<?> adapterType, Object adapter)
    {
        adapters.put(adapterType, adapter);
    }

    public Object getModelAdapter(Class<?> adapterType)
    {
        return adapters.get(adapterType);
    }
}
