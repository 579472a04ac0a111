/*
 * A check-box action for one memory view of the target. init must give it a rendering before run,
 * which switches the rendering to this view. After a switch it updates the enablement of the
 * actions of the part that holds the rendering.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;

import org.eclipse.jface.action.Action;

/**
 * Shows a rendering's memory in one of the target's memory views.
 */
public class VirtualPhysicalMemoryViewAction extends Action {

	private final MemoryView fView;
	private IMemoryRenderingPreferences fRendering;

	public VirtualPhysicalMemoryViewAction(MemoryView view) {
		super(view.getDescription(), AS_CHECK_BOX);
		fView = view;
	}

	public void init(IMemoryRenderingPreferences rendering) {
		fRendering = rendering;
	}

	public EnumMemoryViews getViewID() {
		return fView.getView();
	}

	/**
	 * Switches only when the view is not the rendering's already.
	 */
	@Override
	public void run() {
		if (fRendering.getVirtualPhysicalView() != getViewID()) {
			fRendering.setVirtualPhysicalView(getViewID(), true);
			ActionEnablementListner.instance().update(
					fRendering.getMemoryRenderingContainer().getMemoryRenderingSite().getSite().getPart());
		}
		// The box is ticked also when no switch happened, so clicking the view already shown
		// leaves it ticked.
		setChecked(true);
	}
}
