/*
 * Shows a small dialog over the main frame with a label, a progress bar that FirmwareUpdater sizes
 * and fills, and an abort button that cancels the current updater. It becomes visible as soon as
 * it is constructed.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public final class UpdateProgressDialog extends JDialog implements ActionListener {
    /**
     * Package-visible: FirmwareUpdater sets its maximum to the file length and its value to the
     * bytes sent.
     */
    JProgressBar progressBar;
    private JLabel label;
    private JButton abortButton;
    private App app;

    public UpdateProgressDialog(App owner) {
        super(owner.frame);
        this.app = owner;
        this.progressBar = new JProgressBar();
        this.progressBar.setStringPainted(true);
        this.setTitle(Translations.translate("ud.updateTittle"));
        this.setSize(300, 100);
        this.setLayout(new BorderLayout());
        this.add(this.progressBar, BorderLayout.PAGE_END);
        this.label = new JLabel(Translations.translate("ud.progres"));
        this.add(this.label, BorderLayout.CENTER);
        // The window close button does nothing, so abort is the only way to stop the update from
        // here.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setLocationRelativeTo(this.app.frame);
        this.abortButton = new JButton(Translations.translate("ud.abort"));
        this.abortButton.addActionListener(this);
        this.add(this.abortButton, BorderLayout.EAST);
        // JDialog is non-modal by default, so the constructor returns at once and the updater can
        // open the file and start its thread.
        this.setVisible(true);
    }

    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.abortButton) {
            // Reaches the updater through app.firmwareUpdater, which the menu sets from
            // FirmwareUpdater.open().
            this.app.firmwareUpdater.cancel();
        }

    }
}
