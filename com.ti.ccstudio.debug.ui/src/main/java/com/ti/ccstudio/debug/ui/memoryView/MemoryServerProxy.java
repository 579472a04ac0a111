package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.internal.IMemoryServerProxy;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.ccstudio.debug.service.events.ThreadTerminatedEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * 
 * It's added as a dsf service listener, so it knows what memory service is to be refreshed
 * 
 * Thread dmcs are registered through updateContext.
 * 
 * If the refresh interval preference changes, this class updates the memory server of each
 * registered thread with the new interval.
 */

public class MemoryServerProxy implements ICCSDsfSessionListener, IMemoryServerProxy {

	/**
	 * The single shared instance; initialize() must run before dispose(), which calls shutdown on
	 * the session listener that initialize() creates.
	 */
	public static final MemoryServerProxy INSTANCE = new MemoryServerProxy();
	
	private Set<ThreadDMContext> threadContextSet = 
			Collections.synchronizedSet(new HashSet<ThreadDMContext>());
	
	/**
	 * Evaluated when INSTANCE is built, so the UI plugin must already be active when this class is
	 * first loaded.
	 */
	private IPreferenceStore fPreferenceStore = CCSDebugUIPlugin.getDefault().getPreferenceStore();
	private CCSSessionListener fCCSSessionListener;

	private IPropertyChangeListener fPropertyChangeListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only a real change of the refresh-interval preference to an Integer is pushed, and
			// only when at least one thread is registered.
			if (!threadContextSet.isEmpty() && event!=null &&
				"CONTINUE_REFRESH_INTERVAL".equals(event.getProperty()) &&
				event.getNewValue() instanceof Integer &&
				!event.getOldValue().equals(event.getNewValue())) {
				
				int refreshInterval = getRefreshInterval();
				// Iterating a synchronizedSet requires holding its lock, or a concurrent add
				// or remove can break the loop.
				synchronized(threadContextSet) {
					for (ThreadDMContext thread : threadContextSet) {
						try {
							thread.getMemoryDMContext().getMemoryServer().setContinuousRefreshInterval(refreshInterval);
						} catch(Exception e) {
							CCSDebugUIPlugin.log(e);
						}
					}
				}
			}
		}
	};
	
	public void initialize() {
		fPreferenceStore.addPropertyChangeListener(fPropertyChangeListener);
		
		fCCSSessionListener = new CCSSessionListener(this);
		fCCSSessionListener.init();
	}

	public void dispose() {
		fPreferenceStore.removePropertyChangeListener(fPropertyChangeListener);
		fCCSSessionListener.shutdown();
		fCCSSessionListener = null;
		
		synchronized(threadContextSet) {
			threadContextSet.clear();
		}
	}

	/**
	 * Add the instance of MemoryServerProxy to the MemoryDMContext of a newly started thread.
	 *  
	 * @param event ThreadStartedEvent
	 */
	@DsfServiceEventHandler
    public void eventDispatched(ThreadStartedEvent event) {
       // The terminated-thread handler does not take this ancestor lookup as its only guard; here
       // the proxy is attached to the thread's memory context so that context can later register
       // through updateContext.
       final ThreadDMContext threadDmc =
   		DMContexts.getAncestorOfType(event.getDMContext(), ThreadDMContext.class);
       final MemoryDMContext memoryDMContext = threadDmc.getMemoryDMContext();
       if (memoryDMContext != null) {
    	   memoryDMContext.setMemoryServerProxy(this);
       }
    }
	
	/**
	 * Remove the terminated thread's DMContext from the threadContextSet
	 *  
	 * @param event ThreadTerminatedEvent
	 */
	@DsfServiceEventHandler
    public void eventDispatched(ThreadTerminatedEvent event) {
       final ThreadDMContext threadDmc =
   		DMContexts.getAncestorOfType(event.getDMContext(), ThreadDMContext.class);
       synchronized(threadContextSet) {
    	   // Once removed, preference changes no longer reach this thread's memory server.
    	   threadContextSet.remove(threadDmc);
       }
    }

	/**
	 * Returns the refresh interval from the preference store
	 * @return the stored interval, or 1000 if it is below 100
	 */
	private int getRefreshInterval() {
		// An unset key reads as 0. Values below 100 fall back to 1000, so 50 gives 1000 and 100
		// stays 100.
		int val = fPreferenceStore.getInt("CONTINUE_REFRESH_INTERVAL");
		if (val < 100) {
			val = 1000;
		}

		return val;
	}

    @Override
    public void connectToSession(final DsfSession session) {
        if (session == null || !session.isActive()) {
            return;
        }

        try {
            // Listener changes run on the session's executor. The session may end before the task
            // runs, so it is checked again there.
            session.getExecutor().execute(new Runnable() {
           		@Override
            	public void run() {
           			if (session.isActive()) {
           				session.addServiceEventListener(MemoryServerProxy.this, null);
           			}
            	}
            });
        } catch (RejectedExecutionException e) {} // Session is shut down.
    }

    /* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener#disconnectFromSession(org.eclipse.cdt.dsf.service.DsfSession)
	 */
    @Override
	public void disconnectFromSession(final DsfSession session) {
        if (session == null || !session.isActive()) {
            return;
        }

        try {
            session.getExecutor().execute(new Runnable() {
            	@Override
            	public void run() {
   					if (session.isActive()) {
   						session.removeServiceEventListener(MemoryServerProxy.this);
   					}
             	}
            });
        } catch (RejectedExecutionException e) {} // Session is shut down.
    }

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.internal.IMemoryServerProxy#updateContext(com.ti.ccstudio.debug.service.contexts.ThreadDMContext)
	 */
	public void updateContext(ThreadDMContext tdmc) {
		synchronized(threadContextSet) {
			// A duplicate add leaves the set unchanged, but the current interval is applied on
			// every call.
			threadContextSet.add(tdmc);
			
			//Set refresh interval when the thread context is added
			tdmc.getMemoryDMContext().getMemoryServer().setContinuousRefreshInterval(getRefreshInterval());
		}
	}
}
