/*
 * Shows the currently active device errors as a titled, scrolling list. updateErrors turns an
 * error bit field into ErrorCode entries and swaps them into the shared list model on the Swing
 * event thread. The custom renderer shows each entry as its translated message, coloured by
 * severity.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class ErrorListPanel extends JPanel {

    private LocalizedLabel errorTitle;
    private final DefaultListModel<ErrorCode> errorModel;
    private ErrorList errorList;

    public ErrorListPanel() {
        errorModel = new DefaultListModel<>();
        errorList = new ErrorList(this, errorModel);
        errorTitle = new LocalizedLabel("ep.activeErrors");

        setLayout(new BorderLayout(8, 8));

        add(errorTitle, BorderLayout.NORTH);
        add(new JScrollPane(errorList), BorderLayout.CENTER);

        // Renderer z kolorem wiersza zależnym od severity
        errorList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                ErrorCode code = (ErrorCode) value;
                label.setText(Translations.translate(code.messageKey));

                // Selected rows keep the normal selection colours so the selection stays visible.
                // Unselected rows whose severity is neither ERROR nor WARNING keep the default
                // background.
                if (!isSelected) {
                    if (code.severity == ErrorGroup.ERROR) {
                        label.setBackground(new Color(0xF34362));
                    } else if (code.severity == ErrorGroup.WARNING) {
                        label.setBackground(Color.ORANGE);
                    }
                }
                return label;
            }
        });
    }

    /**
     * Odbiera bitową flagę błędów i aktualizuje listę aktywnych błędów.
     */
    public void updateErrors(int errorBits) {
        List<ErrorCode> active = new ArrayList<>();
        for (ErrorCode code : ErrorCode.all()) {
            // Example: errorBits 513 has bits 0 and 9 set, so it yields CRANK_STORE and
            // CRANK_SCAN, in enum order.
            if (((errorBits >>> code.code) & 1) == 1) {
                active.add(code);
            }
        }

        // The active list is built on the caller's thread, and only the model edit runs on the
        // event thread, where Swing models must be changed. Clearing first means that codes whose
        // bits went off drop out of the list.
        SwingUtilities.invokeLater(() -> {
            errorModel.clear();
            if (!active.isEmpty()) {
                for (ErrorCode code : active) {
                    errorModel.addElement(code);
                }
            }
        });
    }
}
