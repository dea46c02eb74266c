/*
 * Supplies the begin, end and per-field text of a vCard 3.0 card, and every piece ends with a
 * newline.
 */
package com.bririvia.bohaojingling.dimensionCode.encode;

/**
 * vCard 3.0 text: "BEGIN:VCARD\nVERSION:3.0\nN:张三\nTEL:5550100\nEND:VCARD\n".
 */
public final class VCardContactEncoder extends ContactEncoder {

	@Override
	String begin() {
		return "BEGIN:VCARD\nVERSION:3.0\n";
	}

	@Override
	String end() {
		return "END:VCARD\n";
	}

	@Override
	String field(String prefix, String value) {
		// The backslash is replaced first so that backslashes added for ',', ';' and newlines are
		// not doubled; a newline becomes the two characters \n.
		return prefix + ':' + value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
				.replace("\n", "\\n") + '\n';
	}
}
