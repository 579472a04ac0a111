/*
 * Stand-in for Eclipse CDT's org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering (CDT is on no
 * registry here): a rendering of an IMemoryBlockExtension on the platform's AbstractMemoryRendering, whose control
 * is a Rendering. The Rendering asks it for colours, font and sizes, so a subclass changes them by overriding the
 * getters.
 */
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.ui.memory.AbstractMemoryRendering;
import org.eclipse.debug.ui.memory.IRepositionableMemoryRendering;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TraditionalRendering extends AbstractMemoryRendering implements IRepositionableMemoryRendering {

	protected Rendering fRendering;

	public TraditionalRendering(String id) {
		super(id);
	}

	public Control createControl(Composite parent) {
		fRendering = new Rendering(parent, this);
		applyPreferences();
		createMenus();
		return fRendering;
	}

	public Control getControl() {
		return fRendering;
	}

	/**
	 * Gives the rendering's control and its panes the rendering's context menu.
	 */
	public void createMenus() {
		for (AbstractPane pane : fRendering.getRenderingPanes())
			createPopupMenu(pane);
		createPopupMenu(fRendering);
	}

	/**
	 * Draws the rendering again in the current colours.
	 */
	public void applyPreferences() {
		if (fRendering != null && !fRendering.isDisposed()) {
			fRendering.setBackground(getColorBackground());
			fRendering.redrawPanes();
		}
	}

	public Color getColorBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	public Color getColorText() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	public Color getColorSelection() {
		return new Color(255, 225, 160);
	}

	public Color getColorChanged() {
		return Display.getDefault().getSystemColor(SWT.COLOR_RED);
	}

	public Font getFont() {
		return JFaceResources.getTextFont();
	}

	public int getAddressableSize() {
		try {
			return ((IMemoryBlockExtension) getMemoryBlock()).getAddressableSize();
		} catch (DebugException e) {
			return 1;
		}
	}

	/**
	 * @return the size of an address in bytes
	 */
	public int getAddressSize() {
		try {
			return ((IMemoryBlockExtension) getMemoryBlock()).getAddressSize();
		} catch (DebugException e) {
			return 4;
		}
	}

	public void goToAddress(BigInteger address) throws DebugException {
		fRendering.gotoAddress(address);
	}

	public BigInteger getSelectedAddress() {
		return fRendering.getSelection().getStart();
	}

	public MemoryByte[] getSelectedAsBytes() {
		IMemorySelection selection = fRendering.getSelection();
		if (!selection.hasSelection())
			return new MemoryByte[0];
		return fRendering.getBytes(selection.getStart(), selection.getEnd().subtract(selection.getStart())
				.intValue() * fRendering.getAddressableSize());
	}

	@Override
	public void becomesVisible() {
		super.becomesVisible();
		if (fRendering != null)
			fRendering.refresh();
	}

	@Override
	public void dispose() {
		if (fRendering != null)
			fRendering.dispose();
		super.dispose();
	}
}
