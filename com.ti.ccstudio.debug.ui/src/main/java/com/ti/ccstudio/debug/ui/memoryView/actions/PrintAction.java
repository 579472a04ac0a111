/*
 * Prints a rendering's text, as CopyAction builds it for the selected or all data, on the printer
 * the user picks, one text line per printed row. The page is left after the top margin and a new
 * one is started whenever the next line would cross the bottom margin. The printer, font and GC
 * made in run are disposed in the finally block, also when the job cannot start.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

/**
 * Prints the selected or all shown data of a rendering, with the addresses of the rows, on the printer the user
 * chooses.
 */
public class PrintAction extends Action {

	private final Rendering fRendering;
	private final boolean fAll;

	public PrintAction(Rendering rendering, boolean all) {
		super(CopyAction.getLabel(all, false));
		fRendering = rendering;
		fAll = all;
	}

	@Override
	public void run() {
		String text = CopyAction.getText(fRendering, fAll, true);
		// Empty text returns before the print dialog is shown.
		if (text.isEmpty())
			return;
		PrinterData data = new PrintDialog(fRendering.getShell()).open();
		// The print dialog gives null when the user cancels it.
		if (data == null)
			return;
		Printer printer = new Printer(data);
		// The font is made again on the printer device, since an SWT font belongs to one device.
		Font font = new Font(printer, fRendering.getFont().getFontData());
		GC gc = null;
		try {
			if (!printer.startJob(CCSDebugUIMessages.PrintAction_jobName))
				return;
			gc = new GC(printer);
			gc.setFont(font);
			Rectangle area = printer.getClientArea();
			// Half an inch of the printer's vertical resolution serves as left, top and bottom
			// margin, e.g. 600 dpi gives 300 pixels.
			int margin = printer.getDPI().y / 2;
			int lineHeight = gc.getFontMetrics().getHeight();
			int y = margin;
			printer.startPage();
			for (String line : text.split(System.lineSeparator())) {
				// E.g. a height of 6600, margin 300 and lines of 50: a line at y 6300 would end at
				// 6350, past 6300, so it goes on a new page.
				if (y + lineHeight > area.height - margin) {
					printer.endPage();
					printer.startPage();
					y = margin;
				}
				gc.drawString(line, margin, y);
				y += lineHeight;
			}
			printer.endPage();
			printer.endJob();
		} finally {
			if (gc != null)
				gc.dispose();
			font.dispose();
			printer.dispose();
		}
	}
}
