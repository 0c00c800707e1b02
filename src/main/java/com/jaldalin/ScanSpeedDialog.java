/*
 * Asks the user for a scan speed. OK sends it to the device as an SCN frame and closes the dialog,
 * while Break closes it without sending anything. The constructor builds and shows the dialog, so
 * callers only create it. The last accepted speed is kept in a static field and preselected next
 * time.
 */
package com.jaldalin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public final class ScanSpeedDialog extends JDialog implements ActionListener {
    private App app;
    private JLabel messageLabel;
    private JButton okButton;
    private JButton breakButton;
    private JComboBox<Integer> speedCombo;
    /**
     * Being static, the value is shared by every dialog for the whole run and starts at 600.
     */
    private static Integer defaultSpeed = 600;
    /**
     * Fifteen choices from 600 to 2000 in steps of 100, so a speed picked from the combo is always
     * in the list when it is preselected again.
     */
    private Integer[] speedOptions={600,700,800,900,1000,1100,1200,1300,1400,1500,1600,1700,1800,1900,2000};

    public ScanSpeedDialog(App app,String message) {
  
        this.app = app;

        messageLabel = new JLabel(message);
        okButton = new JButton(Translations.translate("scn.Ok"));

        messageLabel.setBounds(0, 10, 180, 20);
        messageLabel.setHorizontalAlignment(JLabel.CENTER);

        okButton.setBounds(60, 110, 80, 30);
        okButton.addActionListener(this);

        breakButton = new JButton(Translations.translate("scn.Break"));
        breakButton.setBounds(180, 110, 80, 30);
        breakButton.addActionListener(this);

        speedCombo = new JComboBox<>(speedOptions);
        speedCombo.setBounds(110, 60, 80, 30);
        speedCombo.setSelectedItem(defaultSpeed);


        GridBagConstraints gbc = new GridBagConstraints();

        // The two-by-two grid holds the message and the combo on row 0 and OK and Break on row 1,
        // each with 10-pixel insets.
        setLayout(new GridBagLayout());
        setTitle(Translations.translate("scn.Tittle"));
        gbc.insets = new Insets(10, 10, 10, 10);

        // Komunikat
        gbc.gridx = 0;
        gbc.gridy = 0;
      
        add(messageLabel, gbc);

        // Combo z prędkością
        gbc.gridx = 1;
        gbc.gridy = 0;
       add(speedCombo, gbc);

        // Przyciski
        gbc.gridx = 0;
        gbc.gridy = 1;
        add(okButton, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        add(breakButton, gbc);

        pack();
        setLocationRelativeTo(app.frame);
        // No modality is set, so the dialog is modeless and the constructor returns as soon as it
        // is shown.
        setVisible(true);
    
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // The choice is remembered only when OK is pressed; Break leaves the previous default
            // in place.
            defaultSpeed = (Integer) speedCombo.getSelectedItem(); // zapisz wybór
            // Choosing 800, for example, sends the frame "SCN=800".
            app.serial.sendFrame("SCN="+speedCombo.getSelectedItem());
            dispose();
        }

        if (e.getSource() == breakButton) {
            dispose(); // anuluj
        }
    }
}
