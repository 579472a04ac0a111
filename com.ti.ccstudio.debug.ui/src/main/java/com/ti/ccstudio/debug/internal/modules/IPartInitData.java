package com.ti.ccstudio.debug.internal.modules;

/**
 * What a workbench part opener needs to open its part; each kind of part has its own kind of data.
 */
public interface IPartInitData
{
}
