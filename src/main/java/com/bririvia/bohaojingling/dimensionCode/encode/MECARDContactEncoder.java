package com.bririvia.bohaojingling.dimensionCode.encode;

/**
 * MECARD text: "MECARD:N:张三;TEL:5550100;;".
 */
public final class MECARDContactEncoder extends ContactEncoder {

	@Override
	String begin() {
		return "MECARD:";
	}

	@Override
	String end() {
		return ";";
	}

	@Override
	String field(String prefix, String value) {
		// ';' ends a field and '\' escapes, so both are escaped inside a value
		return prefix + ':' + value.replace("\\", "\\\\").replace(";", "\\;") + ';';
	}
}
