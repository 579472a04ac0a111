/*
 * Collects the debug threads a command should act on and hands them to a subclass's doExecute.
 * Threads come from the elements of a structured selection that adapt to a thread. Only when none
 * do is the workbench's active debug context tried, so doExecute may get one thread, several or an
 * empty array. syncExec lets subclasses run UI work from any thread.
 */
package com.ti.ccstudio.debug.ui.commands;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

/**
 * A command handler that acts on the debug threads of the current selection, or of the active debug context
 * when the selection holds none.
 */
public abstract class AbstractDebugHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // A LinkedHashSet keeps selection order and drops a thread that several selected elements
        // lead to.
        Set<ThreadDMContext> threads = new LinkedHashSet<ThreadDMContext>();
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (selection instanceof IStructuredSelection)
        {
            for (Object element : ((IStructuredSelection) selection).toArray())
            {
                if (element instanceof IAdaptable)
                {
                    ThreadDMContext thread = DebugUIUtils.getThreadDMContext((IAdaptable) element);
                    if (thread != null)
                    {
                        threads.add(thread);
                    }
                }
            }
        }
        // The debug context is only a fallback: a selection that yields at least one thread
        // overrides it.
        if (threads.isEmpty())
        {
            ThreadDMContext thread = DebugUIUtils.getThreadDMContext(DebugUITools.getDebugContext());
            if (thread != null)
            {
                threads.add(thread);
            }
        }
        doExecute(threads.toArray(new ThreadDMContext[threads.size()]), event);
        return null;
    }

    /**
     * Does the command's work for the threads found, possibly none.
     */
    protected abstract void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException;

    /**
     * Runs on the UI thread and waits for the end.
     */
    protected void syncExec(Runnable runnable)
    {
        Display display = Display.getDefault();
        // On the UI thread itself the runnable runs at once; from any other thread syncExec blocks
        // until the UI thread has run it.
        if (Display.getCurrent() == display)
        {
            runnable.run();
        }
        else
        {
            display.syncExec(runnable);
        }
    }
}
