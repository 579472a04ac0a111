/*
 * Stand-in for Eclipse CDT's org.eclipse.cdt.debug.ui.memory.traditional.AbstractPane (CDT is on no registry
 * here): one pane of a Rendering, drawing one line for each row of the rendering's viewport. The arrow and page
 * keys and the mouse wheel scroll the rendering.
 */
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public abstract class AbstractPane extends Canvas {

	protected final Rendering fRendering;

	public AbstractPane(Rendering rendering) {
		super(rendering, SWT.NO_BACKGROUND);
		fRendering = rendering;
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> setFocus());
		addListener(SWT.MouseVerticalWheel, e -> fRendering.scroll(-e.count));
		addListener(SWT.KeyDown, e -> {
			int page = fRendering.getRowCount();
			int rows = e.keyCode == SWT.ARROW_UP ? -1 : e.keyCode == SWT.ARROW_DOWN ? 1
					: e.keyCode == SWT.PAGE_UP ? -page : e.keyCode == SWT.PAGE_DOWN ? page : 0;
			if (rows != 0)
				fRendering.scroll(rows);
		});
	}

	/**
	 * @return the width of the pane in characters
	 */
	protected abstract int getChars();

	/**
	 * Draws the row that starts at the address, at the height y.
	 */
	protected abstract void paintRow(GC gc, BigInteger address, int y);

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point((getChars() + 1) * fRendering.fCharWidth, hHint == SWT.DEFAULT ? fRendering.fLineHeight
				: hHint);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setFont(getFont());
		gc.setBackground(fRendering.fParent.getColorBackground());
		gc.fillRectangle(area);
		BigInteger address = fRendering.getViewportStartAddress();
		BigInteger perRow = BigInteger.valueOf(fRendering.getAddressesPerRow());
		for (int y = 0; y < area.height; y += fRendering.fLineHeight) {
			paintRow(gc, address, y);
			address = address.add(perRow);
		}
	}
}
