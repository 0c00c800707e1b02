/*
 * Validates the text a change would produce rather than the inserted piece; insertString routes
 * through replace, so typing, pasting and replacing share one check.
 */
package com.jaldalin;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Accepts only whole numbers from -15 to 15; an empty field or a lone minus
 * sign is let through while typing.
 */
final class RangeDocumentFilter extends DocumentFilter {
	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
            String oldValue = fb.getDocument().getText(0, fb.getDocument().getLength());
            // Example: "1" with "5" typed at offset 1 becomes "15" and passes; typing "6" there
            // instead gives "16", which parses but is refused.
            String newValue = oldValue.substring(0, offset) + text + oldValue.substring(offset + length);

                if (newValue.isEmpty() || newValue.equals("-")) {
                    super.replace(fb, offset, length, text, attrs);
                    return;
                }
		// At most two digits, so "-015" or "100" are refused before parsing and parseInt never
		// overflows; "05" passes as 5.
		if (!newValue.matches("-?\\d{1,2}")) {
			return;
		}
		int value = Integer.parseInt(newValue);
		if (value < -15 || value > 15) {
			return;
		}
		super.replace(fb, offset, length, text, attrs);
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
			throws BadLocationException {
		replace(fb, offset, 0, string, attr);
	}
}
