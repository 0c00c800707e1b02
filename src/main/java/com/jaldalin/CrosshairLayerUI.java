package com.jaldalin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.LayerUI;

/**
 * Draws an optional outline rectangle and a crosshair at crosshairPoint on top of the wrapped
 * component.
 */
public final class CrosshairLayerUI extends LayerUI<JComponent> {
    public Rectangle selectionRect = null;
    public Point crosshairPoint = new Point(0, 0);
    
    @Override
    public final void paint(Graphics g, JComponent c) {
        // Drawn after the component paints, so the overlay stays on top.
        super.paint(g, c);
        // A copy, so the caller's Graphics keeps its state and is not disposed.
        Graphics2D g2 = (Graphics2D) g.create();

        if (selectionRect != null) 
        {
        	g2.setColor(new Color(0, 0, 0, 150));
            g2.draw(selectionRect);
        }

        //crosshair aura
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(3));
        g2.setColor(Color.WHITE);
        // Circle of radius 10 centered on crosshairPoint, with X arms reaching 6 px each way.
        g2.drawOval((int) crosshairPoint.getX() - 10,(int) crosshairPoint.getY() - 10,20, 20);
		g2.drawLine((int) crosshairPoint.getX() - 6, (int) crosshairPoint.getY() - 6, (int) crosshairPoint.getX() + 6, (int) crosshairPoint.getY() + 6);
		g2.drawLine((int) crosshairPoint.getX() - 6, (int) crosshairPoint.getY() + 6, (int) crosshairPoint.getX() + 6, (int) crosshairPoint.getY() - 6);

        g2.dispose();
    }
    
}
