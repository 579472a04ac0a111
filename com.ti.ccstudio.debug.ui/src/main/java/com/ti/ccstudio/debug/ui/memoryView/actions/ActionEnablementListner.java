package com.ti.ccstudio.debug.ui.memoryView.actions;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Brings the actions a view shares among its renderings (its tool bar and global action handlers) up to date with
 * the state of its renderings.
 */
public class ActionEnablementListner {

	private static final ActionEnablementListner INSTANCE = new ActionEnablementListner();

	public static ActionEnablementListner instance() {
		return INSTANCE;
	}

	public void update(IWorkbenchPart part) {
		if (part != null && part.getSite() instanceof IViewSite) {
			IActionBars actionBars = ((IViewSite) part.getSite()).getActionBars();
			for (IContributionItem item : actionBars.getToolBarManager().getItems())
				item.update();
			actionBars.updateActionBars();
		}
	}
}
