/*
 * Finds the project the user is working in from the active workbench page. The current selection
 * is tried first, then the active editor's input. Each is adapted to a workspace resource, and
 * that resource's project is returned.
 */
package com.ti.ccstudio.project.ui.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Project helpers of the workbench.
 */
public final class ProjectUIUtils
{
    private ProjectUIUtils()
    {
    }

    /**
     * @return the project of the first element selected in the active part, else of the active editor's input,
     *         else null
     */
    public static IProject findContextProject()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        // With no active window or page there is no context to read, so the method gives up early.
        if (page == null)
        {
            return null;
        }
        ISelection selection = page.getSelection();
        IResource resource = null;
        // Only the first selected element counts. A non-structured or empty selection leaves the
        // resource null, so the editor is tried next.
        if (selection instanceof IStructuredSelection && !selection.isEmpty())
        {
            resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
        }
        IEditorPart editor = page.getActiveEditor();
        // The editor is consulted only when the selection gave no resource, for example when the
        // selected element does not adapt to IResource.
        if (resource == null && editor != null)
        {
            resource = Adapters.adapt(editor.getEditorInput(), IResource.class);
        }
        return resource == null ? null : resource.getProject();
    }
}
