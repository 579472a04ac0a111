/*
 * Stand-in for Eclipse CDT's org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser (CDT is on no registry
 * here): a view with an expression field and Go, showing memory renderings in tabs. Go asks the debug context's
 * IMemoryBlockRetrievalExtension for the expression's memory block, and moves the current tab's rendering there or
 * opens a tab with a rendering of the type the platform's memory rendering manager binds to the block.
 */
package org.eclipse.cdt.debug.ui.memory.memorybrowser;

import java.math.BigInteger;
import java.util.Arrays;

import org.eclipse.cdt.debug.ui.provisional.IRepositionableMemoryRendering2;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingSite;
import org.eclipse.debug.ui.memory.IMemoryRenderingSynchronizationService;
import org.eclipse.debug.ui.memory.IMemoryRenderingType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Keeps one tab folder for all debug contexts, so tabs opened for one context stay shown when the
 * debug context changes; CDT's Memory Browser instead keeps a folder of tabs for each memory block
 * retrieval and shows the folder of the current context.
 */
public class MemoryBrowser extends ViewPart implements IMemoryRenderingSite, IMemoryRenderingContainer {

	public static final String ID = "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"; //$NON-NLS-1$

	private Composite fControl;
	private Combo fExpression;
	private Label fMessage;
	private CTabFolder fFolder;
	private IMemoryRendering fActive;

	@Override
	public void createPartControl(Composite parent) {
		fControl = new Composite(parent, SWT.NONE);
		fControl.setLayout(new GridLayout(3, false));
		fExpression = new Combo(fControl, SWT.DROP_DOWN);
		fExpression.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fExpression.addListener(SWT.DefaultSelection, e -> performGo(false, fExpression.getText().trim(), null));
		Button go = new Button(fControl, SWT.PUSH);
		go.setText("Go"); //$NON-NLS-1$
		go.addListener(SWT.Selection, e -> performGo(false, fExpression.getText().trim(), null));
		fMessage = new Label(fControl, SWT.NONE);
		fMessage.setLayoutData(new GridData(300, SWT.DEFAULT));
		fFolder = new CTabFolder(fControl, SWT.BORDER | SWT.CLOSE);
		fFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		fFolder.addListener(SWT.Selection, e -> activate((IMemoryRendering) e.item.getData()));
		fFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				closeTab((CTabItem) event.item);
				fFolder.getDisplay().asyncExec(() -> activate(fFolder.isDisposed() ? null : getActiveRendering()));
			}
		});
	}

	public Control getControl() {
		return fControl;
	}

	/**
	 * Shows the memory at the expression in the current tab, or in a new one when asked or when there is none; the
	 * expression goes first in the field's history. An error is shown beside Go.
	 *
	 * @param memorySpaceId not used: the debug context's memory block retrieval chooses the memory space
	 */
	public void performGo(boolean inNewTab, String expression, String memorySpaceId) {
		fMessage.setText(""); //$NON-NLS-1$
		IAdaptable context = DebugUITools.getDebugContext();
		IMemoryBlockRetrieval retrieval = context == null ? null : context.getAdapter(IMemoryBlockRetrieval.class);
		try {
			if (!(retrieval instanceof IMemoryBlockRetrievalExtension))
				throw new DebugException(Status.error("No debug context with memory")); //$NON-NLS-1$
			IMemoryBlockExtension block = ((IMemoryBlockRetrievalExtension) retrieval).getExtendedMemoryBlock(
					expression, context);
			BigInteger address = block.getBigBaseAddress();
			IMemoryRendering rendering = inNewTab ? null : getActiveRendering();
			if (rendering == null) {
				IMemoryRenderingType type = DebugUITools.getMemoryRenderingManager().getPrimaryRenderingType(block);
				if (type == null)
					throw new DebugException(Status.error("No rendering for this memory")); //$NON-NLS-1$
				rendering = type.createRendering();
				rendering.init(this, block);
				addMemoryRendering(rendering);
			} else {
				block.dispose();
			}
			if (rendering instanceof IRepositionableMemoryRendering2)
				((IRepositionableMemoryRendering2) rendering).goToAddress(address, expression);
			if (fExpression.indexOf(expression) >= 0)
				fExpression.remove(expression);
			fExpression.add(expression, 0);
			fExpression.setText(expression);
		} catch (CoreException e) {
			fMessage.setText(e.getMessage());
		}
	}

	private void activate(IMemoryRendering rendering) {
		if (fActive != null && fActive != rendering) {
			fActive.deactivated();
			fActive.becomesHidden();
		}
		if (rendering != null && fActive != rendering) {
			rendering.becomesVisible();
			rendering.activated();
		}
		fActive = rendering;
	}

	private void closeTab(CTabItem item) {
		IMemoryRendering rendering = (IMemoryRendering) item.getData();
		if (rendering == fActive)
			activate(null);
		rendering.dispose();
		item.getControl().dispose();
		try {
			((IMemoryBlockExtension) rendering.getMemoryBlock()).dispose();
		} catch (DebugException e) {
		}
	}

	@Override
	public void setFocus() {
		fExpression.setFocus();
	}

	@Override
	public void dispose() {
		if (fFolder != null && !fFolder.isDisposed())
			for (CTabItem item : fFolder.getItems())
				closeTab(item);
		super.dispose();
	}

	public IMemoryRenderingSynchronizationService getSynchronizationService() {
		return null;
	}

	public IMemoryRenderingContainer[] getMemoryRenderingContainers() {
		return new IMemoryRenderingContainer[] { this };
	}

	public IMemoryRenderingContainer getContainer(String id) {
		return ID.equals(id) ? this : null;
	}

	public IMemoryRenderingSite getMemoryRenderingSite() {
		return this;
	}

	public String getId() {
		return ID;
	}

	/**
	 * Shows the rendering, already initialised with this container, in a new tab and selects it.
	 */
	public void addMemoryRendering(IMemoryRendering rendering) {
		CTabItem item = new CTabItem(fFolder, SWT.CLOSE);
		item.setData(rendering);
		rendering.createControl(fFolder);
		item.setControl(rendering.getControl());
		item.setText(rendering.getLabel());
		fFolder.setSelection(item);
		activate(rendering);
	}

	public void removeMemoryRendering(IMemoryRendering rendering) {
		for (CTabItem item : fFolder.getItems())
			if (item.getData() == rendering) {
				closeTab(item);
				item.dispose();
			}
		activate(getActiveRendering());
	}

	public IMemoryRendering[] getRenderings() {
		return Arrays.stream(fFolder.getItems()).map(CTabItem::getData).toArray(IMemoryRendering[]::new);
	}

	public IMemoryRendering getActiveRendering() {
		CTabItem item = fFolder.getSelection();
		return item == null ? null : (IMemoryRendering) item.getData();
	}

	public String getLabel() {
		return getPartName();
	}
}
