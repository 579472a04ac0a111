package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The views of a target's memory: as the CPU addresses it, or physical.
 */
public enum EnumMemoryViews
{
    CPU_MEMORY_VIEW,
    PHYSICAL_MEMORY_VIEW;

    /**
     * @return the view of the given ordinal; any other number gives the CPU view
     */
    public static EnumMemoryViews fromInt(int value)
    {
        return value == PHYSICAL_MEMORY_VIEW.ordinal() ? PHYSICAL_MEMORY_VIEW : CPU_MEMORY_VIEW;
    }
}
