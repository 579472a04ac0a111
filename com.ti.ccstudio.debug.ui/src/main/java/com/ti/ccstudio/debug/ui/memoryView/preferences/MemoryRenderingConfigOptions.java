/*
 * Holds the options a memory rendering draws with. init fills the on/off flags, the Q value,
 * tracking and edit-buffer behaviour from the plug-in's preference store. Then, when given the
 * memory server's options, it fills the colouring mode, the marked cache level and the
 * memory-analysis state with one flag per analyzer. MemoryRenderingConfigOptionsDialog clones an
 * instance and writes the package-private fields of the copy directly, so those fields are shared
 * with that class.
 */
package com.ti.ccstudio.debug.ui.memoryView.preferences;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOptionsFactory;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_Boolean;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_ListOfStrings;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.memoryView.rendering.IMemoryRenderingConfigOptions;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The options of a memory rendering. The on/off options and the Q value come from the plug-in's preferences; the
 * colouring mode, the marked level and the memory analysis come from the memory server's options of the rendering.
 */
public class MemoryRenderingConfigOptions implements IMemoryRenderingConfigOptions, Cloneable {

	/* Preference keys */
	private static final String PREFIX = "com.ti.ccstudio.memory.ui.view.rendering."; //$NON-NLS-1$
	public static final String Q_VALUE = PREFIX + "qValue"; //$NON-NLS-1$
	public static final String DISPLAY_SYMBOLS = PREFIX + "displaySymbols"; //$NON-NLS-1$
	public static final String DISPLAY_MEMORY_ATTRIBUTES = PREFIX + "displayMemoryAttributes"; //$NON-NLS-1$
	public static final String CACHE_COLORING = PREFIX + "cacheColoring"; //$NON-NLS-1$
	public static final String CACHE_LINE_MARKERS = PREFIX + "cacheLineMarkers"; //$NON-NLS-1$
	public static final String TRACK_EXPRESSION = PREFIX + "trackExpression"; //$NON-NLS-1$
	public static final String EDIT_BUFFER_BEHAVIOUR = PREFIX + "editBufferBehaviour"; //$NON-NLS-1$

	/**
	 * qValueEnabled is not read by init; it changes only through enableQValue, so on a fresh
	 * instance it stays false until then.
	 */
	boolean qValueEnabled;
	short qValue;
	boolean symbolDisplayed;
	boolean memoryAttributesDisplayed;
	boolean memoryAnalysisSupported;
	boolean memoryAnalysisEnabled;
	/**
	 * Starts empty, so the getter and clone never see null when init finds no analysis option;
	 * otherwise it has one entry per nested analyzer option, in their order.
	 */
	Boolean[] memoryAnalyzers = new Boolean[0];
	boolean backgroundCacheColor;
	/**
	 * This default, like the NONE of cacheBoundaryMarkerMode, stays in place when init gets null
	 * options or the server reports no matching option.
	 */
	EnumMemoryLevelVisibilityMode backgroundCacheColorMode = EnumMemoryLevelVisibilityMode.NONE;
	boolean cacheBoundaryMarker;
	EnumMemoryLevelIndex cacheBoundaryMarkerMode = EnumMemoryLevelIndex.NONE;
	/**
	 * init does not set this, so it stays 0 until setCacheBoundaryLineLengthInMAUs is called.
	 */
	int cacheBoundaryLineLength;
	boolean trackExpression;
	String editBufferBehaviour = ""; //$NON-NLS-1$

	public void init(ClientConfigOptions options) {
		IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
		// The stored int is narrowed to a short here; the options dialog's spinner keeps the
		// values it saves within 0 to 63.
		qValue = (short) store.getInt(Q_VALUE);
		symbolDisplayed = store.getBoolean(DISPLAY_SYMBOLS);
		memoryAttributesDisplayed = store.getBoolean(DISPLAY_MEMORY_ATTRIBUTES);
		backgroundCacheColor = store.getBoolean(CACHE_COLORING);
		cacheBoundaryMarker = store.getBoolean(CACHE_LINE_MARKERS);
		trackExpression = store.getBoolean(TRACK_EXPRESSION);
		editBufferBehaviour = store.getString(EDIT_BUFFER_BEHAVIOUR);
		// With null options only the preference-backed fields change, and the server-derived
		// fields keep the values they already had.
		if (options == null)
			return;

		backgroundCacheColorMode = options.getMemoryLevelVisibilityMode();
		for (IConfigOption option : options) {
			// Only an analysis option with nested options counts. Its own value becomes the master
			// switch, and each nested option's value becomes the flag at the same index, so three
			// nested analyzers give a three-entry array. If several such options appear, the last
			// one read wins.
			if (option instanceof ConfigOption_MemoryAnalysisEnable && option.hasNestedConfigOptionList()) {
				memoryAnalysisSupported = true;
				memoryAnalysisEnabled = ((ConfigOption_Boolean) option).getCurrentValue();
				List<IConfigOption> analyzers = option.getNestedConfigOptionList();
				memoryAnalyzers = new Boolean[analyzers.size()];
				for (int i = 0; i < memoryAnalyzers.length; i++)
					memoryAnalyzers[i] = ((ConfigOption_Boolean) analyzers.get(i)).getCurrentValue();
			} else if (option instanceof IConfigOption_ListOfStrings
					&& ConfigOptionsFactory.CACHE_LINE_BOUNDARY_MARKERS.equals(option.getName())) {
				// The marker option's selected index in its list of strings is turned into a
				// memory level by EnumMemoryLevelIndex.fromInt.
				cacheBoundaryMarkerMode = EnumMemoryLevelIndex.fromInt(((IConfigOption_ListOfStrings) option)
						.getCurrentIndex());
			}
		}
	}

	@Override
	protected MemoryRenderingConfigOptions clone() {
		try {
			// super.clone copies the fields shallowly, so the analyzer array is copied as well.
			// Without that copy, okPressed's writes into the copy's flags would also change this
			// object.
			MemoryRenderingConfigOptions copy = (MemoryRenderingConfigOptions) super.clone();
			copy.memoryAnalyzers = memoryAnalyzers.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// This cannot be reached, since the class implements Cloneable; it is rethrown
			// unchecked so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public boolean isQValueEnabled() {
		return qValueEnabled;
	}

	public void enableQValue(boolean enabled) {
		qValueEnabled = enabled;
	}

	public short getQValue() {
		return qValue;
	}

	public boolean isSymbolDisplayed() {
		return symbolDisplayed;
	}

	public boolean isMemoryAttributesDisplayed() {
		return memoryAttributesDisplayed;
	}

	public boolean isMemoryAnalysisSupported() {
		return memoryAnalysisSupported;
	}

	public boolean isMemoryAnalysisEnabled() {
		return memoryAnalysisEnabled;
	}

	public void enabledMemoryAnalysis(boolean enabled) {
		memoryAnalysisEnabled = enabled;
	}

	/**
	 * Returns the live array rather than a copy, so writes through it change this object.
	 */
	public Boolean[] getMemoryAnalyzersEnableOption() {
		return memoryAnalyzers;
	}

	public boolean isBackgroundCacheColorModeEnabled() {
		return backgroundCacheColor;
	}

	public void enableBackgroundCacheColorMode(boolean enabled) {
		backgroundCacheColor = enabled;
	}

	public EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode() {
		return backgroundCacheColorMode;
	}

	public boolean isCacheBoundaryMarkerModeEnabled() {
		return cacheBoundaryMarker;
	}

	public void enableCacheBoundaryMarkerMode(boolean enabled) {
		cacheBoundaryMarker = enabled;
	}

	public EnumMemoryLevelIndex getCacheBoundaryMarkerMode() {
		return cacheBoundaryMarkerMode;
	}

	public int getCacheBoundaryLineLengthInMAUs() {
		return cacheBoundaryLineLength;
	}

	public void setCacheBoundaryLineLengthInMAUs(int length) {
		cacheBoundaryLineLength = length;
	}

	public boolean isTrackExpressionEnabled() {
		return trackExpression;
	}

	public String getEditBufferBehaviour() {
		return editBufferBehaviour;
	}
}
