package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The types of value a target's memory holds, as its memory server reports them.
 */
public enum EnumDspValueType {
	CHAR(false),
	INT8(true),
	UINT8(false),
	INT16(true),
	UINT16(false),
	INT32(true),
	UINT32(false),
	INT64(true),
	UINT64(false),
	/** IEEE 754 single precision */
	FLOAT(true),
	/** IEEE 754 double precision */
	DOUBLE(true),
	/** The 32-bit floating point format of the TMS320C3x/C4x DSPs */
	TI_FLOAT(true);

	private final boolean signed;

	private EnumDspValueType(boolean signed) {
		this.signed = signed;
	}

	public boolean isSigned() {
		return signed;
	}
}
