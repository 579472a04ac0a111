package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.internal.ui.CCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.service.ApplicationService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.ccstudio.system.setup.internal.ITargetConfigurationFile;
import com.ti.ccstudio.system.setup.internal.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.ui.views.internal.ConnectedProbeData;
import com.ti.ccstudio.system.setup.ui.views.internal.ConnectedProbeDataModifier;
import com.ti.ccstudio.system.setup.ui.views.internal.ConnectedProbesData;
import com.ti.ccstudio.system.setup.ui.views.internal.ConnectedTargetsView;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * <b>DebugSelectedProbesHandler</b> launches multiple probe sessions in a single CCXML file.
 */
public class DebugSelectedProbesHandler extends AbstractDebugHandler {

    /** Target Config and Launch Config naming */
    private static final String TARGET_CONFIG_DIRECTORY_NAME = "ConnectedTargetsView";
    /**
     * The launch configuration below is also created under the TARGET_CONFIG_FILENAME name, so the
     * .launch and the .ccxml share one name.
     */
    private static final String TARGET_CONFIG_FILENAME        = "Connected_Targets_View.ccxml";
    private static final String LAUNCH_CONFIG_NAME            = "Connected_Targets_View.ccxml";
    
    /** Connection and device naming */
    private static final String TIXDS110_DEBUG_PROBE_SELECTION    = "Debug Probe Selection";
    /**
     * Property names are matched by exact text in findPropertyByName, so this string must match
     * the connection's property name, leading dashes included.
     */
    private static final String TIXDS110_DEBUG_PROBE_SERIAL_NUMBER = "-- Enter the serial number";

    
    /**
     * Overrides AbstractDebugHandler doExecute.
     * 
     * @param threadDmcs           the thread data model context
     * @param event                the execution event passed in
     * @throws ExecutionException  the exception raised
     */
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {

        // Check that the Connected Targets View is open and active (should be)
        String sourcePartId = HandlerUtil.getActivePartId(event);
        // The handler acts only when invoked from the Connected Targets view; from any other part
        // it returns without a message.
        if (!sourcePartId.equals("com.ti.ccstudio.system.setup.ui.views.ConnectedTargetsView"))
            return;
        
        // Update Connected Targets Model and check if any changes were detected.
        String dialogTitle = "Launching: Connected Targets View";
        IViewPart part = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().findView(sourcePartId);
        final ConnectedTargetsView viewPart = (ConnectedTargetsView) part;                                  // UI access
        // The runnable can only capture effectively final locals, so the refresh result is handed
        // back through this holder.
        AtomicReference<Boolean> viewWasDirtyResult = new AtomicReference<Boolean>();
        // syncExec blocks until run() has finished, so the value is set before it is read below.
        Display.getDefault().syncExec(new Runnable() {                                                     // Refresh from UI thread
            public void run() {
                viewWasDirtyResult.set(viewPart.refreshView());
            }
        });
        boolean viewWasDirty = viewWasDirtyResult.get();
        if (viewWasDirty) {
            // Possibility exists for stale debug session selections, ask user if they want to continue.
            String dirtyPrompt = "Warning:\n\nConnected Targets have just updated. Do you wish to continue launching?"; 
            if (!CCSDebugUIDelegate.INSTANCE.openYesNoQuestion(dialogTitle, dirtyPrompt))
                return;  // User cancelled launching given stale selections
        }
        
        // Retrieve the selected probes from Connected Targets Model for launching.
        ConnectedProbesData probesData = viewPart.getProbesData();
        List<ConnectedProbeData> launchingProbes = probesData.getLaunchingProbes();
        // Every probe is validated before any file is written, so an invalid selection leaves the
        // user config directory untouched.
        String errorMessage = runPreLaunchTests(probesData);
        if (errorMessage != null) {
            CCSDebugUIDelegate.INSTANCE.openError(dialogTitle, errorMessage);
            return;  // Errors found when validating probes to launch
        }
        
        // Create default target configuration (to be built from scratch)
        IPath resultTCPath = createDefaultTargetConfig();
        if (resultTCPath == null) {
            errorMessage = "Error:\n\nUnexpected error when creating empty target configuration file to be used for debugging Connected Targets.";
            CCSDebugUIDelegate.INSTANCE.openError(dialogTitle, errorMessage);
            return;  // Returning with no results found as no probes can be launched without a default configuration.
        }

        // Setup/add in selected probes, as well as, related connections and devices from selected projects.
        String[] connectionNames = setupTargetConfig(resultTCPath, launchingProbes);
        // The array always has one slot per launching probe, so the size check only fails when
        // nothing is launching; slots for probes without a project stay null.
        if (connectionNames == null || connectionNames.length == 0 || connectionNames.length != launchingProbes.size()) {
            errorMessage = "Error:\n\nUnexpected error when setting up connections/devices, in the target configuration file to be used for debugging Connected Targets.\n\nVerify that all projects to debug have valid target configuration (.ccxml) files.";
            CCSDebugUIDelegate.INSTANCE.openError(dialogTitle, errorMessage);
            return;  // Returning with no results found as no probes can be launched without a configured connection.
        }

        // Create default launch configuration (to be built from scratch)
        ILaunchConfiguration resultLC = createDefaultLaunchConfig(resultTCPath);
        if (resultLC == null) {
            errorMessage = "Error:\n\nUnexpected error when creating empty launch configuration file to be used for debugging Connected Targets.";
            CCSDebugUIDelegate.INSTANCE.openError(dialogTitle, errorMessage);
            return;  // Returning with no results found as no probes can be launched without a default configuration.
        }
        
        // Setup/add in launch configuration settings related to connections and devices for selected projects.
        boolean launchConfigSuccess = setupLaunchConfig(resultLC, launchingProbes, connectionNames);
        if (!launchConfigSuccess) {
            errorMessage = "Error:\n\nUnexpected error when setting up the launch configuration settings, to be used for debugging Connected Targets.\n\nVerify that all projects to debug have valid launch/debug configuration (.launch) files.";
            CCSDebugUIDelegate.INSTANCE.openError(dialogTitle, errorMessage);
            return;  // Returning with no results found as no probes can be launched without launch settings.
        }

        // Finally, trigger the launch now that both the Target Configuration and Launch Configurations
        // have been setup properly.  Launch method requires a reference to the Target Config file object.
        ITargetConfigurationFile targetConfigFile = CCSLauncher.getTargetConfigurationFile(resultTCPath.toOSString());
        // If the file cannot be resolved as a target configuration, nothing is launched and no
        // message is shown.
        if (targetConfigFile != null) {
            CCSLauncher.launch(targetConfigFile);
        }
    }

    /**
     *  Loops over the selected probes and performs pre-launch sanity checks.
     *  
     *  @param modelData     model data being tested for launch
     *  @return errorMessage the error message found or null if no errors
     */
    private String runPreLaunchTests(ConnectedProbesData modelData) {
        String errorMessage = null;
        // Check that at least one connected probe exists
        if (modelData.getConnectedData().size() < 1) {
            errorMessage = "Error:\n\nNo connected probes have been detected.";
            return errorMessage;
        }
        if (!modelData.isLaunchable()) {
            // Check that selected connected probes to be launched exist
            errorMessage = "Error:\n\nAll connected probes have Debug set to false.\n\nBefore launching a Connected Targets debug session, probe(s) must have an associated project and have Debug set to true.";
            return errorMessage;
        }
        // Check that selected connected probes are compatible
        List<ConnectedProbeData> launchingProbes = modelData.getLaunchingProbes();
        for (ConnectedProbeData probe : launchingProbes) {
            // Only connections of exactly this type pass; the first other type stops validation.
            if (!probe.getProbeType().equals("TIXDS110_Connection")) {
                errorMessage = "Error:\n\nCurrently, only XDS110 probes are supported for launching Connected Targets debug sessions.\n\n";
                errorMessage += String.format("Probe:  ID=%d  Connection=%s  S/N=%s", probe.getProbeID(), probe.getProbeType(), probe.getSerialNumber());
                return errorMessage;  // Return from first incompatible probe
            }
        }
        // Check that selected connected probes would be unique to be launched together
        for (int i = 0; i < launchingProbes.size(); i++) {
            ConnectedProbeData firstProbe = launchingProbes.get(i);
            for (int j = i+1; j < launchingProbes.size(); j++) {
                ConnectedProbeData secondProbe = launchingProbes.get(j);
                if (firstProbe.matchProbe(secondProbe, false)) {
                    errorMessage = "Error:\n\nProbes with the same connection type and serial number cannot be launched at the same time.\n\n" +
                                   "Modify an XDS110 probe's serial number using the xdsdfu utility found in the .../ccs_base/common/uscif/xds110/ directory of your CCS installation. View the ReadMe file there for instructions.\n\n";
                    errorMessage += String.format("Probe:  ID=%d  Connection=%s  S/N=%s\n", firstProbe.getProbeID(), firstProbe.getProbeType(), firstProbe.getSerialNumber());
                    errorMessage += String.format("Probe:  ID=%d  Connection=%s  S/N=%s", secondProbe.getProbeID(), secondProbe.getProbeType(), secondProbe.getSerialNumber());
                    return errorMessage;  // Return from first duplicate probe pairs found
                }
            }
        }
        // Check that associated projects exist in workspace and are right type of project
        for (ConnectedProbeData probe : launchingProbes) {
            String projectName = probe.getAssociatedProject();
            if (projectName == null || projectName.length() == 0) {
                // Probe has no associated project
                errorMessage = "Error:\n\nProbe has no associated project.\n\nBefore launching a Connected Targets debug session, probe(s) must have an associated project and have Debug set to true.\n\n";
                errorMessage += String.format("Probe:  ID=%d  Connection=%s  S/N=%s", probe.getProbeID(), probe.getProbeType(), probe.getSerialNumber());
                return errorMessage;
            }
            // Check here that the project is still good
            IProject project = CCSLaunchConfig.findProject(projectName);
            // A project must exist, be open and produce an executable; one message covers all
            // three cases.
            if (project == null || !project.isAccessible() || !ProjectCoreUtils.isExecutableProject(project)) {
                // All other reasons are entirely some kind of project context problem encountered
                errorMessage = "Error:\n\nProbe's associated project does not exist in workspace, or is closed, or has a non-executable output type.\n\n";
                errorMessage += String.format("Probe:  ID=%d  Connection=%s  S/N=%s  Project=%s", probe.getProbeID(), probe.getProbeType(), probe.getSerialNumber(), projectName);
                return errorMessage;
            }
            // Check that associated project is compatible with the connection
            if (!ConnectedProbeDataModifier.projectMatchesConnection(project, probe.getProbeType())) {
                // Project does not match connection
                errorMessage = "Error:\n\nProbe is not compatible with its associated project's connection.\n\nVerify the project's settings and/or active target configuration (.ccxml) file, to ensure that its connection matches the probe.\n\n";
                errorMessage += String.format("Probe:  ID=%d  Connection=%s  S/N=%s  Project=%s\n", probe.getProbeID(), probe.getProbeType(), probe.getSerialNumber(), projectName);
                return errorMessage;
            }
        }
        return null;  // If we got here, no errors were found while pre-launch testing!
    }
    
    /**
     *  Creates the default, empty Target Configuration .ccxml file to be used for building the launch configuration.
     *  
     *  @return the path to the new Target Configuration otherwise null
     */
    private IPath createDefaultTargetConfig() {
        // Fixed location: <user config dir>/ConnectedTargetsView/Connected_Targets_View.ccxml,
        // shared by every launch from this view.
        IPath resultTCDirectory = TargetConfigurationContentProvider.getUserConfigDir().append(TARGET_CONFIG_DIRECTORY_NAME);
        IPath resultTCPath = null;
        // The mkdirs result is ignored; if the folder still cannot be used, the IOException from
        // createSystemSetup makes this method return null.
        resultTCDirectory.toFile().mkdirs();    // Create sub-folder in the user config directory, if missing
        try {
            resultTCPath = DefaultSystemSetupGenerator.createSystemSetup(resultTCDirectory.toOSString(), TARGET_CONFIG_FILENAME);
        }
        catch (IOException e) {
            return null;  // User needs to handle error message
        }
        return resultTCPath;
    }
    
    /**
     *  Sets up the Target Connection .ccxml file with named connections and devices, containing the probe's serial number
     *  and related settings from the origin project's target Configuration file(s).
     * 
     *  @param targetConfigPath  the generated default path for the Target Configuration being set up
     *  @param launchingProbes   the probe data corresponding to the launching probes information
     *  @return connectionNames  the connection names found during setup, or null upon error
     */
    private String[]setupTargetConfig(IPath targetConfigPath, List<ConnectedProbeData> launchingProbes) {
        File resultCCXML = new File(targetConfigPath.toOSString());
        // Index i always refers to launchingProbes.get(i); setupLaunchConfig depends on that
        // pairing.
        String[] connectionNames = new String[launchingProbes.size()];  // We need the indexes to match
        SystemSetupEditor sse = null, sseProbe = null;
        try {
            sse = ApplicationService.getSystemSetupEditor(targetConfigPath.toOSString());
        }
        catch (HardwareDbException | IOException e) {
            // Only logged here; the null check below turns it into a failure.
            ProjectCorePlugin.log(e);
        }
        if (sse == null)
            return null;  // User needs to handle error message
        for (int i = 0; i < launchingProbes.size(); i++) {
            ConnectedProbeData probe = launchingProbes.get(i);
            
            // Set up a connection/device from the associated project, using probe info.
            if (probe.getAssociatedProject() != null && probe.getAssociatedProject().length() > 0) {
                String projectName = probe.getAssociatedProject();
                IProject project = CCSLaunchConfig.findProject(projectName);
                if (project != null && project.isAccessible()) {
                    // The project's active target configuration supplies the connection and device
                    // to copy.
                    IPath projectTCPath = TargetConfigurationManager.INSTANCE.getActiveTargetConfiguration(project);
                    if (projectTCPath != null && !projectTCPath.isEmpty()) {

                        // Load the selected project's target configuration.
                        try {
                            sseProbe = ApplicationService.getSystemSetupEditor(projectTCPath.toOSString());
                        }
                        catch (HardwareDbException | IOException e) {
                            ProjectCorePlugin.log(e);
                            return null;  // User needs to handle error message
                        }
                        if (sseProbe == null)
                            return null;  // User needs to handle error message

                        // Retrieve/load the connection (assume one) and all of its attributes to the launch config at hand
                        SystemSetupWriter.SetupItem connectionSI = sseProbe.getConnection();
                        Object[] projConnections = sseProbe.getChildren(sseProbe.getRoot());
                        Object currentConnection = null;
                        // The project .ccxml must hold exactly one top-level connection; zero or
                        // several make the whole setup fail.
                        if (connectionSI != null && projConnections.length == 1) {
                            // Copy connection values from the active targetConfiguration of the associated project.
                            Object projConnection = projConnections[0];
                            // The unsuffixed name is kept because the project's .launch attributes
                            // are stored under it.
                            connectionNames[i] = projConnection.toString(); // Save the origin connection name for launch setup
                            // For example, origin connection "XDS110_Conn" and probe ID 3 give
                            // "XDS110_Conn_3", so two probes from projects with the same
                            // connection get distinct names as long as their IDs differ.
                            String connectionName = projConnection.toString() + "_" + probe.getProbeID();  // naming source + probe
                            // A non-null result from addComponent is treated as failure.
                            if (sse.addComponent(null, connectionSI, connectionName, resultCCXML) != null) {
                                return null;  // User needs to handle error message
                            }
                            // The new connection is found again by its display name so its
                            // properties can be edited.
                            Object[] children = sse.getChildren(sse.getRoot());
                            for (Object c : children) {
                                if (c.toString().equals(connectionName)) {
                                    currentConnection = c;
                                    break;
                                }
                            }
                            if (currentConnection == null)
                                return null;  // User needs to handle error message
                            // Copy connection properties (and values) to closest match in selected probe connection.
                            for (SystemSetupEditor.AbstractProperty connPropFrom : sseProbe.getProperties(projConnection)) {
                                SystemSetupEditor.AbstractProperty connPropTo = sse.findPropertyByName(currentConnection, connPropFrom.name);
                                if (connPropTo == null)
                                    return null;  // User needs to handle error message
                                // Drop lists are read and written as selections (flag true); all
                                // other properties as plain values.
                                if (connPropTo instanceof SystemSetupEditor.DropListProperty) {
                                    // Drop list properties are copied as selections
                                    sse.setProperty(connPropTo.id, sseProbe.getProperty(connPropFrom.id, true), true);
                                }
                                else
                                    sse.setProperty(connPropTo.id, sseProbe.getProperty(connPropFrom.id, false), false);
                            }
                            // Set the appropriate connection values for the launching probe, which all differ from the origin connection
                            SystemSetupEditor.AbstractProperty probeSelect = sse.findPropertyByName(currentConnection, TIXDS110_DEBUG_PROBE_SELECTION);
                            if (probeSelect == null)
                                return null;  // User needs to handle error message
                            sse.setProperty(probeSelect.id, "1", true);
                            SystemSetupEditor.AbstractProperty probeSN = sse.findPropertyByName(currentConnection, TIXDS110_DEBUG_PROBE_SERIAL_NUMBER);
                            if (probeSN == null)
                                return null;  // User needs to handle error message
                            sse.setProperty(probeSN.id, probe.getSerialNumber(), false);
                            // Retrieve/load the device (assume one) to be launched for debugging.
                            SystemSetupWriter.SetupItem device = sseProbe.getDevice();
                            // The device is added as a child of the new connection; a project
                            // .ccxml without a device fails the setup.
                            if (device != null) {
                                if (sse.addComponent(currentConnection, device, "", resultCCXML) != null) {
                                    return null;  // User needs to handle error message
                                }
                            }
                            else {
                                return null;  // User needs to handle error message
                            }
                        }
                        else {
                            return null;  // User needs to handle error message
                        }
                    }
                    else {
                       return null;  // User needs to handle error message
                    }
                }
                else {
                    return null;  // User needs to handle error message
                }
                
            } // The if block above corresponds to:  project found in workspace to retrieve settings from.
            else {
                // Without a project, a probe is only accepted if it names a device; it is skipped here
                if (probe.getDevice() == null || probe.getDevice().length() <= 0)
                    return null;  // User needs to handle error message
            }
        } // for (int i = 0; i < launchingProbes.size(); i++) {
        
        // Made writable first so the full XML can replace the contents of an existing, possibly
        // read-only file.
        resultCCXML.setWritable(true);
        try (FileOutputStream os = new FileOutputStream(resultCCXML)) {
            // getBytes() encodes with the platform default charset.
            os.write(sse.getXmlText().getBytes());
        }
        catch (IOException e) {
            return null;  // User needs to handle error message
        }
        return connectionNames;  // Connection names found during file setup, necessary for launch setup
    }
    
    /**
     *  Creates the default, empty Launch Configuration .launch file to be setup for launching.
     *  
     *  @param targetConfigPath  the path to the file to use when creating the new Launch Configuration
     *  @return config           the Launch Configuration created for the file else null
     */
    private ILaunchConfiguration createDefaultLaunchConfig(IPath targetConfigPath) {

        // One-element array used as an out parameter for the validation cause; it is not inspected
        // here.
        LaunchValidationException[] cause = new LaunchValidationException[1];
        // See if a launch configuration exists, delete if found and re-create an empty one.
        ILaunchConfiguration[] configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(
                        TARGET_CONFIG_FILENAME, targetConfigPath, false, cause);
        // The previous configuration is deleted only when exactly one match is found.
        if (configs.length == 1) {
            try {  // clear all the current launch settings
                configs[0].delete();
            }
            catch (CoreException e) {
                return null;  // User needs to handle error message
            }
        }
        // A fresh holder so a cause from the lookup does not carry into creation.
        cause = new LaunchValidationException[1];
        // May return null; doExecute reports that case.
        return LaunchConfigurationFactory.INSTANCE.createConfiguration(TARGET_CONFIG_FILENAME, targetConfigPath, cause);
    }
    
    /**
     *  Sets up/duplicates the Launch Configuration attributes from the respective projects
     *  .launch settings, and copies them to the properly named sections found in the 
     *  current generated Target Configuration .ccxml file.
     *  
     *  @param config            the Launch Configuration to setup
     *  @param launchingProbes   the probe data corresponding to the launching probes information
     *  @param connectionNames   the connection names that matches the launching probes information
     *  @return boolean          true success false failure
     */
    private boolean setupLaunchConfig(ILaunchConfiguration config, List<ConnectedProbeData> launchingProbes, String[] connectionNames) {

        ILaunchConfigurationWorkingCopy wc;
        try {
            wc = config.getWorkingCopy();
        }
        catch (CoreException e) {
            return false;  // User needs to handle error message
        }
        CCSLaunchConfigWorkingCopy workingCopy = new CCSLaunchConfigWorkingCopy(wc);
        
        for (int i = 0; i < launchingProbes.size(); i++) {
            ConnectedProbeData probe = launchingProbes.get(i);
            
            // Set up from copying the connection/device attributes from the associated project.
            if (probe.getAssociatedProject() != null && probe.getAssociatedProject().length() > 0) {
                String projectName = probe.getAssociatedProject();
                IProject project = CCSLaunchConfig.findProject(projectName);
                if (project == null || !project.isAccessible())
                    return false;  // User needs to handle error message

                // Obtain the existing launch config from the project in order to duplicate its settings.
                LaunchValidationException[] cause = new LaunchValidationException[1];
                LaunchConfigurationFactory lcFactory = LaunchConfigurationFactory.INSTANCE;
                // Only the first configuration returned for the project is copied.
                ILaunchConfiguration[] configs = lcFactory.getLaunchConfiguration(project, true, cause);
                if (configs == null || configs.length <= 0)
                    return false;  // User needs to handle error message
                CCSLaunchConfig projectLC = new CCSLaunchConfig(configs[0]);

                // Copy/duplicate the connection and its attributes from the project
                String projConnName = connectionNames[i];                                    // saved during target config setup
                // Must build the same name as setupTargetConfig ("<origin>_<probe ID>") or the
                // copied attributes will not match a connection in the .ccxml.
                String probeConnName = projConnName + "_" + probe.getProbeID();              // naming source + probe
                // The origin connection's attributes are copied under the probe's connection name
                // in the shared working copy.
                if (!CCSLaunchConfigWorkingCopy.copyAttributes(projectLC, projConnName, workingCopy, probeConnName))
                    return false;  // User needs to handle error message
            }

            // Without a project, a probe is only accepted if it names a device; it is skipped here
            else {
                // Matches the rule in setupTargetConfig: without a project a probe must name a
                // device, and nothing is copied for it.
                if (probe.getDevice() == null || probe.getDevice().length() <= 0)
                    return false;  // User needs to handle error message
            }
        }
        try {
            wc.doSave();
        }
        catch (CoreException e) {
            return false;  // User needs to handle error message
        }
        return true;  // Successfully created launch configuration, ready for launching
    }

}
