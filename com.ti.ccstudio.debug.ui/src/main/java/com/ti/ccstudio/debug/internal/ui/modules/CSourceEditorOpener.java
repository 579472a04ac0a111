/*
 * Opens a source editor at a debugged thread's location and, when the source file cannot be
 * resolved, lets the user pick a source folder. open builds a SymbolSourceFileInfo either from an
 * address or from module and compiled paths, and asks the launch's source lookup director for a
 * source element. Then, inside a SafeRunnable passed to syncExec, it turns that element into an
 * editor input and editor id, opens the editor and moves the caret to the reported line.
 * findSource is the fallback used when no input or id is found: it shows a folder dialog and
 * registers the chosen folder with the thread's director so a second lookup can succeed.
 * getLineInformation converts a zero-based line index into a document region.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.modules.CSourceEditorInitData;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ModulesDMContext;
import com.ti.ccstudio.debug.service.contexts.SourceLookupDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.cdt.debug.internal.ui.CDebugModelPresentation;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Opens C editor as a workbench part.
 */
public class CSourceEditorOpener extends WorkbenchPartOpener {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.debug.internal.ui.modules.WorkbenchPartOpener#open(org.
     * eclipse.ui.IWorkbenchWindow,
     * com.ti.ccstudio.debug.internal.modules.IPartInitData)
     */
    @Override
    public IWorkbenchPart open(final IWorkbenchWindow window,
            IPartInitData partInitData) {

        // Any other init data type is not handled here and yields null, so the caller gets no
        // part.
        if (!(partInitData instanceof CSourceEditorInitData))
            return null;

        final CSourceEditorInitData initData = (CSourceEditorInitData) partInitData;
        final ThreadDMContext threadDmc = initData.getThreadDmc();
        // The launch and its source locator are reached through the application context that
        // encloses the thread; the modules context serves the address-based lookup.
        final ApplicationDMContext appDmc = DMContexts.getAncestorOfType(
                threadDmc, ApplicationDMContext.class);
        final CCSDsfSourceLookupDirector locator = appDmc.getLaunch().getSourceLocator();
        final ModulesDMContext modulesDmc = threadDmc.getModulesDMContext();

        // Create a SymbolSourceFileInfo object containing information about
        // the source file to be displayed.
        final SymbolSourceFileInfo ctx;
        // Address-based requests let the modules context resolve the address itself; otherwise the
        // info is assembled from the module path, the thread id and the compiled directory and
        // file paths.
        if (initData.isAddressBased()) {
            ctx = modulesDmc
                    .createSourceLookupContextByAddress(initData.getAddress());
        } else {
            ctx = SymbolSourceFileInfo.createSymbolSourceFileInfo(initData
                    .getModulePath(), initData.getThreadDmc().getId(), initData
                    .getCompiledDirPath(), initData.getCompiledFilePath());
        }

        // No info means there is nothing to look up, so no part is opened.
        if (ctx == null) {
            return null;
        }

        // Find the source element suitable to be displayed in the source editor

        final Object sourceElement = locator.getSourceElement(ctx);
        // Without a source element there is nothing the editor could show, and returning null
        // skips the UI work entirely.
        if (sourceElement == null)
            return null;

        // The editor work runs inside a SafeRunnable handed to syncExec; the opened editor is
        // passed back through the runnable's result field, which open returns after syncExec.
        SafeRunnable runnable = new SafeRunnable() {

            public void safeRun() {

                try {
                    IEditorInput editorInput = CDebugModelPresentation
                            .getDefault().getEditorInput(sourceElement);
                    String editorId = CDebugModelPresentation.getDefault()
                            .getEditorId(editorInput, null);

                    // When the presentation cannot produce an input or an editor id, the user is
                    // asked for a source folder; on success the lookup is repeated with the same
                    // ctx, which now sees the added container.
                    if ((editorInput == null) || (editorId == null)) {
                        if (findSource(threadDmc, ctx, window.getShell())) {
                            Object obj = locator.getSourceElement(ctx);
                            editorInput = CDebugModelPresentation.getDefault()
                                    .getEditorInput(obj);
                            editorId = CDebugModelPresentation.getDefault()
                                    .getEditorId(editorInput, null);
                        }
                    }

                    // If it is still unresolved (dialog cancelled, or the folder did not help),
                    // result stays unset and nothing opens.
                    if ((editorInput == null) || (editorId == null)) {
                        return;
                    }

                    // Open the source editor.
                    result = window.getActivePage().openEditor(editorInput,
                            editorId);

                    // Select and reveal the source file at the line number.
                    if (ctx.getLineNumber() > 0) {
                        // Only positive line numbers are revealed; the editor may be a text editor
                        // itself or expose one as an adapter, and any other editor is simply left
                        // open without positioning.
                        ITextEditor textEditor = null;
                        if (result instanceof ITextEditor) {
                            textEditor = (ITextEditor) result;
                        } else if (result instanceof IAdaptable) {
                            textEditor = ((IAdaptable) result)
                                    .getAdapter(ITextEditor.class);
                        }

                        if (textEditor != null) {
                            IRegion region = getLineInformation(textEditor, ctx
                                    .getLineNumber() - 1);
                            if (region != null) {
                                textEditor.selectAndReveal(region.getOffset(),
                                        0);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while resolving or opening is logged instead of propagated, so
                    // open then returns whatever result holds.
                    CCSDebugUIPlugin.log(e);
                }
            }
        };

        syncExec(runnable);
        return (IWorkbenchPart)runnable.result;
    }

    /**
     * Returns the offset and length of a zero-based line, or null if the provider cannot connect,
     * has no document, or the line is out of range. The finally block always disconnects after a
     * successful connect, so each connect is paired with one disconnect for the input.
     */
    private IRegion getLineInformation(ITextEditor editor, int line) {
        IDocumentProvider provider = editor.getDocumentProvider();
        IEditorInput input = editor.getEditorInput();
        try {
            provider.connect(input);
        } catch (CoreException e) {
            return null;
        }
        try {
            IDocument document = provider.getDocument(input);
            if (document != null) {
                return document.getLineInformation(line);
            }
        } catch (BadLocationException e) {
        } finally {
            provider.disconnect(input);
        }
        return null;
    }

    /**
     * Asks the user for a folder holding the sources of ctx's module and registers it with the
     * source lookup director of the thread enclosing dmContext. Returns true only when a folder
     * was chosen and added; a missing info, module name, session, thread, director or thread id,
     * or a cancelled dialog, gives false before anything is registered.
     */
    public static boolean findSource(IDMContext dmContext,
            SymbolSourceFileInfo ctx, Shell shell) {
        if (ctx == null) {
            return false;
        }
        if (ctx.getModuleName() == null)
            return false;

        // The dialog starts in the module's own folder: a module "C:/work/Debug/app.out" gives
        // "C:\work\Debug" on Windows.
        String programFileFolder = new Path(ctx.getModuleName())
                .removeLastSegments(1).toOSString();

        String sessionId = dmContext.getSessionId();
        DsfSession session = DsfSession.getSession(sessionId);
        if (session == null) {
            return false;
        }

        ThreadDMContext threadDMContext = DMContexts.getAncestorOfType(
                dmContext, ThreadDMContext.class);
        if (threadDMContext == null) {
            return false;
        }
        SourceLookupDMContext sourceLookupContext = threadDMContext
                .getSourceLookupDMContext();
        CCSDsfSourceLookupDirector director = sourceLookupContext
                .getDirector();
        if (director == null) {
            return false;
        }
        String threadId = threadDMContext.getId();
        if (threadId == null) {
            return false;
        }

        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText("Select source folder");
        dialog.setFilterPath(programFileFolder);
        // DirectoryDialog.open returns null when the user cancels.
        String res = dialog.open();
        if (res == null)
            return false;

        // The folder is added relative to ctx for this thread, which is what lets a repeated
        // getSourceElement(ctx) in open find the file.
        director.addRelativeSourceContainer(ctx, threadId, res);
        return true;
    }
}
