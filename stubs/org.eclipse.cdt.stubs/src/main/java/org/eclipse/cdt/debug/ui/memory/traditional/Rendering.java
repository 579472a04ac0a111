/*
 * Stand-in for Eclipse CDT's org.eclipse.cdt.debug.ui.memory.traditional.Rendering (CDT is on no registry here):
 * the control of a TraditionalRendering. It reads the rendering's memory block for the rows it shows and draws them
 * in three panes: addresses, data (columns of units) and text. Subclasses choose how a column is written, coloured
 * and marked.
 */
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;
import java.util.Arrays;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class Rendering extends Composite {

	public static final int PANE_ADDRESS = 1;
	public static final int PANE_BINARY = 2;
	public static final int PANE_TEXT = 3;

	protected final TraditionalRendering fParent;
	private final AbstractPane[] fPanes;
	private final IMemorySelection fSelection;
	private BigInteger fViewportAddress = BigInteger.ZERO;
	private int fBytesPerColumn = 1;
	private BigInteger fCacheAddress = BigInteger.ZERO;
	private MemoryByte[] fCache = new MemoryByte[0];
	int fCharWidth;
	int fLineHeight;

	public Rendering(Composite parent, TraditionalRendering renderingParent) {
		super(parent, SWT.V_SCROLL);
		fParent = renderingParent;
		fSelection = createSelection();
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = layout.marginHeight = 0;
		setLayout(layout);
		fPanes = new AbstractPane[] { new AddressPane(), new DataPane(), new TextPane() };
		for (AbstractPane pane : fPanes)
			pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		applyFont(fParent.getFont());
		try {
			fViewportAddress = getMemoryBlock().getBigBaseAddress();
		} catch (DebugException e) {
		}
		// The thumb goes back to the middle after each move, so the bar scrolls any address range: a step scrolls
		// a row, a page step the rows shown.
		ScrollBar bar = getVerticalBar();
		bar.setValues(50, 0, 110, 10, 1, 10);
		bar.addListener(SWT.Selection, e -> {
			int delta = bar.getSelection() - 50;
			if (delta != 0)
				scroll(Integer.signum(delta) * (Math.abs(delta) >= 10 ? getRowCount() : 1));
			bar.setSelection(50);
		});
		addListener(SWT.Resize, e -> refresh());
	}

	protected IMemorySelection createSelection() {
		return new Selection();
	}

	public IMemorySelection getSelection() {
		return fSelection;
	}

	public AbstractPane[] getRenderingPanes() {
		return fPanes.clone();
	}

	/**
	 * @param pane PANE_ADDRESS, PANE_BINARY or PANE_TEXT
	 */
	public void setPaneVisible(int pane, boolean visible) {
		fPanes[pane - 1].setVisible(visible);
		((GridData) fPanes[pane - 1].getLayoutData()).exclude = !visible;
		layout(true);
	}

	public int getAddressableSize() {
		return Math.max(1, fParent.getAddressableSize());
	}

	public int getBytesPerColumn() {
		return fBytesPerColumn;
	}

	public void setBytesPerColumn(int bytes) {
		if (bytes > 0) {
			fBytesPerColumn = bytes;
			layout(true, true);
			refresh();
		}
	}

	/**
	 * Fixed at 16 bytes in this stub, so the column count is derived from the bytes per column (16
	 * / 4 gives 4 columns). CDT's traditional rendering instead lets the user set the number of
	 * columns, either as a count or sized to fit.
	 */
	protected int getBytesPerRow() {
		return 16;
	}

	public int getAddressesPerColumn() {
		return Math.max(1, getBytesPerColumn() / getAddressableSize());
	}

	public int getColumnCount() {
		return Math.max(1, getBytesPerRow() / getBytesPerColumn());
	}

	public int getAddressesPerRow() {
		return getColumnCount() * getAddressesPerColumn();
	}

	public int getRowCount() {
		return Math.max(1, (getClientArea().height + fLineHeight - 1) / fLineHeight);
	}

	public BigInteger getViewportStartAddress() {
		return fViewportAddress;
	}

	/**
	 * @return the last address shown
	 */
	public BigInteger getViewportEndAddress() {
		return fViewportAddress.add(BigInteger.valueOf((long) getRowCount() * getAddressesPerRow() - 1));
	}

	/**
	 * @return the last address of the memory block, or of the address space when the block has no end
	 */
	public BigInteger getMemoryBlockEndAddress() {
		try {
			BigInteger end = getMemoryBlock().getMemoryBlockEndAddress();
			if (end != null)
				return end;
		} catch (DebugException e) {
		}
		return BigInteger.ONE.shiftLeft(8 * fParent.getAddressSize()).subtract(BigInteger.ONE);
	}

	public IMemoryBlockExtension getMemoryBlock() {
		return (IMemoryBlockExtension) fParent.getMemoryBlock();
	}

	public void gotoAddress(BigInteger address) {
		fViewportAddress = address;
		refresh();
	}

	void scroll(int rows) {
		BigInteger address = fViewportAddress.add(BigInteger.valueOf((long) rows * getAddressesPerRow())).max(
				BigInteger.ZERO);
		if (address.compareTo(getMemoryBlockEndAddress()) <= 0)
			gotoAddress(address);
	}

	/**
	 * Reads the memory of the rows shown again and draws it.
	 */
	public void refresh() {
		if (isDisposed())
			return;
		fCacheAddress = fViewportAddress;
		fCache = readMemory(fViewportAddress, getRowCount() * getAddressesPerRow());
		layout(true);
		redrawPanes();
	}

	public void redrawPanes() {
		for (AbstractPane pane : fPanes)
			pane.redraw();
	}

	public void handleFontPreferenceChange(Font font) {
		applyFont(font);
		layout(true, true);
		refresh();
	}

	private void applyFont(Font font) {
		GC gc = new GC(this);
		gc.setFont(font);
		fCharWidth = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		fLineHeight = gc.getFontMetrics().getHeight();
		gc.dispose();
		for (AbstractPane pane : fPanes)
			pane.setFont(font);
	}

	/**
	 * Reads addressable units from the memory block; what can't be read comes back as unreadable bytes.
	 */
	protected MemoryByte[] readMemory(BigInteger address, int units) {
		try {
			return getMemoryBlock().getBytesFromAddress(address, units);
		} catch (DebugException e) {
			return unreadable(units * getAddressableSize());
		}
	}

	private static MemoryByte[] unreadable(int count) {
		MemoryByte[] bytes = new MemoryByte[count];
		Arrays.fill(bytes, new MemoryByte((byte) 0, (byte) 0));
		return bytes;
	}

	/**
	 * The bytes from the address, taken from what the rows shown read last when they hold them.
	 */
	public MemoryByte[] getBytes(BigInteger address, int count) {
		int size = getAddressableSize();
		MemoryByte[] source = fCache;
		long offset = address.subtract(fCacheAddress).longValue() * size;
		if (offset < 0 || offset + count > fCache.length) {
			source = readMemory(address, (count + size - 1) / size);
			offset = 0;
		}
		MemoryByte[] result = unreadable(count);
		System.arraycopy(source, (int) offset, result, 0, Math.min(count, source.length - (int) offset));
		return result;
	}

	public String getAddressString(BigInteger address) {
		return pad(address.toString(16).toUpperCase(), 2 * fParent.getAddressSize(), '0');
	}

	protected static String pad(String text, int width, char c) {
		return String.valueOf(c).repeat(Math.max(0, width - text.length())) + text;
	}

	/**
	 * @return the text of the column (a unit of getBytesPerColumn() bytes) at the address
	 */
	public String getColumnText(BigInteger address) {
		MemoryByte[] bytes = getBytes(address, getBytesPerColumn());
		boolean bigEndian = bytes[0].isEndianessKnown() && bytes[0].isBigEndian();
		BigInteger value = BigInteger.ZERO;
		for (int i = 0; i < bytes.length; i++) {
			MemoryByte b = bytes[bigEndian ? i : bytes.length - 1 - i];
			if (!b.isReadable())
				return "?".repeat(getColumnChars()); //$NON-NLS-1$
			value = value.shiftLeft(8).or(BigInteger.valueOf(b.getValue() & 0xFF));
		}
		return formatColumn(value, bytes.length);
	}

	/**
	 * @param value the unsigned value of the column's bytes, in the target's byte order
	 */
	protected String formatColumn(BigInteger value, int byteCount) {
		return pad(value.toString(16).toUpperCase(), 2 * byteCount, '0');
	}

	protected int getColumnChars() {
		return 2 * getBytesPerColumn();
	}

	protected Color getColumnBackground(BigInteger address) {
		return fParent.getColorBackground();
	}

	protected Color getColumnForeground(BigInteger address) {
		return fParent.getColorText();
	}

	/**
	 * Draws over the column at the address once it is drawn.
	 */
	protected void decorateColumn(GC gc, BigInteger address, Rectangle bounds) {
	}

	/**
	 * @return the text shown after the address of the row, or null
	 */
	protected String getRowLabel(BigInteger address) {
		return null;
	}

	protected Color getRowLabelColor() {
		return fParent.getColorText();
	}

	/**
	 * The units from the start unit to the end unit, in either order.
	 */
	public static class Selection implements IMemorySelection {
		private BigInteger fStartHigh, fStartLow, fEndHigh, fEndLow;

		public boolean hasSelection() {
			return fStartLow != null && fEndLow != null;
		}

		public boolean isSelected(BigInteger address) {
			return hasSelection() && address.compareTo(getStart()) >= 0 && address.compareTo(getEnd()) < 0;
		}

		public BigInteger getStart() {
			return hasSelection() ? fStartLow.min(fEndLow) : null;
		}

		public BigInteger getEnd() {
			return hasSelection() ? fStartHigh.max(fEndHigh) : null;
		}

		public void setStart(BigInteger high, BigInteger low) {
			fStartHigh = high;
			fStartLow = low;
		}

		public void setEnd(BigInteger high, BigInteger low) {
			fEndHigh = high;
			fEndLow = low;
		}

		public void clear() {
			fStartHigh = fStartLow = fEndHigh = fEndLow = null;
		}
	}

	private class AddressPane extends AbstractPane {
		AddressPane() {
			super(Rendering.this);
		}

		@Override
		protected int getChars() {
			int chars = 2 * fParent.getAddressSize();
			BigInteger row = fViewportAddress;
			for (int r = 0; r < getRowCount(); r++, row = row.add(BigInteger.valueOf(getAddressesPerRow()))) {
				String label = getRowLabel(row);
				if (label != null)
					chars = Math.max(chars, 2 * fParent.getAddressSize() + 1 + label.length());
			}
			return chars;
		}

		@Override
		protected void paintRow(GC gc, BigInteger address, int y) {
			String text = getAddressString(address);
			gc.setForeground(fParent.getColorText());
			gc.drawString(text, 0, y, true);
			String label = getRowLabel(address);
			if (label != null) {
				gc.setForeground(getRowLabelColor());
				gc.drawString(label, (text.length() + 1) * fCharWidth, y, true);
			}
		}
	}

	private class DataPane extends AbstractPane {
		DataPane() {
			super(Rendering.this);
			addListener(SWT.MouseDown, e -> {
				if (e.button == 1)
					select(e, (e.stateMask & SWT.SHIFT) == 0);
			});
			addListener(SWT.MouseMove, e -> {
				if ((e.stateMask & SWT.BUTTON1) != 0)
					select(e, false);
			});
		}

		private int getColumnWidth() {
			return (getColumnChars() + 1) * fCharWidth;
		}

		private void select(Event e, boolean start) {
			int column = e.x / getColumnWidth();
			if (column >= getColumnCount())
				return;
			BigInteger low = fViewportAddress.add(BigInteger.valueOf((long) (e.y / fLineHeight) * getAddressesPerRow()
					+ (long) column * getAddressesPerColumn()));
			BigInteger high = low.add(BigInteger.valueOf(getAddressesPerColumn()));
			if (start)
				fSelection.setStart(high, low);
			fSelection.setEnd(high, low);
			redrawPanes();
		}

		@Override
		protected int getChars() {
			return getColumnCount() * (getColumnChars() + 1);
		}

		@Override
		protected void paintRow(GC gc, BigInteger address, int y) {
			int width = getColumnWidth();
			for (int c = 0; c < getColumnCount(); c++) {
				BigInteger column = address.add(BigInteger.valueOf((long) c * getAddressesPerColumn()));
				Rectangle bounds = new Rectangle(c * width, y, width, fLineHeight);
				gc.setBackground(fSelection.isSelected(column) ? fParent.getColorSelection()
						: getColumnBackground(column));
				gc.fillRectangle(bounds);
				gc.setForeground(getColumnForeground(column));
				gc.drawString(getColumnText(column), bounds.x + fCharWidth / 2, y, true);
				decorateColumn(gc, column, bounds);
			}
		}
	}

	private class TextPane extends AbstractPane {
		TextPane() {
			super(Rendering.this);
		}

		@Override
		protected int getChars() {
			return getAddressesPerRow() * getAddressableSize();
		}

		@Override
		protected void paintRow(GC gc, BigInteger address, int y) {
			StringBuilder text = new StringBuilder();
			for (MemoryByte b : getBytes(address, getChars())) {
				char c = (char) (b.getValue() & 0xFF);
				text.append(b.isReadable() && c >= 32 && c < 127 ? c : '.');
			}
			gc.setForeground(fParent.getColorText());
			gc.drawString(text.toString(), 0, y, true);
		}
	}
}
