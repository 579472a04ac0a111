/*
 * Looks up and makes saved launch configurations of the debugger's type, for a target
 * configuration file or for a workspace project. Each lookup scans every configuration of the type
 * for one attribute value; when none matches and creation is asked for, a new one is made and
 * saved. A project's configuration uses the project's active target configuration, keeps the CPUs
 * whose instruction set fits the project's setting, asks the user to choose when more than one
 * fits, and maps each chosen CPU to the project's program file. Failures are not thrown: they set
 * the one-element cause array and give back null or an empty array.
 */
package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.internal.TargetConfigurationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.swt.widgets.Display;

/**
 * Finds and makes the launch configurations of target configurations and of projects.
 */
public class LaunchConfigurationFactory
{
    public static final LaunchConfigurationFactory INSTANCE = new LaunchConfigurationFactory();

    /** The launch configuration type (plugin.xml). */
    public static final String LAUNCH_TYPE_ID = "com.ti.ccstudio.debug.launchConfigurationType"; //$NON-NLS-1$
    /** Project setting: the project's program file, relative to the project or absolute. */
    public static final String PROGRAM_FILE = "programFile"; //$NON-NLS-1$
    /** Project setting: the instruction set the project's program is built for; CPUs of another one don't fit. */
    public static final String CPU_ISA = "cpuIsa"; //$NON-NLS-1$

    private LaunchConfigurationFactory()
    {
    }

    /**
     * @param create whether to make the configuration when there is none
     * @return the configurations (not of a project) that launch the target configuration file
     */
    public ILaunchConfiguration[] getLaunchConfiguration(String name, IPath targetConfigPath, boolean create,
            LaunchValidationException[] cause)
    {
        // Only configurations without a project attribute match here, so a project's configuration
        // on the same file is left out.
        List<ILaunchConfiguration> found = find(CCSLaunchConfig.ATTR_TARGET_CONFIGURATION, targetConfigPath.toOSString(), cause);
        // If find failed it has set cause and may return an empty list, so creation is still tried
        // and a second failure overwrites that cause.
        if (found.isEmpty() && create)
        {
            ILaunchConfiguration config = createConfiguration(name, targetConfigPath, cause);
            if (config != null)
            {
                found.add(config);
            }
        }
        // Empty when nothing was found and none was made; cause tells a failure apart from no
        // match.
        return found.toArray(new ILaunchConfiguration[0]);
    }

    /**
     * @param create whether to make the project's configuration when there is none, asking which CPUs to load
     *            when several fit the project
     * @return the project's configurations
     */
    public ILaunchConfiguration[] getLaunchConfiguration(IProject project, boolean create, LaunchValidationException[] cause)
    {
        List<ILaunchConfiguration> found = find(CCSLaunchConfig.ATTR_PROJECT, project.getName(), cause);
        if (found.isEmpty() && create)
        {
            ILaunchConfiguration config = createConfiguration(project, cause);
            if (config != null)
            {
                found.add(config);
            }
        }
        return found.toArray(new ILaunchConfiguration[0]);
    }

    /**
     * Makes a configuration that launches a target configuration file, loading no program.
     *
     * @return the configuration, or null with the cause set
     */
    public ILaunchConfiguration createConfiguration(String name, IPath targetConfigPath, LaunchValidationException[] cause)
    {
        try
        {
            // doSave writes the working copy and returns the saved configuration.
            return newConfiguration(name, targetConfigPath).doSave();
        }
        catch (CoreException e)
        {
            cause[0] = new LaunchValidationException(e.getMessage());
            return null;
        }
    }

    private ILaunchConfiguration createConfiguration(IProject project, LaunchValidationException[] cause)
    {
        IPath targetConfig = TargetConfigurationManager.INSTANCE.getActiveTargetConfiguration(project);
        if (targetConfig == null)
        {
            cause[0] = new LaunchValidationException("Project " + project.getName() + " has no active target configuration."); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        // A missing or empty cpuIsa setting lets every CPU of the target configuration fit.
        String isa = new ProjectScope(project).getNode(TargetConfigurationManager.PROJECT_SETTINGS).get(CPU_ISA, ""); //$NON-NLS-1$
        List<ICPUInfo> cpus = new ArrayList<ICPUInfo>();
        try
        {
            for (CPUInfo cpu : CPUInfo.read(targetConfig.toOSString()))
            {
                // Compared ignoring case, so a setting of abc fits a CPU whose isa is ABC; a CPU
                // whose isa is null fits only when the setting is empty.
                if (isa.isEmpty() || isa.equalsIgnoreCase(cpu.getIsa()))
                {
                    cpus.add(cpu);
                }
            }
        }
        catch (HardwareDbException | IOException e)
        {
            cause[0] = new LaunchValidationException(e.getMessage());
            return null;
        }
        if (cpus.isEmpty())
        {
            cause[0] = new LaunchValidationException("No CPU of " + targetConfig.lastSegment() + " fits project " + project.getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return null;
        }
        // With exactly one fitting CPU it is taken without asking.
        Object[] chosen = cpus.toArray();
        // These flags are static and shared, so they are reset before the prompt; only what is set
        // during this prompt reaches the attributes saved below, not a value left by an earlier
        // creation.
        CCSLaunchConfigWorkingCopy.setCreateLoadGroup(false);
        CCSLaunchConfigWorkingCopy.setLoadGroupSync(false);
        if (cpus.size() > 1)
        {
            chosen = promptForCpus(project.getName(), cpus);
            // Null comes back when the status handler returns null or throws.
            if (chosen == null || chosen.length == 0)
            {
                cause[0] = new LaunchValidationException("No CPU chosen for project " + project.getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
        }
        // With no program file set, each chosen CPU maps to an empty string, which loads nothing
        // when the configuration is launched.
        IPath program = TargetConfigurationManager.getProjectPath(project, PROGRAM_FILE);
        Map<String, String> programs = new HashMap<String, String>();
        for (Object cpu : chosen)
        {
            // E.g. two chosen CPUs and a program file app.out give two entries, each CPU path
            // mapped to the same app.out path.
            programs.put(((ICPUInfo) cpu).getFullPath(), program == null ? "" : program.toOSString()); //$NON-NLS-1$
        }
        try
        {
            // The name is generated from the project name by the launch manager, which makes it
            // unique among existing configurations.
            ILaunchConfigurationWorkingCopy wc = newConfiguration(project.getName(), targetConfig);
            wc.setAttribute(CCSLaunchConfig.ATTR_PROJECT, project.getName());
            wc.setAttribute(CCSLaunchConfig.ATTR_PROGRAM_FILES, programs);
            wc.setAttribute(CCSLaunchConfig.ATTR_CREATE_LOAD_GROUP, CCSLaunchConfigWorkingCopy.isCreateLoadGroup());
            wc.setAttribute(CCSLaunchConfig.ATTR_LOAD_GROUP_SYNC, CCSLaunchConfigWorkingCopy.isLoadGroupSync());
            return wc.doSave();
        }
        catch (CoreException e)
        {
            cause[0] = new LaunchValidationException(e.getMessage());
            return null;
        }
    }

    /**
     * Raises the status that asks the user which of the CPUs to load the project's program on.
     *
     * @return the CPUs chosen, or null
     */
    private static Object[] promptForCpus(String projectName, List<ICPUInfo> cpus)
    {
        // The status code selects the status handler registered for the initial CPU choice.
        IStatus status = new Status(IStatus.INFO, CCSDebugUIPlugin.PLUGIN_ID, CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_INITIAL, "", null); //$NON-NLS-1$
        IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
        // With no handler registered, every fitting CPU is chosen.
        if (handler == null)
        {
            return cpus.toArray();
        }
        Object[][] result = new Object[1][];
        // The handler runs on the UI thread and this call waits for it; a CoreException is logged
        // and leaves the result null.
        Display.getDefault().syncExec(() -> {
            try
            {
                // The handler gets the project name and the fitting CPUs and must return an Object
                // array of the chosen ones; any other result type fails the cast.
                result[0] = (Object[]) handler.handleStatus(status, new Object[] { projectName, cpus });
            }
            catch (CoreException e)
            {
                CCSDebugUIPlugin.log(e);
            }
        });
        return result[0];
    }

    private static ILaunchConfigurationWorkingCopy newConfiguration(String name, IPath targetConfigPath) throws CoreException
    {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType type = manager.getLaunchConfigurationType(LAUNCH_TYPE_ID);
        // A null container stores the configuration in the workspace metadata rather than in a
        // project.
        ILaunchConfigurationWorkingCopy wc = type.newInstance(null, manager.generateLaunchConfigurationName(name));
        // Stored as the OS path string, the same form the target configuration lookup compares
        // against.
        wc.setAttribute(CCSLaunchConfig.ATTR_TARGET_CONFIGURATION, targetConfigPath.toOSString());
        return wc;
    }

    private static List<ILaunchConfiguration> find(String attribute, String value, LaunchValidationException[] cause)
    {
        List<ILaunchConfiguration> found = new ArrayList<ILaunchConfiguration>();
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        try
        {
            for (ILaunchConfiguration config : manager.getLaunchConfigurations(manager.getLaunchConfigurationType(LAUNCH_TYPE_ID)))
            {
                // Values must be exactly equal as strings, so the same file spelled another way
                // does not match; a configuration with a project attribute matches only a project
                // lookup.
                if (value.equals(config.getAttribute(attribute, (String) null))
                        && (attribute.equals(CCSLaunchConfig.ATTR_PROJECT) || !config.hasAttribute(CCSLaunchConfig.ATTR_PROJECT)))
                {
                    found.add(config);
                }
            }
        }
        catch (CoreException e)
        {
            // The list keeps whatever was found before the failure.
            cause[0] = new LaunchValidationException(e.getMessage());
        }
        return found;
    }
}
