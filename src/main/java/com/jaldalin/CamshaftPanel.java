/*
 * Shows the state of one camshaft signal: three captioned values for frequency, signal state and
 * phase in a grid, with an ArcGauge on the right for the phase. setFrequency decides whether the
 * signal counts as active, and isActive reports that flag. setPhase feeds both the phase text and
 * the gauge. Captions and the titled border come from translation keys and are refreshed by
 * retranslate, since the panel registers itself with LocaleManager when it is built.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class CamshaftPanel extends JPanel implements Translatable {

    private JLabel frequencyLabel;
    private JLabel frequencyValueLabel;
    private JLabel stateLabel;
    private JLabel stateValueLabel;
    private JLabel phaseLabel;
    private JLabel phaseValueLabel;

    private ArcGauge gauge;
    private boolean active;

    /**
     * Appended directly after the translated title text, so index 2 shows the caption followed by
     * 2.
     */
    private int camshaftIndex;

    /**
     * All six labels share this one size object, which keeps the three columns the same width.
     */
    private Dimension labelSize = new Dimension(150, 20);

    private JPanel contentPanel = new JPanel();

    public  CamshaftPanel(App app, int camshaftIndex) {

        setLayout(new BorderLayout());
        this.active = false;
        this.camshaftIndex = camshaftIndex;

        LocaleManager.register(this);

        this.setPreferredSize(new Dimension(500, 80));

        frequencyLabel = new JLabel(Translations.translate("csd.sgnalFreq"));
        frequencyLabel.setPreferredSize(labelSize);
        frequencyValueLabel = new JLabel("-");
        frequencyValueLabel.setPreferredSize(labelSize);

        stateLabel = new JLabel(Translations.translate("csd.state"));
        stateLabel.setPreferredSize(labelSize);
        stateValueLabel = new JLabel("-");
        stateValueLabel.setPreferredSize(labelSize);

        phaseLabel = new JLabel(Translations.translate("csd.phase"));
        phaseLabel.setPreferredSize(labelSize);
        phaseValueLabel = new JLabel("-");
        phaseValueLabel.setPreferredSize(labelSize);

        setBorder(BorderFactory.createTitledBorder(Translations.translate("csd.camShaft") + camshaftIndex));

        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gauge = new ArcGauge(app);
        // Starts the gauge at zero, so it shows no wedge until the first phase arrives.
        gauge.setValue(0);
        
        gbc.insets = new Insets(1, 20, 1, 20);

        // Each column pairs a caption in row 0 with its value in row 1. The 20 px side insets keep
        // the columns apart.
        gbc.gridy = 0;
        gbc.gridx = 0;
        contentPanel.add(frequencyLabel, gbc);

        gbc.gridy = 1;
        gbc.gridx = 0;
        contentPanel.add(frequencyValueLabel, gbc);

        gbc.gridy = 0;
        gbc.gridx = 1;
        contentPanel.add(stateLabel, gbc);

        gbc.gridy = 1;
        gbc.gridx = 1;
        contentPanel.add(stateValueLabel, gbc);

        gbc.gridy = 0;
        gbc.gridx = 2;
        contentPanel.add(phaseLabel, gbc);

        gbc.gridy = 1;
        gbc.gridx = 2;
        contentPanel.add(phaseValueLabel, gbc);

        add(contentPanel, BorderLayout.CENTER);
        add(gauge, BorderLayout.EAST);
    }

    /**
     * Any frequency above 0 marks the signal active. A value of 0 or below shows the no-signal
     * text in red and clears the active flag.
     */
    public final void setFrequency(int value) {

        frequencyValueLabel.setText(value + " Hz");

        if (value > 0) {
            stateValueLabel.setText(Translations.translate("cdp.signalActive"));
            stateValueLabel.setForeground(Color.BLACK);
            active = true;
        }

        else {
            stateValueLabel.setText(Translations.translate("cdp.noSignal"));
            stateValueLabel.setForeground(Color.RED);
            active = false;
        }

    }

    /**
     * The value is in hundredths of a degree, so 2550 shows 25. The gauge gets the raw 2550, and
     * its clamp at plus or minus 6000 matches its marks from -60 to 60.
     */
    public final void setPhase(int value) {
        int degrees = value / 100;
        phaseValueLabel.setText("" + degrees);

        gauge.setValue(value);
    }

    public final boolean isActive() {
        return active;
    }

    @Override
    public final void retranslate() {
        frequencyLabel.setText(Translations.translate("csd.sgnalFreq"));

        stateLabel.setText(Translations.translate("csd.state"));

        phaseLabel.setText(Translations.translate("csd.phase"));

        // The border is rebuilt rather than edited, because the title text is held inside the
        // border object.
        setBorder(BorderFactory.createTitledBorder(Translations.translate("csd.camShaft") + camshaftIndex));
    }
}
