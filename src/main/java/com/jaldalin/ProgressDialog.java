/*
 * Shows a label and a progress bar while data arrives, with no real total behind them. Each
 * setRunning(true) call makes the dialog visible and moves the bar part of the remaining way to
 * 100. setRunning(false) fills the bar, then hides the dialog and resets the count. The label
 * comes from a translation key and is refreshed by retranslate.
 */
package com.jaldalin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public final class ProgressDialog extends JDialog implements Translatable {

    private App app;

    private JLabel label;

    private JProgressBar progressBar;

    private int progress;

    public ProgressDialog(App app) {
        this.app = app;

        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(new GridBagLayout());

        LocaleManager.register(this);

        gbc.insets = new Insets(10, 10, 10, 10);

        gbc.gridx = 0;
        gbc.gridy = 0;

        label = new JLabel(Translations.translate("ddrp.reciveData"));
        add(label, gbc);

        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(250, 22));

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(progressBar, gbc);

        progressBar.setMaximum(100);
        progressBar.setMinimum(0);
        progressBar.setValue(0);

        pack();
        // Placed once packed, so the dialog is centred on the frame with its real size.
        setLocationRelativeTo(app.frame);
    }

    final void setRunning(boolean value) {
        if (value) {
            this.setVisible(true);

            // advance by 15% of the remaining distance to 100
            progress += (100 - progress) * 15 / 100;
            progressBar.setValue(progress);
            System.out.println("CurVal=" + progress);
        } else {
            // Jumps to 100 only if the dialog is showing, so a stop without a start leaves the bar
            // as it is.
            if (this.isVisible()) {
                progress = 100;
                progressBar.setValue(progress);
            }

            // Hiding the dialog and resetting progress to 0 are queued on the event thread, after
            // any events already waiting, so the next run starts from an empty bar.
            SwingUtilities.invokeLater(() -> {

                this.setVisible(false);
                progress = 0;
            });
        }
    }  

    @Override
    public final void retranslate() {
        label.setText(Translations.translate("ddrp.reciveData"));
    }
}
