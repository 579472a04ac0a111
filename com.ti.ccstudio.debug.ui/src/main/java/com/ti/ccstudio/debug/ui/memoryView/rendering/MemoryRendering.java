/*
 * Extends the traditional memory rendering with a toolbar row, a large context menu and coloring
 * by cache level. init records hints left on the view part and the active thread context;
 * createControl then builds the local options, the toolbar and a MemoryRenderingControl, and
 * installs the menus, so init must run first. Two option sets are kept in step: the rendering's
 * own IMemoryRenderingConfigOptions and the memory server's ClientConfigOptions, which the
 * setClientCfgOption* methods update from the local choices. Changes in the preference store and
 * the JFace registries arrive through propertyChange and lead to recoloring or to a new options
 * comparison.
 */
package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.internal.ui.memory.MemoryViewAddressBarWidget;
import com.ti.ccstudio.debug.internal.ui.memory.MemoryViewExtender;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_Boolean;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryLevelVisibilityOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MmuBypassOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_ListOfStrings;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.DataTypeFormat;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.MemoryViewManager;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;
import com.ti.ccstudio.debug.ui.memoryView.actions.ActionEnablementListner;
import com.ti.ccstudio.debug.ui.memoryView.actions.CacheColoringAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.CacheLineColoringAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.CopyAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.CopyToMemoryAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemoryFillAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemoryLoadAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemorySaveAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.PrintAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.RefreshAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.VirtualPhysicalMemoryViewAction;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.ConfigureReferenceBufferDialog;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.ConfigureTilerDisplayDialog;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.RenameTabLabelDialog;
import com.ti.ccstudio.debug.ui.memoryView.preferences.IMemoryRenderingPreferences;
import com.ti.ccstudio.debug.ui.memoryView.preferences.MemoryRenderingConfigOptions;
import com.ti.ccstudio.debug.ui.memoryView.preferences.MemoryRenderingConfigOptionsDialog;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.model.provisional.IMemorySpaceAwareMemoryBlock;
import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.cdt.debug.ui.memory.traditional.AbstractPane;
import org.eclipse.cdt.debug.ui.memory.traditional.IMemorySelection;
import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering;
import org.eclipse.cdt.debug.ui.provisional.IRepositionableMemoryRendering2;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.internal.ui.DebugUIMessages;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingType;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * One propertyChange method serves the plugin preference store and the JFace font and color
 * registries. When init finds no thread DM context, createControl, getControl and the address-size
 * getters fall back to the superclass behaviour.
 */
public class MemoryRendering extends TraditionalRendering implements
		IRepositionableMemoryRendering2, IPropertyChangeListener,
		IMemoryRenderingPreferences {

	/**
	 * A check-box menu action labelled with a supported view's description. Running it asks the
	 * enclosing rendering to switch to that view.
	 */
	class ShowSupportedMemoryViewAction extends Action {

		MemoryView supportedView;

		public ShowSupportedMemoryViewAction(MemoryView supportedView) {
			super(supportedView.getDescription(), AS_CHECK_BOX);
			this.supportedView = supportedView;
		}

		@Override
		public void run() {
			// Enum constants compare by identity, so != is enough here. Choosing the view that is
			// already active does nothing, which avoids the refresh and toolbar rebuild that
			// handleSwitchView would otherwise trigger.
			if (MemoryRendering.this.getVirtualPhysicalView() != this
					.getViewID()) {
				handleSwitchView(supportedView.getView());
			}
		}

		public EnumMemoryViews getViewID() {
			return supportedView.getView();
		}
	}

	/**
	 * Pairs the server's DataTypeFormat with the matching local DisplayFormatType detail. The
	 * getters that read the detail return fixed fallbacks when it is null: sizes of 0, a display
	 * size of 10, hex style, and no Q-value or IEEE support. createDisplayFormatControl adds only
	 * entries whose detail is non-null to the supported list.
	 */
	public class DisplayFormatTypeInfo {
		DataTypeFormat dataFormatType;
		DisplayFormatType detail;

		public boolean isQValueSupport() {
			if (detail == null)
				return false;
			return detail.isQValueSupport();
		}

		public int getDataSize() {
			if (detail == null)
				return 0;
			return detail.getDataSize();
		}

		public boolean isIEEESupported() {
			if (detail == null)
				return false;
			return detail.isIEEESupport();
		}

		public int getDisplayQSize() {
			if (detail == null)
				return 0;
			return detail.getDisplayQSize();
		}

		public int getDisplaySize() {
			if (detail == null)
				return 10;
			return detail.getDisplaySize();
		}

		public EnumStringFormatStyle getFormatType() {
			if (detail == null)
				return EnumStringFormatStyle.TI_STYLE_HEX;
			return detail.getFormatType();
		}

		/**
		 * Unlike the getters above, this getter and getDisplayString read dataFormatType without a
		 * null check, so dataFormatType must be set before either is called.
		 */
		public EnumDspValueType getDspType() {
			return dataFormatType.getValueType();
		}

		public String getDisplayString() {
			return dataFormatType.getDisplayString();
		}
	}

	/**
	 * The last expression passed to goToAddress. becomesVisible refreshes only when it is
	 * non-empty, and processTrackExpression re-evaluates it in the memory browser.
	 */
	private String fExpression = null;
	/**
	 * Fetched lazily by getMemoryServerConfigOptions and disposed through its own factory in
	 * dispose.
	 */
	private ClientConfigOptions clientCfgOptions = null;

	/* Rendering Options & Configurations */
	private IMemoryRenderingConfigOptions configOptions;

	/* Rendering Toolbar Options */
	private DisplayFormatTypeInfo dataPanedisplayFormat = null;
	/**
	 * May be overridden in init from a view-part property. Cache coloring, cache line markers and
	 * memory analysis all report themselves enabled or supported only while this holds the CPU
	 * memory view.
	 */
	private EnumMemoryViews currentVirtualPhysicalView = EnumMemoryViews.CPU_MEMORY_VIEW;
	/**
	 * While true, getColorBackground returns the system widget background, refreshRenderingContent
	 * does nothing and most menu actions are disabled.
	 */
	private boolean locked = false;
	private boolean continuousRefreshEnabled = false;

	/**
	 * A null value means the view part gave no hint. configureRendering copies only the non-null
	 * hints into the local options.
	 */
	private Boolean defaultMemoryAnalysisOption = null;
	private Boolean defaultCacheHighlightingOption = null;
	private Boolean defaultCacheLineColoringOption = null;

	private int fMemoryPage = 0;

	private IAdaptable fDebugContext;

	/**
	 * Null when no debug thread was active during init. Most of the class branches on this, and
	 * several methods cast fRendering to MemoryRenderingControl only on the non-null path.
	 */
	private ThreadDMContext fTdm;

	/**
	 * Read by the menu to enable the copy-to-memory actions.
	 */
	private boolean targetConnected = true;

	private Image fImage = null;

	/* < Controls > */
	/** top most control */
	private Composite topControl;

	/** composite for rendering control only */
	private Composite fRenderingActionBar;
	private Combo fDisplayFormat;

	/* Warning info */
	private Label fWarningInfo;
	private Image warningImage;

	/* Virtual-Physical memory view Info */
	private Label fVirtualPhysicalMemoryViewInfo;
	private Image viewInfoImage;

	private Composite fOtherGroup;
	private Composite fCacheLevelButtonGroup;
	private Composite fDisplayFormatGroup;

	/**
	 * Maps each memory level shown in the toolbar to its checkbox or label.
	 * updateRenderingActionBarControls clears and refills it, and applyToolBarActionsPreferences
	 * uses it to recolor after a color preference changes.
	 */
	private HashMap<EnumMemoryLevelIndex, Control> deviceDependentControls = new HashMap<EnumMemoryLevelIndex, Control>();

	/* < Handlers >*/
	private IAction fCopyActionHandler;

	/* < Preferences > */
	private IPreferenceStore fPrefStore;

	/* < misc > */
	String siteFullId; // full id of the site part
	/**
	 * Starts from TIMemoryUIUtil's generated name, is replaced by the rename dialog, and is
	 * substituted into the tab text by getLabel.
	 */
	private String fUniqueId; // a user visible identifier for this rendering

	private String fMemorySpaceID;
	/**
	 * Filled in createDisplayFormatControl in the same order the combo items are added, so a combo
	 * selection index can be used directly as an index into this list.
	 */
	private ArrayList<DisplayFormatTypeInfo> fSupportedDisplayFormats = new ArrayList<DisplayFormatTypeInfo>();

	/**
	 * Kept so dispose can remove the double-click listener from the tab folder it was added to.
	 */
	private MouseListener tabFolderListener;

	public MemoryRendering(String id) {
		super(id);

		fUniqueId = TIMemoryUIUtil.getUniqueRenderingName(this);
	}

	/**
	 * Reads four hints that a MemoryBrowser may leave as part properties, sets each property back
	 * to null once it has been read, and then captures the debug context, the thread context and
	 * the memory page.
	 */
	@Override
	public void init(IMemoryRenderingContainer container, IMemoryBlock block) {
		super.init(container, block);

		IWorkbenchPart viewPart = container.getMemoryRenderingSite().getSite()
				.getPart();
		siteFullId = MemoryViewExtender.getSiteId(container
				.getMemoryRenderingSite().getSite());
		if (viewPart instanceof MemoryBrowser) {

			String str = ((MemoryBrowser) viewPart)
					.getPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis");
			if (str != null) {
				defaultMemoryAnalysisOption = Boolean.valueOf(str);
				((MemoryBrowser) viewPart)
						.setPartProperty(
								"com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis",
								null);
			}

			str = ((MemoryBrowser) viewPart)
					.getPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.memoryView");
			if (str != null) {
				// The hint is parsed with Integer.valueOf, so a non-numeric property value throws
				// NumberFormatException out of init before fromInt is reached.
				currentVirtualPhysicalView = EnumMemoryViews.fromInt(Integer
						.valueOf(str));
				((MemoryBrowser) viewPart)
						.setPartProperty(
								"com.ti.ccstudio.debug.ui.memoryView.rendering.memoryView",
								null);
			}

			str = ((MemoryBrowser) viewPart)
					.getPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheHighlighting");
			if (str != null) {
				defaultCacheHighlightingOption = Boolean.valueOf(str);
				((MemoryBrowser) viewPart)
						.setPartProperty(
								"com.ti.ccstudio.debug.ui.memoryView.rendering.cacheHighlighting",
								null);
			}

			str = ((MemoryBrowser) viewPart)
					.getPartProperty("com.ti.ccstudio.debug.ui.memoryView.rendering.cacheLineColoring");
			if (str != null) {
				defaultCacheLineColoringOption = Boolean.valueOf(str);
				((MemoryBrowser) viewPart)
						.setPartProperty(
								"com.ti.ccstudio.debug.ui.memoryView.rendering.cacheLineColoring",
								null);
			}
		}

		// Both contexts are captured once, here. Later page, word-size and address-size lookups
		// use this stored context, not whatever context is active at that later time.
		fDebugContext = DebugUITools.getDebugContext();
		fTdm = DebugUIUtils.getActiveDebugThreadDMContext();
		// Returning here leaves the page at 0 and fPrefStore null, so no preference listener is
		// registered and dispose skips removing one.
		if (fTdm == null)
			return;

		// A block aware of memory spaces takes its page from its memory space ID, and a negative
		// lookup result is replaced by page 0. Any other block uses the first page name the
		// context reports, and the page stays 0 when there are no names.
		if (block instanceof IMemorySpaceAwareMemoryBlock) {
			fMemorySpaceID = ((IMemorySpaceAwareMemoryBlock) block)
					.getMemorySpaceID();
			fMemoryPage = DebugUIUtils.getMemoryPageNumber(fDebugContext,
					fMemorySpaceID);

			if (fMemoryPage < 0) // Not valid
				fMemoryPage = 0;
		} else {
			String[] names = DebugUIUtils.getMemoryPageNames(fDebugContext);
			if (names.length > 0)
				fMemoryPage = DebugUIUtils.getMemoryPageNumber(fDebugContext,
						names[0]);
		}
		setMemoryPageNumber(fMemoryPage);

		fPrefStore = CCSDebugUIPlugin.getDefault().getPreferenceStore();
		if (fPrefStore != null)
			fPrefStore.addPropertyChangeListener(this);
	}

	/**
	 * Rebuilds the local options from the server's client options, then applies the init hints on
	 * top. If the server reports memory levels, the cache modes are pushed to the server; if not,
	 * all three cache-related features are switched off. Called from createControl and from the
	 * UI-thread runnable in updateMemoryServerConfigOptions.
	 */
	private void configureRendering() {

		configOptions = new MemoryRenderingConfigOptions();
		configOptions.init(getMemoryServerConfigOptions());

		if (defaultMemoryAnalysisOption != null) {
			configOptions.enabledMemoryAnalysis(defaultMemoryAnalysisOption);
		}

		if (defaultCacheHighlightingOption != null) {
			configOptions
					.enableBackgroundCacheColorMode(defaultCacheHighlightingOption);
		}

		if (defaultCacheLineColoringOption != null) {
			configOptions
					.enableCacheBoundaryMarkerMode(defaultCacheLineColoringOption);
		}

		// On the first call from createControl the supported-format list is still empty, so this
		// returns without choosing a format. The actual choice happens later, when
		// createDisplayFormatControl calls getDataPaneDisplayFormat.
		setDefaultDisplayFormat();

		IConfigOption_MemoryLevelEnable[] cacheNames = getCacheMemoryNames();
		// getCacheMemoryNames returns an empty array rather than null when there are no server
		// options, so the else branch covers both the case with no options and the case with no
		// levels.
		if (cacheNames != null && cacheNames.length > 0) {
			setClientCfgOptionBackgroundColoringMode();
			setClientCfgOptionCacheLineMarkerMode();
		} else {
			configOptions.enableBackgroundCacheColorMode(false);
			configOptions.enableCacheBoundaryMarkerMode(false);
			configOptions.enabledMemoryAnalysis(false);
		}

		if (configOptions.isMemoryAnalysisSupported()) {
			setClientCfgOptionMemoryAnalyzerOption();
		}

		allocateColors();
	}

	/**
	 * Unregisters from the preference store and both JFace registries, releases the server client
	 * options, detaches the tab listener, updates the shared action enablement, disposes the two
	 * images this class created, and only then calls the superclass dispose.
	 */
	@Override
	public void dispose() {
		if (fPrefStore != null)
			fPrefStore.removePropertyChangeListener(this);

		JFaceResources.getFontRegistry().removeListener(this);
		JFaceResources.getColorRegistry().removeListener(this);

		if (clientCfgOptions != null)
			clientCfgOptions.dispose(clientCfgOptions.getFactory());

		// topControl is null when createControl took the superclass path, and then there is no tab
		// listener to remove.
		Composite parent = topControl == null ? null : topControl.getParent();
		if (parent instanceof CTabFolder && tabFolderListener != null) {
			((CTabFolder) parent).removeMouseListener(tabFolderListener);
			tabFolderListener = null;
		}

		ActionEnablementListner.instance().update(getMemoryRenderingContainer()
				.getMemoryRenderingSite().getSite().getPart());

		if (warningImage != null)
			warningImage.dispose();
		if (viewInfoImage != null)
			viewInfoImage.dispose();
		super.dispose();

	}

	/**
	 * Font keys re-font the rendering. Color keys reapply the preferences and recolor the toolbar
	 * level controls. Every other key, including unrelated registry entries, rebuilds the options
	 * from the server and compares them with the current ones.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String propertyId = event.getProperty();

		switch (propertyId) {

			/* Font change */
		case "com.ti.ccstudio.memory.ui.view.rendering.fontText": //$NON-NLS-1$
		case "com.ti.ccstudio.memory.ui.view.rendering.memoryAnalysisFontText": //$NON-NLS-1$
			if (!fRendering.isDisposed())
				fRendering.handleFontPreferenceChange(getFont());
			break;

			/* Color change */
		case "com.ti.ccstudio.memory.ui.view.rendering.colorSelection": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.symbolFontColor": //$NON-NLS-1$
		case "com.ti.ccstudio.memory.ui.view.rendering.colorBackground": //$NON-NLS-1$
		case "com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.inaccessibleMemory": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.internalMemory1": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.internalMemory2": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.internalMemory3": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.internalMemory4": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.internalMemory5": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.externalMemory": //$NON-NLS-1$
		case "com.ti.ccstudio.debug.ui.changedTextFontColor": //$NON-NLS-1$
		case "com.ti.ccstudio.memory.ui.view.rendering.colorEdit": //$NON-NLS-1$
		case "com.ti.ccstudio.memory.ui.view.rendering.colorText": //$NON-NLS-1$
			if (!fRendering.isDisposed()) {
				applyPreferences();
				applyToolBarActionsPreferences();
			}
			break;

			/* Any other option change */
		default:
			// A comparison that finds no difference still replaces the stored options object, but
			// it triggers no redraw or refresh.
			MemoryRenderingConfigOptions newConfigOptions = new MemoryRenderingConfigOptions();
			newConfigOptions.init(getMemoryServerConfigOptions());
			handleConfigOptionChange(newConfigOptions);
			break;
		}
	}

	/**
	 * Stores the new options first, so the is*Enabled checks below read the new state while the
	 * old object supplies the values to compare. Each difference sets flags, and the flags are
	 * acted on together at the end. For example, a changed Q value while Q display is enabled
	 * captures the reference buffer and then calls changeDisplayFormat(true).
	 */
	private void handleConfigOptionChange(
			IMemoryRenderingConfigOptions newOptions) {
		boolean redraw = false;
		boolean displayFormatChange = false;
		boolean updateToolbar = false;
		boolean updateRefBuffer = false;

		IMemoryRenderingConfigOptions oldOptions = configOptions;
		configOptions = newOptions;

		// The server's visibility mode is updated only when coloring is enabled under the new
		// options and the CPU view is active; a changed mode with coloring off is stored locally
		// and nothing else happens.
		if (isBackgroundCacheColorModeEnabled()
				&& (oldOptions.getBackgroundCacheColorMode() != configOptions
						.getBackgroundCacheColorMode())) {
			setClientCfgOptionBackgroundColoringMode();
			updateToolbar = true;
			displayFormatChange = true;
			updateRefBuffer = true;
		}

		if (isCacheBoundaryMarkerModeEnabled()
				&& (oldOptions.getCacheBoundaryMarkerMode() != configOptions
						.getCacheBoundaryMarkerMode())) {
			setClientCfgOptionCacheLineMarkerMode();
			redraw = true;
		}

		if (isQValueEnabled()
				&& (oldOptions.getQValue() != configOptions.getQValue())) {
			displayFormatChange = true;
			updateRefBuffer = true;
		}

		if (oldOptions.isSymbolDisplayed() != configOptions.isSymbolDisplayed()) {
			displayFormatChange = true;
		}

		// Flags are compared position by position over the length of the old array. The first
		// difference pushes every flag to the server once and ends the scan.
		if (oldOptions.isMemoryAnalysisEnabled()) {
			Boolean[] oldMemoryAnalyzerFlags = oldOptions
					.getMemoryAnalyzersEnableOption();
			Boolean[] newMemoryAnalyzerFlags = configOptions
					.getMemoryAnalyzersEnableOption();
			for (int i = 0; i < oldMemoryAnalyzerFlags.length; i++) {
				if (oldMemoryAnalyzerFlags[i] != newMemoryAnalyzerFlags[i]) {
					setClientCfgOptionMemoryAnalyzerOption();
					displayFormatChange = true;
					break;
				}
			}
		}

		// A display-format change already covers a repaint, so redrawPanes runs only when no
		// format change was flagged.
		if (updateToolbar)
			updateRenderingActionBarControls();
		if (updateRefBuffer)
			((MemoryRenderingControl) fRendering).captureReferenceBuffer();
		if (displayFormatChange)
			((MemoryRenderingControl) fRendering).changeDisplayFormat(true);
		else if (redraw)
			((MemoryRenderingControl) fRendering).redrawPanes();

	}

	/**
	 * Uses syncExec, so callers on any thread wait until the change is applied. The toolbar must
	 * be rebuilt because createCacheLevelBypassButtons creates level controls only while cache
	 * coloring is enabled.
	 */
	public void handleShowCacheColoring(final boolean enabled) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				enableBackgroundCacheColorMode(enabled);
				updateRenderingActionBarControls();
				applyPreferences();
			}
		});
	}

	/**
	 * Changes only the local marker option and reapplies the preferences, on the caller's thread.
	 * The server-side marker setting is updated by setClientCfgOptionCacheLineMarkerMode, which
	 * configureRendering and handleConfigOptionChange call.
	 */
	public void handleShowCacheLineMarker(boolean enabled) {
		enableCacheBoundaryMarkerMode(enabled);
		applyPreferences();
	}

	private void handleSwitchView(EnumMemoryViews view) {
		setVirtualPhysicalView(view, true);
		ActionEnablementListner.instance().update(getMemoryRenderingContainer()
				.getMemoryRenderingSite().getSite().getPart());
	}

	/**
	 * The cast requires createControl to have built a MemoryRenderingControl, which happens only
	 * when a thread context exists.
	 */
	public void handleRefreshAction() {
		((MemoryRenderingControl) fRendering).handleRefreshAction();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createControl(Composite parent) {

		// Without a thread context, the plain traditional rendering is returned and none of the
		// toolbar, options, listeners or custom menus below are set up.
		if (fTdm == null) {
			return super.createControl(parent);
		}

		// Must run before the toolbar is built, because the bypass buttons and the format combo
		// read configOptions and the server options that this call prepares.
		configureRendering();

		getMemoryServer(); // Prime the server. No harm calling it more than once.

		JFaceResources.getFontRegistry().addListener(this);
		JFaceResources.getColorRegistry().addListener(this);

		// A single-column grid stacks the action bar above the rendering. getControl returns this
		// composite rather than the rendering when a thread context exists.
		topControl = new Composite(parent, SWT.NONE);
		GridLayout topControlLayout = new GridLayout();
		topControlLayout.numColumns = 1;

		topControlLayout.marginLeft = 2;
		topControlLayout.marginWidth = 2;
		topControlLayout.marginHeight = 2;
		topControlLayout.horizontalSpacing = 2;
		topControlLayout.verticalSpacing = 2;

		topControl.setLayout(topControlLayout);
		topControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createRenderingActionBar(topControl);

		// Every later cast of fRendering to MemoryRenderingControl depends on this assignment.
		fRendering = new MemoryRenderingControl(topControl, this);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		fRendering.setLayoutData(data);
		fRendering.setPaneVisible(Rendering.PANE_TEXT, false);

		((MemoryRenderingControl) fRendering)
				.setContinuousRefresh(continuousRefreshEnabled);

		// Colors and fonts are applied after the control exists and before the menus are built.
		applyPreferences();

		createMenus();

		((MemoryRenderingControl) fRendering)
				.setBytesPerColumn(getDisplayFormatDataSize());

		// Sets both ends of the initial selection from the viewport start plus the addresses per
		// column. With a viewport start of 0x1000 and 4 addresses per column, the first argument
		// to both setStart and setEnd is 0x1004.
		BigInteger startAddress = fRendering.getViewportStartAddress();
		if (startAddress != null) {
			IMemorySelection selection = fRendering.getSelection();
			if (selection instanceof MemorySelection) {
				((MemorySelection) selection)
						.setStart(startAddress.add(BigInteger
								.valueOf(fRendering.getAddressesPerColumn())),
								startAddress, false);
				((MemorySelection) selection).setEnd(startAddress
						.add(BigInteger.valueOf(fRendering
								.getAddressesPerColumn())), startAddress, false);
			}
		}
		ActionEnablementListner.instance().update(getMemoryRenderingContainer()
				.getMemoryRenderingSite().getSite().getPart());

		// add a double click on the tab to rename this tab
		if (parent instanceof CTabFolder) {
			// The listener is attached to the whole tab folder. On a double-click it hit-tests
			// every tab's bounds against the click point and opens the rename dialog for each tab
			// that contains it.
			final CTabFolder tabFolder = (CTabFolder) parent;
			tabFolderListener = new MouseListener() {
				public void mouseUp(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
				}

				public void mouseDoubleClick(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					CTabItem[] items = tabFolder.getItems();
					for (int i = 0; i < items.length; i++) {
						if (items[i].getBounds().contains(point)) {
							handleRenameTabLabel(items[i]);
						}
					}

				}
			};

			tabFolder.addMouseListener(tabFolderListener);
		}

		return fRendering;
	}

	/**
	 * After OK, the entered text replaces the unique id and the tab text is recomputed through
	 * getLabel, which substitutes that id. Cancelling leaves both unchanged.
	 */
	protected void handleRenameTabLabel(CTabItem tabItem) {
		if (tabItem != null) {
			RenameTabLabelDialog dialog = new RenameTabLabelDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), this);

			dialog.create();
			if (dialog.open() != Window.OK) {
				return;
			}

			fUniqueId = dialog.getNewLabel();
			tabItem.setText(this.getLabel());
		}
	}

	/**
	 * Lays out three groups in one row, in this order: the format combo, the cache-level controls
	 * and the info/warning icons. The composite is created on topControl.
	 */
	private void createRenderingActionBar(Control parent) {
		fRenderingActionBar = new Composite(topControl, SWT.NONE);
		GridData ccsDebugGridData = new GridData(SWT.DEFAULT, SWT.CENTER, true,
				false);
		fRenderingActionBar.setLayoutData(ccsDebugGridData);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 1;
		layout.spacing = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.fill = true;
		fRenderingActionBar.setLayout(layout);

		createDisplayFormatControl(fRenderingActionBar);
		createCacheLevelBypassButtons(fRenderingActionBar);
		createWarningInfoControl(fRenderingActionBar);
	}

	/**
	 * Without a thread context no combo is created. Otherwise the formats are those the server
	 * supports for the current page. A format with no matching local DisplayFormatType is logged
	 * and skipped, which keeps the list and the combo items in the same order.
	 */
	private void createDisplayFormatControl(Composite parent) {
		if (getThreadDMContext() == null)
			return;

		RowLayout layout1 = new RowLayout();
		layout1.marginWidth = 0;
		layout1.marginHeight = 0;
		layout1.marginTop = 0;
		layout1.marginBottom = 0;
		layout1.spacing = 0;
		layout1.marginRight = 0;
		layout1.marginLeft = 0;
		layout1.fill = true;

		fDisplayFormatGroup = new Composite(parent, SWT.NONE);
		fDisplayFormatGroup.setLayout(layout1);

		fDisplayFormat = new Combo(fDisplayFormatGroup, SWT.DROP_DOWN | SWT.READ_ONLY);

		fSupportedDisplayFormats.clear();
		if (getMemoryServer() != null) {
			List<DataTypeFormat> supportedTypes = getMemoryServer()
					.getSupportedTypes((short) getMemoryPageNumber());
			for (DataTypeFormat dataFormat : supportedTypes) {
				DisplayFormatTypeInfo displayFormatInfo = new DisplayFormatTypeInfo();
				displayFormatInfo.dataFormatType = dataFormat;

				EnumDspValueType valueType = dataFormat.getValueType();
				displayFormatInfo.detail = DisplayFormatType.get(
						dataFormat.getFormatStyle(), valueType);

				if (displayFormatInfo.detail == null) {
					CCSDebugUIPlugin
							.log(MessageFormat
									.format(
											CCSDebugUIMessages.MemoryRendering_unknow_display_format_msg,
											displayFormatInfo.dataFormatType
													.getDisplayString()), null);
				} else {
					fSupportedDisplayFormats.add(displayFormatInfo);
				}
			}
		}
		for (DisplayFormatTypeInfo displayFormatInfo : fSupportedDisplayFormats)
			fDisplayFormat
					.add(displayFormatInfo.dataFormatType.getDisplayString());

		// The first call here picks the default format lazily, now that the supported list has
		// been filled.
		fDisplayFormat.setText(getDataPaneDisplayFormat().getDisplayString());

		fDisplayFormat.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when nothing is selected. Any other index maps
				// straight into fSupportedDisplayFormats, and setDataPaneDisplayFormat is then
				// called with refresh set to true.
				int selection = fDisplayFormat.getSelectionIndex();
				if (selection >= 0) {
					DisplayFormatTypeInfo format = fSupportedDisplayFormats
							.get(selection);
					setDataPaneDisplayFormat(format, true);
				}
			}
		});
	}

	/**
	 * The view-info label exists only when more than one memory view is supported. Each image is
	 * loaded once and reused while it is not disposed. The warning label starts hidden and becomes
	 * visible only when setWarning receives non-empty text.
	 */
	private void createWarningInfoControl(Composite parent) {
		fOtherGroup = new Composite(parent, SWT.NONE);
		RowLayout otherGroupLlayout = new RowLayout();
		otherGroupLlayout.marginHeight = 1;
		otherGroupLlayout.marginWidth = 0;
		otherGroupLlayout.marginBottom = 2;
		otherGroupLlayout.marginTop = 2;
		otherGroupLlayout.spacing = 0;
		otherGroupLlayout.marginRight = 0;
		otherGroupLlayout.marginLeft = 0;
		fOtherGroup.setLayout(otherGroupLlayout);

		if (isVirtualMemorySupported())
			fVirtualPhysicalMemoryViewInfo = new Label(fOtherGroup, SWT.NONE);
		fWarningInfo = new Label(fOtherGroup, SWT.NONE);

		if (fVirtualPhysicalMemoryViewInfo != null) {
			if (viewInfoImage == null) {
				ImageDescriptor imageDesc = CCSDebugUIPlugin
						.getImageDescriptor("icons/elcl16/toggle_virtual_physical_mem.gif"); //$NON-NLS-1$
				if (imageDesc != null) {
					// ImageDescriptor.getImageData takes a zoom percentage, so 100 requests the
					// unscaled image.
					viewInfoImage = new Image(fOtherGroup.getDisplay(),
							imageDesc.getImageData(100));
					fVirtualPhysicalMemoryViewInfo.setImage(viewInfoImage);
				}
			} else if (!viewInfoImage.isDisposed()) {
				fVirtualPhysicalMemoryViewInfo.setImage(viewInfoImage);
			}
			fVirtualPhysicalMemoryViewInfo.setVisible(true);
			setVirtualPhysicalViewInfo();
		}

		if (warningImage == null) {
			ImageDescriptor imageDesc = CCSDebugUIPlugin
					.getImageDescriptor("icons/elcl16/warning.ico"); //$NON-NLS-1$
			if (imageDesc != null) {
				warningImage = new Image(fOtherGroup.getDisplay(),
						imageDesc.getImageData(100));
				fWarningInfo.setImage(warningImage);
			}
		} else if (!warningImage.isDisposed()) {
			fWarningInfo.setImage(warningImage);
		}

		fWarningInfo.setToolTipText("Test Info"); //$NON-NLS-1$
		fWarningInfo.setVisible(false);
	}

	/**
	 * The group composite is created once and reused on every rebuild. Level controls are added
	 * only while cache coloring is enabled in the CPU view. A level is included when it is a
	 * cache, or when the server shows both cache and memory levels.
	 */
	private void createCacheLevelBypassButtons(Composite parent) {

		if (fCacheLevelButtonGroup == null) {
			fCacheLevelButtonGroup = new Composite(parent, SWT.NONE);

			RowLayout layout2 = new RowLayout();
			layout2.marginWidth = 0;
			layout2.marginHeight = 0;
			layout2.marginTop = 0;
			layout2.marginBottom = 0;
			layout2.spacing = 0;
			layout2.marginRight = 0;
			layout2.marginLeft = 0;
			layout2.fill = true;
			fCacheLevelButtonGroup.setLayout(layout2);
		}

		if (isBackgroundCacheColorModeEnabled()) {
			IConfigOption_MemoryLevelEnable[] memoryLevelConfigOptions = getCacheMemoryNames();
			if (memoryLevelConfigOptions != null
					&& memoryLevelConfigOptions.length > 0) {
				for (final IConfigOption_MemoryLevelEnable option : memoryLevelConfigOptions) {

					if (option.isCache()
							|| (getMemoryServerConfigOptions() != null && getMemoryServerConfigOptions()
									.getMemoryLevelVisibilityMode() == EnumMemoryLevelVisibilityMode.CACHE_AND_MEMORY_LEVEL_VISIBILITY))
						deviceDependentControls
								.put(
										option.getMemoryLevelIndex(),
										createCacheLevelBypassControl(
												fCacheLevelButtonGroup, option));
				}
			}
		}
	}

	/**
	 * A cache that can be bypassed becomes a bordered checkbox. A cache that cannot be bypassed,
	 * or any level when both cache and memory levels are shown, becomes a bordered, centred label.
	 * If neither branch applies the result is null, which applyColor ignores.
	 */
	private Control createCacheLevelBypassControl(Composite parent,
			final IConfigOption_MemoryLevelEnable option) {

		Composite top = null, composite = null;
		Control control = null;
		GridLayout topLayout = new GridLayout();
		topLayout.marginBottom = 0;
		topLayout.marginTop = 0;
		topLayout.marginWidth = 0;
		topLayout.marginHeight = 0;
		topLayout.horizontalSpacing = 0;
		topLayout.verticalSpacing = 0;
		topLayout.numColumns = 1;

		if (option.isCache() && option.canBeBypassed()) {
			top = new Composite(parent, SWT.BORDER);
			top.setLayout(topLayout);
			top.setLayoutData(new RowData());

			GridLayout controlLayout = new GridLayout();
			controlLayout.marginHeight = 1;
			controlLayout.marginBottom = 0;
			controlLayout.marginTop = 0;
			controlLayout.horizontalSpacing = 0;
			controlLayout.verticalSpacing = 0;

			composite = new Composite(top, SWT.NONE);

			composite.setLayout(controlLayout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Button memoryLevelCheckbox = new Button(composite, SWT.CHECK);
			control = memoryLevelCheckbox;
			memoryLevelCheckbox.setLayoutData(new GridData(SWT.NONE,
					SWT.FILL, false, true));
			memoryLevelCheckbox.setText(option.getName());
			memoryLevelCheckbox.setToolTipText(option.getName());
			// Checked means the level is in use. The listener inverts the state back, so
			// unchecking L2, for example, calls setMemoryLevelByPass with L2 and true.
			memoryLevelCheckbox.setSelection(!option.isBypassed());
			memoryLevelCheckbox.setEnabled(option.isOptionEnabled());
			memoryLevelCheckbox.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object source = e.getSource();
					if (source instanceof Button) {
						EnumMemoryLevelIndex memoryLevelIndex = option
								.getMemoryLevelIndex();
						if (memoryLevelIndex != null) {
							setMemoryLevelByPass(memoryLevelIndex,
									!((Button) source).getSelection());
						}
					}
				}
			});
		} else if ((option.isCache() && !option.canBeBypassed())
				|| (getMemoryServerConfigOptions() != null && getMemoryServerConfigOptions()
						.getMemoryLevelVisibilityMode() == EnumMemoryLevelVisibilityMode.CACHE_AND_MEMORY_LEVEL_VISIBILITY)) {

			GridLayout topLayout1 = new GridLayout();
			topLayout1.marginBottom = 0;
			topLayout1.marginTop = 0;
			topLayout1.marginWidth = 0;
			topLayout1.marginHeight = 0;
			topLayout1.horizontalSpacing = 0;
			topLayout1.verticalSpacing = 0;
			topLayout1.numColumns = 1;

			top = new Composite(parent, SWT.BORDER);
			top.setLayout(topLayout1);
			top.setLayoutData(new RowData());

			GridLayout controlLayout = new GridLayout();
			controlLayout.marginHeight = 2;
			controlLayout.marginBottom = 0;
			controlLayout.marginTop = 0;
			controlLayout.horizontalSpacing = 0;
			controlLayout.verticalSpacing = 0;

			composite = new Composite(top, SWT.NONE);
			composite.setLayout(controlLayout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Label label = new Label(composite, SWT.NONE);
			control = label;
			label.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false,
					true));
			label.setAlignment(SWT.CENTER);
			label.setText(option.getName());
			label.setToolTipText(option.getName());
		}

		applyColor(control, option.getMemoryLevelIndex());

		return control;
	}

	/**
	 * Disposes every child of the level group, refills the map, and calls layout(true, true) so
	 * the whole subtree is re-laid out and the changed row width appears. topControl must already
	 * exist.
	 */
	public void updateRenderingActionBarControls() {
		deviceDependentControls.clear();
		if (fCacheLevelButtonGroup != null) {
			Control[] controls = fCacheLevelButtonGroup.getChildren();
			if (controls != null) {
				for (int i = 0; i < controls.length; i++) {
					Control control = controls[i];
					if (!control.isDisposed())
						control.dispose();
				}
			}
		}

		createCacheLevelBypassButtons(fRenderingActionBar);
		topControl.layout(true, true);
	}

	/**
	 * Picks the preference color for the level. Every level getter except the external one returns
	 * the plain background while cache coloring is off. The color is then copied to the wrapper
	 * composites, so the bordered box looks uniform. Levels with no case here keep their existing
	 * background.
	 */
	private void applyColor(Control control, EnumMemoryLevelIndex cacheLevel) {
		if (control != null) {

			Color backgroundColor = null;

			if (cacheLevel == EnumMemoryLevelIndex.L1D
					|| cacheLevel == EnumMemoryLevelIndex.L1) {
				if (cacheLevel == EnumMemoryLevelIndex.L1D
						|| cacheLevel == EnumMemoryLevelIndex.L1) {
					backgroundColor = getColorBackgroundL1D();
				}
			} else if (cacheLevel == EnumMemoryLevelIndex.L1P) {
				backgroundColor = getColorBackgroundL1P();
			} else if (cacheLevel == EnumMemoryLevelIndex.L2) {
				backgroundColor = getColorBackgroundL2();
			} else if (cacheLevel == EnumMemoryLevelIndex.L2_SHARED) {
				backgroundColor = getColorBackgroundL2Shared();
			} else if (cacheLevel == EnumMemoryLevelIndex.L3
					|| cacheLevel == EnumMemoryLevelIndex.L3_SHARED) {
				backgroundColor = getColorBackgroundL3();
			} else if (cacheLevel == EnumMemoryLevelIndex.EXTERNAL) {
				backgroundColor = getColorBackgroundExternal();
			}
			if (backgroundColor != null) {
				control.setBackground(backgroundColor);

				/* Set the same background color for all parent controls */

				Control parent = control.getParent();
				// For a level control the parent chain is inner composite, bordered box, then the
				// group. The walk paints the first two and stops at the group or the action bar.
				while (parent != null && parent != fRenderingActionBar
						&& parent != fCacheLevelButtonGroup) {
					parent.setBackground(backgroundColor);
					parent = parent.getParent();
				}
			}
		}
	}

	/**
	 * Called after a color preference changes, because the controls keep the colors set when they
	 * were created.
	 */
	private void applyToolBarActionsPreferences() {
		/* Apply cache level colors */
		Set<EnumMemoryLevelIndex> keySet = deviceDependentControls.keySet();
		Iterator<EnumMemoryLevelIndex> iter = keySet.iterator();
		while (iter.hasNext()) {
			EnumMemoryLevelIndex key = iter.next();
			Control control = deviceDependentControls.get(key);
			applyColor(control, key);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering#createMenus
	 * ()
	 */
	@Override
	public void createMenus() {
		// Without a thread context the superclass menus are built first. The popup registration
		// and the listener below are still added, and the listener then hides only the watchpoint
		// item.
		if (fTdm == null) {
			super.createMenus();
		}
		// add over-rides not supported in superclass
		AbstractPane[] renderingPanes = fRendering.getRenderingPanes();
		// Registers the shared popup menu on each pane and on the rendering control itself, so a
		// right-click anywhere in the view opens the same menu.
		for (int i = 0; i < renderingPanes.length; i++) {
			super.createPopupMenu(renderingPanes[i]);
		}

		super.createPopupMenu(fRendering);

		// These actions are created once per createMenus call. The menu listener below re-adds
		// them and recomputes their enabled and checked state each time the menu is about to show.
		final IAction copyAllDataAction = new CopyAction(fRendering, true, false);
		final IAction copyAllDataAndAddrAction = new CopyAction(fRendering, true, true);
		final IAction copySelectedDataAction = new CopyAction(fRendering, false, false);
		final IAction copySelectedDataAndAddrAction = new CopyAction(fRendering, false,
				true);

		final IAction printAllDataAction = new PrintAction(fRendering, true);
		final IAction printSelectedDataAction = new PrintAction(fRendering, false);

		final IAction copyAllDataToMemoryAction = new CopyToMemoryAction(fRendering, true);
		final IAction copySelectedDataToMemoryAction = new CopyToMemoryAction(fRendering, false);

		MemoryFillAction fillMemoryAction = new MemoryFillAction(
				MemoryFillAction.ACTION_ID,
				CCSDebugUIMessages.ContextMenu_fillMemory_label);
		fillMemoryAction.init(this);

		MemorySaveAction saveMemoryAction = new MemorySaveAction(
				MemorySaveAction.ACTION_ID,
				CCSDebugUIMessages.ContextMenu_saveMemory_label);
		saveMemoryAction.init(this);

		MemoryLoadAction loadMemoryAction = new MemoryLoadAction(
				MemoryLoadAction.ACTION_ID,
				CCSDebugUIMessages.ContextMenu_loadMemory_label);
		loadMemoryAction.init(this);

		// The dialog receives the current options. Its result is used only when it is a single
		// MemoryRenderingConfigOptions, which then goes through the same comparison as a
		// preference change.
		final Action configurePropertiesAction = new Action(
				CCSDebugUIMessages.ContextMenu_configure_label) {
			public void run() {
				MemoryRenderingConfigOptionsDialog dialog = new MemoryRenderingConfigOptionsDialog(
						getMemoryRenderingContainer().getMemoryRenderingSite()
								.getSite().getShell(), MemoryRendering.this,
						configOptions);
				dialog.create();
				if (dialog.open() != Window.OK)
					return;

				Object[] userData = dialog.getResult();
				if (userData != null && userData.length == 1
						&& userData[0] instanceof MemoryRenderingConfigOptions) {
					handleConfigOptionChange((MemoryRenderingConfigOptions) userData[0]);
				}
			}
		};

		final RefreshAction refreshAction = new RefreshAction();
		refreshAction.init(this);

		final CacheColoringAction showCacheColoringAction = new CacheColoringAction(
				CacheColoringAction.ACTION_ID,
				CCSDebugUIMessages.ContextMenu_showCacheColor_label);
		showCacheColoringAction.init(this);

		final CacheLineColoringAction showCacheLineMarkeringAction = new CacheLineColoringAction(
				CacheLineColoringAction.ACTION_ID,
				CCSDebugUIMessages.ContextMenu_showCacheLineMarker_label);
		showCacheLineMarkeringAction.init(this);

		/* Reference Buffer related */
		final IAction configureReferenceBufferAction = new Action(
				CCSDebugUIMessages.ContextMenu_configureReferenceBuffer_label) {

			/*
			 * (non-Javadoc)
			 *
			 * @see org.eclipse.jface.action.Action#run()
			 */
			@Override
			public void run() {
				if (!(fRendering instanceof MemoryRenderingControl))
					return;

				// Prefills the dialog with the current viewport range as 0x-prefixed hex, so a
				// viewport start of 4096 appears as 0x1000.
				String initialStart = "0x" //$NON-NLS-1$
						+ fRendering.getViewportStartAddress().toString(16);
				String initialEnd = "0x" //$NON-NLS-1$
						+ fRendering.getViewportEndAddress().toString(16);
				ConfigureReferenceBufferDialog dialog = new ConfigureReferenceBufferDialog(
						PlatformUI.getWorkbench().getDisplay()
								.getActiveShell(), initialStart, initialEnd);
				// Gives the dialog a named section of the workbench dialog settings and creates
				// that section the first time it is missing.
				IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault()
						.getDialogSettings();
				IDialogSettings dialogSettings = workbenchSettings
						.getSection("ConfigurReferenceBufferDialog"); //$NON-NLS-1$
				if (dialogSettings == null) {
					dialogSettings = workbenchSettings
							.addNewSection("ConfigurReferenceBufferDialog");//$NON-NLS-1$
				}
				dialog.setDialogSettings(dialogSettings);
				dialog.create();
				if (dialog.open() == Window.OK) {

					BigInteger startAddress, endAddress;
					startAddress = dialog.getStartAddress();
					endAddress = dialog.getEndAddress();

					((MemoryRenderingControl) fRendering)
							.configureReferenceBuffer(startAddress, endAddress,
									0);
				}
			}

		};

		final IAction enableReferenceBufferAction = new Action(
				CCSDebugUIMessages.ContextMenu_enableReferenceBuffer_label,
				IAction.AS_CHECK_BOX) {
			/*
			 * (non-Javadoc)
			 *
			 * @see org.eclipse.jface.action.Action#run()
			 */
			@Override
			public void run() {
				((MemoryRenderingControl) fRendering)
						.enableReferenceBuffer(isChecked());
			}
		};

		final IAction captureReferenceBufferAction = new Action(
				CCSDebugUIMessages.ContextMenu_captureReferenceBuffer_label) {
			/*
			 * (non-Javadoc)
			 *
			 * @see org.eclipse.jface.action.Action#run()
			 */
			@Override
			public void run() {
				((MemoryRenderingControl) fRendering).captureReferenceBuffer();
			}
		};

		/* Use IEEE Float display */
		final Action useIEEEFloatAction = new Action(
				CCSDebugUIMessages.ContextMenu_useIEEEFloat_label,
				IAction.AS_CHECK_BOX) {
			public void run() {
				((MemoryRenderingControl) fRendering).enableIEEEFloat(this
						.isChecked());
			}
		};

		/* TILER Non-Linear Display */
		final Action configureTilerDisplayAction = new Action(
				CCSDebugUIMessages.ContextMenu_configureTilerDisplay_label) {
			public void run() {
				if (!(fRendering instanceof MemoryRenderingControl))
					return;

				// The dialog is bounded by the block end address and the addresses per column. On
				// OK the start address, width, type and tiled-data flag are applied, and the tiler
				// is enabled last.
				ConfigureTilerDisplayDialog dialog = new ConfigureTilerDisplayDialog(
						PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						((MemoryRenderingControl) fRendering)
								.getMemoryBlockEndAddress(),
						((MemoryRenderingControl) fRendering)
								.getAddressesPerColumn());

				IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault()
						.getDialogSettings();
				IDialogSettings dialogSettings = workbenchSettings
						.getSection("ConfigureTilerDisplayDialog"); //$NON-NLS-1$

				if (dialogSettings == null) {
					dialogSettings = workbenchSettings
							.addNewSection("ConfigureTilerDisplayDialog");//$NON-NLS-1$
				}
				dialog.setDialogSettings(dialogSettings);
				dialog.create();
				if (dialog.open() == Window.OK) {

					((MemoryRenderingControl) fRendering)
							.setTilerViewStartAddress(dialog.getStartAddress());
					((MemoryRenderingControl) fRendering)
							.setTilerDisplayWidth(dialog.getRowSize());
					((MemoryRenderingControl) fRendering)
							.setTilerDisplayType(dialog.getTilerType());
					((MemoryRenderingControl) fRendering)
							.setShowTiledData(dialog.getShowTiledData());
					((MemoryRenderingControl) fRendering)
							.enableTilerDisplay(true);

				}
			}
		};

		final Action enableTilerDisplayAction = new Action(
				CCSDebugUIMessages.ContextMenu_enableTilerDisplay_label,
				IAction.AS_CHECK_BOX) {
			/*
			 * (non-Javadoc)
			 *
			 * @see org.eclipse.jface.action.Action#run()
			 */
			@Override
			public void run() {
				((MemoryRenderingControl) fRendering)
						.enableTilerDisplay(isChecked());
			}

		};

		// Each time the menu is about to show, the items are added again and their enabled and
		// checked states are recomputed from the current lock, selection, view and buffer state.
		getPopupMenuManager().addMenuListener(new IMenuListener() {

			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse
			 * .jface.action.IMenuManager)
			 */
			public void menuAboutToShow(IMenuManager manager) {

			  // If the 'Add Watchpoint On Memory' action is available, hide it.
			  IContributionItem x = manager.find("org.eclipse.cdt.debug.internal.ui.actions.AddWatchpointOnMemoryActionDelegate.1"); //$NON-NLS-1$
			  if (x != null) {
			    x.setVisible(false);
			  }

				// Without a thread context nothing is added beyond what is already in the menu.
				if (getThreadDMContext() == null)
					return;

				boolean readAccessAllowed = true, writeAccessAllowed = true;

				/* Re-configure Rendering */
				manager.add(new Separator());
				manager.add(configurePropertiesAction);
				configurePropertiesAction
						.setEnabled(!isLocked() && readAccessAllowed);

				/* Switch Virtual or Physical Memory view */
				Collection<MemoryView> supportedMemoryViews = getSupportedMemoryViews();
				// View-switch items appear only when more than one view is supported, and the item
				// for the current view is checked.
				if (supportedMemoryViews != null
						&& supportedMemoryViews.size() > 1) {

					EnumMemoryViews currentViewID = getVirtualPhysicalView();
					for (MemoryView supportedView : supportedMemoryViews) {
						VirtualPhysicalMemoryViewAction action = new VirtualPhysicalMemoryViewAction(
								supportedView);
						action.init(MemoryRendering.this);
						action.setChecked(action.getViewID().equals(
								currentViewID));
						manager.add(action);
					}

				}

				/* Cache coloring & Cache line marker */
				if (getCacheMemoryNames() != null
						&& getCacheMemoryNames().length > 0
						&& getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW) {
					// Both cache items appear only when memory levels exist and the CPU view is
					// active, and their checked states mirror the effective modes.
					manager.add(showCacheColoringAction);
					showCacheColoringAction.setEnabled(!isLocked()
							&& readAccessAllowed
							&& getCacheMemoryNames() != null
							&& getCacheMemoryNames().length > 0);
					showCacheColoringAction
							.setChecked(isBackgroundCacheColorModeEnabled());
					manager.add(showCacheLineMarkeringAction);
					showCacheLineMarkeringAction.setEnabled(!isLocked()
							&& readAccessAllowed
							&& getCacheMemoryNames() != null
							&& getCacheMemoryNames().length > 0);
					showCacheLineMarkeringAction
							.setChecked(isCacheBoundaryMarkerModeEnabled());
				}

				/* Enable/disable IEEE Float formater */
				if (getDataPaneDisplayFormat().isIEEESupported()) {
					// The IEEE float toggle appears only when the current data format supports
					// IEEE display.
					manager.add(useIEEEFloatAction);
					useIEEEFloatAction.setEnabled(!isLocked()
							&& readAccessAllowed);
					useIEEEFloatAction
							.setChecked(((MemoryRenderingControl) fRendering)
									.isIEEEFloatEnabled());
				}

				/* < CopyTo > */
				manager.add(new Separator());
				MenuManager subMenu = new MenuManager(
						DebugUIMessages.CopyViewToClipboardAction_title);
				manager.add(subMenu);
				subMenu.add(copySelectedDataAction);
				copySelectedDataAction.setEnabled(fRendering.getSelection()
						.hasSelection());
				subMenu.add(copySelectedDataAndAddrAction);
				copySelectedDataAndAddrAction.setEnabled(fRendering.getSelection()
						.hasSelection());
				subMenu.add(copyAllDataAction);
				subMenu.add(copyAllDataAndAddrAction);

				/* < CopyToMemory > */
				if (!((MemoryRenderingControl) fRendering).isTilerDisplayEnabled()) {
					// Copy-to-memory is omitted while tiler display is on. Copying the selection
					// also needs a selection and a connected target.
					subMenu = new MenuManager(
						CCSDebugUIMessages.ContextMenu_copyToMemory_label);
					manager.add(subMenu);
					subMenu.add(copySelectedDataToMemoryAction);
					copySelectedDataToMemoryAction.setEnabled(isTargetConnected()
							&& fRendering.getSelection().hasSelection() && writeAccessAllowed);
					subMenu.add(copyAllDataToMemoryAction);
					copyAllDataToMemoryAction.setEnabled(isTargetConnected() && writeAccessAllowed);
				}

				/* < Load and Save > */
				manager.add(loadMemoryAction);
				manager.add(saveMemoryAction);

				/* < modification > */
				manager.add(fillMemoryAction);

				subMenu = new MenuManager(DebugUIMessages.PrintViewTabAction_title);
				manager.add(subMenu);
				subMenu.add(printSelectedDataAction);
				printSelectedDataAction.setEnabled(fRendering.getSelection().hasSelection());
				subMenu.add(printAllDataAction);

				// The reference-buffer submenu is omitted while the sliding window is on. Enable
				// needs both buffer ends configured; capture needs the enable item to be both
				// enabled and checked.
				if (!((MemoryRenderingControl) fRendering).isSlidingWindowEnabled()) {

					/* < Reference Buffer > */
					subMenu = new MenuManager(
							CCSDebugUIMessages.ContextMenu_referenceBuffer_label);
					subMenu.add(configureReferenceBufferAction);
					configureReferenceBufferAction.setEnabled(readAccessAllowed
							&& !isLocked());
					subMenu.add(enableReferenceBufferAction);
					enableReferenceBufferAction.setEnabled(readAccessAllowed
							&& !isLocked()
							&& ((MemoryRenderingControl) fRendering)
									.getReferenceBufferStart() != null
							&& ((MemoryRenderingControl) fRendering)
									.getReferenceBufferEnd() != null);
					enableReferenceBufferAction
							.setChecked(((MemoryRenderingControl) fRendering)
									.isReferenceBufferEnabled());
					subMenu.add(captureReferenceBufferAction);
					captureReferenceBufferAction.setEnabled(readAccessAllowed
							&& !isLocked()
							&& enableReferenceBufferAction.isEnabled()
							&& enableReferenceBufferAction.isChecked());

					manager.add(subMenu);
				}

				/* < Tiler Display > */
				subMenu = new MenuManager(
					CCSDebugUIMessages.ContextMenu_tilerDisplay_label);
				subMenu.add(configureTilerDisplayAction);
				subMenu.add(enableTilerDisplayAction);
				enableTilerDisplayAction.setChecked(((MemoryRenderingControl) fRendering)
						.isTilerDisplayEnabled());
				// Enabling the tiler requires a width greater than zero, which the configure
				// dialog sets through setTilerDisplayWidth.
				enableTilerDisplayAction
						.setEnabled(((MemoryRenderingControl) fRendering)
								.getTilerDisplayWidth() > 0);
				manager.add(subMenu);

				/* < Refresh > */
				manager.add(new Separator());
				manager.add(refreshAction);
				// The refresh action computes its own enablement.
				refreshAction.updateEnablement();
			}
		});
	}

	/**
	 * Saves the view's current global Copy handler and installs a copy-selection action in its
	 * place. deactivated restores the saved handler, so the two calls must be paired in that
	 * order.
	 */
	public void activated() {
		super.activated();

		// install global action handlers
		final Action defaultAction = new CopyAction(fRendering, false, false);

		IWorkbenchPartSite site = getMemoryRenderingContainer()
				.getMemoryRenderingSite().getSite();
		if (site instanceof IViewSite) {
			IActionBars actionBars = ((IViewSite) site).getActionBars();
			if (actionBars != null) {
				fCopyActionHandler = actionBars
						.getGlobalActionHandler(ActionFactory.COPY.getId());
				actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
						defaultAction);
			}
		}
	}

	public void deactivated() {
		IWorkbenchPartSite site = getMemoryRenderingContainer()
				.getMemoryRenderingSite().getSite();
		if (site instanceof IViewSite) {
			IActionBars actionBars = ((IViewSite) site).getActionBars();
			if (actionBars != null) {
				actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
						fCopyActionHandler);
			}
		}
		super.deactivated();
	}

	/**
	 * A null text hides the warning icon, as becomesVisible and processTrackExpression rely on.
	 */
	public void setWarning(String text) {
		setWarning(text, null);
	}

	/**
	 * The label exists only when virtual memory is supported, so the same check guards the tooltip
	 * update. The tooltip shows the current view's description.
	 */
	private void setVirtualPhysicalViewInfo() {
		if (isVirtualMemorySupported())
			fVirtualPhysicalMemoryViewInfo
					.setToolTipText(getVirtualPhysicalViewLabel(getVirtualPhysicalView()));
	}

	/**
	 * Runs on the UI thread through asyncExec, so any thread may call it. Null or empty text hides
	 * the icon. Any exception is caught and ignored, including the NullPointerException thrown
	 * when the label has not been created.
	 */
	public void setWarning(final String text, String additionalInfo) {

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String warning = ""; //$NON-NLS-1$
				if (text != null)
					warning = text;
				try {
					if (!fWarningInfo.isDisposed()) {
						fWarningInfo.setToolTipText(warning);
						fWarningInfo.setVisible(warning.length() != 0);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/* < IRepositionableMemoryRendering > */
	public void goToAddress(final BigInteger address, String expression)
			throws DebugException {

		// Records the expression per site, thread and memory space in the view manager, and keeps
		// it locally for track-expression refreshes before moving the view.
		MemoryViewManager.INSTANCE.setPageExpr(siteFullId, fTdm,
				fMemorySpaceID, expression);

		fExpression = expression;

		goToAddress(address);
	}

	// IMemoryRenderingPreferences operations

	public void setLocked(boolean locked) {
		// Preferences are applied first so the background switches to or from the widget color.
		// The following refresh does nothing while locked.
		this.locked = locked;
		applyPreferences();
		refreshRenderingContent();
	}

	public void setContinuousRefresh(boolean enabled) {
		continuousRefreshEnabled = enabled;
		((MemoryRenderingControl) fRendering)
				.setContinuousRefresh(enabled);
	}

	public boolean isContinuousRefreshEnabled() {
		return continuousRefreshEnabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setTargetConnected(boolean allow) {
		targetConnected = allow;
	}

	public boolean isTargetConnected() {
		return targetConnected;
	}

	public boolean isQValueEnabled() {
		return configOptions.isQValueEnabled();
	}

	/**
	 * Pushes the change to the server options immediately. Does nothing before the local options
	 * exist.
	 */
	public void enableMemoryAnalysis(boolean enabled) {

		if (this.configOptions == null)
			return;

		this.configOptions.enabledMemoryAnalysis(enabled);
		setClientCfgOptionMemoryAnalyzerOption();

	}

	public boolean isMemoryAnalysisEnabled() {
		if (this.configOptions == null)
			return false;

		return this.configOptions.isMemoryAnalysisEnabled();
	}

	public boolean isMemoryAnalysisSupported() {
		if (this.configOptions == null)
			return false;

		// Support also requires the CPU view, even when the options allow analysis.
		if (this.configOptions.isMemoryAnalysisSupported()
				&& getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW) {
			return true;
		}

		return false;
	}

	public boolean isSymbolDisplayed() {
		if (this.configOptions == null)
			return false;

		if (this.configOptions.isSymbolDisplayed() && isSymbolSupported()) {
			return true;
		}

		return false;
	}

	/**
	 * False only when the tiler is enabled and tiled data is shown. The cast requires the
	 * rendering control to exist.
	 */
	public boolean isSymbolSupported() {
		return !(((MemoryRenderingControl) fRendering).isTilerDisplayEnabled() && ((MemoryRenderingControl) fRendering)
				.getShowTiledData());
	}

	public boolean isMemoryAttributesDisplayed() {
		if (this.configOptions == null)
			return false;

		return this.configOptions.isMemoryAttributesDisplayed();
	}

	public void enableBackgroundCacheColorMode(boolean enabled) {
		if (this.configOptions == null)
			return;

		this.configOptions.enableBackgroundCacheColorMode(enabled);
	}

	public boolean isBackgroundCacheColorModeEnabled() {
		if (this.configOptions == null)
			return false;

		if (this.configOptions.isBackgroundCacheColorModeEnabled()
				&& getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW) {
			return true;
		}

		return false;
	}

	public void enableCacheBoundaryMarkerMode(boolean enabled) {
		if (this.configOptions == null)
			return;

		this.configOptions.enableCacheBoundaryMarkerMode(enabled);
	}

	public boolean isCacheBoundaryMarkerModeEnabled() {
		if (this.configOptions == null)
			return false;

		if (this.configOptions.isCacheBoundaryMarkerModeEnabled()
				&& getVirtualPhysicalView() == EnumMemoryViews.CPU_MEMORY_VIEW) {
			return true;
		}

		return false;
	}

	public boolean isTrackExpressionEnabled() {
		if (this.configOptions == null)
			return false;

		return this.configOptions.isTrackExpressionEnabled();
	}

	public int getMemoryPageNumber() {
		return fMemoryPage;
	}

	public MemoryDMContext getMemoryDMContext() {
		return fTdm != null ? fTdm.getMemoryDMContext() : null;
	}

	/**
	 * Looks the server up through the thread context on every call and returns null without a
	 * thread context.
	 */
	public IMemoryServer getMemoryServer() {

		if (fTdm != null)
			return fTdm.getMemoryDMContext().getMemoryServer();
		return null;
	}

	/**
	 * Cached after the first non-null lookup. A null result is looked up again on the next call.
	 */
	public ClientConfigOptions getMemoryServerConfigOptions() {

		if (clientCfgOptions == null && fTdm != null) {
			MemoryDMContext dmc = fTdm.getMemoryDMContext();
			if (dmc != null)
				clientCfgOptions = dmc.getMemoryServerClientConfigOptions();
		}
		return clientCfgOptions;
	}

	/**
	 * Does nothing if the options were never fetched. Otherwise it pulls the factory's updates
	 * into the cached options, then on the UI thread rebuilds the local options, the toolbar and
	 * the display format.
	 */
	public void updateMemoryServerConfigOptions() {

		if (clientCfgOptions != null) {
			clientCfgOptions.getUpdatesFromFactory();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					configureRendering();
					updateRenderingActionBarControls();
					((MemoryRenderingControl) fRendering).changeDisplayFormat(true);
				}
			});
		}

	}

	/**
	 * The local background color mode is pushed as the server's memory-level visibility mode.
	 */
	private void setClientCfgOptionBackgroundColoringMode() {
		if (getMemoryServerConfigOptions() != null)
			getMemoryServerConfigOptions().setMemoryLevelVisibilityMode(
					getBackgroundCacheColorMode());
	}

	/**
	 * Finds the server list option with this exact name, sets its current index to the marker
	 * level's index, and records that level's cache line length locally. A level with no known
	 * line length records 0.
	 */
	private void setClientCfgOptionCacheLineMarkerMode() {
		EnumMemoryLevelIndex cacheBoundaryMarkerMode = getCacheBoundaryMarkerMode();
		String[] errString = { "" }; //$NON-NLS-1$
		if (getMemoryServerConfigOptions() != null) {
			for (IConfigOption cfgOption : getMemoryServerConfigOptions()) {
				if (cfgOption instanceof IConfigOption_ListOfStrings) {
					IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings) cfgOption;
					if (cfgOption_los.getName().equals(
							"Cache Line Boundary Markers")) { //$NON-NLS-1$
						int memLevelIndex = cacheBoundaryMarkerMode.getIndex();
						cfgOption_los.setCurrentIndex(memLevelIndex, errString);
						int cacheLineLength = getCacheLineLength(EnumMemoryLevelIndex
								.fromInt(memLevelIndex));
						configOptions
								.setCacheBoundaryLineLengthInMAUs(cacheLineLength);
					}
				}
			}
		}
	}

	/**
	 * Reads the hierarchy of the first memory page handler, whatever page this rendering shows,
	 * and returns the line size of the first cache with a matching level. Returns 0 when none
	 * matches or when any exception occurs.
	 */
	private int getCacheLineLength(EnumMemoryLevelIndex memLevelIndex) {
		int result = 0;

		try {
			IMemoryServer memServer = getMemoryServer();
			if (memServer != null) {
				MemoryHierarchyHandler memH = memServer
						.getMemoryPageHandlerList().get(0).getMemoryHierarchy();
				ArrayList<MemoryTypeDescriptor> targetCacheList = memH
						.getListOfTargetCaches();
				for (short i = 0; i < targetCacheList.size(); i++) {
					MemoryTypeDescriptor memType = targetCacheList.get(i);
					if (memType.getMemoryLevelIndex() == memLevelIndex) {
						result = memType.getCacheLineSize();
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * The first analysis option with a nested list receives the overall flag. When analysis is on,
	 * its nested options receive the local flags by position; when it is off, the nested options
	 * keep their values. The method returns after that first match.
	 */
	private void setClientCfgOptionMemoryAnalyzerOption() {
		if (this.configOptions == null)
			return;

		Boolean[] memoryAnalyzerFlags = this.configOptions
				.getMemoryAnalyzersEnableOption();
		int count = 0;
		if (getMemoryServerConfigOptions() != null) {
			for (IConfigOption cfgOption : getMemoryServerConfigOptions()) {
				if (cfgOption instanceof ConfigOption_MemoryAnalysisEnable) {
					if (cfgOption.hasNestedConfigOptionList()) {
						cfgOption
								.setIsOptionEnabled(configOptions.isMemoryAnalysisEnabled());
						((ConfigOption_Boolean) cfgOption)
								.setCurrentValue(configOptions
										.isMemoryAnalysisEnabled());

						if (configOptions.isMemoryAnalysisEnabled()) {
							for (IConfigOption option : cfgOption
									.getNestedConfigOptionList()) {
								option
										.setIsOptionEnabled(memoryAnalyzerFlags[count]);
								((ConfigOption_Boolean) option)
										.setCurrentValue(memoryAnalyzerFlags[count++]);
							}
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Collects the nested level options under the server option with this exact name. Returns an
	 * empty array, never null, and walks the options again on every call.
	 */
	public IConfigOption_MemoryLevelEnable[] getCacheMemoryNames() {
		ArrayList<IConfigOption_MemoryLevelEnable> names = new ArrayList<IConfigOption_MemoryLevelEnable>();

		ClientConfigOptions configOptions = getMemoryServerConfigOptions();
		if (configOptions == null)
			return new IConfigOption_MemoryLevelEnable[0];

		for (IConfigOption cfgOption : configOptions) {
			if (cfgOption instanceof IConfigOption_ListOfStrings) {
				IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings) cfgOption;
				if (cfgOption_los.getName().equals(
						"Memory Level Coloring Options")) { //$NON-NLS-1$
					if (cfgOption_los.hasNestedConfigOptionList()) {
						for (IConfigOption option : cfgOption_los
								.getNestedConfigOptionList()) {
							if (option instanceof IConfigOption_MemoryLevelEnable) {
								names
										.add((IConfigOption_MemoryLevelEnable) option);
							}
						}
					}
				}
			}
		}

		return names.toArray(new IConfigOption_MemoryLevelEnable[names.size()]);
	}

	/**
	 * The first nested level whose index equals the argument gets the bypass flag, and the
	 * rendering is refreshed once. Nothing happens if no level matches.
	 */
	public void setMemoryLevelByPass(EnumMemoryLevelIndex index,
			boolean byPass) {
		ClientConfigOptions configOptions = getMemoryServerConfigOptions();
		if (configOptions == null)
			return;
		for (IConfigOption cfgOption : clientCfgOptions) {
			if (cfgOption instanceof IConfigOption_ListOfStrings) {
				IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings) cfgOption;
				if (cfgOption_los.getName().equals(
						"Memory Level Coloring Options")) { //$NON-NLS-1$
					if (cfgOption_los.hasNestedConfigOptionList()) {
						for (IConfigOption option : cfgOption_los
								.getNestedConfigOptionList()) {
							if (option instanceof IConfigOption_MemoryLevelEnable
									&& ((IConfigOption_MemoryLevelEnable) option)
											.getMemoryLevelIndex().equals(
													index)) {
								((IConfigOption_MemoryLevelEnable) option)
										.setIsBypassed(byPass);
								fRendering.refresh();
								return;
							}
						}
					}
				}
			}
		}
	}

	public void setDataPaneDisplayFormat(DisplayFormatTypeInfo format,
			boolean refresh) {

		// True only when refreshing to a different format of the same data size, for example from
		// one 4-byte format to another. With refresh false the check stops early and never reads
		// the current format, which is still null on the first call.
		boolean updateLayout = refresh
				&& dataPanedisplayFormat.getDataSize() == format.getDataSize()
				&& !dataPanedisplayFormat.equals(format);

		dataPanedisplayFormat = format;
		// Stores the choice by display string for this site, thread and page, which is the name
		// that setDefaultDisplayFormat looks for first.
		MemoryViewManager.INSTANCE.setDefaultDisplayFormat(siteFullId,
				fTdm, getMemoryPageNumber(), format.dataFormatType
						.getDisplayString());

		if (configOptions != null) {
			configOptions.enableQValue(format.isQValueSupport());
		}

		if (fRendering != null) {
			((MemoryRenderingControl) fRendering)
					.setBytesPerColumn(format.getDataSize());
			if (refresh) {
				((MemoryRenderingControl) fRendering).captureReferenceBuffer();
				((MemoryRenderingControl) fRendering).changeDisplayFormat(updateLayout);
			}
		}
	}

	/**
	 * A format name remembered for this site, thread and page takes precedence. Otherwise the
	 * first hex format whose data size equals the target word size is used, so a word size of 4
	 * selects a 4-byte hex format. Failing both, the first supported format is used.
	 */
	public void setDefaultDisplayFormat() {
		// With no supported formats, nothing is chosen and the current format is left as it is.
		if (fSupportedDisplayFormats.isEmpty())
			return;
		String defaultDisplayFormatName = MemoryViewManager.INSTANCE
				.getDefaultDisplayFormat(siteFullId, fTdm,
						getMemoryPageNumber());
		DisplayFormatTypeInfo format = null;
		if (defaultDisplayFormatName != null) {
			for (DisplayFormatTypeInfo displayFormatInfo : fSupportedDisplayFormats)
				if (defaultDisplayFormatName != null	&& displayFormatInfo.getDisplayString().equals(defaultDisplayFormatName)) {
					format = displayFormatInfo;
					break;
				}
		}

		if (format == null) {
			for (DisplayFormatTypeInfo displayFormatInfo : fSupportedDisplayFormats)
				if (displayFormatInfo.getFormatType().equals(
						EnumStringFormatStyle.TI_STYLE_HEX)
						&& displayFormatInfo.getDataSize() == getWordSize()) {
					format = displayFormatInfo;
					break;
				}
		}
		if (format == null)
			format = fSupportedDisplayFormats.get(0);
		setDataPaneDisplayFormat(format, false);
	}

	public ThreadDMContext getThreadDMContext() {
		return fTdm;
	}

	public int getAddressableSize() {
		if (fTdm == null)
			return super.getAddressableSize();
		return DebugUIUtils.getAddressableSize(fDebugContext,
				fMemoryPage);
	}

	public int getAddressSize() {
		if (fTdm == null)
			return super.getAddressSize();
		// Converts bits to bytes, rounding up: 22 bits gives ceil(2.75), which is 3 bytes, and 32
		// bits gives 4.
		return (int) Math.ceil(DebugUIUtils.getAddressSizeInBits(fDebugContext, fMemoryPage, getVirtualPhysicalView()) / 8.0);
	}

	public int getAddressSizeInBits() {
		if (fTdm == null)
			return super.getAddressSize() * 8;
		return DebugUIUtils.getAddressSizeInBits(fDebugContext, fMemoryPage, getVirtualPhysicalView());
	}

	public int getWordSize() {
		return DebugUIUtils.getWordSize(fDebugContext,
				fMemoryPage);
	}

	/**
	 * Chooses the default format lazily on first use.
	 */
	public DisplayFormatTypeInfo getDataPaneDisplayFormat() {
		if (dataPanedisplayFormat == null) {
			setDefaultDisplayFormat();
		}
		return dataPanedisplayFormat;
	}

	/**
	 * Until a format is chosen, the word size is used as the data size.
	 */
	public int getDisplayFormatDataSize() {
		if (dataPanedisplayFormat == null) {
			return getWordSize();
		}
		return dataPanedisplayFormat.getDataSize();
	}

	/**
	 * Returns 8 when the first memory-level visibility list reports any bypassed level, and 0 in
	 * every other case, including when there are no server options.
	 */
	public int getMemoryLevelEnabledFlags() {
		ClientConfigOptions configOptions = getMemoryServerConfigOptions();
		if (configOptions == null)
			return 0;
		for (IConfigOption cfgOption : clientCfgOptions) {

			if (cfgOption instanceof IConfigOption_ListOfStrings) {
				IConfigOption_ListOfStrings cfgOption_los = (IConfigOption_ListOfStrings) cfgOption;
				if (cfgOption_los instanceof ConfigOption_MemoryLevelVisibilityOptionList) {
					return ((ConfigOption_MemoryLevelVisibilityOptionList) cfgOption_los)
							.isAnyMemoryLevelBypassed() ? 8 : 0;
				}
			}
		}
		return 0;
	}

	public void allocateColors() {}

	/**
	 * Returns the color indicated by the given id.
	 *
	 * @param prefId
	 *            the color-id
	 * @return a color object
	 */
	public Color getColorPreference(String prefId) {
		return JFaceResources.getColorRegistry().get(prefId);
	}

	/**
	 * NONE keeps the plain background. In any mode other than cache-only visibility, every known
	 * level gets its color. In cache-only mode a level is colored only if it is a cache that is in
	 * use or cannot be bypassed, so a bypassed, bypassable L2 shows the plain background.
	 */
	public Color getCacheLevelHighlightColor(EnumMemoryLevelIndex cacheLevel) {
		Color color = getColorBackground();

		if (cacheLevel != null && cacheLevel.name().compareTo("NONE") == 0) { //$NON-NLS-1$
			return color;
		}

		IConfigOption_MemoryLevelEnable[] memLevelEnables = getCacheMemoryNames();
		EnumMemoryLevelVisibilityMode cacheColorMode = getBackgroundCacheColorMode();
		IConfigOption_MemoryLevelEnable memLevelEnableForCacheLevel = null;

		for (int i = 0; i < memLevelEnables.length; i++) {
			if (memLevelEnables[i].getMemoryLevelIndex().getIndex() == cacheLevel
					.getIndex()) {
				memLevelEnableForCacheLevel = memLevelEnables[i];
				break;
			}
		}

		if (
				cacheColorMode != EnumMemoryLevelVisibilityMode.CACHE_VISIBILITY ||
				(memLevelEnableForCacheLevel != null
						&& memLevelEnableForCacheLevel.isCache() && (!memLevelEnableForCacheLevel
						.isBypassed() || !memLevelEnableForCacheLevel
						.canBeBypassed()))) {

			if (cacheLevel == EnumMemoryLevelIndex.L1D
					|| cacheLevel == EnumMemoryLevelIndex.L1) {
				if (cacheLevel == EnumMemoryLevelIndex.L1D
						|| cacheLevel == EnumMemoryLevelIndex.L1) {
					color = getColorBackgroundL1D();
				}
			} else if (cacheLevel == EnumMemoryLevelIndex.L1P) {
				color = getColorBackgroundL1P();
			} else if (cacheLevel == EnumMemoryLevelIndex.L2) {
				color = getColorBackgroundL2();
			} else if (cacheLevel == EnumMemoryLevelIndex.L2_SHARED) {
				color = getColorBackgroundL2Shared();
			} else if (cacheLevel == EnumMemoryLevelIndex.L3
					|| cacheLevel == EnumMemoryLevelIndex.L3_SHARED) {
				color = getColorBackgroundL3();
			} else if (cacheLevel == EnumMemoryLevelIndex.EXTERNAL) {
				color = getColorBackgroundExternal();
			}
		}
		return color;
	}

	/**
	 * Display.getCurrent returns null off the UI thread, so the locked branch must be called on
	 * the UI thread.
	 */
	public Color getColorBackground() {
		if (isLocked())
			return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorBackground"); //$NON-NLS-1$
	}

	public Color getColorChanged() {
		return getColorPreference("com.ti.ccstudio.debug.ui.changedTextFontColor"); //$NON-NLS-1$
	}

	public Color getColorEdit() {
		return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorEdit"); //$NON-NLS-1$
	}

	public Color getColorSelection() {
		return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorSelection"); //$NON-NLS-1$
	}

	public Color getColorText() {
		return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorText"); //$NON-NLS-1$
	}

	public Color getColorTextAlternate() {
		return getColorText();
	}

	public Color getColorLabel() {
		return getColorPreference("com.ti.ccstudio.debug.ui.symbolFontColor"); //$NON-NLS-1$
	}

	public Color getColorInaccessible() {
		return getColorPreference("com.ti.ccstudio.debug.ui.inaccessibleMemory"); //$NON-NLS-1$
	}

	/**
	 * Falls back to the plain background while cache coloring is off or a non-CPU view is active;
	 * the L1P, L2, shared L2 and L3 getters follow the same rule.
	 */
	public Color getColorBackgroundL1D() {
		if (!isBackgroundCacheColorModeEnabled()) {
			return getColorBackground();
		}
		return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory1"); //$NON-NLS-1$
	}

	public Color getColorBackgroundL1P() {
		if (!isBackgroundCacheColorModeEnabled()) {
			return getColorBackground();
		}
		return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory2"); //$NON-NLS-1$
	}

	public Color getColorBackgroundL2() {
		if (!isBackgroundCacheColorModeEnabled()) {
			return getColorBackground();
		}
		return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory3"); //$NON-NLS-1$
	}

	public Color getColorBackgroundL2Shared() {
		if (!isBackgroundCacheColorModeEnabled()) {
			return getColorBackground();
		}
		return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory4"); //$NON-NLS-1$
	}

	public Color getColorBackgroundL3() {
		if (!isBackgroundCacheColorModeEnabled()) {
			return getColorBackground();
		}
		return getColorPreference("com.ti.ccstudio.debug.ui.internalMemory5"); //$NON-NLS-1$
	}

	/**
	 * Unlike the cache-level getters, this one is not gated by the cache coloring mode.
	 */
	public Color getColorBackgroundExternal() {
		return getColorPreference("com.ti.ccstudio.debug.ui.externalMemory"); //$NON-NLS-1$
	}

	/**
	 * Drawing the marker in the background color makes it invisible when marker mode is off.
	 */
	public Color getColorCacheBoundaryMarker() {
		if (!isCacheBoundaryMarkerModeEnabled()) {
			return getColorBackground();
		}
		return getColorPreference("com.ti.ccstudio.memory.ui.view.rendering.colorCacheBoundaryMarker"); //$NON-NLS-1$
	}

	public Font getFont() {
		return JFaceResources
				.getFont("com.ti.ccstudio.memory.ui.view.rendering.fontText"); //$NON-NLS-1$
	}

	/**
	 * A bold variant of the rendering font, taken from the font registry.
	 */
	public Font getMemoryAnalysisFont() {
		return JFaceResources.getFontRegistry().getBold(
				"com.ti.ccstudio.memory.ui.view.rendering.fontText"); //$NON-NLS-1$
	}

	/**
	 * This getter and those below return fixed defaults until configureRendering has created the
	 * local options.
	 */
	public short getQValue() {
		if (configOptions == null)
			return 0;
		return configOptions.getQValue();
	}

	public EnumMemoryLevelVisibilityMode getBackgroundCacheColorMode() {
		if (configOptions == null)
			return EnumMemoryLevelVisibilityMode.NONE;
		return configOptions.getBackgroundCacheColorMode();
	}

	public EnumMemoryLevelIndex getCacheBoundaryMarkerMode() {
		if (configOptions == null)
			return EnumMemoryLevelIndex.NONE;
		return configOptions.getCacheBoundaryMarkerMode();
	}

	public int getCacheBoundaryLineLengthInMAUs() {
		if (configOptions == null)
			return 0;
		return configOptions.getCacheBoundaryLineLengthInMAUs();
	}

	public String getEditBufferBehaviour() {
		if (configOptions == null)
			return ""; //$NON-NLS-1$
		return configOptions.getEditBufferBehaviour();
	}

	public Boolean[] getMemoryAnalyzersEnableOption() {
		if (configOptions == null)
			return new Boolean[0];
		return configOptions.getMemoryAnalyzersEnableOption();
	}

	public EnumMemoryViews getVirtualPhysicalView() {
		return currentVirtualPhysicalView;
	}

	public Collection<MemoryView> getSupportedMemoryViews() {
		if (fTdm != null)
			return fTdm.getMemoryDMContext().getSupportedMemoryViews();
		return null;
	}

	private String getVirtualPhysicalViewLabel(EnumMemoryViews view) {
		Collection<MemoryView> supportedMemoryViews = getSupportedMemoryViews();
		if (supportedMemoryViews != null) {
			for (MemoryView memoryView : supportedMemoryViews)
				if (memoryView.getView() == view) {
					return memoryView.getDescription();
				}
		}
		return ""; //$NON-NLS-1$
	}

	public Image getRenderingImage() {
		return fImage;
	}

	/**
	 * Does nothing unless more than one view is supported. The end address is always recomputed
	 * and the display format always redrawn. The toolbar and tooltip change only when the view
	 * actually changes, and the first MMU bypass option is told the new view.
	 */
	public void setVirtualPhysicalView(EnumMemoryViews view, boolean forceRefresh) {
		if (isVirtualMemorySupported()) {
			boolean viewChanged = currentVirtualPhysicalView != view;
			currentVirtualPhysicalView = view;
			((MemoryRenderingControl) fRendering).setMemoryBlockEndAddress();

			if (viewChanged) {
				updateRenderingActionBarControls();
				setVirtualPhysicalViewInfo();
			}
			((MemoryRenderingControl) fRendering).changeDisplayFormat(true);

			ClientConfigOptions memoryServerConfigOptions = getMemoryServerConfigOptions();
			if (memoryServerConfigOptions != null)
				for (IConfigOption cfgOption : memoryServerConfigOptions) {

					if (cfgOption instanceof ConfigOption_MmuBypassOptionList) {
						ConfigOption_MmuBypassOptionList mmuByPassOptionList = (ConfigOption_MmuBypassOptionList) cfgOption;
						mmuByPassOptionList
								.setCurrentMemoryView(currentVirtualPhysicalView);
						break;
					}
				}
		}
	}

	/**
	 * Negative page numbers are ignored, and the previous page is kept.
	 */
	private void setMemoryPageNumber(int page) {
		if (page >= 0)
			fMemoryPage = page;
	}

	public boolean isVirtualMemorySupported() {
		Collection<MemoryView> views = getSupportedMemoryViews();
		if (views != null && views.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the composite holding the toolbar and the rendering, or the superclass control when
	 * no thread context exists.
	 */
	public Control getControl() {
		if (fTdm == null) {
			return super.getControl();
		}
		return topControl;
	}

	public Control getRenderingControl() {
		return super.getControl();
	}

	/**
	 * Replaces the first occurrence of the rendering type's label with the unique id. Failing
	 * that, it replaces the text between the first angle brackets, or else appends " <id>". For
	 * example, "Block <Hex>" with type label Hex and id Mem 1 becomes "Block <Mem 1>". The quoting
	 * makes both the pattern and the replacement literal.
	 */
	public String getLabel() {
		String label = super.getLabel();
		IMemoryRenderingType type = DebugUITools.getMemoryRenderingManager()
				.getRenderingType(getRenderingId());

		if (type != null)
		{
			String preName = type.getLabel();

			if (preName != null)
				label = label.replaceFirst(Pattern.quote(preName), Matcher.quoteReplacement(fUniqueId));
		}

		if (!label.contains(fUniqueId))
		{
			int start = label.indexOf("<");
			int end = label.indexOf(">");

			if (start >= 0 && end > start) {
				String preName = label.substring(start + 1, end);

				if (preName != null)
					label = label.replaceFirst(Pattern.quote(preName), Matcher.quoteReplacement(fUniqueId));
			} else
			{
				label += " <";
				label += fUniqueId;
				label += ">";
			}
		}

		return label;
	}

	public String getUniqueID() {
		return fUniqueId;
	}

	/**
	 * Clears any stale warning, then re-evaluates only when an expression has been recorded.
	 */
	public void becomesVisible() {
		super.becomesVisible();
		setWarning(null);
		if (fExpression != null && fExpression.length() > 0)
			refreshRenderingContent();
	}

	/**
	 * Runs later on the UI thread and is skipped while locked or hidden. It re-runs the browser's
	 * go action with the stored expression and memory space.
	 */
	public void processTrackExpression() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isLocked() && isVisible()) {
					setWarning(null);
					IWorkbenchPart viewPart = getMemoryRenderingContainer()
							.getMemoryRenderingSite().getSite().getPart();
					if (viewPart instanceof MemoryBrowser) {
						((MemoryBrowser) viewPart).performGo(false,
								fExpression, fMemorySpaceID);
					}
				}
			}
		});
	}

	/**
	 * While locked, nothing happens. In track-expression mode the expression is re-evaluated;
	 * otherwise the current range is refreshed.
	 */
	private void refreshRenderingContent() {
		if (!locked) {
			if (isTrackExpressionEnabled())
				processTrackExpression();
			else
				((MemoryRenderingControl) fRendering).handleRefreshAction();
		}
	}

	/**
	 * Returns the field itself, so changes made by a caller also change the mapping from combo
	 * index to format.
	 */
	public ArrayList<DisplayFormatTypeInfo> getSupportedDisplayFormats() {
		return fSupportedDisplayFormats;
	}

	/**
	 * Uses page 0 when no page name is given. Requires a memory server, so it cannot be used
	 * without a thread context.
	 */
	public DataTypeFormat[] getSupporteDisplayTypes(String memPageName) {
		int memPageNum = 0;
		if (memPageName != null)
			memPageNum = DebugUIUtils.getMemoryPageNumber(
					fDebugContext, memPageName);
		List<DataTypeFormat> supportedFormats = getMemoryServer()
				.getSupportedTypes((short) memPageNum);
		return supportedFormats.toArray(new DataTypeFormat[supportedFormats
				.size()]);
	}

	/**
	 * The history comes from the address bar widget stored as data on the browser's control.
	 * Returns an empty array when there is no such widget.
	 */
	public String[] getGotoAddressHistory() {
		IWorkbenchPart viewPart = getMemoryRenderingContainer()
		.getMemoryRenderingSite().getSite().getPart();
		if (viewPart instanceof MemoryBrowser) {
			Control control = ((MemoryBrowser) viewPart).getControl();
			if (control != null) {
				Object obj = control.getData(MemoryViewExtender.GOTOADDRESS_WIDGET_PROP);
				if (obj instanceof  MemoryViewAddressBarWidget)
					return ((MemoryViewAddressBarWidget)obj).getHistory();
			}
		}
		return new String[0];
	}

	/**
	 * Same lookup as getGotoAddressHistory, but returns null rather than an empty value when the
	 * widget is absent.
	 */
	public Menu getGotoAddressHistoryMenu() {
		IWorkbenchPart viewPart = getMemoryRenderingContainer()
		.getMemoryRenderingSite().getSite().getPart();
		if (viewPart instanceof MemoryBrowser) {
			Control control = ((MemoryBrowser) viewPart).getControl();
			if (control != null) {
				Object obj = control.getData(MemoryViewExtender.GOTOADDRESS_WIDGET_PROP);
				if (obj instanceof  MemoryViewAddressBarWidget)
					return ((MemoryViewAddressBarWidget)obj).getHistoryMenu();
			}
		}
		return null;
	}
}
