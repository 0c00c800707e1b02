/*
 * Guards a Swing text document: an insert or replace is let through only if the resulting text
 * stays within 64 characters and the new text contains none of the characters & # < >. Any
 * rejected edit makes the default toolkit beep instead of changing the text.
 */
package com.jaldalin;

import java.awt.Toolkit;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

final class LimitedTextFilter extends DocumentFilter {
	
	private final Set<Character> forbiddenChars;
	private final int maxLength = 64;
	
	
	public LimitedTextFilter(int maxLength) { 
		this.forbiddenChars = new HashSet<>();
        // Chars for html.
        forbiddenChars.add('&');
        forbiddenChars.add('#');
        forbiddenChars.add('<');
        forbiddenChars.add('>');
    }
	
	 // Check is String contains forbidden chars
    private boolean containsForbidden(String string) {
        if (string == null) return false;
        for (char c : string.toCharArray()) {
            if (forbiddenChars.contains(c)) {
                return true;
            }
        }
        return false;
    }
    
	@Override
	public final void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        // The check adds the new text to the current document length, so 60 characters plus a
        // 5-character paste gives 65 and the whole paste is rejected, not truncated.
        if (string != null && (fb.getDocument().getLength() + string.length() <= maxLength) && !containsForbidden(string)) {
            super.insertString(fb, offset, string, attr);
        } else {
            Toolkit.getDefaultToolkit().beep(); // Rejected input
        }
	}

	@Override
	public final void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
	    // The replaced span is subtracted first, so replacing 3 of 64 characters with 3 new ones
	    // still passes.
	    if (text != null && (fb.getDocument().getLength() - length + text.length() <= maxLength) && !containsForbidden(text)) {
	        super.replace(fb, offset, length, text, attrs);
	    } else {
	        Toolkit.getDefaultToolkit().beep(); // Rejected input
	    }
	}
}
