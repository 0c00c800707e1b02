package com.jaldalin.gauge;

import com.jaldalin.LocaleManager;
import com.jaldalin.Translatable;
import com.jaldalin.Translations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows one channel row: a checkbox labelled with the translated name, and a right-aligned bold
 * value label in the channel color. Unticking the box hides the value, and retranslate refreshes
 * the checkbox text.
 */
public final class ChannelPanel extends JPanel implements Translatable  {

	
	private Color color;
	private String name;
	
	JLabel valueLabel;
	JCheckBox checkBox;

	public ChannelPanel(Color color, String name) {
		this.name = name;
		this.color = color;
		checkBox = new JCheckBox(Translations.translate(this.name));
		
		// The listener reads valueLabel only when the box is clicked, which is after the
		// constructor has created the label below.
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valueLabel.setVisible(checkBox.isSelected());				
			}
		});
		valueLabel = new JLabel("0");
		valueLabel.setForeground(this.color);
		valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		valueLabel.setFont(new Font("Arial", Font.BOLD, 16));

		setBorder(BorderFactory.createEmptyBorder(0 , 0, 0, 10));
		setLayout(new BorderLayout());
		add(checkBox, BorderLayout.WEST);
		add(valueLabel, BorderLayout.EAST);
		
		// Passes this panel to LocaleManager as a Translatable.
		LocaleManager.register(this);
	}
	
	public final void setValueText(String value) {
		valueLabel.setText(value);
	}

	@Override
	public final void retranslate() {
		System.out.println("Name="+name);
		// A null name is skipped, so the checkbox keeps its current text.
		if (name != null)
			checkBox.setText(Translations.translate(this.name));
		super.revalidate();
		super.repaint(); 
	}
}
