package com.ti.common.project.core.products;

import java.io.File;

import com.ti.common.project.core.Version;

/**
 * A project's reference to a product: the version it uses and where that is installed.
 */
public class ProductReference
{
    private final String version;

    private final String installDirectory;

    public ProductReference(String version, String installDirectory)
    {
        this.version = version;
        this.installDirectory = installDirectory;
    }

    /**
     * @return the referenced product, or null when it is not installed (its install directory is missing)
     */
    public IProduct getProduct()
    {
        if (!new File(installDirectory).isDirectory())
        {
            return null;
        }
        Version v = Version.parse(version);
        return () -> v;
    }
}
