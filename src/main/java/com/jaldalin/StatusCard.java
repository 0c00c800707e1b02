/*
 * Draws a small fixed-size card with a title and unit at the top and a large value centred below
 * them in the given colour, plus a check box on the left edge. The check box starts ticked and
 * sends its action events to the GaugePanel passed in. title and value are package-visible
 * strings, painted as they stand on each repaint.
 */
package com.jaldalin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class StatusCard extends JPanel {
    
    String title;
    
    private String unit;
    
    /**
     * Text rather than a number, so callers format it; each paint centres it by its measured
     * width.
     */
    String value = "0";
    
    private int panelWidth, panelHeight;
    
    private Dimension size;
    
    private Font titleFont;
    
    private Font valueFont;
    
    private Color valueColor;
    
    private JCheckBox checkBox;
    
    public StatusCard(GaugePanel listener, String title, String unit, Color valueColor) {
        this.title = title;
        this.unit = unit;
        
        size = new Dimension(150, 70);
        setPreferredSize(size);
        setSize(size);
        // With no layout manager, the check box keeps the bounds set below, at x 2 under the title
        // line.
        setLayout(null);

        Border b = BorderFactory.createLoweredBevelBorder();
        
        this.valueColor = valueColor;
        
        titleFont = new Font("SansSerif", Font.BOLD, 14);
        valueFont = new Font("SansSerif", Font.BOLD, 30);
        
        checkBox = new JCheckBox();
        checkBox.setBounds(2, 30, 20, 20);
        checkBox.setBackground(Color.LIGHT_GRAY);
        checkBox.setSelected(true);
        checkBox.addActionListener(listener);
        add(checkBox);

        this.setBorder(b);
        setBackground(Color.LIGHT_GRAY);
        setVisible(true);
    }
    
    @Override
    public final Dimension getPreferredSize() {
        // Returns the 150 by 70 size set in the constructor, whatever the layout asks for.
        return size;
    }
    
    @Override
    protected final void paintComponent(Graphics g) {
        
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        panelWidth = getWidth();
        panelHeight = getHeight();
        g2d.setColor(Color.BLACK);
        g2d.setFont(titleFont);
        g2d.drawString(title + " [" + unit + "]", 10, 20);
        
        g2d.setColor(valueColor);
        g2d.setFont(valueFont);
        FontMetrics fm = g2d.getFontMetrics();
        int textWidth = fm.stringWidth(value);
        
        // Centred horizontally: a 40 px wide value in a 150 px card starts at x 55, and the
        // baseline stays at y 55.
        g2d.drawString(value, (panelWidth - textWidth) / 2, 55);
    }
}
