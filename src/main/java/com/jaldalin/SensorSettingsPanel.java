/*
 * Builds the device settings controls and turns each user change into a send call on app.serial:
 * SaS limit, SaS window and tooth adaptation combos, emulation on/off, switch delay, 4 V or 5 V
 * Hall supply, and load sensor type. Values read from the device come in through the set* methods,
 * which raise a suppress flag around setSelectedItem so the listeners skip the send. A sensor type
 * change also reaches other panels: it switches the fuel map's load curve, the east panel card,
 * the mode combo, the MAP and TPS gauge channels and the TPS settings button.
 */
package com.jaldalin;

import com.jaldalin.calib.TpsDialog;
import com.jaldalin.gauge.ChannelStore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Device settings panel with absolute layout. Every user change is sent to the device through
 * app.serial. The set* methods load device values without sending them back.
 */
public final class SensorSettingsPanel extends JPanel implements Translatable, ActionListener {

    App app;
    public JComboBox<Integer> sasLimitCombo, toothAdaptationCombo, sasWindowCombo, switchDelayCombo;
    /**
     * Fixed choices; the combos are not editable, so setSelectedItem with a value outside its list
     * leaves the selection unchanged and fires no listener.
     */
    private Integer[] sasLimitValues = {0, 250, 300, 350, 400, 450, 500, 550, 600, 650};
    private Integer[] toothAdaptationValues = {10, 15, 20, 25, 30, 35, 40, 45, 50};
    private Integer[] sasWindowValues = {100, 150, 200, 250, 300, 350};
    private Integer[] switchDelayValues = {3,4,5,6,7,8,9,10,11,12};
    LocalizedLabel saSLimitLabel;
    LocalizedLabel toothAdapLabel;
    LocalizedLabel emulationLabel;
    LocalizedLabel saSWindowLabel;
    LocalizedLabel switchDelayLabel;
    private String[] onOffValues = {"ON", "OFF"};
    JComboBox<String> onOffCombo = new JComboBox<>(onOffValues);
    JRadioButton fiveVoltButton;
    JRadioButton fourVoltButton;
    LocalizedLabel hallVoltLabel;
    /**
     * Combo listeners run inside setSelectedItem. So this flag is still set when they check it,
     * and values loaded from the device are not echoed back. The switch delay combo uses its own
     * flag.
     */
    private boolean suppressEvents = false;
    /**
     * Separate flag, read only by the switch delay branch and set only by setSwitchDelay.
     */
    private boolean suppressSwitchDelay = false;
    private String[] sensorTypeValues = {"TPS", "MAP"};
    /**
     * Holds "TPS" or "MAP"; FuelMapPanel reads its selection to choose which load curve to reset,
     * send and show.
     */
    JComboBox<String> sensorTypeCombo;
    JLabel loadSensorLabel;
    JButton tpsSettingsButton;

    public SensorSettingsPanel(App app) {
        this.app = app;
        sasLimitCombo = new JComboBox<>(sasLimitValues);
        sasWindowCombo = new JComboBox<>(sasWindowValues);
        setLayout(null);
        setPreferredSize(new Dimension(400, 400));
        // Set before the listener is attached, so this default is not sent to the device; the same
        // holds for the switch delay of 5 below.
        sasLimitCombo.setSelectedItem(300);
        sasLimitCombo.setBounds(150, 20, 100, 20);
        sasLimitCombo.addActionListener(this);
        LocaleManager.register(this);
        sasLimitCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // 0 is shown as the translated as.Disable text, and every other value as its
                // number.
                if (value instanceof Integer && (int) value == 0) {
                    setText(Translations.translate("as.Disable"));
                } else if (value != null) {
                    setText(String.valueOf(value));
                } else {
                    setText("");
                }
                return this;
            }
        });

        onOffCombo.setEditable(false);
        onOffCombo.setFocusable(false);
        onOffCombo.setBackground(Color.GREEN);
        onOffCombo.setForeground(Color.BLACK);

        onOffCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    switch (value.toString()) {
                        case "ON" -> {
                            setBackground(isSelected ? new Color(0, 180, 0) : Color.GREEN);
                            setForeground(Color.BLACK);
                        }
                        case "OFF" -> {
                            setBackground(isSelected ? new Color(180, 0, 0) : Color.RED);
                            setForeground(Color.WHITE);
                        }
                        default -> {
                            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
                        }
                    }
                }
                setOpaque(true);
                return this;
            }
        });

        // An ItemListener, which fires only when the selection really changes; it recolours the
        // combo for the new value and sends 1 for ON or 0 for OFF unless a device value is being
        // loaded.
        onOffCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                Color bg, fg;
                switch (e.getItem().toString()) {
                    case "ON" -> {
                        bg = new Color(0, 180, 0);
                        fg = Color.BLACK;
                        if (!suppressEvents) { app.serial.sendFrp(1); }
                    }
                    case "OFF" -> {
                        bg = new Color(180, 0, 0);
                        fg = Color.WHITE;
                        if (!suppressEvents) { app.serial.sendFrp(0); }
                    }
                    default -> {
                        bg = UIManager.getColor("ComboBox.background");
                        fg = UIManager.getColor("ComboBox.foreground");
                    }
                }
                onOffCombo.setBackground(bg);
                onOffCombo.setForeground(fg);
                onOffCombo.setOpaque(true);
                Component editor = onOffCombo.getEditor().getEditorComponent();
                if (editor != null) {
                    editor.setBackground(bg);
                    editor.setForeground(fg);
                }
                onOffCombo.repaint();
            }
        });

        saSLimitLabel = new LocalizedLabel("as.SaSLimit");
        saSLimitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        saSLimitLabel.setBounds(10, 20, 125, 20);
        toothAdaptationCombo = new JComboBox<>(toothAdaptationValues);
        toothAdaptationCombo.setBounds(150, 80, 100, 20);
        toothAdaptationCombo.addActionListener(this);

        toothAdapLabel = new LocalizedLabel("as.ToothAdap");
        toothAdapLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        toothAdapLabel.setBounds(10, 80, 125, 20);
        emulationLabel = new LocalizedLabel("as.Emulation");
        emulationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        emulationLabel.setBounds(10, 110, 125, 20);
        onOffCombo.setBounds(150, 110, 100, 20);
        sasWindowCombo.setBounds(150, 50, 100, 20);
        sasWindowCombo.addActionListener(this);
        saSWindowLabel = new LocalizedLabel("as.SaSWindow");
        saSWindowLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        saSWindowLabel.setBounds(10, 50, 125, 20);
        switchDelayLabel = new LocalizedLabel("as.switchDelay");
        switchDelayLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        switchDelayLabel.setBounds(10, 140, 125, 20);

        switchDelayCombo = new JComboBox<>(switchDelayValues);
        switchDelayCombo.setSelectedItem(5);
        switchDelayCombo.setPreferredSize(new Dimension(50, 20));
        switchDelayCombo.addActionListener(this);
        hallVoltLabel = new LocalizedLabel("as.hallVolt");
        hallVoltLabel.setBounds(10, 15, 155, 20);
        fourVoltButton = new JRadioButton("4V (Toyota/Lexus)");
        fourVoltButton.setBounds(165, 15, 160, 20);
        fourVoltButton.addActionListener(this);
        fiveVoltButton = new JRadioButton("5V");
        fiveVoltButton.setBounds(324, 15, 50, 20);
        fiveVoltButton.setSelected(true);
        fiveVoltButton.addActionListener(this);
        // The group keeps one voltage selected; a click still fires actionPerformed, and so
        // resends, even on the button already selected.
        ButtonGroup group = new ButtonGroup();
        group.add(fourVoltButton);
        group.add(fiveVoltButton);
        tpsSettingsButton = new JButton(Translations.translate("as.TpsSettings"));
        sensorTypeCombo = new JComboBox<>(sensorTypeValues);
        sensorTypeCombo.addActionListener(this);
        // Fires actionPerformed at once because the listener is already attached and
        // suppressEvents is false; tpsSettingsButton must exist by now, since that handler
        // disables it for MAP.
        sensorTypeCombo.setSelectedItem("MAP");
        tpsSettingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new TpsDialog(app);
            }
        });

        loadSensorLabel = new JLabel(Translations.translate("as.LoadSensorType"));
        loadSensorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Example: 275 is not in sasLimitValues, so the selection stays as it was and nothing is sent
     * either way.
     */
    public void setSasLimit(int limit) {
        suppressEvents = true ;
        sasLimitCombo.setSelectedItem(limit);
        suppressEvents = false ;
    }

    public void setToothAdaptation(int toothAdaptation) {
        suppressEvents = true ;
        toothAdaptationCombo.setSelectedItem(toothAdaptation);
        suppressEvents = false;
    }

    /**
     * The flag only stops the sendLsens and the forced 2D mode; actionPerformed still updates the
     * fuel map, the east panel card, the mode combo's enabled state and the gauge channels.
     */
    public void setSensorType(String type) {
        suppressEvents = true ;
        sensorTypeCombo.setSelectedItem(type);
        suppressEvents = false;
    }

    public void setSasWindow(int sasWindow) {
        suppressEvents = true ;
        sasWindowCombo.setSelectedItem(sasWindow);
        suppressEvents = false ;
    }

    /**
     * 0 selects OFF and any other value ON; when the selection changes, the item listener
     * recolours the combo without sending.
     */
    public void setOnOff(int onOff) {
        suppressEvents = true ;
        onOffCombo.setSelectedItem(onOff == 0 ? "OFF" : "ON");
        suppressEvents = false ;
    }
    public void setSwitchDelay(int switchDelay) {
        suppressSwitchDelay = true ;
        switchDelayCombo.setSelectedItem(switchDelay);
        suppressSwitchDelay = false ;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each branch tests the event source; a suppressed combo event returns at once, so no
        // later branch runs.
        if (e.getSource() == sasLimitCombo) {
            if (suppressEvents != true) {
                int value = (int) sasLimitCombo.getSelectedItem();
                app.serial.sendSas(value);
            } else {
                return;
            }
        }
        if (e.getSource() == toothAdaptationCombo) {
            if (suppressEvents != true) {
                int value = (int) toothAdaptationCombo.getSelectedItem();
                app.serial.sendTadp(value);
            } else {
                return;
            }
        }
        if (e.getSource() == sasWindowCombo) {
            if (suppressEvents != true) {
                int value = (int) sasWindowCombo.getSelectedItem();
                app.serial.sendWins(value);
            } else {
                return;
            }
        }
        if(e.getSource() == switchDelayCombo) {
            // This only returns while setSwitchDelay is loading a value.
            if (suppressSwitchDelay != false) {return;}
            int value = (int) switchDelayCombo.getSelectedItem();
            app.serial.sendSwd(value);
        }
        // The voltage buttons have no suppress flag: every click sends its voltage, 5 or 4.
        if (e.getSource() == fiveVoltButton) {
            app.serial.sendHalv(5);
        }
        if (e.getSource() == fourVoltButton) {
            app.serial.sendHalv(4);
        }
        if (e.getSource() == sensorTypeCombo) {
            // When app.mainPanel is null, only the TPS settings button update at the end runs.
            if (app.mainPanel != null) {
                app.mainPanel.fuelMapPanel.onSensorChanged(sensorTypeCombo);
                // A user switch to TPS forces the mode combo to 2D, and the mode combo is enabled
                // only while MAP is selected.
                if (sensorTypeCombo.getSelectedItem().equals("TPS") && (suppressEvents != true)) {
                    app.mainPanel.modeCombo.setSelectedItem("2D");
                }
                app.mainPanel.modeCombo.setEnabled(sensorTypeCombo.getSelectedItem().equals("MAP"));
                // Card names are the sensor strings, "TPS" or "MAP".
                app.eastPanel.cardLayout.show(app.eastPanel.cardPanel, sensorTypeCombo.getSelectedItem().toString());
                app.eastPanel.repaint();
                // Pauses the calling thread, normally the event thread, for 100 ms between
                // updating the displays and sending the new sensor type.
                try {
                Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (suppressEvents != true) {
                    app.serial.sendLsens(sensorTypeCombo.getSelectedItem().toString());
                }
                // Relabels the map button for the new sensor, as FuelMapPanel's retranslate does.
                app.mainPanel.fuelMapPanel.mapButton.setText(Translations.translate(app.mainPanel.fuelMapPanel.getSensorKey()));
                // Both the MAP and TPS channels must exist in ChannelStore; only the one matching
                // the sensor is enabled.
                ChannelStore.findChannel("MAP").view.setChannelEnabled(sensorTypeCombo.getSelectedItem().equals("MAP"));
                ChannelStore.findChannel("TPS").view.setChannelEnabled(sensorTypeCombo.getSelectedItem().equals("TPS"));
            }   
            // Outside the null check, so it also runs during construction, and the button starts
            // disabled for MAP.
            tpsSettingsButton.setEnabled(sensorTypeCombo.getSelectedItem().equals("TPS"));
        }
    }

    @Override
    public void retranslate() {
        // Only these two texts are set here; the other labels are LocalizedLabel instances built
        // from translation keys.
        loadSensorLabel.setText(Translations.translate("as.LoadSensorType"));
        tpsSettingsButton.setText(Translations.translate("as.TpsSettings"));
    }

}
