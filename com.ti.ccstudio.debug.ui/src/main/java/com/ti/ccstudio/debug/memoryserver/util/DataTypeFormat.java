package com.ti.ccstudio.debug.memoryserver.util;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;

/**
 * A data type that a memory page supports: a type of value written in a format style, with the name shown for
 * it.
 */
public class DataTypeFormat {

	private final EnumDspValueType valueType;
	private final EnumStringFormatStyle formatStyle;
	private final String displayString;

	public DataTypeFormat(EnumDspValueType valueType, EnumStringFormatStyle formatStyle, String displayString) {
		this.valueType = valueType;
		this.formatStyle = formatStyle;
		this.displayString = displayString;
	}

	public EnumDspValueType getValueType() {
		return valueType;
	}

	public EnumStringFormatStyle getFormatStyle() {
		return formatStyle;
	}

	public String getDisplayString() {
		return displayString;
	}
}
