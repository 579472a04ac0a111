/*
 * Command handler that, for each entry of a structured selection that wraps a function or file
 * element of the modules data model, asks the user for that element's source folder through
 * CSourceEditorOpener.findSource. The selection is read and the dialogs are shown inside a
 * runnable passed to syncExec.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.FileElement;
import com.ti.ccstudio.debug.service.contexts.modules.FunctionElement;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class LocateFileHandler extends AbstractDebugHandler {

    /**
     * Each matching element gets its own folder dialog, one after another; entries of other types,
     * and wrappers whose context is neither kind, are skipped.
     */
    protected void doExecute(ThreadDMContext[] threadDmcs, final ExecutionEvent event) throws ExecutionException{
        syncExec(new Runnable() {
            public void run() {
                try {
                    ISelection selection = HandlerUtil.getCurrentSelection(event);
                    if (selection instanceof IStructuredSelection) {
                        Object [] array = ((IStructuredSelection)selection).toArray();
                        for (Object obj : array) {
                            SymbolSourceFileInfo ctx = null;
                            IDMContext dmc = null;
                            if (obj instanceof IDMVMContext) {
                                dmc = ((IDMVMContext)obj).getDMContext();
                                // FunctionElement and FileElement both carry a
                                // SymbolSourceFileInfo; findSource receives the element itself as
                                // the data-model context and reaches the enclosing thread from it.
                                if (dmc instanceof FunctionElement) {
                                    ctx = ((FunctionElement)dmc).getSymbolSourceFileInfo();
                                } else if (dmc instanceof FileElement) {
                                    ctx = ((FileElement)dmc).getSymbolSourceFileInfo();
                                }
                            }
                            if (ctx != null) {
                                IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
                                // A cancelled dialog or a context that cannot be resolved just
                                // moves on to the next element.
                                CSourceEditorOpener.findSource(dmc, ctx, window.getShell());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Because the catch wraps the whole loop, an exception is logged and the
                    // remaining selected elements are abandoned.
                    CCSDebugUIPlugin.log(e);
                    return;
                }
            }
        });
    }

}
