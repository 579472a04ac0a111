package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.MemoryPage;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.DebugUITools;

/**
 * The debug context of the workbench and what the target of a debug context says of its memory. Without a
 * thread in the context, the sizes are those of a byte-addressed 32-bit target.
 */
public class DebugUIUtils
{
    /**
     * @return the thread of the active debug context, or null; call on the UI thread
     */
    public static ThreadDMContext getActiveDebugThreadDMContext()
    {
        return getThreadDMContext(DebugUITools.getDebugContext());
    }

    /**
     * @return the thread of a debug context element, or null
     */
    public static ThreadDMContext getThreadDMContext(IAdaptable debugContext)
    {
        if (debugContext instanceof IDMVMContext)
        {
            return DMContexts.getAncestorOfType(((IDMVMContext) debugContext).getDMContext(), ThreadDMContext.class);
        }
        return null;
    }

    public static String[] getMemoryPageNames(IAdaptable debugContext)
    {
        ThreadDMContext thread = getThreadDMContext(debugContext);
        if (thread == null)
        {
            return new String[0];
        }
        MemoryPage[] pages = thread.getTask().getMemoryPages();
        String[] names = new String[pages.length];
        for (int i = 0; i < pages.length; i++)
        {
            names[i] = pages[i].getName();
        }
        return names;
    }

    /**
     * @return the number of the page of that name, or -1
     */
    public static int getMemoryPageNumber(IAdaptable debugContext, String pageName)
    {
        ThreadDMContext thread = getThreadDMContext(debugContext);
        if (thread != null)
        {
            for (MemoryPage page : thread.getTask().getMemoryPages())
            {
                if (page.getName().equals(pageName))
                {
                    return page.getNumber();
                }
            }
        }
        return -1;
    }

    public static int getAddressableSize(IAdaptable debugContext, int memoryPage)
    {
        MemoryPage page = getPage(debugContext, memoryPage);
        return page == null ? 1 : page.getAddressableSize();
    }

    public static int getWordSize(IAdaptable debugContext, int memoryPage)
    {
        MemoryPage page = getPage(debugContext, memoryPage);
        return page == null ? 4 : page.getWordSize();
    }

    /**
     * The stand-in target's views address its memory alike.
     */
    public static int getAddressSizeInBits(IAdaptable debugContext, int memoryPage, EnumMemoryViews view)
    {
        MemoryPage page = getPage(debugContext, memoryPage);
        return page == null ? 32 : page.getAddressSizeInBits();
    }

    private static MemoryPage getPage(IAdaptable debugContext, int memoryPage)
    {
        ThreadDMContext thread = getThreadDMContext(debugContext);
        return thread == null ? null : thread.getTask().getMemoryPage(memoryPage);
    }
}
