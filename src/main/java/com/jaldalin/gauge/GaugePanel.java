package com.jaldalin.gauge;

import com.jaldalin.Translations;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Path2D;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Line plot of the samples of one channel.
 *
 */
public final class GaugePanel extends JPanel implements SampleListener {
	private Path2D.Double path;
	private int margin = 30; // Plot margin in pixels
	private ValueMapper series; // Sample source
	int scrollIndex = 0; // First visible sample
	private ChannelCatalog.ChannelInfo channelInfo; // Channel catalog info
	private double scale = 100;
	JCheckBox checkBox;
	ChannelPanel channelPanel;
	private boolean enabled = false;
	
	public GaugePanel() {
	    setOpaque(false);
	}
	/*
	 * Registers the plot for sample changes and creates its channel controls.
	 */
	public GaugePanel(ValueMapper series, ChannelCatalog.ChannelInfo channelInfo) {
	    setOpaque(false);
	    
	    // Registration is static; the panel keeps getting samples until
	    // SampleDispatcher.clearListeners is called.
	    SampleDispatcher.addListener(this);
	    
		this.series = series;
		this.channelInfo = channelInfo;
		
		channelPanel = new ChannelPanel(this.channelInfo.color, this.channelInfo.logKey);

		this.checkBox = channelPanel.checkBox;
		// New channels start checked and enabled.
		this.checkBox.setSelected(true); // Default select checkbox
		enabled = true;
		
		this.checkBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggling only repaints; paintComponent checks the checkbox when it draws.
				repaint();
			}
		});
	}
	
	/*
	 * Draws up to 100 samples starting at the scroll index.
	 */
	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g; // The G2D class extends the Graphics class to gain complete control over geometry, coordinate transformations, color management, and text layout.
		
		int w = getWidth() - 2 * margin;  // Plot area width
		int h = getHeight() - 2 * margin;  // Plot area height
		
		path = new Path2D.Double(); // New path for this paint
		
		g2.setColor(channelInfo.color); // Set color for drawn line in line plot
		
		// Number of samples
		int v;
		// An empty series draws nothing.
		if ((v = series.size()) == 0)
			return;

		// Clamp the scroll index to 0 .. count-1 so that at least the first visible sample exists.
		scrollIndex = Math.max(0, scrollIndex);
		scrollIndex = Math.min(scrollIndex, v - 1);
       
		// Show at most 100 samples. For example, 250 samples with scrollIndex 200 give 50.
		int maxCount = Math.min(100, series.size() - scrollIndex);

		if (maxCount <= 0) return;

        // Move the path start point to a specific coordinates
		path.moveTo(margin, margin + h - toPixel(series.get(scrollIndex), h)); // Y axis

		for (int i = 1; i < maxCount; i++) // Start from SI = 1

		{
			// The width is split into 99 steps, so sample 99 lands on the right edge. With w = 540
			// and i = 50, x = 30 + 272.7. Fewer samples end before the right edge.
			double x = margin + (double)w * i / 99; // 100 probek
			double y = (margin + h - toPixel(series.get(scrollIndex + i), h)); // Y axis

			path.lineTo(x, y);
		}
		
        // Set hint for supporting type of algorithms.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
		// Set type-brush for used to stroke shapes.
		g2.setStroke(new BasicStroke(1.5f));

		// The path is always built; only drawing it depends on the checkbox and on the enabled
		// flag.
		if (checkBox.isSelected() && this.enabled)
			g2.draw(path);
	}
	
	/**
	 * Turning a channel off also greys out its checkbox, so the user cannot turn it back on.
	 */
	public final void setChannelEnabled(boolean value){
		this.enabled = value;
		checkBox.setSelected(value);
		checkBox.setEnabled(value);
		channelPanel.valueLabel.setVisible(value);
		System.out.println("Set enabled "+channelInfo.id+"= "+value);
		this.repaint();
	}
	
	/**
	 * Clamps the value to minValue..maxValue and puts 0 at h/2, maxValue at h and minValue at 0.
	 * With h = 400 and max 1500, the value 750 gives 200 + 100 = 300.
	 */
	private double toPixel (double value, double h) {  // h - height of the plot area
		double scale = h / 2;
		
		if (value > channelInfo.maxValue)
			value = channelInfo.maxValue;
		if (value < channelInfo.minValue)
			value = channelInfo.minValue;
		
        if (value >= 0) return scale + (value / channelInfo.maxValue) * scale;

        // Negative values are scaled by |minValue|. With min -1500, the value -750 gives 200 - 100
        // = 100.
        return scale + (value / Math.abs(channelInfo.minValue)) * scale;
    }

	/**
	 * Shows sample snIndex in the side label. Integer types use integer division (1234 / 100 shows
	 * 12), Float shows one decimal (12.3), and Boolean shows ON only for 1.
	 */
	@Override
	public final void onSampleChanged(int snIndex) {
		
		System.out.println(this.channelInfo.id+" = "+series.get(snIndex));
		
		if (checkBox.isSelected()) {
			
			if (this.channelInfo.valueType == Integer.class) {
				channelPanel.setValueText(series.get( snIndex ) 
						/ this.channelInfo.scaleFactor + this.channelInfo.unit);
				checkBox.setText(Translations.translate(channelInfo.logKey));
			}
			if (this.channelInfo.valueType == Boolean.class) {
				channelPanel.setValueText((series.get( snIndex )  == 1) ? "ON" : "OFF");
				checkBox.setText(Translations.translate(channelInfo.logKey));			
			}
			if (this.channelInfo.valueType == Float.class) {
				channelPanel.setValueText(String.format("%.1f",(double)series.get( snIndex )
						/ this.channelInfo.scaleFactor) + this.channelInfo.unit);
			}
		}
		// The label is translated again even when the channel is unchecked.
		checkBox.setText(Translations.translate(channelInfo.logKey));
	}
}
