/*
 * Shows a yes/no dialog with the given text and leaves the outcome to subclasses. A two-row grid
 * holds the label above a panel with both buttons. Each button runs its matching hook, onConfirm
 * or onCancel, and then disposes the dialog.
 */
package com.jaldalin;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ConfirmDialog extends JDialog implements ActionListener {
	App app;
	private JLabel label;
	private JButton okButton;
	private JButton cancelButton;
	
	public ConfirmDialog(App app,String title) {
		this.app = app;
		label = new JLabel(title);
		okButton = new JButton(Translations.translate("app.yes"));
		cancelButton = new JButton(Translations.translate("app.no"));
		
		
		label.setBounds(0, 10, 180, 20);
		label.setHorizontalAlignment(JLabel.CENTER);
		
		okButton.setBounds(25, 35, 60, 20);
		okButton.addActionListener(this);
		
		cancelButton.setBounds(105, 35, 60, 20);
		cancelButton.addActionListener(this);
		
		//Using GridLayout, for simplicity
		setLayout(new GridLayout(2, 0));
		
		//dialog panels
		JPanel pane = new JPanel();
		pane.add(label);
		
		JPanel pane2 = new JPanel();
		pane2.add(okButton);
		pane2.add(cancelButton);
		
		add(pane);
		add(pane2);
		
		//final setup
		setLocationRelativeTo(app.frame);
		setVisible(true);
		pack();
	}
	
	abstract void onConfirm();
	abstract void onCancel();
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The hook runs before dispose, so it executes while the dialog is still displayed.
		if(e.getSource() == okButton) {
			onConfirm();
			dispose();
		}
		if(e.getSource() == cancelButton) {
			onCancel();
			dispose();
		}
	}
	
	
}
