/*
 * Stand-in for CDT's debug model presentation (org.eclipse.cdt.debug.internal.ui.CDebugModelPresentation):
 * turns a source element into an editor input and names the editor for it. A source file that exists becomes
 * a file editor input when the workspace holds it, else a file store input; both open in the workspace's
 * default text editor.
 */
package org.eclipse.cdt.debug.internal.ui;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class CDebugModelPresentation
{
    private static final CDebugModelPresentation INSTANCE = new CDebugModelPresentation();

    public static CDebugModelPresentation getDefault()
    {
        return INSTANCE;
    }

    /**
     * @return the input for a workspace file or a local file that exists, or null
     */
    public IEditorInput getEditorInput(Object element)
    {
        if (element instanceof File && ((File) element).isFile())
        {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(((File) element).getAbsolutePath()));
            if (file == null || !file.exists())
            {
                return new FileStoreEditorInput(EFS.getLocalFileSystem().fromLocalFile((File) element));
            }
            element = file;
        }
        return element instanceof IFile && ((IFile) element).exists() ? new FileEditorInput((IFile) element) : null;
    }

    /**
     * @return the editor for an input, or null without one
     */
    public String getEditorId(IEditorInput input, Object element)
    {
        return input == null ? null : EditorsUI.DEFAULT_TEXT_EDITOR_ID;
    }
}
