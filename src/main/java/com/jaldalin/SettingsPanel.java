/*
 * Lays out sensor-setting controls owned by a SensorSettingsPanel, together with the map label and
 * mode combo from MainTabbedPane, in six titled groups stacked in one column. Each group is its
 * own GridBagLayout panel with labels aligned right and controls aligned left. The panel registers
 * with LocaleManager, and retranslate, its Translatable hook, resets the group titles from the
 * current translations.
 */
package com.jaldalin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

public final class SettingsPanel extends JPanel implements Translatable
{
    private SensorSettingsPanel controls;
    private JPanel genericPanel;
    private JPanel crankShaftPanel;
    private JPanel switchPanel;
    private JPanel startStopPanel;
    private JPanel diagnosticPanel;
    private JPanel loadPanel;

    public SettingsPanel(SensorSettingsPanel controls, MainTabbedPane tabs)
    {
        LocaleManager.register(this);
        this.controls = controls;
        this.setLayout(new GridBagLayout());
        // optionsGbc is reused for every add. GridBagLayout copies the constraints on each add, so
        // later changes do not move components already placed.
        GridBagConstraints optionsGbc = new GridBagConstraints();
        optionsGbc.insets = new Insets(2, 10, 2, 10);
        genericPanel = new JPanel();
        crankShaftPanel = new JPanel();
        switchPanel = new JPanel();
        startStopPanel = new JPanel();
        diagnosticPanel = new JPanel();
        loadPanel = new JPanel();

        // retranslate sets borders on the six group panels, so it must run after they are created
        // above; called any earlier, it would dereference null fields.
        retranslate();

        genericPanel.setPreferredSize(new Dimension(500, 60));
        crankShaftPanel.setPreferredSize(new Dimension(500, 60));
        switchPanel.setPreferredSize(new Dimension(500, 60));
        // The start-stop and load groups hold two rows, so they are 100 px high against 60 px for
        // the one-row groups.
        startStopPanel.setPreferredSize(new Dimension(500, 100));
        diagnosticPanel.setPreferredSize(new Dimension(500, 60));
        loadPanel.setPreferredSize(new Dimension(500, 100));

        // Shared sizes give every label 170x25 and every combo 80x25, so the controls line up
        // across the separate groups.
        Dimension labelRectangle = new Dimension(170, 25);
        controls.toothAdapLabel.setPreferredSize(labelRectangle);
        controls.switchDelayLabel.setPreferredSize(labelRectangle);
        controls.saSLimitLabel.setPreferredSize(labelRectangle);
        controls.saSWindowLabel.setPreferredSize(labelRectangle);
        controls.emulationLabel.setPreferredSize(labelRectangle);
        controls.loadSensorLabel.setPreferredSize(labelRectangle);
        tabs.mapLabel.setPreferredSize(labelRectangle);

        Dimension comboRectangle = new Dimension(80,25);
        controls.toothAdaptationCombo.setPreferredSize(comboRectangle);
        controls.switchDelayCombo.setPreferredSize(comboRectangle);
        controls.sasLimitCombo.setPreferredSize(comboRectangle);
        controls.sasWindowCombo.setPreferredSize(comboRectangle);
        controls.onOffCombo.setPreferredSize(comboRectangle);
        controls.sensorTypeCombo.setPreferredSize(comboRectangle);
        tabs.modeCombo.setPreferredSize(comboRectangle);

        genericPanel.setLayout(new GridBagLayout());
        optionsGbc.gridx = 0;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        // Adding a Swing component to a new container removes it from its earlier parent, so the
        // tab's map label and mode combo are moved into this panel.
        genericPanel.add(tabs.mapLabel, optionsGbc);
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        genericPanel.add(tabs.modeCombo, optionsGbc);
        optionsGbc.gridx = 2;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        // An empty panel in column 2 separates the mode selector from the hall-voltage label and
        // its two buttons.
        genericPanel.add(new JPanel(), optionsGbc);
        optionsGbc.gridx = 3;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        genericPanel.add(controls.hallVoltLabel, optionsGbc);
        optionsGbc.gridx = 4;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        genericPanel.add(controls.fourVoltButton, optionsGbc);
        optionsGbc.gridx = 5;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        genericPanel.add(controls.fiveVoltButton, optionsGbc);

        crankShaftPanel.setLayout(new GridBagLayout());
        optionsGbc.gridx = 0;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        crankShaftPanel.add(controls.toothAdapLabel, optionsGbc);
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        crankShaftPanel.add(controls.toothAdaptationCombo, optionsGbc);

        switchPanel.setLayout(new GridBagLayout());
        optionsGbc.gridx = 0;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        switchPanel.add(controls.switchDelayLabel, optionsGbc);
        // fill stays HORIZONTAL from this combo on, because optionsGbc is never reset, so every
        // later control in the switch, start-stop, diagnostic and load groups stretches to its
        // cell width.
        optionsGbc.fill = GridBagConstraints.HORIZONTAL;
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        switchPanel.add(controls.switchDelayCombo, optionsGbc);

        startStopPanel.setLayout(new GridBagLayout());
        optionsGbc.gridx = 0;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        startStopPanel.add(controls.saSLimitLabel, optionsGbc);
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        startStopPanel.add(controls.sasLimitCombo, optionsGbc);
        // The window selector goes on a second row under the limit selector, with the same right
        // and left alignment.
        optionsGbc.gridx = 0;
        optionsGbc.gridy = 1;
        optionsGbc.anchor = GridBagConstraints.EAST;
        startStopPanel.add(controls.saSWindowLabel, optionsGbc);
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 1;
        optionsGbc.anchor = GridBagConstraints.WEST;
        startStopPanel.add(controls.sasWindowCombo, optionsGbc);

        diagnosticPanel.setLayout(new GridBagLayout());
        optionsGbc.gridx = 0;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        diagnosticPanel.add(controls.emulationLabel, optionsGbc);
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        diagnosticPanel.add(controls.onOffCombo, optionsGbc);

        loadPanel.setLayout(new GridBagLayout());
        optionsGbc.gridx = 0;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.EAST;
        loadPanel.add(controls.loadSensorLabel, optionsGbc);
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 0;
        optionsGbc.anchor = GridBagConstraints.WEST;
        loadPanel.add(controls.sensorTypeCombo, optionsGbc);
        // The TPS settings button sits in column 1 of a second row, under the sensor-type combo,
        // and leaves column 0 of that row empty.
        optionsGbc.gridx = 1;
        optionsGbc.gridy = 1;
        optionsGbc.anchor = GridBagConstraints.WEST;
        loadPanel.add(controls.tpsSettingsButton, optionsGbc);

        // A separate set of constraints stacks the groups: each is aligned left in column 0 and
        // takes one row, with gridy advancing per group.
        GridBagConstraints frameGbc = new GridBagConstraints();
        frameGbc.anchor = GridBagConstraints.WEST;
        frameGbc.insets = new Insets(2, 10, 2, 10);

        frameGbc.gridx = 0;
        frameGbc.gridy = 0;

        this.add(genericPanel, frameGbc);

        frameGbc.gridx = 0;
        frameGbc.gridy++;
        this.add(crankShaftPanel, frameGbc);

        frameGbc.gridx = 0;
        frameGbc.gridy++;
        this.add(switchPanel, frameGbc);

        frameGbc.gridx = 0;
        frameGbc.gridy++;
        this.add(startStopPanel, frameGbc);

        frameGbc.gridx = 0;
        frameGbc.gridy++;
        this.add(diagnosticPanel, frameGbc);

        frameGbc.gridy++;
        this.add(loadPanel, frameGbc);

        frameGbc.gridy++;
        frameGbc.weighty = 1;
        // An empty filler takes the spare height, so the groups stay at the top.
        this.add(Box.createVerticalGlue(), frameGbc);
    }

    @Override
    public final void retranslate()
    {
        // Each call builds new titled borders from the current translations instead of editing the
        // old ones.
        genericPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sl.generic")));
        crankShaftPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sl.crankShaft")));
        switchPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sl.switch")));
        startStopPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sl.startStop")));
        diagnosticPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sl.diagnostic")));
        loadPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sl.load")));
    }
}
