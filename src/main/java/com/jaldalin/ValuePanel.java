package com.jaldalin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Line2D;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

//Small square panel that displays and edits one control value
@SuppressWarnings("serial")
public abstract class ValuePanel extends JPanel implements ActionListener, FocusListener {
	
	// fields
	private JTextField textField;
	Integer value;              //Current integer/stepped value
	Float decimalValue = 0f;	//Current decimal value
	private Font font;			//Font used to render numbers on the panel
	private boolean focused = false; //Focused highlight
	private boolean dimmed = false;  //Dimming overlay to shade out the cell
	boolean selected = false;        //Selected-cell border indicator
	int mode;						 //One of the Mode constants below
	private Dimension lastSize;	

	//Custom enum-alike for different modes
	static final class Mode {
	    public static final int INTEGER = 1;
	    public static final int DECIMAL = 2;
	    public static final int BOUNDED = 3;
	    public static final int OVERLAY = 4;

	    private Mode() {}
	}
	
	/**
	 * Called only when Enter is pressed in INTEGER or DECIMAL mode. Focus loss and the setters
	 * never call it.
	 */
	abstract void onChange();
	
	//Range: -15 .. 16
	//Piecewise gradient from purple through blue, green and yellow to red
	public static Color colorFor(int vcolor) {
	    // Values outside -15..16 take the end colors. Stops: -15 purple, -6 blue, 0 green, 6
	    // yellow, 16 red. For example, 3 is halfway from green to yellow: (176, 211, 37).
	    int cv = Math.max(-15, Math.min(vcolor, 16));

	    Color deepPurple = new Color(128, 0, 255);
	    Color blue    = new Color(0, 120, 255);
	    Color green   = new Color(97, 223, 74);
	    Color yellow  = new Color(255, 200, 0);
	    Color red     = new Color(224, 18, 29);

	    if (cv <= -6) {
	    	return blend(deepPurple, blue, (cv + 15f) / 9f);
	    } else if (cv <= 0) {
	        return blend(blue, green, (cv + 6f) / 6f);
	    } else if (cv <= 6) {
	        return blend(green, yellow, cv / 6f);
	    } else {
	        return blend(yellow, red, (cv - 6f) / 10f);
	    }
	}
	
	public final boolean isBounded() {
		if(mode == Mode.BOUNDED) {
			return true;
		}
		return false;
	}
	
	//Only bounded nodes can be dimmed
	public final void setDimmed(boolean dim) {
	    // For any other mode this does nothing, and the dimmed flag keeps its old value.
	    if(mode == Mode.BOUNDED) {
		    this.dimmed = dim;
	    }
	}
	
	//Linear blend of two colors
	private static Color blend(Color c1, Color c2, float ratio) 
	{
	    // Clamping the ratio keeps every channel between the two input colors. The int cast
	    // truncates, so 127.5 becomes 127.
	    ratio = Math.max(0f, Math.min(1f, ratio));
	    
	    int r = (int)(c1.getRed()   + ratio * (c2.getRed()   - c1.getRed()));
	    int g = (int)(c1.getGreen() + ratio * (c2.getGreen() - c1.getGreen()));
	    int b = (int)(c1.getBlue()  + ratio * (c2.getBlue()  - c1.getBlue()));
	    return new Color(r, g, b, 255);
	}
	
	//Helper: Format float value as string with 2 decimals
	private static String format(float v) 
	{ 
		// Locale.US always gives a '.' separator, whatever the default locale. commitInput also
		// accepts ','.
		return String.format(Locale.US, "%.2f", v); 
	}
	
	//Helper initializing internal fields
	private void initField(String face) 
	{
		textField = new JTextField(face, 4);
		font = new Font("Dialog", Font.PLAIN, 16);
		textField.setOpaque(false);
		textField.setBorder(null); 
		textField.addActionListener(this);
		textField.addFocusListener(this);
		textField.setFont(font);
		textField.setHorizontalAlignment(JTextField.CENTER);
		
		//Limit what users can type, depending on mode
		if (mode == Mode.BOUNDED) 
		{
			((AbstractDocument) textField.getDocument()).setDocumentFilter(new RangeDocumentFilter());
		} 
		else if (mode == Mode.DECIMAL) 
		{
		    ((AbstractDocument) textField.getDocument()).setDocumentFilter(new FloatRangeFilter());
		}
		//layout & size handled in paintComponent
		if (mode != Mode.OVERLAY) 
		{
			setLayout(null);
			add(textField);
		}
	}
	
	//Helper deciding which string to show in the text field
	//  DECIMAL -> formatted float, other modes -> raw integer
	private String currentText() 
	{ 
		return (mode == Mode.DECIMAL) ? format(decimalValue) : String.valueOf(value); 
	}
	
	public ValuePanel(int mode, int face) 
	{
		// mode must be set before initField, which uses it to pick the filter and decide whether
		// the field is added.
		this.mode = mode;
		setOpaque(false);
		if(this.mode == Mode.DECIMAL) 
		{ 
			decimalValue = (float) face; 
		}
		value = face;
		initField(currentText());
	}
	
	public ValuePanel(int mode, float face) 
	{
		this.mode = mode;
		setOpaque(false);
		if(this.mode == Mode.DECIMAL) 
		{ 
			decimalValue = face; 
		}
		// Rounds half up, so 2.5f gives a value of 3. decimalValue stays 0 unless mode is DECIMAL.
		value = Math.round(face);
		initField(currentText());
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// Saved on every paint and used below for the border, the dimming and the selection frame.
		lastSize = getSize();
		Graphics2D gr = (Graphics2D) g;
		
		if (mode == Mode.OVERLAY) 
		{
			int w = getWidth();
			int h = getHeight();
			
			//Background with a diagonal rod
			gr.setColor(new Color(255, 255, 255, 180));
			gr.fillRect(0, 0, w, h);
			
			//For clarity
			//antialiasing is enabled
			gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			gr.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			gr.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			
			//Stroke width proportional to shorter side for crisp rods when zoomed
			float stroke = Math.max(1f, Math.min(w, h) * 0.02f);
			gr.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			
			if (textField != null) 
			{ 
				textField.setVisible(false); 
			}
			
			gr.setColor(Color.BLACK);
			int pad = Math.max(4, Math.min(w, h) / 12);
			Line2D l1 = new Line2D.Double(pad, pad, w - pad, h - pad);	//Top-left - bottom-right
			gr.draw(l1);
			
			//Font size proportional to shorter side too, so the text stays readable on zoom
			int fontSize = Math.max(10, Math.min(w, h) / 4);
			gr.setFont(new Font("Arial", Font.BOLD, fontSize));
			FontMetrics fm = gr.getFontMetrics();
			String rpm = "RPM:";
			String bar = "bar:";
			
			//Top labeles RPM
			int xRpm = (w - fm.stringWidth(rpm)) - pad;
			// The baseline is kept at least ascent + 2 from the top, so the label is not cut off
			// on short panels.
			int yRpm = Math.max(fm.getAscent() + 2, (h/2 - fm.getDescent()/2));
	
			//Bottom labeles bar
			int xBar = (w - fm.stringWidth(bar)) / 2;
			int yBar = h - pad;
	
			gr.drawString(rpm, xRpm, yRpm);
			gr.drawString(bar, xBar, yBar);
		} 
		else 
		{ //Normal drawing for standard modes
			if (mode == Mode.DECIMAL) 
			{
				//Background bar colored from green to red by the decimal value (0..5)
				float v = Math.max(0f, Math.min(5f, decimalValue));
				Color from = new Color(0, 255, 0);
			    Color to = new Color(239, 0, 0);
			    Color fill = blend(from, to, v / 5f);
			    gr.setColor(fill);
			    
	            gr.fillRect(0, 0, getWidth() / 5, getHeight());
			}
			// The number is painted directly here. This branch never sets the text field's bounds.
			if(mode == Mode.BOUNDED)
			{
				//Integer label centered manually
				gr.setColor(Color.BLACK);
				// The font follows the height; a 40 px tall panel uses 18 pt.
				gr.setFont(new Font("Arial", Font.PLAIN, (getHeight() / 2) - 2));
				String label = String.valueOf(value);;
				FontMetrics fm = gr.getFontMetrics();
			    int w = fm.stringWidth(label);
			    int x = (getWidth() - w) / 2;
			    int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
			    gr.setColor(Color.BLACK);
			    gr.drawString(label, x, y);
			}
			else
			{ 
				//Let textField be active and centered
				textField.setVisible(true);
				int fontSize = Math.min(28, getHeight() / 2 - 2);
				Font f2 = new Font("Arial", Font.PLAIN, fontSize);
		        textField.setFont(f2);
		
		        //Center the text field within the component
		        FontMetrics fmInner = textField.getFontMetrics(f2);
		        // Bounds come from the current text on every paint, so the field resizes as it is
		        // edited.
		        int inputW = fmInner.stringWidth(textField.getText());
		        int inputH = fmInner.getHeight();
		
		        int x = (getWidth() - inputW) / 2;
		        int y = (getHeight() - inputH) / 2;
		
		        textField.setBounds(x, y, inputW + 5, inputH);
			}
		}
        
		gr.setColor(Color.BLACK);
		gr.drawRect(0, 0, (int) lastSize.getWidth() - 1, (int) lastSize.getHeight() - 1);
        
		//Paint dimmed filter
        if(dimmed && mode != Mode.OVERLAY) 
        {
        	gr.setColor(new Color(0, 0, 0, 90));
        	gr.fillRect(0, 0, (int) lastSize.getWidth(), (int) lastSize.getHeight());
        }
        
        //Selected border
        if(selected && mode == Mode.BOUNDED) 
        {
        	gr.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        	gr.setColor(Color.WHITE);
            gr.drawRect(3, 3, (int) lastSize.getWidth() - 6, (int) lastSize.getHeight() - 6);
        }
        
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{ 
		//Commit input when user presses enter
		commitInput();
		// BOUNDED mode commits on Enter without notifying onChange.
		if(mode == Mode.INTEGER || mode == Mode.DECIMAL) 
		{
			onChange();	
		}
	}
	
	@Override
	public void focusGained(FocusEvent e) 
	{
		//UI focus styling + pre-select text for quick overwrite
		focused = true;
		repaint();
		textField.selectAll();
	}
	@Override
	public void focusLost(FocusEvent e) 
	{
		//Switch off focus styling and apply input
		focused = false;
		// Applies the typed value but does not call onChange.
		commitInput();
		repaint();
	}
	
	//Validate and apply text field contents, then normalize field (format + clamp)
	private void commitInput()
	{
		//Ignore commits before the widget is initialized
		if (textField == null) return;
		String text = textField.getText().trim();
		
		//No text -> return and wait for user to input
		if (text.isEmpty()) return; 
		try
		{
			if (mode == Mode.BOUNDED) 
			{
				//Parse integer and clamp to the 0..15 bound range
				int v = Integer.parseInt(text);
				if (v < 0) v = 0;
				if (v > 15) v = 15;
				value = v;
				textField.setText(String.valueOf(value));
			} 
			else if (mode == Mode.DECIMAL) 
			{
				//Parse '.' or ',' decimal strings & clamp to 0..5
				float f = Float.parseFloat(text.replace(',', '.'));
				if (f < 0) f = 0f;
				if (f > 5f) f = 5f;
				decimalValue = f;
				value = Math.round(f);
				textField.setText(format(decimalValue));
			} 
			else if (mode == Mode.INTEGER)
			{
				//Plain non-negative integer
				int v = Integer.parseInt(text);
				if (v < 0) v = 0;
				value = v; 
				textField.setText(String.valueOf(value)); 
			}
		} 
		catch (NumberFormatException ex) 
		{
			//If parse fails, snap back to current known value text
			textField.setText(currentText());
		}
		repaint();
	}
	
	//API setters
	//updating value, text displayed and repainting
	public final void setIntValue(int i)
	{
		// Clamps to -15..25 whatever the mode, and writes the plain integer even in DECIMAL mode.
		if(i > 25) 
		{
			i = 25;
		}
		if(i < -15) 
		{
			i = -15;
		}
		value = i;
		textField.setText(""+i);
		repaint();
	}
	
	public final void setValue(int i) 
	{ 
		// No clamping in either branch.
		if (mode == Mode.DECIMAL) 
		{
			decimalValue = (float) i;
			value = Math.round(decimalValue);
			if (textField != null) 
			{
				textField.setText(format(decimalValue)); 
			}
		}
		else 
		{
			value = i; 
			if (textField != null) 
			{
				textField.setText(String.valueOf(i)); 
			}
		}
		repaint(); 
	}
	
	//Decimal modes only
	public final void setDecimalValue(float f) 
	{
		if (mode != Mode.DECIMAL) 
		{ 
			return; 
		}
		// Only negatives are clamped. Values above 5 are stored, and only the background color
		// caps at 5.
		if (f < 0) f = 0f;
		decimalValue = f;
		value = Math.round(f);
		if (textField != null) 
		{
			textField.setText(format(decimalValue));
		}
		repaint();
	}
}
