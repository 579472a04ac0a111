package com.ti.ccstudio.debug.ui.memoryView.rendering;

import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_CHAR;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_DECIMAL;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_FLOAT;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_HEX;
import static com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle.TI_STYLE_QVALUE;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;

/**
 * The display formats the rendering knows, each a format style for a value type: how many bytes a value takes, how
 * many characters it is shown in, and whether a Q value or the IEEE float switch applies to it.
 */
public enum DisplayFormatType {
	HEX_8(TI_STYLE_HEX, EnumDspValueType.UINT8, 1, 2),
	HEX_16(TI_STYLE_HEX, EnumDspValueType.UINT16, 2, 4),
	HEX_32(TI_STYLE_HEX, EnumDspValueType.UINT32, 4, 8),
	HEX_64(TI_STYLE_HEX, EnumDspValueType.UINT64, 8, 16),
	INT_8(TI_STYLE_DECIMAL, EnumDspValueType.INT8, 1, 4),
	UINT_8(TI_STYLE_DECIMAL, EnumDspValueType.UINT8, 1, 3),
	INT_16(TI_STYLE_DECIMAL, EnumDspValueType.INT16, 2, 6),
	UINT_16(TI_STYLE_DECIMAL, EnumDspValueType.UINT16, 2, 5),
	INT_32(TI_STYLE_DECIMAL, EnumDspValueType.INT32, 4, 11),
	UINT_32(TI_STYLE_DECIMAL, EnumDspValueType.UINT32, 4, 10),
	INT_64(TI_STYLE_DECIMAL, EnumDspValueType.INT64, 8, 20),
	UINT_64(TI_STYLE_DECIMAL, EnumDspValueType.UINT64, 8, 20),
	CHAR(TI_STYLE_CHAR, EnumDspValueType.CHAR, 1, 1),
	FLOAT_32(TI_STYLE_FLOAT, EnumDspValueType.FLOAT, 4, 15),
	FLOAT_64(TI_STYLE_FLOAT, EnumDspValueType.DOUBLE, 8, 24),
	/** Shown as IEEE 754 when the IEEE float switch is on */
	TI_FLOAT_32(TI_STYLE_FLOAT, EnumDspValueType.TI_FLOAT, 4, 15),
	Q_16(TI_STYLE_QVALUE, EnumDspValueType.INT16, 2, 6),
	Q_32(TI_STYLE_QVALUE, EnumDspValueType.INT32, 4, 11);

	/** The decimals of a value shown with a Q value */
	private static final int Q_DECIMALS = 6;

	private final EnumStringFormatStyle formatType;
	private final EnumDspValueType valueType;
	private final int dataSize;
	private final int displaySize;

	private DisplayFormatType(EnumStringFormatStyle formatType, EnumDspValueType valueType, int dataSize,
			int displaySize) {
		this.formatType = formatType;
		this.valueType = valueType;
		this.dataSize = dataSize;
		this.displaySize = displaySize;
	}

	/**
	 * @return the format of the style for the value type, or null when the rendering knows none
	 */
	public static DisplayFormatType get(EnumStringFormatStyle style, EnumDspValueType valueType) {
		for (DisplayFormatType type : values())
			if (type.formatType == style && type.valueType == valueType)
				return type;
		return null;
	}

	public EnumStringFormatStyle getFormatType() {
		return formatType;
	}

	/**
	 * @return the bytes a value takes
	 */
	public int getDataSize() {
		return dataSize;
	}

	/**
	 * @return the characters a value is shown in
	 */
	public int getDisplaySize() {
		return displaySize;
	}

	/**
	 * @return the characters a value is shown in with a Q value: the integer part, the point and the decimals
	 */
	public int getDisplayQSize() {
		return displaySize + 1 + Q_DECIMALS;
	}

	public boolean isQValueSupport() {
		return formatType == TI_STYLE_QVALUE;
	}

	public boolean isIEEESupport() {
		return valueType == EnumDspValueType.TI_FLOAT;
	}

	/**
	 * Writes a value of this format, right-aligned in getDisplaySize() characters, or getDisplayQSize() with a Q
	 * value.
	 *
	 * @param raw the value's bytes as an unsigned number, in the target's byte order
	 * @param qValue the Q value of a Q format, 0 for none
	 * @param ieee whether a TI float is shown as IEEE 754
	 */
	public String format(BigInteger raw, short qValue, boolean ieee) {
		int bits = 8 * dataSize;
		BigInteger value = valueType.isSigned() && raw.testBit(bits - 1) ? raw.subtract(BigInteger.ONE
				.shiftLeft(bits)) : raw;
		String text;
		switch (formatType) {
		case TI_STYLE_HEX:
			return pad(raw.toString(16).toUpperCase(), displaySize, '0');
		case TI_STYLE_CHAR:
			int c = raw.intValue();
			return c >= 32 && c < 127 ? String.valueOf((char) c) : "."; //$NON-NLS-1$
		case TI_STYLE_FLOAT:
			if (valueType == EnumDspValueType.DOUBLE)
				text = Double.toString(Double.longBitsToDouble(raw.longValue()));
			else if (valueType == EnumDspValueType.TI_FLOAT && !ieee)
				text = Float.toString(tiFloat(raw.intValue()));
			else
				text = Float.toString(Float.intBitsToFloat(raw.intValue()));
			break;
		case TI_STYLE_QVALUE:
			if (qValue > 0) {
				text = new BigDecimal(value).divide(new BigDecimal(BigInteger.ONE.shiftLeft(qValue)), Q_DECIMALS,
						RoundingMode.HALF_EVEN).toPlainString();
				return pad(text, getDisplayQSize(), ' ');
			}
			text = value.toString();
			break;
		default:
			text = value.toString();
		}
		return pad(text, displaySize, ' ');
	}

	private static String pad(String text, int width, char c) {
		return String.valueOf(c).repeat(Math.max(0, width - text.length())) + text;
	}

	/**
	 * A TMS320C3x/C4x float: an 8-bit two's complement exponent, a sign bit and a 23-bit fraction; the value is
	 * 01.f or 10.f (two's complement) times 2 to the exponent, and the exponent -128 means 0.
	 */
	private static float tiFloat(int bits) {
		int exponent = bits >> 24;
		if (exponent == -128)
			return 0f;
		double mantissa = (bits & 0x7FFFFF) / (double) (1 << 23) + ((bits & 0x800000) != 0 ? -2 : 1);
		return (float) (mantissa * Math.pow(2, exponent));
	}
}
