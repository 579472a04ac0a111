package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.util.ProjectUIUtils;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Action to flash the build output (.sli image) of an SLImageCreator enabled
 * project to serial flash. This action will be on the context menu for the
 * project.
 */
public class FlashSliFileAction extends FlashFileAction {
    static final String WIFI_CONFIG = "ti_drivers_net_wifi_config.json"; //$NON-NLS-1$

    /**
     * Product id used to look up the SDK version that decides which SLImageCreator command to run.
     */
    static final String SIMPLE_LINK_PRODUCT_ID = "com.ti.SIMPLELINK_CC32XX_SDK"; //$NON-NLS-1$

    /**  The context project  */
    private IProject project = ProjectUIUtils.findContextProject();

    /**  The .sli file to flash  */
    private File sliFile;

    /**  The ti_drivers_net_wifi_config.json file passed to the tool  */
    private File jsonFile;

    /**  The image creator tool  */
    private File imageCreatorTool;

    /**  Whether the SimpleLink SDK has support for the syscfg command of
     *  SLImageCreator  */
    private boolean useNewCommand;

    /**
     * A private inner class that wraps a dialog with a text box in it.
     *
     */
    private class TextDialog extends Dialog {
        /**  The printable text box  */
        Text textBox;

        /**
         * Constructor that simply stubs the parent shell to the inherited class.
         *
         * @param parentShell The parent shell.
         */
        public TextDialog(Shell parentShell) {
            super(parentShell);
            // Remove the close button from the shell style
            setShellStyle(getShellStyle() & ~SWT.CLOSE);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            getShell().setText("Loading .sli Image File");
            textBox = new Text(composite, 2898);
            textBox.setEditable(false);
            textBox.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            textBox.setFont(JFaceResources.getTextFont());
            GridData data = new GridData();
            data.heightHint = 300;
            data.widthHint = 600;
            textBox.setLayoutData(data);
            return composite;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, "Done", true);
            // Done stays disabled until the command finishes or a check fails. With the close button
            // removed from the shell, the dialog cannot be dismissed this way while the tool runs.
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }

        /**
         * A private inner function to allow the closing button to be pressed
         */
        private void done() {
            // The Done button is re-enabled on the UI thread because done() is called from the
            // invoker thread, or before open() has created the button.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
            });
        }

        /**
         * Invoked by the invoking thread to print to the dialog's text box
         * @param text The text to print
         */
        public void println(String text)
        {
            // Called from the invoker and printer threads, so the append is posted to the UI
            // thread. On the error paths in run() it executes inside dialog.open(), after
            // createDialogArea has created textBox.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Output can still arrive after the dialog has been closed and its widgets
                    // disposed.
                    if (textBox.isDisposed())
                        return;
                    textBox.append(text + "\n");
                }
            });
        }
    }

    /**
     * Constructor Invoked to initialize this action with the current Image Creator project
     */
    public FlashSliFileAction() {
        // Paths and the tool are resolved once, here. run() checks them again because the files
        // may change after the action is built.
        if (project == null || !ProjectCoreUtils.isImageCreatorEnabledProject(project)) {
            setEnabled(false);
            setText("Load SLI Image (invalid project)");   
        }
        else
        {
            // The json file is only required for the syscfg command; the older image command takes
            // the .sli file alone.
            useNewCommand = decideUseNewCommand();
            if (useNewCommand)
            {
                IPath jsonPath = FlashSliFileAction.getJsonLocation(project);
                if (jsonPath == null || !jsonPath.toFile().exists())
                {
                    setEnabled(false);
                    setText("Load SLI Image (json file not found)");       
                    return;
                }
                jsonFile = jsonPath.toFile();
            }
            IPath sliPath = FlashSliFileAction.getSliLocation(project);
            if (sliPath == null || !sliPath.toFile().exists())
            {
                setEnabled(false);
                setText("Load SLI Image (file not found)");
            }
            else
            {
                sliFile = sliPath.toFile();
                imageCreatorTool = FlashSliFileAction.getImageCreatorTool(project);
                if (imageCreatorTool == null)
                {
                    setEnabled(false);
                    setText("Load SLI Image (tool not found)");
                }
                else                  
                    setText("Load SLI Image to Serial Flash");            
            }
        }
    }

    /**
     * Invoked by the Constructor, determines if, due to the version of the
     * SimpleLink SDK, the new syscfg command of SLImageCreator should be
     * used to load the SLI file
     * 
     * @return Whether or not to use the new syscfg command of SLImageCreator
     */
    private boolean decideUseNewCommand() {
        IConfiguration config = ProjectCoreUtils.getActiveBuildConfiguration(project);
        // If the configuration, SDK reference or product cannot be found, this defaults to the
        // syscfg command.
        if (config == null)
            return true;
        ProductReference simpleLink = ProjectCoreUtils.getProduct(SIMPLE_LINK_PRODUCT_ID, config);
        if (simpleLink == null)
            return true;
        IProduct product = simpleLink.getProduct();
        if (product == null)
            return true;
        // SDK 4.20.0 and every later version use syscfg; anything older falls back to the image
        // command.
        return !product.getVersion().isOlderThan(Version.parse("4.20.0"));
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        final TextDialog dialog = new TextDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
        if (project == null || !ProjectCoreUtils.isImageCreatorEnabledProject(project)) {
            dialog.println("ERROR: Invalid project.");
            dialog.done();
            dialog.open();
            return;
        }
        if (sliFile == null || !sliFile.exists()) {
            dialog.println("ERROR: Cannot locate .sli image file.");
            dialog.done();
            dialog.open();
            return;
        }
        // The json file is only checked when the syscfg command will be used.
        if (useNewCommand && (jsonFile == null || !jsonFile.exists()))
        {
            dialog.println("ERROR: Cannot locate " + WIFI_CONFIG + " file.");
            dialog.done();
            dialog.open();
            return;
        }
        if (imageCreatorTool == null || !imageCreatorTool.exists()) {
            dialog.println("ERROR: Cannot locate image loading tool.");
            dialog.done();
            dialog.open();
            return;
        }
        String[] args;
        if (useNewCommand)
        {        
            args = new String[] {
                imageCreatorTool.getAbsolutePath(), 
                "syscfg", 
                "program",
                "--file", sliFile.getAbsolutePath(),
                "--json", jsonFile.getAbsolutePath()
            };
        }
        else
        {
            args = new String[] {
                imageCreatorTool.getAbsolutePath(), 
                "image", 
                "program",
                "--file", sliFile.getAbsolutePath(),
            };
        }
        Thread invoker = new Thread() {
            @Override
            public void run() {
                // The space-joined string is only for display. ProcessBuilder receives each
                // argument separately, so paths that contain spaces are not split.
                dialog.println("Invoking command: " + String.join(" ", args) + "\n");
                ProcessBuilder pb = new ProcessBuilder(args);
                // Merging stderr into stdout lets the single StreamPrinter drain all of the tool's
                // output; an undrained second pipe could fill and stall the process.
                pb.redirectErrorStream(true);
                Process proc;
                try {
                    proc = pb.start();
                } catch (IOException e) {
                    dialog.println("Error: " + e.getMessage());
                    dialog.done();
                    return;
                }
                StreamPrinter outPrinter = new StreamPrinter(proc.getInputStream(), dialog);
                outPrinter.start();
                // Stays -2 only if waitFor was interrupted, so the final message still reports a
                // value.
                int exitVal = -2;
                try {                   
                    exitVal = proc.waitFor();
                    // Joining the printer after waitFor ensures every output line is queued before
                    // the completion line below.
                    outPrinter.join();
                } catch (InterruptedException e) {
                    dialog.println("Error: " + e.getMessage());
                }
                dialog.println("\nCommand completed with exit value: " + exitVal);
                dialog.done();
            }
        };
        // The invoker starts before open() because open() blocks on the modal dialog's event loop
        // until the user closes it.
        invoker.start();
        dialog.open();
        try {
            // Waits at most one second once the dialog has closed; the tool may still be running
            // after this returns.
            invoker.join(1000);
        } catch (InterruptedException e) {
            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", e.getMessage());
        }
    }

    /**
     * A private static function, detects the availability of the image creator tool in the given project
     * 
     * @param proj The project to check
     * @return The path to the imageCreator tool or null if not found
     */
    private static File getImageCreatorTool(IProject proj)
    {
        if (!ProjectCoreUtils.isImageCreatorEnabledProject(proj))
            return null;
        IConfiguration config = CTIProjectCoreUtils.getActiveBuildConfiguration(proj);
        if (config == null)
            return null;
        // An explicit ImageCreatorTool macro takes precedence; the tool under the SDK install
        // directory is only tried when it does not name an existing file.
        String result = CTIProjectCoreUtils.expandMacros("${ImageCreatorTool}", config);
        if (result != null && !result.isEmpty() && new File(result).isFile())
                return new File(result);
        // The executable carries the .exe suffix only on Windows.
        String toolName = Platform.OS_WIN32.equals(Platform.getOS()) ? "SLImageCreator.exe" : "SLImageCreator";
        result = CTIProjectCoreUtils.expandMacros("${COM_TI_SIMPLELINK_CC32XX_SDK_INSTALL_DIR}/source/ti/drivers/net/imagecreator/bin/" + toolName, config);
        if (result != null && !result.isEmpty() && new File(result).isFile())
                return new File(result);
        return null;
    }

    /**
     * A private, synchronized inner class that allows for the watching of the
     * stdout / stderr streams for stream printing
     *
     */
    private class StreamPrinter extends Thread {
        /**  The stream to watch  */
        BufferedReader in;
        /**  The output Text dialog to print to  */
        TextDialog out;

        /**
         * @param input The stream to watch
         * @param dialog  The output Text dialog to print to
         */
        public StreamPrinter(InputStream input, TextDialog dialog) {
            in = new BufferedReader(new InputStreamReader(input));
            out = dialog;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            String line;
            try {
                while ((line = in.readLine()) != null) {
                    synchronized (this) {
                        out.println(line);
                        notify();
                    }
                }
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * A private static function, detects the availability of the SLI image file in the given project
     * 
     * @param proj The project to check
     * @return The path to the SLI file or EMPTY if not found
     */
    private static IPath getSliLocation(IProject proj) {
        // Returns Path.EMPTY rather than null on failure, so callers also test whether the file
        // exists.
        if (!ProjectCoreUtils.isImageCreatorEnabledProject(proj))
            return Path.EMPTY;
        IConfiguration config = CTIProjectCoreUtils.getActiveBuildConfiguration(proj);
        if (config == null)
            return Path.EMPTY;
        // The artifact name may contain build macros, so it is expanded before the file name is
        // built.
        String artifact = ProjectCoreUtils.expandMacros(config.getArtifactName(), config);
        if (artifact == null || artifact.isEmpty())
            return Path.EMPTY;
        // For an artifact name "app" this yields <build dir>/syscfg/app.sli.
        return ProjectCoreUtils.getBuildDirectory(config).append("syscfg").append(artifact + ".sli");
    }
    
    /**
     * A private static function, detects the availability of the wifi config file in the given project
     * 
     * @param proj The project to check
     * @return The path to the wifi config file or EMPTY if not found
     */
    private static IPath getJsonLocation(IProject proj) {
        if (!ProjectCoreUtils.isImageCreatorEnabledProject(proj))
            return Path.EMPTY;
        IConfiguration config = CTIProjectCoreUtils.getActiveBuildConfiguration(proj);
        if (config == null)
            return Path.EMPTY;
        // Yields <build dir>/syscfg/ti_drivers_net_wifi_config.json, beside the .sli image.
        return ProjectCoreUtils.getBuildDirectory(config).append("syscfg").append(FlashSliFileAction.WIFI_CONFIG);
    }
}
