/*
 * Shows a message with a single OK button that only closes the dialog. A grid-bag layout stacks
 * the label over the button with 10-pixel insets, and the dialog is packed, centred on the main
 * frame and shown.
 */
package com.jaldalin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public final class MessageDialog extends JDialog implements ActionListener {
	private App app;
	private JLabel label;
	private JButton okButton;
	
	public MessageDialog(App app, String title) {
		this.app = app;
		label = new JLabel(title);
		okButton = new JButton(Translations.translate("app.ok"));
		
		label.setBounds(0, 10, 180, 20);
		label.setHorizontalAlignment(JLabel.CENTER);
		
		okButton.setBounds(60, 35, 60, 20);
		okButton.addActionListener(this);
		
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(new GridBagLayout());
		
		gbc.insets = new Insets(10, 10, 10, 10);
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(label, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		
		add(okButton, gbc);
		
		// Packing first gives the dialog its final size, so centring on the frame uses that size.
		pack();
		
		setLocationRelativeTo(app.frame);
		setVisible(true);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton) {
			dispose();
		}		
	}
}
