package com.ti.ccstudio.debug.ui.memoryView.preferences;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering.DisplayFormatTypeInfo;

import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.swt.graphics.Color;

/**
 * The state and options of a memory rendering that its control, actions and dialogs ask and change: locking
 * (a locked rendering is not refreshed), continuous refresh, cache colouring and line markers, what it shows, its
 * memory server and memory view.
 */
public interface IMemoryRenderingPreferences {

	void setLocked(boolean locked);

	boolean isLocked();

	void setContinuousRefresh(boolean enabled);

	boolean isContinuousRefreshEnabled();

	boolean isTargetConnected();

	boolean isQValueEnabled();

	short getQValue();

	boolean isSymbolDisplayed();

	boolean isSymbolSupported();

	boolean isMemoryAnalysisSupported();

	void enableBackgroundCacheColorMode(boolean enabled);

	boolean isBackgroundCacheColorModeEnabled();

	void enableCacheBoundaryMarkerMode(boolean enabled);

	boolean isCacheBoundaryMarkerModeEnabled();

	int getCacheBoundaryLineLengthInMAUs();

	void handleShowCacheColoring(boolean enabled);

	void handleShowCacheLineMarker(boolean enabled);

	void handleRefreshAction();

	int getMemoryPageNumber();

	/**
	 * @return the display format of the data, or null when the memory server offers none
	 */
	DisplayFormatTypeInfo getDataPaneDisplayFormat();

	IMemoryServer getMemoryServer();

	ClientConfigOptions getMemoryServerConfigOptions();

	/**
	 * @return the options of the memory levels the target reports
	 */
	IConfigOption_MemoryLevelEnable[] getCacheMemoryNames();

	int getAddressSizeInBits();

	EnumMemoryViews getVirtualPhysicalView();

	void setVirtualPhysicalView(EnumMemoryViews view, boolean forceRefresh);

	Color getCacheLevelHighlightColor(EnumMemoryLevelIndex cacheLevel);

	Color getColorCacheBoundaryMarker();

	Color getColorLabel();

	Color getColorInaccessible();

	/**
	 * @return the name of the rendering, unique in the workbench
	 */
	String getUniqueID();

	IMemoryRenderingContainer getMemoryRenderingContainer();
}
