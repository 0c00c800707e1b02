/*
 * A list of error codes whose tooltip is the translated hint of the row under the pointer.
 */
package com.jaldalin;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;

final class ErrorList extends JList<ErrorCode> {

    private ErrorListPanel owner;

    ErrorList(ErrorListPanel owner, ListModel<ErrorCode> model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public final String getToolTipText(MouseEvent e) {
        int index = locationToIndex(e.getPoint());
        if (index < 0) return null;
        Rectangle cellBounds = getCellBounds(index, index);
        // locationToIndex returns the nearest row even when the pointer is in the empty space
        // below the last row, so this bounds check keeps that area free of tooltips.
        if (cellBounds != null && cellBounds.contains(e.getPoint())) {
            ErrorCode err = getModel().getElementAt(index);
            return Translations.translate(err.tipKey);
        }
        return null;
    }
}
