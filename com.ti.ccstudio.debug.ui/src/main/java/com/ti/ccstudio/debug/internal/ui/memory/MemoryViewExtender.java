package com.ti.ccstudio.debug.internal.ui.memory;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Extends the memory browsers of the workbench windows with a MemoryViewAddressBarWidget on their expression field,
 * kept as data of the browser's control under GOTOADDRESS_WIDGET_PROP.
 */
public class MemoryViewExtender implements IPartListener2 {

	public static final String GOTOADDRESS_WIDGET_PROP = "com.ti.ccstudio.debug.ui.memory.gotoAddressWidget"; //$NON-NLS-1$

	public static final MemoryViewExtender INSTANCE = new MemoryViewExtender();

	/**
	 * @return the id of the site's part, with its secondary id after a colon when it has one
	 */
	public static String getSiteId(IWorkbenchPartSite site) {
		String secondaryId = site instanceof IViewSite ? ((IViewSite) site).getSecondaryId() : null;
		return secondaryId == null ? site.getId() : site.getId() + ':' + secondaryId;
	}

	/**
	 * Extends the memory browsers open now and those that open later.
	 */
	public void initialize() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> {
			for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
				window.getPartService().addPartListener(this);
				for (IWorkbenchPage page : window.getPages())
					for (IViewReference reference : page.getViewReferences())
						partOpened(reference);
			}
		});
	}

	@Override
	public void partOpened(IWorkbenchPartReference reference) {
		IWorkbenchPart part = reference.getPart(false);
		if (part instanceof MemoryBrowser) {
			Control control = ((MemoryBrowser) part).getControl();
			for (Control child : ((Composite) control).getChildren())
				if (child instanceof Combo && control.getData(GOTOADDRESS_WIDGET_PROP) == null)
					control.setData(GOTOADDRESS_WIDGET_PROP, new MemoryViewAddressBarWidget((MemoryBrowser) part,
							(Combo) child));
		}
	}
}
