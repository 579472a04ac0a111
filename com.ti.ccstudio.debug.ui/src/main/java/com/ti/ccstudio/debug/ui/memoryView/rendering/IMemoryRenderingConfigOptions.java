package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

/**
 * The options of a memory rendering: what it shows (Q values, symbols, memory attributes, memory analysis), how it
 * colours the memory levels and marks cache lines, whether it follows its expression, and how edits are kept.
 */
public interface IMemoryRenderingConfigOptions {

	/**
	 * Reads the options from the preferences, and what the target supports from its memory server's options.
	 *
	 * @param options the memory server's options of the rendering, or null
	 */
	void init(ClientConfigOptions options);

	boolean isQValueEnabled();

	void enableQValue(boolean enabled);

	short getQValue();

	boolean isSymbolDisplayed();

	boolean isMemoryAttributesDisplayed();

	boolean isMemoryAnalysisSupported();

	boolean isMemoryAnalysisEnabled();

	void enabledMemoryAnalysis(boolean enabled);

	Boolean[] getMemoryAnalyzersEnableOption();

	boolean isBackgroundCacheColorModeEnabled();

	void enableBackgroundCacheColorMode(boolean enabled);

	EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode();

	boolean isCacheBoundaryMarkerModeEnabled();

	void enableCacheBoundaryMarkerMode(boolean enabled);

	EnumMemoryLevelIndex getCacheBoundaryMarkerMode();

	int getCacheBoundaryLineLengthInMAUs();

	void setCacheBoundaryLineLengthInMAUs(int length);

	boolean isTrackExpressionEnabled();

	String getEditBufferBehaviour();
}
