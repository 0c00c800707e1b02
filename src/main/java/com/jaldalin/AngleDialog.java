/*
 * Shows a small dialog for entering a whole-number angle and passes the outcome to subclass hooks.
 * The constructor builds the field and two buttons, places them by absolute bounds, and installs a
 * filter that limits typed text to an integer from -15 to 25 before showing the dialog. Confirming
 * with the OK button or with Enter in the field turns the main panel's send button red, runs
 * onConfirm and disposes the dialog. Cancelling runs onCancel and disposes it. Subclasses read the
 * entry through getAngle.
 */
package com.jaldalin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public abstract class AngleDialog extends JDialog implements ActionListener {
	App app;
	//Absolute Layout
	private JLabel label;
	private JTextField angleField;
	private JButton okButton;
	private JButton cancelButton;
	
	public AngleDialog(App app,String title) {
		this.app = app;
		label = new JLabel(title);
		okButton = new JButton(Translations.translate("app.yes"));
		cancelButton = new JButton(Translations.translate("app.no"));
		
		setTitle(Translations.translate("m3d.setTittle"));
		
		okButton.setBounds(25, 35, 60, 20);
		okButton.setFocusable(true);
		okButton.requestFocus();
		okButton.addActionListener(this);
		
		cancelButton.setBounds(105, 35, 60, 20);
		cancelButton.addActionListener(this);
		
		setAlwaysOnTop(true);
		
		angleField = new JTextField(3);
		angleField.setBounds(70, 10, 60, 20);
		angleField.setHorizontalAlignment(JTextField.LEFT);
		angleField.setText(title);
		angleField.setOpaque(false);
		angleField.addActionListener(this);
		angleField.setBorder(null);
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
	    panel.add(new JLabel(Translations.translate("m3d.setAngle")));
	    panel.add(angleField);
	    panel.setPreferredSize(new Dimension(180,30));
	    panel.setBounds(0, 0, 200, 30);
	    
	    //Document filter to limit input
        ((AbstractDocument) angleField.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public final void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) 
            		throws BadLocationException {
                // Builds the text the edit would produce, so the check covers the whole value:
                // typing 3 after 2 checks 23, and replacing the 5 in 15 with 9 checks 19.
                String current = fb.getDocument().getText(0, fb.getDocument().getLength());
                
                String newText = current.substring(0, offset)+ text + current.substring(offset + length);

                // Empty text and a lone minus pass as unfinished entries, so the user can clear
                // the field or start a negative number.
                if(newText.isEmpty() || newText.equals("-")) {
                	super.replace(fb, offset, length, text, attrs);
                    return;
                }

                // Reject invalid input like "12em"
                if (!newText.matches("-?\\d{1,2}")) {
                    return;
                }

                // Parsing cannot fail here, because the pattern allows only a sign and one or two
                // digits.
                int value = Integer.parseInt(newText);

                // Edits that would leave the value outside -15..25, such as 26 or -16, are
                // dropped, and the field keeps its old text.
                if (value >= -15 && value <= 25) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
            
            @Override
            public final void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) 
            		throws BadLocationException {
                // Inserts go through replace with nothing removed, so typed and pasted text meet
                // the same rules.
                replace(fb, offset, 0, string, attr);
            }
        });
        		
	    add(panel);
	    
	    add(okButton);
	    add(cancelButton);
	    
	    // With no layout manager, the setBounds positions given above decide where the components
	    // appear.
	    setLayout(null);
	    
	    setPreferredSize(new Dimension(200,100));
	    setSize(new Dimension(200,100));

	    setLocationRelativeTo(app.frame);
	    
	    setVisible(true);
	}
	
	abstract void onConfirm();
	abstract void onCancel();
	
	public final int getAngle() {
		//A lone minus sign is an unfinished entry, treated like an empty field
		if(angleField.getText().length() == 0 || angleField.getText().equals("-")) {
			return 0;
		}
		return Integer.parseInt(angleField.getText());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Enter in the field takes the same path as OK, including the red send button, while
		// cancel leaves the button colour unchanged.
		if(e.getSource() == okButton) {
			app.mainPanel.sendButton.setBackground(Color.RED);
			onConfirm();
			dispose();
		}
		if(e.getSource() == cancelButton) {
			onCancel();
			dispose();
		}
		if(e.getSource() == angleField) {
			app.mainPanel.sendButton.setBackground(Color.RED);
			onConfirm();
			dispose();
		}
	}
	
	
}
