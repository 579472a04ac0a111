/*
 * Provides static helpers for the memory view's load, save and fill actions, plus expression
 * evaluation and rendering naming. Each no-argument action opens its dialog, using a per-action
 * dialog settings section, and passes the entered parameters to a matching overload. That overload
 * wraps them in a DSF query and queues it on the session's executor without waiting. Failures in
 * these actions are logged rather than shown. Expression evaluation blocks the caller for up to
 * TIME_OUT milliseconds, and rendering names draw numbers from one counter shared by all rendering
 * types.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.memoryserver.AddressUtil;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.ExpressionEvaluationEventListener;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.MemoryDumperWizardDialog;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.MemoryFillDialog;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;

import java.math.BigInteger;
import java.text.MessageFormat;

import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingType;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class TIMemoryUIUtil {

	public static final int TIME_OUT = 2000;
	
	/**
	 * Next number appended to rendering names; shared by every rendering type and only changed
	 * while holding renderingCountLock.
	 */
	private static int renderingCount = 1;

	private static Object renderingCountLock = new Object();
	
	public static final String MEMORY_BROWSER_ID = "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"; //$NON-NLS-1$
	public static final String MEMORY_RENDERING_ID = "com.ti.ccstudio.memory.ui.view.rendering"; //$NON-NLS-1$
	
	public static final String RENDERING_PROP_MEMORY_ANALYSIS = "com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis"; //$NON-NLS-1$
	public static final String RENDERING_PROP_CACHE_HIGHLIGHT = "com.ti.ccstudio.debug.ui.memoryView.rendering.cacheHighlighting"; //$NON-NLS-1$
	public static final String RENDERING_PROP_CACHE_LINE_COLORING = "com.ti.ccstudio.debug.ui.memoryView.rendering.cacheLineColoring"; //$NON-NLS-1$
	public static final String RENDERING_PROP_VIRTUAL_PHYSICAL_VIEW = "com.ti.ccstudio.debug.ui.memoryView.rendering.memoryView"; //$NON-NLS-1$


	/**
	 * Evaluate the expression synchronously from the running TI target
	 * 
	 * A null value will be returned if there is no thread context or
	 * no result arrived in time
	 * 
	 * @param expression the expression to be evaluated
	 * @param tdm the thread context
	 * 
	 * @return the value for the expression
	 * 
	 */
	public static BigInteger syncEvaluateExpressionToBigInteger(String expression, ThreadDMContext tdm) throws Exception {
		// The lock is a fresh object per call, so concurrent evaluations never wait on each other.
		// The listener receives the one-slot result array and this lock.
		long previousTime = 0;
		
		IExpressionEvaluationData[] result = new IExpressionEvaluationData[] {null};
		BigInteger value = null;
		Object expressionEvaluationLock = new String("ExpressionEvalLock"); //$NON-NLS-1$
		
		if (tdm == null)
			return value;
		
		// The request is issued while holding the lock, so the listener cannot notify before this
		// thread is waiting.
		synchronized (expressionEvaluationLock) {
			tdm.getTask().getExpressionEvaluator().requestEvaluation(
					expression,
					new ExpressionEvaluationEventListener(result, expressionEvaluationLock),
					false);
			
			previousTime = System.currentTimeMillis();
			
			try {
				// Returns when notified or after TIME_OUT milliseconds; an interrupt is ignored,
				// and the method goes on to check the result.
				expressionEvaluationLock.wait(TIME_OUT);
			} catch (InterruptedException e) {
			}
		}
		
		// A timeout is only logged. For example, if wait returns after 2000 ms with no result, the
		// error is logged, result[0] is still null, and the method returns null.
		if( (System.currentTimeMillis() - previousTime) >= TIME_OUT) {
			Status status = new Status(
					IStatus.ERROR,
					"com.ti.ccstudio.debug.ui", //$NON-NLS-1$
					0,
					"Time out for evaluating expression " + expression, //$NON-NLS-1$
					null);
			CCSDebugPlugin.log(status);
		}
			

		// A non-empty error message from the engine is logged and then thrown as a
		// RuntimeException.
		if (result[0] != null) {
			String errorMessage = result[0].getErrorMessage();
			if ( (errorMessage != null) && (errorMessage.length() > 0) ) {
				CCSDebugPlugin.log(expression + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
				throw new RuntimeException(expression + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
			}
			else {
				try {
					// Any failure while walking the lvalue down to its 64-bit DSP value is logged
					// and rethrown as a RuntimeException with the expression in the text.
					value = AddressUtil.createBigInteger(result[0].getLValue().getValue().getDspValue().toLongLong());
				} catch (Exception e) {
					CCSDebugPlugin.log(expression + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
					throw new RuntimeException(expression + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
				}
			}
		}

		return value;
	}
	
	public static void saveMemory() {
		ThreadDMContext currentDMContext = DebugUIUtils.getActiveDebugThreadDMContext();
		LoadSaveMemoryWizard wizard = new LoadSaveMemoryWizard(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
				DebugUITools.getDebugContext(), 
				currentDMContext, 
				2);
		// The wizard reads and stores its field values in this section, which is created the first
		// time the action is used.
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection("MemoryDumperSaveAction"); //$NON-NLS-1$
        if (section == null) {
            section = workbenchSettings.addNewSection("MemoryDumperSaveAction"); //$NON-NLS-1$
        }
		wizard.setDialogSettings(section);
		MemoryDumperWizardDialog dialog = new MemoryDumperWizardDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
		dialog.setMinimumPageSize(150, 50);
		dialog.setTitle(wizard.getWindowTitle());
		dialog.create();
		if(dialog.open() != WizardDialog.OK) return;
		try {
			LoadSaveMemoryOperationParameters userData = dialog.getData();
			Path inputPath = new Path(userData.getPath());
	    	// A relative path is still accepted; the user is only told the absolute path where the
	    	// file will be written.
	    	if (!inputPath.isAbsolute()) { 
	    		MessageDialog.openInformation(
	    		PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
	    		CCSDebugUIMessages.MemorySave_dialog_title, 
	    		MessageFormat.format(CCSDebugUIMessages.MemorySave_Destination_Info_Msg, userData.getAbsolutePath()));
	    	}
	    	TIMemoryUIUtil.saveMemory(DebugUIUtils.getActiveDebugThreadDMContext(), dialog.getData());

		} catch (Exception e) {
			// Any exception from reading the parameters or queuing the save is logged, not shown
			// to the user.
			Status status = new Status(
					IStatus.ERROR,
					"com.ti.ccstudio.debug.ui", //$NON-NLS-1$
					0,
					"Failed to save memory.\n" + e.getMessage(), //$NON-NLS-1$
					e);
			CCSDebugUIPlugin.log(status);
		}		
	}	

	public static void loadMemory() {
		ThreadDMContext currentDMContext = DebugUIUtils.getActiveDebugThreadDMContext();
		LoadSaveMemoryWizard wizard = new LoadSaveMemoryWizard(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
				DebugUITools.getDebugContext(), 
				currentDMContext, 
				1);
		// Load uses its own settings section, so its remembered values stay apart from save and
		// fill.
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection("MemoryDumperLoadAction"); //$NON-NLS-1$
        if (section == null) {
            section = workbenchSettings.addNewSection("MemoryDumperLoadAction"); //$NON-NLS-1$
        }
		wizard.setDialogSettings(section);
		MemoryDumperWizardDialog dialog = new MemoryDumperWizardDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
		dialog.setMinimumPageSize(150, 50);
		dialog.setTitle(wizard.getWindowTitle());
		dialog.create();
		if(dialog.open() != WizardDialog.OK) return;
		try {
			loadMemory(currentDMContext,dialog.getData());
		} catch (Exception e) {
			Status status = new Status(
					IStatus.ERROR,
					"com.ti.ccstudio.debug.ui", //$NON-NLS-1$
					0,
					"Failed to load memory.\n" + e.getMessage(), //$NON-NLS-1$
					e);
			CCSDebugUIPlugin.log(status);
		}
	}

	public static void fillMemory() {
		MemoryFillDialog dialog = new MemoryFillDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
				DebugUITools.getDebugContext());
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection("MemoryDumperFillAction"); //$NON-NLS-1$
        if (section == null) {
            section = workbenchSettings.addNewSection("MemoryDumperFillAction"); //$NON-NLS-1$
        }
        dialog.setDialogSettings(section);
		dialog.create();
		// A cancelled dialog leaves memory untouched.
		if(dialog.open() != WizardDialog.OK) return;
		try {
			fillMemory(DebugUIUtils.getActiveDebugThreadDMContext(), dialog.getData());
		} catch (Exception e) {
			Status status = new Status(
					IStatus.ERROR,
					"com.ti.ccstudio.debug.ui", //$NON-NLS-1$
					0,
					"Failed to fill memory.\n" +e.getMessage(), //$NON-NLS-1$
					e);
			CCSDebugUIPlugin.log(status);
		}
	}

	public static void fillMemory(ThreadDMContext  currentDMContext,LoadSaveMemoryOperationParameters data) throws Exception {
		// A missing context or session ends the call silently. Otherwise the query is only queued
		// on the session executor, and the method returns before the engine reports any status.
		if(currentDMContext == null) return;
		DsfSession session = DsfSession.getSession(currentDMContext.getSessionId());
		if(session == null) return;

		Query<Object> query = new FillMemoryQuery(currentDMContext,data);
		session.getExecutor().execute(query);
	}

	public static void  saveMemory(ThreadDMContext  currentDMContext,LoadSaveMemoryOperationParameters data) throws Exception {
		if(currentDMContext == null) return;
		DsfSession session = DsfSession.getSession(currentDMContext.getSessionId());
		if(session == null) return;

		Query<Object> query = new SaveMemoryQuery(currentDMContext,data);
		session.getExecutor().execute(query);
	}

	public static void loadMemory(ThreadDMContext  currentDMContext,LoadSaveMemoryOperationParameters data) throws Exception {
		if(currentDMContext == null) return;
		DsfSession session = DsfSession.getSession(currentDMContext.getSessionId());
		if(session == null) return;

		Query<Object> query = new LoadMemoryQuery(currentDMContext,data);
		session.getExecutor().execute(query);
	}
	
	/**
	 * This method returns an unique rendering name. This name consists of the rendering
	 * type label and a number. If no label can be retrieved for the provided rendering,
	 * a default label will be used. The number makes the name unique.
	 * 
	 * @param rendering	MemoryRendering
	 * @return	String
	 */
	public static String getUniqueRenderingName(IMemoryRendering rendering) {
		// Holding the lock makes the label lookup and the increment one step, so two renderings
		// never get the same number.
		String renderingName = ""; //$NON-NLS-1$

		synchronized( renderingCountLock )
		{
			IMemoryRenderingType renderingType = 
				DebugUITools.getMemoryRenderingManager().getRenderingType( rendering.getRenderingId() );
			
			if ( renderingType != null )
			{
				renderingName = renderingType.getLabel();
			}
			
			// When the rendering type is unknown or its label is empty, the view's default
			// instance title is used instead.
			if ( renderingName.length() == 0 )
			{
				renderingName = CCSDebugUIMessages.MemoryView_instance_title;
			}
			
			// For example, with a label "Hex" and a counter of 3, the name is "Hex 3" and the next
			// name ends in 4.
			renderingName += " " + renderingCount; //$NON-NLS-1$
			
			renderingCount++;
		}
		
		return renderingName;
	}

}
