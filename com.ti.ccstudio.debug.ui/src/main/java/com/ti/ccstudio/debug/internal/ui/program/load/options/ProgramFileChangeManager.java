/*
 * Watches the files of the program modules loaded by debugged threads and reloads them on the
 * target when they change on disk. A ModulesChangedDMEvent creates or resets one
 * ProgramFileChangeListener per thread, which registers each module file in map; an
 * AppTerminatedEvent shuts down the session's listeners, removing their files. The workspace
 * resource listener is attached only while map holds at least one file. On each post-change delta,
 * files with a newer modification time and at least one thread able to load a program are
 * collected under the map lock. Outside the lock, the RELOAD_PROGRAM_IF_CHANGED preference decides
 * whether to skip, prompt or reload, and each interested listener submits a reload to its session
 * executor.
 */
package com.ti.ccstudio.debug.internal.ui.program.load.options;

import com.ti.ccstudio.debug.internal.ui.CCSDebugUIDelegate;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.ModuleDMData;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.ModulesChangedDMEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;

/*
 * Program Load Manager that listens for files changes. When a file that belongs
 * to a running application is modified, the program is reloaded on target using
 * ThreadDMContext.reloadProgramOrSymbols.
 */

public class ProgramFileChangeManager implements IResourceChangeListener,
        ICCSDsfSessionListener {

    /**
     * Created with this manager as its callback; init and shutdown only forward to it.
     */
    CCSSessionListener sessionListener;
    
    /* 
     * Handles changes of files loaded by a core represented by a ThreadDMContext.
     */
    private class ProgramFileChangeListener {

        /**
         * The thread whose modules this listener watches; it is also the key under which the
         * manager stores the listener.
         */
        private ThreadDMContext threadDMContext;

        ProgramFileChangeListener(ThreadDMContext threadDMContext) {
            this.threadDMContext = threadDMContext;
        }

        /*
         * Called by the ProgramFileChangeManager when it detects a file change.
         */
        public void reloadChangedFile(final String path) {
            // Does nothing if the session is gone or the thread cannot load a program now;
            // otherwise the reload call is queued on the session's DSF executor, with a
            // RequestMonitor that has no parent, so the outcome is not handled here.
            final DsfSession session = DsfSession
                    .getSession(threadDMContext.getSessionId());
            if (session == null || !threadDMContext.canLoadProgram())
                return;

            try {
                session.getExecutor().execute(new Runnable() {
                    public void run() {
                        // Rechecked on the executor because the session may end between queuing
                        // and running.
                        if (session == null || !session.isActive())
                            return;

                        // Calls reloadProgramOrSymbols on the running program.
                        threadDMContext.reloadProgramOrSymbols(path,
                                new RequestMonitor(session.getExecutor(), null));
                    }
                });
            } catch (RejectedExecutionException exc) {
                // A rejected submission means the executor no longer accepts work, and the change
                // is dropped.
                return;
            }
        }

        /*
         * Resets the ProgramFileChangeListener. Removes the listener from the
         * ProgramFileChangeManager list of listeners. Gets all the programs
         * that belong to the ThreadDMContext, and adds them to the list of
         * listeners and starts watching changes for these program files.
         */
        void reset() {
            // Removing first drops this thread from every FileInfo, so files no longer among its
            // modules stop being watched; if that empties map, the workspace listener is detached
            // and then attached again by the first addFile.
            removeListener(this);
            final ModuleDMContext[] modules = threadDMContext
                    .getModulesDMContext().getModuleContexts();
            for (ModuleDMContext module : modules) {
                ModuleDMData moduleDMData = module.getModuleDMData();
                // Modules without data, or with a null or empty file path, are skipped.
                if (moduleDMData == null)
                    continue;
                String fullPath = moduleDMData.getFile();
                if (fullPath != null && fullPath.length() > 0) {
                    addFile(this, fullPath);
                }
            }
        }

        /*
         * Shutdowns the listener. Removes the ProgramFileChangeListener from
         * the list of listeners.
         */
        void shutdown() {
            // Other threads watching the same files keep those entries in map.
            removeListener(this);
        }
    }

    // Hashmap of session Id + threadDMContext and corresponding
    // ProgramFileChangeListener.
    HashMap<String, HashMap<ThreadDMContext, ProgramFileChangeListener>> listeners = new HashMap<String, HashMap<ThreadDMContext, ProgramFileChangeListener>>();

    public ProgramFileChangeManager() {
        sessionListener = new CCSSessionListener(this);
    }
    
    /**
     * Subscribe to listen for DsfSession
     */
    public void init()
    {
    	sessionListener.init();
    }

    public void shutdown()
    {
       sessionListener.shutdown();
    }
    
    /* Information about a changed file */
    class FileInfo {
        /**
         * A set, so registering the same listener twice for one file keeps a single entry and
         * gives one reload per change.
         */
        HashSet<ProgramFileChangeListener> listeners = new HashSet<ProgramFileChangeListener>();
        /**
         * Last modification time seen for the file, as returned by File.lastModified; only a
         * strictly newer value counts as a change.
         */
        long timeStamp;

        FileInfo(ProgramFileChangeListener l, long timeStamp) {
            listeners.add(l);
            this.timeStamp = timeStamp;
        }

        /**
         * Copies the listener set so resourceChanged can iterate its snapshot after releasing the
         * map lock, while removeListener may keep editing the original.
         */
        FileInfo(FileInfo that) {
            for (ProgramFileChangeListener l : that.listeners)
                listeners.add(l);
            timeStamp = that.timeStamp;
        }

        /**
         * True when at least one watching thread can currently load a program; false for an empty
         * set.
         */
        boolean canBeReloaded() {
            for (ProgramFileChangeListener l : listeners) {
                if (l.threadDMContext.canLoadProgram())
                    return true;
            }
            return false;
        }
    }

    /**
     * Watched files keyed by OS-format path, each with its listeners and last seen time; addFile,
     * removeListener and resourceChanged all lock on this map.
     */
    HashMap<String, FileInfo> map = new HashMap<String, FileInfo>();
    /**
     * Nesting count: each beginIgnoringChanges needs a matching endIgnoringChanges, and changes
     * are suppressed while it is above 0.
     */
    int ignoreChangeCount = 0;
    Object ignoreChangeLock = new Object();

    /**
     * Paths are converted with toOSString so they match the keys resourceChanged builds from
     * resource locations. The time taken here is the baseline, so only later modifications trigger
     * a reload. The emptiness test runs before the insert, so adding to an empty map attaches the
     * workspace listener, after the lock is released.
     */
    public void addFile(ProgramFileChangeListener listener, String path) {
        path = new Path(path).toOSString();
        boolean startListenning = false;
        long timeStamp = new File(path).lastModified();
        synchronized (map) {
            startListenning = map.size() == 0;

            FileInfo fileInfo = map.get(path);
            if (fileInfo == null) {
                fileInfo = new FileInfo(listener, timeStamp);
                map.put(path, fileInfo);
            } else {
                fileInfo.listeners.add(listener);
            }
        }
        if (startListenning)
            startListenToWorkspaceChanges();
    }

    /**
     * Removes the listener from every file and drops files left with no listeners; when none
     * remain, the workspace listener is detached outside the lock.
     */
    public void removeListener(ProgramFileChangeListener listener) {
        boolean stopListenning = false;
        synchronized (map) {
            for (Iterator<Map.Entry<String, FileInfo>> i = map
                    .entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, FileInfo> fileInfos = i.next();
                FileInfo fileInfo = fileInfos.getValue();
                fileInfo.listeners.remove(listener);
                if (fileInfo.listeners.size() == 0)
                    i.remove();
            }
            stopListenning = (map.size() == 0);
        }
        if (stopListenning)
            stopListenToWorkspaceChanges();
    }

    public void beginIgnoringChanges() {
        synchronized (ignoreChangeLock) {
            ignoreChangeCount++;
        }
    }

    public void endIgnoringChanges() {
        synchronized (ignoreChangeLock) {
            ignoreChangeCount--;
        }
    }

    private boolean isIgnoringChanges() {
        synchronized (ignoreChangeLock) {
            return (ignoreChangeCount > 0);
        }
    }

    /**
     * Only POST_CHANGE deltas are delivered, after the workspace has applied the change.
     */
    void startListenToWorkspaceChanges() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                IResourceChangeEvent.POST_CHANGE);
    }

    void stopListenToWorkspaceChanges() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    /**
     * Phase one, under the map lock, walks the whole delta and copies matching entries into
     * changed; phase two, without the lock, applies the ignore flag and the preference and
     * triggers the reloads.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        final HashMap<String, FileInfo> changed = new HashMap<String, FileInfo>();
        synchronized (map) {
            try {
                event.getDelta().accept(new IResourceDeltaVisitor() {
                    public boolean visit(IResourceDelta delta)
                            throws CoreException {
                        IResource resource = delta.getResource();
                        // Resources without a location cannot match a file path, but returning
                        // true keeps visiting their children.
                        if (resource == null)
                            return true;
                        IPath location = resource.getLocation();
                        if (location == null)
                            return true;
                        String locationStr = location.toOSString();
                        FileInfo fileInfo = map.get(locationStr);
                        if (fileInfo != null) {
                            long latest = new File(locationStr).lastModified();
                            // Example: a file registered at time 1000 and now at 2000 is reported
                            // and its time becomes 2000, so a later delta with the same time does
                            // not report it again.
                            if (latest > fileInfo.timeStamp
                                    && fileInfo.canBeReloaded()) {
                                // File changed, program can be reloaded
                                fileInfo.timeStamp = latest;
                                changed.put(locationStr, new FileInfo(fileInfo));
                            }
                        }
                        return true;
                    }
                });
            } catch (org.eclipse.core.runtime.CoreException e) {
            }
        }

        // Checked after the timestamps were advanced, so a change seen while ignoring is not
        // reported later.
        if (isIgnoringChanges())
            return;
        if (changed.isEmpty())
            return;

        IPreferenceStore store = CCSDebugUIPlugin.getDefault()
                .getPreferenceStore();
        // The value "never" skips reloading, "prompt" asks first, and any other value reloads
        // without asking.
        String optionValue = store
                .getString("RELOAD_PROGRAM_IF_CHANGED");
        if (optionValue.equals("never"))
            return;

        // Names are joined with trailing commas and the last comma is cut: a.out and lib.out give
        // "a.out,lib.out", in HashMap order; changed is non-empty here, so there is always a comma
        // to cut.
        boolean plural = changed.size() > 1;
        String files = "";
        for (Iterator<String> ii = changed.keySet().iterator(); ii.hasNext();) {
            String location = ii.next();
            files += new Path(location).lastSegment() + ",";
        }
        files = files.substring(0, files.length() - 1);
        String message;
        if (plural) {
            message = "Files that you are debugging (" + files
                    + ") have been modified.\n\n"
                    + "Do you want to reload these files?";
        } else {
            message = "A file that you are debugging (" + files
                    + ") has been modified.\n\n"
                    + "Do you want to reload this file?";
        }

        if (optionValue.equals("prompt")) {
            // A false answer stops here and no file is reloaded; the store and preference key are
            // handed to the dialog as well.
            if (!CCSDebugUIDelegate.INSTANCE.openYesNoQuestion(
                    "Reload the program automatically",
                    message, null, false, null, store,
                    "RELOAD_PROGRAM_IF_CHANGED")) {
                return;
            }
        }

        // Every listener of a changed file gets the reload, even those whose thread cannot load
        // now; reloadChangedFile checks that again for each thread.
        for (Iterator<Map.Entry<String, FileInfo>> i = changed.entrySet()
                .iterator(); i.hasNext();) {
            Map.Entry<String, FileInfo> fileInfos = i.next();
            String path = fileInfos.getKey();
            FileInfo fileInfo = fileInfos.getValue();
            for (ProgramFileChangeListener l : fileInfo.listeners)
                l.reloadChangedFile(path);
        }
    }

    /**
     * Registers this object for the session's service events, which is how the two handleEvent
     * methods are reached.
     */
    public void connectToSession(DsfSession session) {
        session.addServiceEventListener(this, null);
    }

    /**
     * Removal is queued on the session executor; an inactive session or a rejected submission
     * leaves the listener in place and returns.
     */
    public void disconnectFromSession(final DsfSession session) {
        if (session == null || !session.isActive())
            return;

        try {
            session.getExecutor().execute(new Runnable() {
                public void run() {
                    if (session.isActive())
                        session.removeServiceEventListener(ProgramFileChangeManager.this);
                }
            });
        } catch (RejectedExecutionException exc) {
            return;
        }
    }

    /**
     * Drops the whole session entry and shuts down each of its thread listeners, which unregisters
     * their files; like the other handler, it is synchronized on this to guard listeners.
     */
    @DsfServiceEventHandler
    public synchronized void handleEvent(AppTerminatedEvent event) {

        // An event without a context carries no session to clean up.
        if (event.getDMContext() == null)
            return;
        String sessionId = event.getDMContext().getSessionId();

        HashMap<ThreadDMContext, ProgramFileChangeListener> threadsMap = listeners
                .remove(sessionId);
        if (threadsMap == null)
            return;

        // Shutdown all listeners.
        for (Map.Entry<ThreadDMContext, ProgramFileChangeListener> e : threadsMap
                .entrySet())
            e.getValue().shutdown();
    }

    /**
     * Creates the thread's listener on its first module change; in both cases reset then rebuilds
     * the watched files from the current module list.
     */
    @DsfServiceEventHandler
    public synchronized void handleEvent(ModulesChangedDMEvent event) {
        ThreadDMContext threadDMContext = DMContexts.getAncestorOfType(event
                .getDMContext(), ThreadDMContext.class);
        if (threadDMContext == null)
            return;
        String sessionId = threadDMContext.getSessionId();

        HashMap<ThreadDMContext, ProgramFileChangeListener> threadsMap = listeners
                .get(sessionId);
        if (threadsMap == null) {
            threadsMap = new HashMap<ThreadDMContext, ProgramFileChangeListener>();
            listeners.put(sessionId, threadsMap);
        }

        ProgramFileChangeListener l = threadsMap.get(threadDMContext);
        if (l != null) {
            // Re-initialize the listener.
            l.reset();
        } else {
            l = new ProgramFileChangeListener(threadDMContext);
            threadsMap.put(threadDMContext, l);
            l.reset();
        }
    }
}
