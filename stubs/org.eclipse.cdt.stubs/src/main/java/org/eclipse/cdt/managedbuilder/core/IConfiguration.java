// Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.IConfiguration: a build configuration of a project.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * A build configuration of a project.
 */
public interface IConfiguration
{
    /** The name of the configuration, such as Debug. */
    String getName();

    /** The project that owns the configuration. */
    IResource getOwner();

    /** The base name of the build output, which may contain build macros. */
    String getArtifactName();
}
