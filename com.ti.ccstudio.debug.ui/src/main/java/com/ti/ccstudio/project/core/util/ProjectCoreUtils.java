/*
 * Passes each query about a project's build setup to the static method of the same name in
 * CTIProjectCoreUtils and returns its answer unchanged. Callers in this plug-in therefore reach
 * the shared project model through one class, with no state or extra logic added here.
 */
package com.ti.ccstudio.project.core.util;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

/**
 * A project's build settings; see {@link CTIProjectCoreUtils}, which reads them.
 */
public final class ProjectCoreUtils
{
    /**
     * Private because the class only holds static methods and is never instantiated.
     */
    private ProjectCoreUtils()
    {
    }

    public static boolean isImageCreatorEnabledProject(IProject project)
    {
        return CTIProjectCoreUtils.isImageCreatorEnabledProject(project);
    }

    public static boolean isExecutableProject(IProject project)
    {
        return CTIProjectCoreUtils.isExecutableProject(project);
    }

    public static IConfiguration getActiveBuildConfiguration(IProject project)
    {
        return CTIProjectCoreUtils.getActiveBuildConfiguration(project);
    }

    public static ProductReference getProduct(String productId, IConfiguration config)
    {
        return CTIProjectCoreUtils.getProduct(productId, config);
    }

    public static IPath getBuildDirectory(IConfiguration config)
    {
        return CTIProjectCoreUtils.getBuildDirectory(config);
    }

    /**
     * The configuration supplies the macro values; the text comes back as CTIProjectCoreUtils
     * expands it.
     */
    public static String expandMacros(String text, IConfiguration config)
    {
        return CTIProjectCoreUtils.expandMacros(text, config);
    }
}
