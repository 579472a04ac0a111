package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * How a value is written as text.
 */
public enum EnumStringFormatStyle {
	TI_STYLE_HEX,
	TI_STYLE_DECIMAL,
	TI_STYLE_CHAR,
	TI_STYLE_FLOAT,
	/** Fixed point: the integer divided by 2 to the power of the Q value */
	TI_STYLE_QVALUE
}
