/*
 * Paints the static background of a chart: a dashed grid, two axis lines and tick labels, all
 * inset by a fixed margin. The grid has settings.width columns and settings.height rows. The X
 * labels run linearly from minValue to maxValue, and the Y labels depend on whether the scale is
 * primary. setSettings swaps the ScaleConfig and repaints, and every paint reads the current
 * settings afresh.
 */
package com.jaldalin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public final class AxesPanel extends JPanel
{
    /**
     * Pixel inset on all four sides; it equals the margin CurvePanel uses to map its points.
     */
    private final int margin = 30;
    private ScaleConfig settings;
    // dashed stroke
    private final Stroke gridStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f,
                new float[] {5.0f}, 0.0f);

    public AxesPanel(ScaleConfig settings)
    {
        super();
        this.setOpaque(true);
        this.setBackground(Color.WHITE);
        this.settings = settings;
    }
    
    /* Replaces the scale settings and repaints */
    final void setSettings(ScaleConfig settings)
    {
        this.settings = settings;
        repaint();
    }

    @Override
    protected final void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        int w = getWidth();
        int h = getHeight();
        int axisLeft = margin;
        int axisBottom = h - margin;
        int axisRight = w - margin;
        int axisTop = margin;

        // --- Draw grid lines
        g2.setColor(Color.LIGHT_GRAY);
        g2.setStroke(gridStroke);

        // Vertical grid lines (X axis)
        for (int i = 0; i <= this.settings.width; i++)
        {
            // Multiplying before dividing keeps integer rounding from accumulating: with a 200 px
            // span and width 3, lines land 0, 66, 133 and 200 px from the left. settings.width
            // must be nonzero because it is a divisor.
            int x = axisLeft + i * (axisRight - axisLeft) / this.settings.width;
            g2.drawLine(x, axisTop, x, axisBottom);
        }

        // Horizontal grid lines (Y axis)
        for (int i = 0; i <= this.settings.height; i++)
        {
            int y = axisTop + i * (axisBottom - axisTop) / this.settings.height;
            g2.drawLine(axisLeft, y, axisRight, y);
        }

        // --- Draw axis lines
        g2.setStroke(new BasicStroke(1.5f));
        g2.setColor(Color.GRAY);
        g2.drawLine(axisLeft, axisBottom, axisRight, axisBottom); // X axis
        g2.drawLine(axisLeft, axisTop, axisLeft, axisBottom); // Y axis

        // --- Draw tick labels
        g2.setColor(Color.DARK_GRAY);
        FontMetrics fm = g2.getFontMetrics();
        DecimalFormat df = new DecimalFormat("0.####");

        // X tick labels
        for (int i = 0; i <= this.settings.width; i++)
        {
            int x = axisLeft + i * (axisRight - axisLeft) / this.settings.width;
            // Example: minValue 0, maxValue 8000 and width 4 give the labels 0, 2000, 4000, 6000
            // and 8000 under the five vertical lines.
            double value = this.settings.minValue + ((this.settings.maxValue - this.settings.minValue) * i) / this.settings.width;
            String label = df.format(value);
            g2.drawLine(x, axisBottom, x, axisBottom + 4);
            g2.drawString(label, x - fm.stringWidth(label) / 2, axisBottom + 4 + fm.getAscent() + 2);
        }

        // Unit label
        g2.drawString(this.settings.unit, axisRight + 3, axisBottom + fm.getAscent() - 6);

        // Y tick labels  
        for (int i = 0; i <= this.settings.height; i++)        
        {
            int y = axisTop + i * (axisBottom - axisTop) / this.settings.height;
            // Fraction of the way down from the top line: 0 at the top and 1 at the bottom.
            double value = (double)i / this.settings.height;

            if (this.settings.primary)
            {
                // A primary scale is centred on zero: with stepValue 10 the labels run from +5 at
                // the top to -5 at the bottom.
                value = (this.settings.stepValue / 2.0) - this.settings.stepValue * value;
            }
            else
            {
                // A secondary scale runs from offset + stepValue at the top down to offset at the
                // bottom.
                value = this.settings.offset + this.settings.stepValue * (1 - value);
            }

            String label = df.format(value);
            g2.drawLine(axisLeft - 4, y, axisLeft, y);
            // Right-aligns the label 8 px left of the axis and lowers it by half the ascent so it
            // sits roughly centred on its grid line.
            g2.drawString(label, axisLeft - 4 - fm.stringWidth(label) - 4, y + fm.getAscent() / 2 - 2);
        }
    }
}
