/*
 * Draws a round dial for a signed value: a grey pie with seven number marks around it, and a
 * coloured wedge that starts at the top and grows to one side by an amount set by the value.
 * setValue clamps the value to plus or minus maxValue and requests a repaint. paintComponent then
 * rebuilds both arcs from the current panel size, so the dial scales with whatever size the layout
 * gives it.
 */
package com.jaldalin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

public final class ArcGauge extends JPanel {

    private int width, height;
    private App app;

    private Arc2D trackArc;
    private Arc2D valueArc;

    /**
     * Signed reading, kept within -maxValue..maxValue by setValue; positive values paint the wedge
     * red, zero and negative values green.
     */
    private int value;

    private int maxValue = 6000;

    public ArcGauge(App app) {
        this.app = app;
        setOpaque(true);
    }

    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(75, 57);
    }

    @Override
    protected final void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        width = getWidth();
        height = getHeight();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setStroke(new BasicStroke(2f));
        g2d.setColor(getBackground());

        g2d.fillRect(0, 0, getWidth(), getHeight()); // фон

        g2d.setColor(Color.GRAY);

        // The arc is inset 17 px at the sides and 10 px at the top and bottom. It starts at -47
        // degrees and sweeps 274, leaving an 86 degree gap centred on the bottom.
        trackArc = new Arc2D.Float(17, 10, width - 34, height - 20, -47, 274, Arc2D.PIE);

        g2d.fill(trackArc);

        double minAngle = 105.0;
        // Seven marks from -60 to 60 in steps of 20, each placed 10 px outside the arc. With y
        // pointing down, i = 3 lands near 270 degrees, which is the top, where the wedge starts.
        for (int i = 0; i < 7; i++) {
            g2d.setFont(new Font("Aial", Font.PLAIN, 10));
            minAngle += 41.42856979370117;

            double x = trackArc.getCenterX() + polarPoint(minAngle, (trackArc.getHeight() / 2) + 10).x;
            double y = trackArc.getCenterY() + polarPoint(minAngle, (trackArc.getHeight() / 2) + 10).y;

            String text = "" + ((i*20)-60);
            FontMetrics fm = g2d.getFontMetrics();
            int textWidth = fm.stringWidth(text);

            g2d.drawString(text, (int) x - (textWidth / 2), (int) y + 7);
        }

        if (value > 0) {
            g2d.setColor(new Color(174, 3, 3));
        } else {
            g2d.setColor(new Color(10, 131, 26));
        }

        // Maps the value to at most 135 degrees either way; for example 3000 gives 405000 / 6000 =
        // 67 in int arithmetic.
        float f = value * 135 / maxValue;

        // The wedge ends at 90 degrees, the top. A positive f starts clockwise of the top, so the
        // wedge grows to the right; a negative f gives a negative extent, so it grows to the left.
        valueArc = new Arc2D.Float(17, 10, width - 34, height - 20, 90 - f, f, Arc2D.PIE);

        g2d.fill(valueArc);

        g2d.setColor(Color.DARK_GRAY);
        g2d.setStroke(new BasicStroke(1f));
        g2d.draw(valueArc);


        g2d.setStroke(new BasicStroke(2f));
        g2d.draw(trackArc);
    }

    private static Point2D.Double polarPoint(double angle, double radius) {
        double x = Math.cos(Math.toRadians(angle)) * radius;
        double y = Math.sin(Math.toRadians(angle)) * radius;

        return new Point2D.Double(x, y);

    }

    final void setValue(int value) {
        if (value > maxValue)
            value = maxValue;
        if (value < -maxValue)
            value = -maxValue;
        this.value = value;
        repaint();
    }

}
