/*
 * Builds a status panel that stacks a crank-shaft group, four CamshaftPanel instances numbered 1
 * to 4, and a ground sensor group in one column. setSignalFrequency and setNoise write readings
 * into the value labels of the two groups. retranslate rebuilds the two translated group titles.
 * The constructor registers the panel with LocaleManager before building any component.
 */
package com.jaldalin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SensorPanel extends JPanel implements Translatable {

    CamshaftPanel cam1Panel;
    CamshaftPanel cam2Panel;
    CamshaftPanel cam3Panel;
    CamshaftPanel cam4Panel;
    /**
     * Kept as fields because retranslate replaces their titled borders after construction.
     */
    private JPanel crankPanel, gndPanel;
    JLabel gndValueLabel, stateLabel;
    /**
     * Header labels built from translation keys, unlike the plain JLabels that hold values or
     * fixed text.
     */
    private LocalizedLabel signalField, stateField, noiseField;
    private JLabel signalLabel, noiseLabel, gndSensLabel;
    /**
     * One 150x20 size for every label in both groups, so the columns line up: two columns of 150
     * plus 20 on each side fill 380 of the 500 wide groups.
     */
    private Dimension labelSize = new Dimension(150, 20);

    public SensorPanel(App app) {
        LocaleManager.register(this);
        this.setLayout(new GridBagLayout());

        GridBagConstraints gbc1 = new GridBagConstraints();
        // Constraints for the outer single column; each child keeps gridx 0 and only gridy moves.
        gbc1.insets = new Insets(2, 10, 2, 10);

        /***        ----- CRANK SHAFT -----      ***/
        cam1Panel = new CamshaftPanel(app, 1);
        cam2Panel = new CamshaftPanel(app, 2);
        cam3Panel = new CamshaftPanel(app, 3);
        // The numbers 1 to 4 are handed to CamshaftPanel as given; the panels are stacked in that
        // order below the crank group.
        cam4Panel = new CamshaftPanel(app, 4);

        crankPanel = new JPanel();
        // Same 500x60 preferred size as gndPanel, so both groups match in width.
        crankPanel.setPreferredSize(new Dimension(500, 60));
        crankPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sdp.crankShaft")));
        crankPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        // GridBagLayout clones the constraints on each add, so this one object can be moved from
        // cell to cell.
        gbc.insets = new Insets(1, 20, 1, 20);

        signalField = new LocalizedLabel("csd.sgnalFreq");
        signalField.setPreferredSize(labelSize);
        signalLabel = new JLabel("-");
        signalLabel.setPreferredSize(labelSize);
        stateField = new LocalizedLabel("csd.state");
        stateField.setPreferredSize(labelSize);
        stateLabel = new JLabel("-");
        stateLabel.setPreferredSize(labelSize);

        // A 2x2 grid with headers in row 0 and values in row 1; column 0 is signal frequency,
        // column 1 is state.
        gbc.gridy = 0;
        gbc.gridx = 0;
        crankPanel.add(signalField, gbc);
        gbc.gridy = 1;
        gbc.gridx = 0;
        crankPanel.add(signalLabel, gbc);
        gbc.gridy = 0;
        gbc.gridx = 1;
        crankPanel.add(stateField, gbc);
        gbc.gridy = 1;
        gbc.gridx = 1;
        crankPanel.add(stateLabel, gbc);

        /***        ----- GND PK SENSOR -----      ***/
        gndPanel = new JPanel();
        gndPanel.setPreferredSize(new Dimension(500, 60));
        gndPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sdp.gndPK")));
        gndPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.insets = new Insets(1, 20, 1, 20);

        // This header is fixed text, so retranslate has nothing to change for it.
        gndSensLabel = new JLabel("GND_SENS:");
        gndSensLabel.setPreferredSize(labelSize);
        gndValueLabel = new JLabel("-");
        gndValueLabel.setPreferredSize(labelSize);
        noiseField = new LocalizedLabel("sdp.pkNoise");
        noiseField.setPreferredSize(labelSize);
        noiseLabel = new JLabel("-");
        noiseLabel.setPreferredSize(labelSize);

        gbc2.gridy = 0;
        gbc2.gridx = 0;
        gndPanel.add(gndSensLabel, gbc2);
        gbc2.gridy = 1;
        gbc2.gridx = 0;
        gndPanel.add(gndValueLabel, gbc2);
        gbc2.gridy = 0;
        gbc2.gridx = 1;
        gndPanel.add(noiseField, gbc2);
        gbc2.gridy = 1;
        gbc2.gridx = 1;
        gndPanel.add(noiseLabel, gbc2);

        // Rows 0 to 5 from top: crank group, camshafts 1 to 4, then the ground group.
        gbc1.gridy = 0;
        gbc1.gridx = 0;
        this.add(crankPanel, gbc1);
        gbc1.gridy++;
        this.add(cam1Panel, gbc1);
        gbc1.gridy++;
        this.add(cam2Panel, gbc1);
        gbc1.gridy++;
        this.add(cam3Panel, gbc1);
        gbc1.gridy++;
        this.add(cam4Panel, gbc1);
        gbc1.gridy++;
        this.add(gndPanel, gbc1);
    }

    /**
     * For example 50 gives "50 Hz" and the active text in black. Zero or a negative value gives "0
     * Hz" or "-3 Hz" and the no-signal text in red.
     */
    public final void setSignalFrequency(int value) {
        signalLabel.setText("" + value + " Hz");
        if (value > 0) {
            stateLabel.setText(Translations.translate("cdp.signalActive"));
            stateLabel.setForeground(Color.BLACK);
        } else {
            stateLabel.setText(Translations.translate("cdp.noSignal"));
            stateLabel.setForeground(Color.RED);
        }
    }

    /**
     * Shows the raw integer with no unit, unlike the frequency label.
     */
    public final void setNoise(int voltage) {
        noiseLabel.setText("" + voltage);
    }

    /**
     * Only the two titled borders are rebuilt here; the value labels keep the text last set on
     * them.
     */
    @Override
    public final void retranslate() {
        gndPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sdp.gndPK")));
        crankPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("sdp.crankShaft")));
    }
}
