/*
 * Limits a text field to a number from 0 to 5 with one whole digit and at most two decimals,
 * accepting a comma as the decimal mark. Every insert, replace and delete builds the text the edit
 * would produce and lets the edit through only if that text passes.
 */
package com.jaldalin;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

final class FloatRangeFilter extends DocumentFilter {

    @Override
    public final void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        Document doc = fb.getDocument();
        String currentText = doc.getText(0, doc.getLength());
        // The whole resulting text is checked, so typing a point after 3 checks "3.". That passes,
        // because Float.parseFloat reads it as 3.0.
        String newText = currentText.substring(0, offset) + text + currentText.substring(offset + length);

        if (newText.isEmpty()) {
            super.replace(fb, offset, length, text, attrs);
            return;
        }

        // Only the checked copy is converted; the document keeps the comma as it was typed.
        newText = newText.replace(',', '.');
        if (!newText.matches("\\d(\\.\\d{0,2})?")) {
            return;
        }

        try {
            float value = Float.parseFloat(newText);

            // Rejects 6, 5.5 and 5.01; a value like 12 has already failed the pattern.
            if (value < 0 || value > 5) {
                return;
            }

        } catch (NumberFormatException e) {
            return;
        }

        super.replace(fb, offset, length, text, attrs);
    }

    @Override
    public final void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, str, attr);
    }

    @Override
    public final void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        // Deletions go through the same check, so taking out the point can't leave "125".
        replace(fb, offset, length, "", null);
    }
}
