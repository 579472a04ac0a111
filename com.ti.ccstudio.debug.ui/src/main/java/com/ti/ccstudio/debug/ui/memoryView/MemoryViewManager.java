package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MemoryViewManager implements DsfSession.SessionEndedListener {

	public static final MemoryViewManager INSTANCE = new MemoryViewManager();

	// IDs for store and retrieve last used settings.
	static final String Mem_View_Format_ID = "ccs.memoryview.format";
	/**
	 * These are launch configuration attribute names, each holding a whole map of keys to values,
	 * not a single value.
	 */
	static final String Mem_View_PageExpr_ID = "ccs.memoryview.pageexpr";

	/**
	 * Synchronized key value database. 
	 * Map key: siteId@#$threadName@#$memoryPage
	 * See: {@link #displayFormatKey} 
	 * 
	 * @see #pageexpr, {@link #save}, {@link #load}
	 */
	private Map<String, String> defaultDisplayFormat = Collections
			.synchronizedMap(new HashMap<String, String>());

	/**
	 * Synchronized key value database. 
	 * Map key: siteId@#$threadName
	 * See: {@link #pageExprKey} 
	 * 
	 * @see #defaultDisplayFormat, {@link #save}, {@link #load}
	 */
	private Map<String, String> pageexpr = Collections
			.synchronizedMap(new HashMap<String, String>());

	public void initialize() {
		DsfSession.addSessionEndedListener(this);
	}

	public void dispose() {
		DsfSession.removeSessionEndedListener(this);
	}

	@Override
	public void sessionEnded(DsfSession session) {
		// Every ended session clears both caches. Values are reloaded from the launch
		// configuration on the next load.
		synchronized (defaultDisplayFormat) {
			defaultDisplayFormat.clear();
		}
		synchronized (pageexpr) {
			pageexpr.clear();
		}
	}

	/**
	 * used as the unique key to {@link #defaultDisplayFormat}
	 */
	static String displayFormatKey(String siteId, ThreadDMContext tdm, int memoryPage) {
		// For example, site "v1", thread display name "CPU" and page 0 give "v1@#$CPU@#$0".
		return siteId + "@#$" + tdm.getDisplayName() + "@#$" + memoryPage;
	}

	/**
	 * used as the unique key to {@link #pageexpr}
	 */
	static String pageExprKey(String siteId, ThreadDMContext tdm) {
		return siteId + "@#$" + tdm.getDisplayName();
	}

	void save(String akey, String aValue, String attrId,
			Map<String, String> attrVal, ThreadDMContext tdm) {
		// The lock covers both the put and the write of the whole map, so a concurrent save cannot
		// persist a map that lacks another caller's entry. A failed doSave is ignored and the
		// value remains only in memory.
		synchronized (attrVal) {
			attrVal.put(akey, aValue);
			
			ILaunchConfigurationWorkingCopy wc = getLaunchCfgEditableCopy(tdm);
			if (wc != null) {
				wc.setAttribute(attrId, attrVal);
				try {
					wc.doSave();
				} catch (CoreException e) {
				}
			}
		}
	}

	String load(String akey, String attrId, Map<String, String> attrVal,
			ThreadDMContext tdm) {
		String result;
		synchronized (attrVal) {
			String aValue = attrVal.get(akey);
			// A blank value counts as missing. On a miss the stored map is merged into memory,
			// replacing cached entries that have the same keys.
			if (aValue == null || aValue.trim().length() == 0) {
				ILaunchConfiguration cfg = getLaunchConfiguration(tdm);
				try {
					if (cfg != null) {
						Map<String, String> map = cfg.getAttribute(attrId,
								(Map) null);
						if (map != null) {
							attrVal.putAll(map);
							aValue = attrVal.get(akey);
						}
					}
				} catch (Exception e) {
				}
			}
			result = aValue;
		}
		return result;
	}

	/**
	 * Save the page and start address of a memory view to
	 * {@link #pageexpr} and the launch configuration.
	 * 
	 * @param siteId
	 *            the unique id of a memory view
	 * @param tdm
	 *            the thread DMC of the memory view
	 * @param page
	 *            the memory page, or null
	 * @param addr
	 *            the start address
	 * 
	 * @see #getPageExpr
	 */
	public void setPageExpr(String siteId, ThreadDMContext tdm, String page,
			String addr) {
		if (tdm == null)
			return;
		// For example, page null and addr "0x10" are stored as "@@0x10".
		String v = (page != null ? page : "") + "@@" + addr;
		save(pageExprKey(siteId, tdm), v, Mem_View_PageExpr_ID, pageexpr, tdm);
	}

	/**
	 * Get a saved page and start address of a memory view.
	 * 
	 * @param siteId
	 *            the unique id of a memory view
	 * @param tdm
	 *            the thread DMC of the memory view
	 * @return null if not saved, otherwise the saved value split at "@@";
	 *         an empty page is returned as null
	 * @see #setPageExpr
	 */
	public String[] getPageExpr(String siteId, ThreadDMContext tdm) {
		if (tdm == null)
			return null;
		String v = load(pageExprKey(siteId, tdm), Mem_View_PageExpr_ID, pageexpr, tdm);
		if (v != null) {
			// split drops trailing empty strings, so "P@@" becomes ["P"] and the page is kept. An
			// addr that contains "@@" yields more than two parts.
			String[] ans = v.split("@@");
			if (ans != null && ans.length >= 2 && ans[0] != null
					&& ans[0].isEmpty())
				ans[0] = null;
			return ans;
		}
		return null;
	}

	/**
	 * Reads a display format from the "com.ti.ccstudio.debug.ui.displayFormats"
	 * launch config attribute, keyed by thread name and memory page.
	 */
	static String fmtFromOldMap(ILaunchConfiguration cfg, ThreadDMContext tdm,
			int memoryPage) {
		if (cfg != null) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> map = cfg.getAttribute(
						"com.ti.ccstudio.debug.ui.displayFormats", (Map) null);
				if (map == null)
					return null;

				// Older attribute key format, for example "CPU@##separator##@0".
				return map.get(tdm.getDisplayName() + "@##separator##@"
						+ memoryPage);
			} catch (CoreException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Save the display format of a memory page of a memory view.
	 */
	public void setDefaultDisplayFormat(String siteId, ThreadDMContext tdm,
			int memoryPage, String format) {
		if (tdm == null)
			return;
		save(displayFormatKey(siteId, tdm, memoryPage), format, Mem_View_Format_ID,
				defaultDisplayFormat, tdm);
	}

	public String getDefaultDisplayFormat(String siteId, ThreadDMContext tdm,
			int memoryPage) {

		if (tdm == null)
			return null;

		// 1. retrieve from memory map
		String displayFormatName = load(displayFormatKey(siteId, tdm, memoryPage),
				Mem_View_Format_ID, defaultDisplayFormat, tdm);

		// 2. find from launch config
		if (displayFormatName == null) {
			// Used only when the current map has nothing for this key.
			ILaunchConfiguration cfg = getLaunchConfiguration(tdm);
			if (cfg != null) {
				try {
					@SuppressWarnings("unchecked")
					Map<String, String> map = cfg.getAttribute(
							"com.ti.ccstudio.debug.ui.displayFormats",
							(Map) null);
					if (map != null)
						displayFormatName = map.get(tdm.getDisplayName()
								+ "@##separator##@" + memoryPage);

				} catch (CoreException e) {
				}
			}

			// 3. return null if none found
		}
		return displayFormatName;
	}

	static ILaunchConfiguration getLaunchConfiguration(ThreadDMContext tdm) {

		if (tdm != null) {
			ApplicationDMContext applicationDMContext = DMContexts
					.getAncestorOfType(tdm, ApplicationDMContext.class);

			// Without a launch there is no configuration, so save keeps values in memory only and
			// load finds nothing more.
			if (applicationDMContext == null
					|| applicationDMContext.launch == null)
				return null;

			return applicationDMContext.launch.getLaunchConfiguration();
		}
		return null;
	}

	static ILaunchConfigurationWorkingCopy getLaunchCfgEditableCopy(
			ThreadDMContext tdm) {
		ILaunchConfiguration cfg = getLaunchConfiguration(tdm);
		if (cfg != null) {
			try {
				return cfg.getWorkingCopy();
			} catch (CoreException e) {
				return null;
			}
		}
		return null;
	}
}
