/*
 * Edits the static limits in TpsControl in place and feeds on its readings only while the window
 * is open: it registers when opened and unregisters on close. The Min and Max buttons copy the
 * rounded reading into the limits, and each combo change writes its limit at once. Cancel
 * therefore has to put back the values saved at construction, and OK sends whatever limits stand.
 */
package com.jaldalin.calib;

import com.jaldalin.App;
import com.jaldalin.Translations;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Sets the TPS range in volts. Min and Max capture the live reading, or with Manual checked the
 * combos pick the values. OK hands the range to the device. The dialog shows itself on
 * construction.
 */
public final class TpsDialog extends JDialog implements TpsListener, ActionListener {

	private JCheckBox manualCheck;

	private JButton minButton;

	private JButton maxButton;

	private JButton okButton;

	private JButton cancelButton;

	private JComboBox<Double> minCombo;

	private JComboBox<Double> maxCombo;

	private JLabel minTitle;
	private JLabel maxTitle;
	
	private JProgressBar progressBar;

	private JPanel cards;

	private CardLayout cardLayout;

	private JLabel minLabel;

	private JLabel maxLabel;

	private App app;

	/** The limits when the dialog opened, put back by Cancel. */
	private double oldMin = TpsControl.minValue, oldMax = TpsControl.maxValue;

	public TpsDialog(App app) {
		
		this.app = app;

		this.setLayout(new BorderLayout());

		this.setTitle("TPS");

		manualCheck = new JCheckBox(Translations.translate("tsd.Manual"));

		manualCheck.addActionListener(this);

		minButton = new JButton(Translations.translate("tsd.Min"));

		minButton.addActionListener(this);

		maxButton = new JButton(Translations.translate("tsd.Max"));

		maxButton.addActionListener(this);

		// Instantiate a JProgressBar

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		progressBar.setPreferredSize(new Dimension(150, 30));
		// The bar uses the same thousandths-of-a-volt units as the readings, so onValue can pass a
		// reading straight to setValue.
		progressBar.setMaximum(5000); // 5V
		progressBar.setMinimum(0);

		this.setLocationRelativeTo(this.app.frame);

		this.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
				// Updates reach the dialog only after the window has opened; readings that arrive
				// earlier are not shown.
				TpsControl.register(TpsDialog.this);

			}

			@Override
			public void windowIconified(WindowEvent e) {

			}

			@Override
			public void windowDeiconified(WindowEvent e) {

			}

			@Override
			public void windowDeactivated(WindowEvent e) {

			}

			@Override
			public void windowClosing(WindowEvent e) {
				// The title-bar close goes through here; a JDialog only hides on that by default,
				// so windowClosed may never follow.
				TpsControl.unregister(TpsDialog.this);

			}

			@Override
			public void windowClosed(WindowEvent e) {
				// OK and Cancel call dispose, which ends here; removing a listener that is already
				// gone leaves the list unchanged.
				TpsControl.unregister(TpsDialog.this);

			}

			@Override
			public void windowActivated(WindowEvent e) {

			}
		});

		JPanel topPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridy = 0;

		gbc.insets = new Insets(10, 10, 10, 10);

		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;

		// Row 0 holds the Min button, the stretching progress bar and the Max button; row 1 puts
		// each limit label under its button.
		topPanel.add(minButton, gbc);

		gbc.gridx = 2;

		topPanel.add(maxButton, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		topPanel.add(progressBar, gbc);

		minLabel = new JLabel(Translations.translate("tsd.Min") + "=" + TpsControl.minValue);
		maxLabel = new JLabel(Translations.translate("tsd.Max") + "=" + TpsControl.maxValue);

		minLabel.setPreferredSize(new Dimension(60, 20));
		maxLabel.setPreferredSize(new Dimension(60, 20));

		gbc.gridy = 1;

		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridx = 0;

		gbc.weightx = 0;

		gbc.anchor = GridBagConstraints.WEST;

		topPanel.add(minLabel, gbc);

		gbc.gridx = 2;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;

		topPanel.add(maxLabel, gbc);

		// Center Panel

		maxCombo = new JComboBox<>();
		minCombo = new JComboBox<>();

		for (double i = 0; i <= 5; i += 0.1) {
			double y = i;
			// Adding 0.1 over and over drifts, so 0.30000000000000004 becomes 0.3; setSelectedItem
			// matches by equals, and without this rounding limits such as 0.3 would match no item.
			y = Math.round(y * 10.0) / 10.0;
			maxCombo.addItem(y);
			minCombo.addItem(y);
		}

		maxCombo.setPreferredSize(new Dimension(80, 30));
		minCombo.setPreferredSize(new Dimension(80, 30));

		minCombo.addActionListener(this);
		maxCombo.addActionListener(this);

		// The listeners are attached above, so a matching item fires actionPerformed, which writes
		// the same value back and relabels; the labels must already exist. A value matching no
		// item leaves the selection as it is.
		maxCombo.setSelectedItem(TpsControl.maxValue);
		minCombo.setSelectedItem(TpsControl.minValue);

		minTitle = new JLabel(Translations.translate("tsd.Min") + ":");
		maxTitle = new JLabel(Translations.translate("tsd.Max") + ":");
		
		JPanel centerPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc3 = new GridBagConstraints();
		
		gbc3.gridy = 0;
		gbc3.insets = new Insets(10, 10, 10, 10);
		gbc3.anchor = GridBagConstraints.WEST;
		gbc3.gridx = 0;
		
		centerPanel.add(minTitle,gbc3);
		gbc3.gridx = 2;
		centerPanel.add(maxTitle,gbc3);
		

		gbc3.gridx = 1;
		centerPanel.add(minCombo, gbc3);
		gbc3.gridx = 3;
		centerPanel.add(maxCombo, gbc3);
				
		okButton = new JButton(Translations.translate("tsd.Ok"));

		okButton.addActionListener(this);

		cancelButton = new JButton(Translations.translate("tsd.Cancel"));

		cancelButton.addActionListener(this);

		JPanel southPanel = new JPanel();

		southPanel.add(okButton);

		southPanel.add(cancelButton);

		cardLayout = new CardLayout();

		cards = new JPanel(cardLayout);

		cards.add(topPanel, "Auto");

		cards.add(centerPanel, "Manual");

		// The Auto card matches the unchecked Manual box.
		cardLayout.show(cards, "Auto");

		this.add(manualCheck, BorderLayout.PAGE_START);

		this.add(cards, BorderLayout.CENTER);

		this.add(southPanel, BorderLayout.PAGE_END);

		this.setVisible(true);

		this.pack();

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Each branch tests the source on its own, so one event runs only the branch for its own
		// component.
		if (e.getSource() == this.manualCheck) {
			if (manualCheck.isSelected()) {

				cardLayout.show(cards, "Manual");
				this.pack();
			} else {
				cardLayout.show(cards, "Auto");
				this.pack();
			}

		}

		if (e.getSource() == this.maxButton) {
			// The rounded reading keeps one decimal: raw 3456 gives tps 3400 and 3.4 V, which
			// equals a combo item, so the selection below succeeds.
			TpsControl.maxValue = TpsControl.tps / 1000.0;
			maxLabel.setText(Translations.translate("tsd.Max") + "=" + TpsControl.maxValue);
			maxCombo.setSelectedItem(TpsControl.maxValue);
		}

		if (e.getSource() == this.minButton) {
			TpsControl.minValue = TpsControl.tps / 1000.0;
			minLabel.setText(Translations.translate("tsd.Min") + "=" + TpsControl.minValue);
			minCombo.setSelectedItem(TpsControl.minValue);

		}
		
		if (e.getSource() == this.minCombo) {
			
			// Every item is a Double, so this cast cannot fail.
			TpsControl.minValue = (Double) minCombo.getSelectedItem();	
			minLabel.setText(Translations.translate("tsd.Min") + "=" + TpsControl.minValue);
		}
		

		if (e.getSource() == this.maxCombo) {
			
			TpsControl.maxValue = (Double) maxCombo.getSelectedItem();
			maxLabel.setText(Translations.translate("tsd.Max") + "=" + TpsControl.maxValue);

		}

		if (e.getSource() == this.cancelButton) {
			// The buttons and combos have already changed TpsControl, so closing without this
			// would keep those edits.
			TpsControl.minValue = oldMin;
			TpsControl.maxValue = oldMax;
			this.setVisible(false);
			this.dispose();
		}

		if (e.getSource() == this.okButton) {

			// In Manual mode the combos decide; otherwise the limits set by the buttons stand. The
			// send then multiplies by 1000 and truncates, so 2.5 V goes out as 2500.
			if (manualCheck.isSelected()) {
				TpsControl.minValue = (Double) minCombo.getSelectedItem();
				TpsControl.maxValue = (Double) maxCombo.getSelectedItem();
			}

			// range handed over in millivolts
			this.app.serial.sendTpsRange((int) (TpsControl.minValue * 1000), (int) (TpsControl.maxValue * 1000));

			this.setVisible(false);
			this.dispose();

		}

	}

	@Override
	public void onValue(int v) {

		System.out.println("Tps v=" + v);
		// v is the rounded reading, so 2567 shows as 2500 and "2.5 V".
		progressBar.setValue(v);
		progressBar.setString((v / 1000.0) + " V");
		progressBar.setStringPainted(true);

	}

}
