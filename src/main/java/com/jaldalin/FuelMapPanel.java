/*
 * Fuel map editor: a GraphLayeredPane holds an RPM curve and two load curves, MAP and TPS, each
 * with its own ScaleConfig, under a row of buttons. The sensor type chosen in SensorSettingsPanel
 * decides which load curve is visible and which one reset, send and the map button use;
 * onSensorChanged keeps visibility and selection in step when that type changes. The RPM and map
 * buttons bring a curve to the front, make it the selected one and switch the chart axes to its
 * scale. Send writes the RPM curve and then the active load curve to app.serial, read asks for the
 * map with GET=MA2D, and LPG and CNG apply curve presets.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class FuelMapPanel extends JPanel implements Translatable, ActionListener {
    private App app;
    private JButton rpmButton;
    JButton mapButton;
    JButton sendButton;
    private JButton readButton;
    private JButton resetButton;
    private JButton lpgButton;
    private JButton cngButton;
    private GraphLayeredPane chart;
    
    CurvePanel rpmSeries;
    CurvePanel loadSeries;
    CurvePanel tpsSeries;
    
    private Timer refreshTimer;
    /**
     * Arguments are max, step, min, offset, primary flag, decimals, width, height and unit, and
     * ScaleConfig replaces min and offset with 0. So the RPM axis runs from 0 to 8000 with step
     * 30, load from 0 to 4 bar with step 2 and 2 decimals, and TPS from 0 to 100 % with step 2.
     */
    private ScaleConfig rpmScale = new ScaleConfig(8000, 30, 0, 0, true, 0, 16, 30, "RPM");
    private ScaleConfig loadScale = new ScaleConfig(4, 2, 0, 0, false, 2, 20, 20, "bar");
    private ScaleConfig tpsScale = new ScaleConfig(100, 2, 0, 0, false, 0, 20, 20, "%");

    public FuelMapPanel(App app) {  
        LocaleManager.register(this);
        this.app = app;
        chart = new GraphLayeredPane(rpmScale);

        setLayout(new BorderLayout());
        rpmSeries = new CurvePanel(this.app, "RPM", Color.RED, rpmScale, "[RPM / Angle]", true);
        loadSeries = new CurvePanel(this.app, "LOAD", new Color(21, 86, 255), loadScale, "[LOAD / Multiply]", true);
        tpsSeries = new CurvePanel(this.app, "TPS", Color.ORANGE, tpsScale, "[TPS/Multiply]", true);

        chart.addCurve(rpmSeries);
        chart.addCurve(loadSeries);
        chart.addCurve(tpsSeries);
        // Starts hidden; onSensorChanged later shows the load curve that matches the sensor type.
        tpsSeries.setVisible(false);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.setOpaque(true);

        rpmButton = new JButton(Translations.translate("m2d.rpm"));
        rpmButton.addActionListener(this);

        mapButton = new JButton(Translations.translate("m2d.map"));
        mapButton.addActionListener(this);

        sendButton = new JButton(Translations.translate("m2d.send"));
        sendButton.addActionListener(this);

        resetButton = new JButton(Translations.translate("m2d.reset"));
        resetButton.addActionListener(this);

        readButton = new JButton(Translations.translate("m2d.read"));
        readButton.addActionListener(this);

        cngButton = new JButton("CNG");
        cngButton.addActionListener(e -> {
            CurvePresets.applyPreset(new CurvePresets.RisePreset(), app);
            // The preset also clears any red mark left by highlightSend.
            sendButton.setBackground(null);
        });

        lpgButton = new JButton("LPG");
        lpgButton.addActionListener(e -> {
            CurvePresets.applyPreset(new CurvePresets.DefaultPreset(), app);
            sendButton.setBackground(null);
        });

        buttonPanel.add(rpmButton);
        buttonPanel.add(mapButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(sendButton);
        buttonPanel.add(readButton);
        buttonPanel.add(lpgButton);
        buttonPanel.add(cngButton);

        add(chart, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.PAGE_START);
        // Single-shot 200 ms timer that reports to actionPerformed; highlightSend restarts it each
        // time it marks the send button.
        refreshTimer = new Timer(200, this);
        refreshTimer.setRepeats(false);
        // Starts in the same state that a click on the RPM button produces.
        chart.moveToFront(rpmSeries);
        chart.axes.setSettings(rpmScale);
        rpmSeries.setSelected(true);
        loadSeries.setSelected(false);
    }

    /**
     * Marks the send button red; only a click on send, LPG or CNG resets that background.
     */
    public void highlightSend() {
        sendButton.setBackground(Color.RED);
        refreshTimer.restart();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == resetButton) {
            rpmSeries.resetPoints();
            // Only the load curve for the current sensor is reset, TPS for "TPS" and MAP for
            // anything else, together with the RPM curve.
            if (app.mainPanel.sensorSettings.sensorTypeCombo.getSelectedItem().equals("TPS")) {
                tpsSeries.resetPoints();
            } else {
                loadSeries.resetPoints();
            }
        }
        if (e.getSource() == rpmButton) {
            chart.moveToFront(rpmSeries);
            chart.axes.setSettings(rpmScale);
            rpmSeries.setSelected(true);
            loadSeries.setSelected(false);
            tpsSeries.setSelected(false);
        }
        if (e.getSource() == mapButton) {
            // Any sensor other than MAP brings the TPS curve forward; unlike the RPM button, this
            // branch does not deselect the other load curve.
            if (app.mainPanel.sensorSettings.sensorTypeCombo.getSelectedItem().equals("MAP")) {
                chart.moveToFront(loadSeries);
                chart.axes.setSettings(loadScale);
                loadSeries.setSelected(true);
                rpmSeries.setSelected(false);
            } else {
                chart.moveToFront(tpsSeries);
                chart.axes.setSettings(tpsScale);
                tpsSeries.setSelected(true);
                rpmSeries.setSelected(false);
            }
        }
        if (e.getSource() == refreshTimer) {
        }
        // Sends two frames, RPM then the active load curve, and sleeps 200 ms after each; the
        // sleeps run on the event thread that delivered the click, so the window does not repaint
        // for about 400 ms.
        if (e.getSource() == sendButton) {
            sendButton.setBackground(null);
            try {
                // Frame text is the curve's own string form between brackets, after the M2R, M2T
                // or M2L tag.
                String rpmString = "M2R=[" + rpmSeries.toString() + "]";
                app.serial.sendFrame(rpmString);
                Thread.sleep(200);
                if (app.mainPanel.sensorSettings.sensorTypeCombo.getSelectedItem().equals("TPS")) {
                    String tpsString = "M2T=[" + tpsSeries.toString() + "]";
                    app.serial.sendFrame(tpsString);
                } else {
                    String mapString = "M2L=[" + loadSeries.toString() + "]";
                    app.serial.sendFrame(mapString);
                }
                
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (e.getSource() == readButton) {
            app.serial.sendFrame("GET=MA2D");
        }
    }

    public void onSensorChanged(JComboBox<String> sensorCombo) {
        System.out.println("AR=" + rpmSeries.getSelected() + "ML=" + loadSeries.getSelected() + "TL=" + tpsSeries.getSelected());
        // Any value other than TPS shows the MAP curve, so exactly one load curve is visible
        // afterwards.
        loadSeries.setVisible(!sensorCombo.getSelectedItem().equals("TPS"));
        tpsSeries.setVisible(sensorCombo.getSelectedItem().equals("TPS"));
        // The selected one of the two curves moves to the one the sensor now shows.
        if (tpsSeries.getSelected() && loadSeries.isVisible()) {
            chart.axes.setSettings(loadScale);
            tpsSeries.setSelected(false);
            loadSeries.setSelected(true);
        } else if (loadSeries.getSelected() && tpsSeries.isVisible()) {
            chart.axes.setSettings(tpsScale);
            loadSeries.setSelected(false);
            tpsSeries.setSelected(true);
        }
        // If the RPM curve was selected, neither branch runs and the axes keep the RPM scale.
        chart.repaint();
    }
    
    /**
     * Translation key for the map button: MAP gives m2d.map and any other selection m2d.tps.
     */
    public String getSensorKey() {
        if (app.mainPanel.sensorSettings.sensorTypeCombo.getSelectedItem().equals("MAP")) {
            return "m2d.map";
        } else {
            return "m2d.tps";
        }    
    }

    @Override
    public void retranslate() {
        resetButton.setText(Translations.translate("m2d.reset"));
        sendButton.setText(Translations.translate("m2d.send"));
        mapButton.setText(Translations.translate(getSensorKey()));
        rpmButton.setText(Translations.translate("m2d.rpm"));
        readButton.setText(Translations.translate("m2d.read"));
    }
}
