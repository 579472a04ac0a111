package com.ti.common.project.core;

/**
 * A product version such as 4.20.0.07: major, minor and micro numbers and an optional qualifier.
 */
public final class Version
{
    private final org.osgi.framework.Version version;

    private Version(org.osgi.framework.Version version)
    {
        this.version = version;
    }

    /**
     * @throws IllegalArgumentException when the text is not a version
     */
    public static Version parse(String text)
    {
        return new Version(org.osgi.framework.Version.parseVersion(text));
    }

    public boolean isOlderThan(Version other)
    {
        return version.compareTo(other.version) < 0;
    }
}
