package com.bririvia.bohaojingling.dimensionCode.encode;

import java.util.Collection;

/**
 * Builds the text of a contact card (MECARDContactEncoder, VCardContactEncoder). Empty and null
 * values are left out. encode returns {the card text, the same values one per line for display}.
 */
public abstract class ContactEncoder {

	public String[] encode(Collection<String> names, String org, Collection<String> addresses,
			Collection<String> phones, Collection<String> emails, String url, String note) {
		StringBuilder contents = new StringBuilder(begin());
		StringBuilder display = new StringBuilder();
		append(contents, display, "N", names);
		append(contents, display, "ORG", org);
		append(contents, display, "ADR", addresses);
		append(contents, display, "TEL", phones);
		append(contents, display, "EMAIL", emails);
		append(contents, display, "URL", url);
		append(contents, display, "NOTE", note);
		contents.append(end());
		return new String[] { contents.toString(), display.toString().trim() };
	}

	abstract String begin();

	abstract String end();

	/** one field: prefix, value (trimmed, not empty) */
	abstract String field(String prefix, String value);

	private void append(StringBuilder contents, StringBuilder display, String prefix,
			Collection<String> values) {
		if (values != null) {
			for (String value : values) {
				append(contents, display, prefix, value);
			}
		}
	}

	private void append(StringBuilder contents, StringBuilder display, String prefix, String value) {
		if (value == null || value.trim().length() == 0) {
			return;
		}
		contents.append(field(prefix, value.trim()));
		display.append(value.trim()).append('\n');
	}
}
