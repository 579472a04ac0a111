package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.memoryserver.MemoryPageHandler;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;

import java.math.BigInteger;
import java.util.Collections;
import java.util.SortedMap;

import org.eclipse.cdt.debug.ui.memory.traditional.IMemorySelection;
import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * The data view of a memory rendering: the memory in the rendering's display format, with the symbols of each row
 * when asked. Units are coloured by the memory level holding them, cache line boundaries are marked, units that
 * differ from the captured reference buffer are drawn in the changed colour, the tiler display shows rows of a
 * chosen width, and continuous refresh reads the memory again at the memory server's interval.
 */
public class MemoryRenderingControl extends Rendering {

	private final IMemoryRenderingPreferences fPrefs;
	private boolean fContinuousRefresh;
	private BigInteger fMemoryBlockEnd;
	private boolean fIEEEFloat;
	private SortedMap<BigInteger, String> fSymbols = Collections.emptySortedMap();

	private boolean fReferenceBufferEnabled;
	private BigInteger fReferenceBufferStart;
	private BigInteger fReferenceBufferEnd;
	private int fSlidingWindow;
	private MemoryByte[] fReferenceBuffer;

	private boolean fTilerDisplayEnabled;
	private BigInteger fTilerStart = BigInteger.ZERO;
	private int fTilerWidth;
	private int fTilerType = 8;
	private boolean fShowTiledData;

	public <T extends TraditionalRendering & IMemoryRenderingPreferences> MemoryRenderingControl(Composite parent,
			T rendering) {
		super(parent, rendering);
		fPrefs = rendering;
	}

	@Override
	protected IMemorySelection createSelection() {
		return new MemorySelection(this);
	}

	/**
	 * The display format shown: the rendering's, or null when it has none.
	 */
	private DisplayFormatType getDisplayFormat() {
		MemoryRendering.DisplayFormatTypeInfo format = fPrefs.getDataPaneDisplayFormat();
		return format == null ? null : format.detail;
	}

	private short getShownQValue(DisplayFormatType format) {
		return format.isQValueSupport() && fPrefs.isQValueEnabled() ? fPrefs.getQValue() : 0;
	}

	/**
	 * Reads and draws the memory again, laying the panes out again when the columns change their width.
	 */
	public void changeDisplayFormat(boolean updateLayout) {
		refresh();
		if (updateLayout)
			layout(true, true);
	}

	public void handleRefreshAction() {
		refresh();
	}

	@Override
	public void refresh() {
		IMemoryServer server = fPrefs == null ? null : fPrefs.getMemoryServer();
		fSymbols = server != null && fPrefs.isSymbolDisplayed() ? server.getSymbols(
				(short) fPrefs.getMemoryPageNumber(), getViewportStartAddress(), getViewportEndAddress())
				: Collections.<BigInteger, String> emptySortedMap();
		super.refresh();
	}

	/**
	 * While on, the memory is read again at the memory server's interval, unless the rendering is locked or hidden.
	 */
	public void setContinuousRefresh(boolean enabled) {
		boolean start = enabled && !fContinuousRefresh;
		fContinuousRefresh = enabled;
		if (start)
			scheduleRefresh();
	}

	private final Runnable fRefreshTick = this::refreshTick;

	private void refreshTick() {
		if (isDisposed() || !fContinuousRefresh)
			return;
		if (!fPrefs.isLocked() && fParent.isVisible())
			refresh();
		scheduleRefresh();
	}

	/** Schedules the one refresh tick, replacing one still pending after a quick off and on. */
	private void scheduleRefresh() {
		IMemoryServer server = fPrefs.getMemoryServer();
		getDisplay().timerExec(-1, fRefreshTick);
		getDisplay().timerExec(server != null ? server.getContinuousRefreshInterval() : 1000, fRefreshTick);
	}

	/**
	 * Takes the end of the memory from the address size of the rendering's memory view.
	 */
	public void setMemoryBlockEndAddress() {
		int bits = fPrefs.getAddressSizeInBits();
		fMemoryBlockEnd = bits > 0 ? BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE) : null;
	}

	@Override
	public BigInteger getMemoryBlockEndAddress() {
		return fMemoryBlockEnd != null ? fMemoryBlockEnd : super.getMemoryBlockEndAddress();
	}

	public void enableIEEEFloat(boolean enabled) {
		fIEEEFloat = enabled;
		redrawPanes();
	}

	public boolean isIEEEFloatEnabled() {
		return fIEEEFloat;
	}

	/**
	 * Sets the addresses of the reference buffer, capturing it when it is enabled.
	 *
	 * @param slidingWindow 0 for a buffer at fixed addresses
	 */
	public void configureReferenceBuffer(BigInteger start, BigInteger end, int slidingWindow) {
		fReferenceBufferStart = start;
		fReferenceBufferEnd = end;
		fSlidingWindow = slidingWindow;
		fReferenceBuffer = null;
		captureReferenceBuffer();
	}

	public void enableReferenceBuffer(boolean enabled) {
		fReferenceBufferEnabled = enabled;
		if (fReferenceBuffer == null)
			captureReferenceBuffer();
		redrawPanes();
	}

	/**
	 * Reads the memory of the reference buffer now, when it is enabled and configured.
	 */
	public void captureReferenceBuffer() {
		if (fReferenceBufferEnabled && fReferenceBufferStart != null && fReferenceBufferEnd != null) {
			fReferenceBuffer = readMemory(fReferenceBufferStart,
					fReferenceBufferEnd.subtract(fReferenceBufferStart).intValue() + 1);
			redrawPanes();
		}
	}

	public boolean isReferenceBufferEnabled() {
		return fReferenceBufferEnabled;
	}

	public BigInteger getReferenceBufferStart() {
		return fReferenceBufferStart;
	}

	public BigInteger getReferenceBufferEnd() {
		return fReferenceBufferEnd;
	}

	public boolean isSlidingWindowEnabled() {
		return fSlidingWindow > 0;
	}

	private boolean differsFromReference(BigInteger address, MemoryByte[] bytes) {
		if (!fReferenceBufferEnabled || fReferenceBuffer == null || address.compareTo(fReferenceBufferStart) < 0
				|| address.compareTo(fReferenceBufferEnd) > 0)
			return false;
		int offset = address.subtract(fReferenceBufferStart).intValue() * getAddressableSize();
		for (int i = 0; i < bytes.length && offset + i < fReferenceBuffer.length; i++)
			if (bytes[i].getValue() != fReferenceBuffer[offset + i].getValue())
				return true;
		return false;
	}

	/**
	 * The tiler display shows the memory from its start address in rows of its width.
	 */
	public void enableTilerDisplay(boolean enabled) {
		fTilerDisplayEnabled = enabled;
		layout(true, true);
		gotoAddress(enabled ? fTilerStart : getViewportStartAddress());
	}

	public boolean isTilerDisplayEnabled() {
		return fTilerDisplayEnabled;
	}

	public void setTilerViewStartAddress(BigInteger address) {
		fTilerStart = address;
	}

	/**
	 * @param width the addressable units of a row
	 */
	public void setTilerDisplayWidth(int width) {
		fTilerWidth = width;
	}

	public int getTilerDisplayWidth() {
		return fTilerWidth;
	}

	/**
	 * @param bits the size of a tiled element: 8, 16 or 32 bits
	 */
	public void setTilerDisplayType(int bits) {
		fTilerType = bits;
	}

	/**
	 * @param show whether the rows show hexadecimal tiled elements instead of the display format
	 */
	public void setShowTiledData(boolean show) {
		fShowTiledData = show;
	}

	public boolean getShowTiledData() {
		return fShowTiledData;
	}

	private boolean isTiledDataShown() {
		return fTilerDisplayEnabled && fShowTiledData;
	}

	@Override
	public int getBytesPerColumn() {
		return isTiledDataShown() ? Math.max(getAddressableSize(), fTilerType / 8) : super.getBytesPerColumn();
	}

	@Override
	protected int getBytesPerRow() {
		return fTilerDisplayEnabled && fTilerWidth > 0 ? fTilerWidth * getAddressableSize() : super.getBytesPerRow();
	}

	@Override
	protected int getColumnChars() {
		DisplayFormatType format = getDisplayFormat();
		if (isTiledDataShown() || format == null)
			return super.getColumnChars();
		return getShownQValue(format) > 0 ? format.getDisplayQSize() : format.getDisplaySize();
	}

	@Override
	protected String formatColumn(BigInteger value, int byteCount) {
		DisplayFormatType format = getDisplayFormat();
		if (isTiledDataShown() || format == null || format.getDataSize() != byteCount)
			return super.formatColumn(value, byteCount);
		return format.format(value, getShownQValue(format), fIEEEFloat);
	}

	@Override
	protected Color getColumnBackground(BigInteger address) {
		IMemoryServer server = fPrefs.getMemoryServer();
		if (!fPrefs.isBackgroundCacheColorModeEnabled() || server == null)
			return super.getColumnBackground(address);
		MemoryTypeDescriptor level = null;
		for (MemoryPageHandler page : server.getMemoryPageHandlerList())
			if (page.getPage() == fPrefs.getMemoryPageNumber())
				level = page.getMemoryHierarchy().getMemoryLevel(address, fPrefs.getMemoryServerConfigOptions());
		return fPrefs.getCacheLevelHighlightColor(level == null ? EnumMemoryLevelIndex.NONE : level
				.getMemoryLevelIndex());
	}

	@Override
	protected Color getColumnForeground(BigInteger address) {
		MemoryByte[] bytes = getBytes(address, getBytesPerColumn());
		for (MemoryByte b : bytes)
			if (!b.isReadable())
				return fPrefs.getColorInaccessible();
		return differsFromReference(address, bytes) ? fParent.getColorChanged() : super.getColumnForeground(address);
	}

	/**
	 * Marks the start of each cache line of the marked level by a line left of its column.
	 */
	@Override
	protected void decorateColumn(GC gc, BigInteger address, Rectangle bounds) {
		int lineLength = fPrefs.getCacheBoundaryLineLengthInMAUs();
		if (fPrefs.isCacheBoundaryMarkerModeEnabled() && lineLength > 0
				&& address.mod(BigInteger.valueOf(lineLength)).signum() == 0) {
			gc.setForeground(fPrefs.getColorCacheBoundaryMarker());
			gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1);
		}
	}

	@Override
	protected String getRowLabel(BigInteger address) {
		SortedMap<BigInteger, String> symbols = fSymbols.subMap(address,
				address.add(BigInteger.valueOf(getAddressesPerRow())));
		return symbols.isEmpty() ? null : String.join(", ", symbols.values()); //$NON-NLS-1$
	}

	@Override
	protected Color getRowLabelColor() {
		return fPrefs.getColorLabel();
	}
}
