/*
 * Status strip for the device link: a connect/disconnect button on the west, labels for link
 * status, GND_SENS, pknoise and bootloader in the centre, and a DeviceDescriptor on the east.
 * onConnectionStatus, onGndStatus and setBootloaderVisible post their label changes to the Swing
 * event thread with invokeLater, while setPknoise changes its label directly. Each status call
 * also stores its value in a field, so retranslate, registered through LocaleManager, can rebuild
 * the label texts in a new language. A disconnect status also clears device info, resets the
 * descriptor and the east panel's lastVersion, and refreshes the menu bar's connect label.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public final class ConnectionPanel extends JPanel implements Translatable {

    App app;
    private JLabel statusLabel;
    private JLabel gndLabel;
    private JLabel bootloaderLabel;
    private JLabel pknoiseLabel;
    JButton connectButton;
    /**
     * Written on the event thread by onConnectionStatus; retranslate reads it to choose between
     * the connected and the not-connected text.
     */
    Boolean connected = false;
    DeviceDescriptor deviceDescriptor;
    private Border labelBorder;
    private int pknoise = 0;
    private int gndState = -1;       // -1 = unknown, 0 = connected
    /**
     * Last status string that was not a disconnect, kept so retranslate can put it after the
     * Connected prefix again.
     */
    private String connectionInfo = null;
    private Dimension om = new Dimension(150, 20);

    public ConnectionPanel(App app) {
        JPanel labelPanel = new JPanel();

        deviceDescriptor = new DeviceDescriptor(app);
        deviceDescriptor.setStatus(DeviceDescriptor.SensorType.WarNon);
        setLayout(new BorderLayout());
        LocaleManager.register(this);

        labelBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(2, 5, 2, 5)
        );

        this.app = app;

        statusLabel = new JLabel(Translations.translate("bb.notConnected"));

        gndLabel = new JLabel("GND_SENS");
        gndLabel.setOpaque(true);
        gndLabel.setBorder(labelBorder);

        bootloaderLabel = new JLabel("BOOTLOADER");
        bootloaderLabel.setBorder(labelBorder);

        connectButton = new JButton(Translations.translate("cp.Connect"));

        pknoiseLabel = new JLabel(Translations.translate("bb.pknoise"));
        pknoiseLabel.setOpaque(true);
        pknoiseLabel.setBorder(labelBorder);

        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action is chosen by the button's current text: only the current translation
                // of cp.Connect opens the port dialog, and any other text, such as the Disconnect
                // label, disconnects. After a language change the text must have been retranslated
                // for this test to match.
                if (connectButton.getText().equals(Translations.translate("cp.Connect"))) {
                    app.portTestDialog = new PortTestDialog(app);
                } else {
                    app.serial.disconnect();
                }
            }
        });

        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        statusLabel.setBackground(Color.RED);
        statusLabel.setOpaque(true);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setBorder(labelBorder);

        bootloaderLabel.setForeground(new Color(0xA3, 0x2E, 0x16));        // czerwony tekst
        bootloaderLabel.setBackground(new Color(182, 196, 15));
        bootloaderLabel.setOpaque(true);                                    // ustaw tło, żeby było widoczne
        bootloaderLabel.setVisible(false);                                  // domyślnie ukryty
        bootloaderLabel.setHorizontalAlignment(SwingConstants.CENTER);

        labelPanel.add(statusLabel);
        labelPanel.add(gndLabel);
        labelPanel.add(pknoiseLabel);
        labelPanel.add(bootloaderLabel);

        add(labelPanel, BorderLayout.CENTER);
        add(deviceDescriptor, BorderLayout.EAST);
        add(connectButton, BorderLayout.WEST);
    }

    public void setConnectButtonText(String text) {
        SwingUtilities.invokeLater(() -> {
            connectButton.setText(text);
        });
    }

    final void onConnectionStatus(String status) {
        SwingUtilities.invokeLater(() -> {
            // Containment test against the current translation of com.notConnected, so disconnect
            // messages must be built in the same language; any other string counts as a connection
            // and is shown after the Connected prefix, e.g. status " COM3" gives the Connected
            // text followed directly by " COM3", with no separator added.
            if (status.contains(Translations.translate("com.notConnected"))) {
                statusLabel.setBackground(Color.RED);
                app.mainPanel.deviceInfoPanel.clearDeviceInfo();
                deviceDescriptor.setStatus(DeviceDescriptor.SensorType.WarNon);
                connected = false;
                // A disconnect resets the footer, the gauge status and the east panel's last
                // version before the label text changes.
                app.eastPanel.lastVersion = 0;
                app.menuBar.updateConnectLabel();
                statusLabel.setText(status); // tłumaczona wiadomość
            } else { 
                statusLabel.setBackground(Color.GREEN);
                connected = true;
                connectionInfo = status;
                statusLabel.setText(Translations.translate("com.Connected") + connectionInfo);
                app.menuBar.updateConnectLabel();
            }
        });
    }

    final void onGndStatus(int gndStatus) {
        SwingUtilities.invokeLater(() -> {
            gndState = gndStatus;
            // Only 0 counts as connected and turns the label green; every other value, including
            // the -1 start value, shows not connected in red.
            String gndText = "GND_SENS " + (gndStatus == 0 ? Translations.translate("gnd.connected") : Translations.translate("gnd.notConnected"));
            gndLabel.setText(gndText);
            gndLabel.setBackground(gndStatus == 0 ? Color.GREEN : Color.RED);
            gndLabel.repaint();
        });

    }

    /**
     * Unlike the other status setters this runs on the caller's thread. Example: 3 gives the
     * pknoise text, "=3" and a red background; 0 gives green.
     */
    public void setPknoise(int status) {
        pknoise = status;
        pknoiseLabel.setText(Translations.translate("bb.pknoise") + "=" + status);
        pknoiseLabel.setBackground(status == 0 ? Color.GREEN : Color.RED);
    }

    public void setBootloaderVisible(boolean visible) {
        // Compares with the label's visibility at call time and posts a change only when it
        // differs, so repeated calls with the same value post nothing.
        if (visible == true) {
            //jesli chcemy wl.
            if (bootloaderLabel.isVisible() == false) {
                //jesli nie jest wl to wl
                SwingUtilities.invokeLater(() -> {
                    bootloaderLabel.setVisible(visible);
                }
                );

            }
        } else if (visible == false) {
            //jesli nie chcemy wl
            if (bootloaderLabel.isVisible() == true) {
                //jesli jest wl to wyl
                SwingUtilities.invokeLater(() -> {
                    bootloaderLabel.setVisible(visible);
                }
                );

            }
        }
    }

    @Override
    public void retranslate() {
        // The button text follows app.footer.connected, not this panel's connected field.
        connectButton.setText(!app.footer.connected ? Translations.translate("cp.Connect") : Translations.translate("cp.Disconnect"));
        pknoiseLabel.setText(Translations.translate("bb.pknoise") + "=" + pknoise);
        // While gndState is negative the label keeps its initial GND_SENS text, since no status
        // has been shown yet.
        if (gndState >= 0) {
            gndLabel.setText("GND_SENS " + (gndState == 0 ? Translations.translate("gnd.connected") : Translations.translate("gnd.notConnected")));
        }
        if (connected) {
            statusLabel.setText(Translations.translate("com.Connected") + connectionInfo);
        } else {
            statusLabel.setText(Translations.translate("bb.notConnected"));
        }
    }
}
