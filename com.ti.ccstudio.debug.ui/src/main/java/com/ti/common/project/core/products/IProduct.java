package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;

/**
 * A product installed on this machine, such as an SDK.
 */
public interface IProduct
{
    Version getVersion();
}
