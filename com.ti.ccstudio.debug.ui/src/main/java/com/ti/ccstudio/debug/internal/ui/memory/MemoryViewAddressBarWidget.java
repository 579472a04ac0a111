package com.ti.ccstudio.debug.internal.ui.memory;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The address bar of a memory browser: its expression field, whose entries are the expressions gone to, the most
 * recent first. The history menu goes to the expression chosen from it.
 */
public class MemoryViewAddressBarWidget {

	private final MemoryBrowser fBrowser;
	private final Combo fExpression;
	private Menu fHistoryMenu;

	public MemoryViewAddressBarWidget(MemoryBrowser browser, Combo expression) {
		fBrowser = browser;
		fExpression = expression;
	}

	public String[] getHistory() {
		return fExpression.getItems();
	}

	/**
	 * The menu is made once and filled with the history each time it shows.
	 */
	public Menu getHistoryMenu() {
		if (fHistoryMenu == null || fHistoryMenu.isDisposed()) {
			fHistoryMenu = new Menu(fExpression.getShell(), SWT.POP_UP);
			fHistoryMenu.addListener(SWT.Show, e -> {
				for (MenuItem item : fHistoryMenu.getItems())
					item.dispose();
				for (String expression : getHistory()) {
					MenuItem item = new MenuItem(fHistoryMenu, SWT.PUSH);
					item.setText(expression);
					item.addListener(SWT.Selection, s -> fBrowser.performGo(false, expression, null));
				}
			});
		}
		return fHistoryMenu;
	}
}
