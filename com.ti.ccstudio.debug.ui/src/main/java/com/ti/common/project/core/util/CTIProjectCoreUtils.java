package com.ti.common.project.core.util;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.variables.VariablesPlugin;
import org.osgi.service.prefs.BackingStoreException;

import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.common.project.core.products.ProductReference;

/**
 * Reads a project's build settings. They are project-scoped preferences in the node
 * {@value #SETTINGS_NODE} (file .settings/com.ti.ccstudio.project.core.prefs of the project):
 * <ul>
 * <li>{@code buildConfiguration}: name of the active build configuration (default Debug)</li>
 * <li>{@code artifactName}: base name of the build output (default ${ProjName})</li>
 * <li>{@code buildDirectory}: build directory, relative to the project or absolute (default
 * ${ProjDirPath}/${ConfigName})</li>
 * <li>{@code outputType}: executable (default) or another type such as staticLibrary</li>
 * <li>{@code imageCreatorEnabled}: true when the build creates an .sli image (default false)</li>
 * <li>{@code variable.<name>}: build variable {@code <name>}, such as variable.ImageCreatorTool</li>
 * <li>{@code product.<id>.version}, {@code product.<id>.installDir}: a referenced product, such as
 * product.com.ti.SIMPLELINK_CC32XX_SDK.version; the install directory is also the build variable
 * {@code <ID>_INSTALL_DIR} (upper case, dots as underscores)</li>
 * </ul>
 * Build variables also built in: ProjName, ProjDirPath, PROJECT_LOC, ConfigName. Macros {@code ${name}}
 * that are no build variable are left to Eclipse's string variables (env_var, workspace_loc, ...).
 */
public final class CTIProjectCoreUtils
{
    private static final String SETTINGS_NODE = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

    private static final String VARIABLE = "variable."; //$NON-NLS-1$

    private static final String PRODUCT = "product."; //$NON-NLS-1$

    private static final String INSTALL_DIR = ".installDir"; //$NON-NLS-1$

    private static final Pattern MACRO = Pattern.compile("\\$\\{([^${}]+)\\}"); //$NON-NLS-1$

    /** A build configuration given by the project's settings. */
    private record Configuration(IProject project, String name) implements IConfiguration
    {
        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public IResource getOwner()
        {
            return project;
        }

        @Override
        public String getArtifactName()
        {
            return getSettings(project).get("artifactName", "${ProjName}"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private CTIProjectCoreUtils()
    {
    }

    /** The node of the project's settings. */
    public static IEclipsePreferences getSettings(IProject project)
    {
        return new ProjectScope(project).getNode(SETTINGS_NODE);
    }

    /**
     * @return the active build configuration, or null when the project is not open
     */
    public static IConfiguration getActiveBuildConfiguration(IProject project)
    {
        if (project == null || !project.isOpen())
        {
            return null;
        }
        return new Configuration(project, getSettings(project).get("buildConfiguration", "Debug")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static boolean isImageCreatorEnabledProject(IProject project)
    {
        return project.isOpen() && getSettings(project).getBoolean("imageCreatorEnabled", false); //$NON-NLS-1$
    }

    public static boolean isExecutableProject(IProject project)
    {
        return project.isOpen() && "executable".equals(getSettings(project).get("outputType", "executable")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @return the configuration's reference to the product, or null when its project references no such product
     */
    public static ProductReference getProduct(String productId, IConfiguration config)
    {
        IEclipsePreferences settings = getSettings(project(config));
        String version = settings.get(PRODUCT + productId + ".version", null); //$NON-NLS-1$
        if (version == null)
        {
            return null;
        }
        return new ProductReference(version, expandMacros(settings.get(PRODUCT + productId + INSTALL_DIR, ""), config)); //$NON-NLS-1$
    }

    public static IPath getBuildDirectory(IConfiguration config)
    {
        IPath dir = Path.fromOSString(expandMacros(getSettings(project(config)).get("buildDirectory", //$NON-NLS-1$
                "${ProjDirPath}/${ConfigName}"), config)); //$NON-NLS-1$
        return dir.isAbsolute() ? dir : project(config).getLocation().append(dir);
    }

    /**
     * The build variables of a configuration, by name.
     */
    public static Map<String, String> getBuildVariables(IConfiguration config)
    {
        IProject project = project(config);
        Map<String, String> variables = new TreeMap<String, String>();
        variables.put("ProjName", project.getName()); //$NON-NLS-1$
        variables.put("ProjDirPath", project.getLocation().toOSString()); //$NON-NLS-1$
        variables.put("PROJECT_LOC", project.getLocation().toOSString()); //$NON-NLS-1$
        variables.put("ConfigName", config.getName()); //$NON-NLS-1$
        IEclipsePreferences settings = getSettings(project);
        try
        {
            for (String key : settings.keys())
            {
                if (key.startsWith(VARIABLE))
                {
                    variables.put(key.substring(VARIABLE.length()), settings.get(key, "")); //$NON-NLS-1$
                }
                else if (key.startsWith(PRODUCT) && key.endsWith(INSTALL_DIR))
                {
                    String id = key.substring(PRODUCT.length(), key.length() - INSTALL_DIR.length());
                    variables.put(id.toUpperCase().replace('.', '_') + "_INSTALL_DIR", settings.get(key, "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        catch (BackingStoreException e)
        {
            CCSDebugUIPlugin.log(e);
        }
        return variables;
    }

    /**
     * Replaces the macros ${name} in a text by the configuration's build variables (whose values may hold
     * macros too), then by Eclipse's string variables. Unknown macros stay as they are.
     */
    public static String expandMacros(String text, IConfiguration config)
    {
        Map<String, String> variables = getBuildVariables(config);
        String previous = null;
        for (int i = 0; i < 10 && !text.equals(previous); i++)
        {
            previous = text;
            text = MACRO.matcher(text).replaceAll(m -> Matcher.quoteReplacement(variables.getOrDefault(m.group(1), m.group())));
        }
        try
        {
            return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(text, false);
        }
        catch (CoreException e)
        {
            return text;
        }
    }

    private static IProject project(IConfiguration config)
    {
        return config.getOwner().getProject();
    }
}
