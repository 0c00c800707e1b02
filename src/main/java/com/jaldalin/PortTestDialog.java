/*
 * Scans the serial ports found when the dialog is built, looking for the first one that sends VINF
 * frames, and shows its progress in a small modeless dialog. A 1000 ms Swing timer drives the
 * PortTestState machine: each tick calls advance on the current state and stores the state it
 * returns. The states read and write this dialog's package fields through app.portTestDialog, and
 * they open, test or close ports through app.serial. On success the dialog asks the device for its
 * map and hides; after the last port it shows a result text and the exit button. The timer stops
 * on the tick after a state returns IDDLE.
 */
package com.jaldalin;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Probes each serial port in turn. It opens the port through app.serial, waits for VINF frames
 * and keeps the first port that delivers any; otherwise it closes the port and moves on.
 */
public final class PortTestDialog extends JDialog implements ActionListener
{
    /**
     * Each advance runs once per cycleTimer tick and returns the next state. States reach the
     * dialog only through app.portTestDialog, so that field must point at this dialog while the scan runs.
     */
    enum PortTestState
    {
        /**
         * Terminal state. The scan's last transition returns IDDLE, and the next tick lands here
         * and stops the timer, so the machine stays put until a new dialog is built.
         */
        IDDLE
                {
                    @Override
                    final PortTestState advance(App app)
                    {
                        // stop the cycle timer
                        app.portTestDialog.cycleTimer.stop();
                        return IDDLE;
                    }
                },
        /**
         * Tries the port at portIndex, or ends the scan once portIndex has passed the last port. A
         * port that openPort reports as not open is skipped to the next index without a
         * disconnect.
         */
        OPEN_PORT
                {
                    @Override
                    final PortTestState advance(App app)
                    {
                        // With no ports at all, the first tick takes this branch at once, so its
                        // text replaces the com.noPort label set in the constructor.
                        if (app.portTestDialog.portIndex >= app.portTestDialog.ports.length)
                        {
                            System.out.println("End of Serial test");
                            app.portTestDialog.exitButton.setVisible(true);
                            app.portTestDialog.progressBar.setVisible(false);
                            // An FQNOT message seen on any port during the scan selects the
                            // com.OldTapo text over com.noDevice; the flag is then cleared so the
                            // next scan starts from false.
                            app.portTestDialog.statusLabel.setText(app.serial.fqnotReceived ? Translations.translate("com.OldTapo") : Translations.translate("com.noDevice"));
                            app.serial.fqnotReceived = false;
                            return IDDLE;
                        } else
                        {
                            app.portTestDialog.statusLabel.setText(app.portTestDialog.ports[app.portTestDialog.portIndex].getSystemPortName());
                            if (app.serial.openPort(app.portTestDialog.ports[app.portTestDialog.portIndex].getSystemPortName()))
                            {
                                System.out.println("Port: " + app.portTestDialog.ports[app.portTestDialog.portIndex].getSystemPortName() + " Tested!");
                                // Both counters restart for the new port: testCycle counts ticks
                                // spent in TEST_CONNECTION, and frameCount counts the VINF frames
                                // that SerialConnection's listener reports.
                                app.portTestDialog.testCycle = 0;
                                app.serial.frameCount = 0;
                                return TEST_CONNECTION;
                            } else
                            {
                                System.out.println("Port: " + app.portTestDialog.ports[app.portTestDialog.portIndex] + " USED!");
                                app.portTestDialog.portIndex = app.portTestDialog.portIndex + 1;
                                return OPEN_PORT;
                            }
                        }

                    }
                },
        TEST_CONNECTION
                {
                    @Override
                    final PortTestState advance(App app)
                    {
                        PortTestState result;

                        System.out.println("Testing conn cycle =" + app.portTestDialog.testCycle);
                        // The post-increment compares the old value, so cycles 0 and 1 only wait
                        // and the check runs on cycle 2, about three seconds after the port was
                        // opened.
                        if (app.portTestDialog.testCycle++ > 1)
                        {
                            System.out.println("Testing conn Frame cnt =" + app.serial.frameCount);

                            if (app.serial.frameCount > 0)
                            {
                                System.out.println("Open port.");
                                // On success the port stays open: the map request goes out over
                                // it, the dialog only hides, and IDDLE lets the next tick stop the
                                // timer.
                                app.serial.requestMap();
                                app.portTestDialog.setVisible(false);
                                result = IDDLE;
                            } else
                            {
                                result = CLOSE_PORT;
                            }

                        } else
                        {
                            result = TEST_CONNECTION;
                        }

                        return result;
                    }
                },
        CLOSE_PORT
                {
                    @Override
                    final PortTestState advance(App app)
                    {
                        // disconnect also stops SerialConnection's keep-alive timer and resets the
                        // footer before the next port is tried.
                        app.serial.disconnect();
                        app.portTestDialog.portIndex++;
                        System.out.println("CP" + app.portTestDialog.portIndex);
                        return OPEN_PORT;
                    }
                };

        /**
         * Runs on the Swing event-dispatch thread, since the Swing timer fires there; the returned
         * state becomes the dialog's current state.
         */
        abstract PortTestState advance(App app);
    }

    private App app;
    private PortTestState state;

    /**
     * Snapshot taken once in the constructor; ports that appear later are not part of this scan.
     */
    SerialPort[] ports;
    Timer cycleTimer;
    /**
     * Index into ports of the port under test; it equals ports.length when the scan is done and
     * also drives the progress bar.
     */
    int portIndex;
    int testCycle;
    JProgressBar progressBar;
    JLabel statusLabel;
    JButton exitButton;


    public PortTestDialog(App app)
    {
        super(app.frame);
        // Initialize fields
        this.app = app;
        ports = SerialPort.getCommPorts();
        // The first tick also comes after 1000 ms; every tick enters actionPerformed with this
        // timer as its source.
        cycleTimer = new Timer(1000, this);
        portIndex = 0;

        // Basic window settings
        this.setTitle(Translations.translate("com.selTittle"));
        this.setMinimumSize(new Dimension(400, 150));
        this.setPreferredSize(new Dimension(500, 150));
        this.setLayout(new BorderLayout(10, 10));
        this.setResizable(true);

        // Main content panel
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        // Status label
        this.statusLabel = new JLabel("", SwingConstants.CENTER);
        this.statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.statusLabel.setPreferredSize(new Dimension(360, 30));
        this.statusLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));

        // Progress bar
        this.progressBar = new JProgressBar(0, 100);
        this.progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.progressBar.setPreferredSize(new Dimension(360, 25));
        this.progressBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));

        // Exit button
        this.exitButton = new JButton(Translations.translate("com.exit"));
        this.exitButton.addActionListener(this);

        // Button container with centered alignment
        JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonContainer.add(this.exitButton);

        // Add components with spacing
        contentPanel.add(statusLabel);
        contentPanel.add(Box.createVerticalStrut(15));
        contentPanel.add(progressBar);
        contentPanel.add(Box.createVerticalStrut(10));
        contentPanel.add(buttonContainer);

        this.add(contentPanel, BorderLayout.CENTER);

        // Set initial state based on available ports
        if (this.ports.length > 0)
        {
            this.statusLabel.setText(this.ports[this.portIndex].getSystemPortName());
            this.progressBar.setVisible(true);
            // A single port starts at 50% because actionPerformed maps one port onto the 50 to 100
            // range.
            this.progressBar.setValue(this.ports.length == 1 ? 50 : 0);
            this.exitButton.setVisible(false);
        } else
        {
            this.statusLabel.setText(Translations.translate("com.noPort"));
            this.progressBar.setVisible(false);
            this.exitButton.setVisible(true);
        }

        this.pack();
        this.setLocationRelativeTo(this.app.frame);
        // A JDialog built with only an owner is modeless, so setVisible returns at once and the
        // state machine below starts while the dialog is on screen.
        this.setVisible(true);

        // Start the state machine
        this.state = PortTestState.OPEN_PORT;
        this.cycleTimer.start();
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // If is timer for state machine.
        if (event.getSource() == this.cycleTimer)
        {
            // Advancing first lets the progress below use the portIndex that the state has just
            // set.
            this.state = this.state.advance(this.app);

            // Update progress while the progress bar is shown
            if (this.ports.length > 0 && this.progressBar.isVisible())
            {
                // Share of ports already passed, as a percentage; for example, 4 ports with
                // portIndex 1 give 25.
                int portProgress = (int) (((double) this.portIndex / this.ports.length) * 100);

                // For one port, index 0 maps to 50 and index 1, after CLOSE_PORT, maps to 50 +
                // 100/2 = 100.
                if (this.ports.length == 1)
                {
                    // For single port, use half of the range (50-100%)
                    portProgress = 50 + (portProgress / 2);
                }

                this.progressBar.setValue(portProgress);
            }
        }

        if (event.getSource() == this.exitButton)
        {
            // Only hides the dialog. The button is made visible only when no ports exist or when
            // the scan has ended.
            this.setVisible(false);
        }
    }
}
