/*
 * Provides a transparent overlay that draws one piecewise-linear curve and a target crosshair over
 * a chart grid. Points are stored as 0..1 fractions of the area inside the margin, with y growing
 * downward. toString maps them to protocol values, and loadCurve and moveTarget map protocol
 * values back, all through the panel's ScaleConfig. Editing works only while the panel is
 * selected: double-clicks add or remove points, press and drag move them, and handleKey steps the
 * selection and nudges its value. Double-click edits, finished drags and resetPoints call
 * highlightSend on the App's fuel map panel.
 */
package com.jaldalin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

public final class CurvePanel extends JPanel implements MouseListener, MouseMotionListener
{
    private App app;
    private String title, label;
    private ScaleConfig settings;
    private Font font;
    private String defaultM2RCurve = "&M2R=[0:0,1026:-502,5113:1015,8000:0]<CRC>168#";
    private String defaultM2LCurve = "&M2L=[0:100,73:148,251:21,400:100]<CRC>20#";
    /**
     * Pixel x positions of the dragged inner point's neighbours, captured in mousePressed.
     * mouseDragged moves the point only while the cursor stays strictly between them.
     */
    private int leftBound, rightBound;
    private Color color;
    private final int margin = 30;
    private boolean selected = false;
    /**
     * Selecting moves this panel to z-order index 0 among its parent's children so it is painted
     * in front; the panel must already have a parent when this is called with true.
     */
    public final void setSelected(boolean selected)
    {
        this.selected = selected;

        if (selected)
        {
            // Bring above all other panels
            this.getParent().setComponentZOrder(this, 0);
        }

        repaint();
    }
    public final boolean getSelected() { return this.selected; }

    private boolean showTarget;
    /**
     * Set once the point list has been filled. paintComponent seeds two flat end points on the
     * first paint unless resetPoints or loadCurve has already filled the list.
     */
    private boolean pointsInitialized = false;
    /**
     * Set by any drag while a point is selected and cleared on release, so mouseReleased notifies
     * only after a real drag.
     */
    private boolean dragged = false;
        
    /**
     * Holds a position as fractions of the drawing area inside the margin, where x 0 is the left
     * edge and y 0 the top. On a 260 px wide panel the area is 200 px, so x 0.5 maps to 30 + 100 =
     * 130 px; pixel values are truncated toward zero.
     */
    final class CurvePoint
    {
        double x;
        double y;

        CurvePoint(double x, double y)
        {
          this.x = x;
          this.y = y;
        }

        final int toPixelX() { return (int) (margin + x * (getWidth() - 2 * margin)); }

        final int toPixelY() { return (int) (margin + y * (getHeight() - 2 * margin)); }

        /**
         * Inverse of toPixelX and toPixelY, clamped to 0..1 so the point cannot leave the drawing
         * area.
         */
        final void setFromPixel(int pxX, int pxY)
        {
            double panelWidth = getWidth() - 2 * margin;
            double panelHeight = getHeight() - 2 * margin;
            this.x = (pxX - margin) / panelWidth;
            this.y = (pxY - margin) / panelHeight;
            this.x = Math.max(0, Math.min(1, this.x));
            this.y = Math.max(0, Math.min(1, this.y));
        }

        /**
         * Distance in pixels; the mouse handlers treat anything within 10 px as a hit.
         */
        final double distanceTo(int pxX, int pxY)
        {
            double dx = this.toPixelX() - pxX;
            double dy = this.toPixelY() - pxY;
            return Math.sqrt(dx * dx + dy * dy);
        }
    }

    /**
     * Re-sorted by x after each double-click edit. Index 0 and the last index are the end points,
     * which mouse edits never remove and which drag only vertically.
     */
    private ArrayList<CurvePoint> points = new ArrayList<>();
    private CurvePoint selectedPoint;
    /**
     * Crosshair position in the same normalized coordinates, starting at the left edge at
     * mid-height; moveTarget updates it.
     */
    private CurvePoint target = new CurvePoint(0, .5);

    /**
     * Orders points by x alone; Collections.sort is stable, so points with equal x keep their
     * relative order.
     */
    final class PointComparator implements Comparator<CurvePoint>
    {
        @Override
        public final int compare(CurvePoint a, CurvePoint b)
        {
            return Double.compare(a.x, b.x);
        }
    }

    public CurvePanel(App app, String title, Color color, ScaleConfig settings, String label, boolean showTarget)
    {
        this.app = app;
        this.title = title;
        this.settings = settings;
        this.label = label;
        this.color = color;
        // The target crosshair is always shown
        this.showTarget = true;

        // Add event listeners
        this.addMouseListener(this);
        this.addMouseMotionListener(this);

        // Transparent, so the axes and the other curves stacked underneath stay visible.
        this.setOpaque(false);

        this.selectedPoint = null;

        this.font = new Font("Arial", Font.BOLD, 15);
    }

    @Override
    protected final void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(font);

        // Draw label
        FontMetrics fm = g2.getFontMetrics();
        int textWidth = fm.stringWidth(label);
        if (selected)
        {
            g2.drawString(label, getWidth() / 2 - textWidth / 2, 20);
            if (selectedPoint != null)
            {
                // Shows the selected point as a value pair. x is maxValue * x with
                // settings.decimals digits, and y is stepValue/2 - stepValue*y on a primary scale
                // or stepValue - stepValue*y otherwise. With stepValue 10 and y 0.25, that reads
                // 2.5 or 7.5.
                g2.drawString(
                    "(" + String.format("%." + this.settings.decimals + "f", this.settings.maxValue * selectedPoint.x)
                    + " / " + String.format("%.1f", ((-1) * (this.settings.stepValue * selectedPoint.y) + (this.settings.primary ? (this.settings.stepValue / 2.) : this.settings.stepValue))) + ")", 20, 20);
            }
        }

        // Draw the curve (connecting the points)
        Path2D.Double curve = new Path2D.Double();
        if (!pointsInitialized)
        {
            pointsInitialized = true;
            points.add(new CurvePoint(0, 0.5));
            points.add(new CurvePoint(1, 0.5));
        }

        if (points.size() > 1)
        {
            curve.moveTo(points.get(0).toPixelX(), points.get(0).toPixelY());
            for (int i = 1; i < points.size(); i++)
            {
                curve.lineTo(points.get(i).toPixelX(), points.get(i).toPixelY());
            }
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(2.0f));
            g2.setColor(color);
            g2.draw(curve);
        }

        if (selected)
        {
            // Draw points
            for (CurvePoint point : points)
            {
                // Draws each point as a 14 px disc centred on it: green for the selected point and
                // the curve colour for the others.
                g2.setColor(selectedPoint == point ? Color.GREEN : color);
                g2.fillOval(point.toPixelX() - 7, point.toPixelY() - 7, 14, 14);
            }
        }

        if (showTarget)
        {
            // Draw target (crosshair)
            g2.setColor(color);
            g2.drawOval(target.toPixelX() - 10, target.toPixelY() - 10, 20, 20);

            g2.drawLine(target.toPixelX() - 6, target.toPixelY() - 6, target.toPixelX() + 6,
                    target.toPixelY() + 6);
            g2.drawLine(target.toPixelX() - 6, target.toPixelY() + 6, target.toPixelX() + 6,
                    target.toPixelY() - 6);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent e)
    {
        if (!selected)
        {
            return;
        }

        // Acts only on the second click of a sequence, and skips events another listener has
        // already consumed.
        if (e.getClickCount() == 2 && !e.isConsumed())
        {
            e.consume();

        // Double-click to add/remove point
        app.mainPanel.fuelMapPanel.highlightSend();
        double panelWidth = getWidth() - 2 * margin;
        double panelHeight = getHeight() - 2 * margin;

        // Uses the same formula as setFromPixel but without clamping, so clicks in the margin can
        // be rejected below.
        double clickedX = (e.getX() - margin) / panelWidth;
        double clickedY = (e.getY() - margin) / panelHeight;

        if (clickedX < 0 || clickedX > 1 || clickedY < 0 || clickedY > 1)
        {
            return; // Ignore clicks outside drawing area
        }

        // Check if we clicked on an existing point
        CurvePoint hitPoint = null;
        for (CurvePoint point : points)
        {
            if (point.distanceTo(e.getX(), e.getY()) <= 10) // Allow some tolerance
            {
                // A double-click within 10 px of an end point leaves hitPoint null. It is then
                // handled like a click on empty space, so a point is added instead.
                if (points.indexOf(point) == 0 || points.indexOf(point) == points.size() - 1)
                {
                    hitPoint = null;
                    break;
                }
                hitPoint = point;
                break;
            }
        }

        // A new point may go anywhere in the area, and the sort below moves it into place by x.
        // The list is capped at ten points, so further additions are dropped.
        if (hitPoint == null)
        {
            // Add a new point
            if (points.size() < 10)
            {
                CurvePoint newPoint = new CurvePoint(clickedX, clickedY);
                points.add(newPoint);
                
                // The new point becomes the selection, so the arrow keys act on it immediately.
                selectedPoint = newPoint;
            }
        }
        else
        {
            // Remove the clicked point
            points.remove(hitPoint);
        }

        // Keep the points sorted by X
        Collections.sort(points, new PointComparator());

        repaint();
        }
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        if (!this.selected)
        {
            return;
        }

        // Check if a point is clicked for dragging
        for (CurvePoint point : points)
        {
            // The first point in list order within 10 px wins, so among overlapping points the
            // leftmost is picked.
            if (point.distanceTo(e.getX(), e.getY()) <= 10)
            {
                selectedPoint = point;
                // Bounds are captured only for inner points; for end points mouseDragged does not
                // use them.
                if (points.size() > 2)
                {
                    if (points.indexOf(point) > 0 && points.indexOf(point) < points.size() - 1)
                    {
                        // An inner point may only move between its neighbours
                        this.rightBound = points.get(points.indexOf(point) + 1).toPixelX();
                        this.leftBound = points.get(points.indexOf(point) - 1).toPixelX();
                    }
                }
                repaint();
                return;
            }
        }
    }

    @Override
    public final void mouseDragged(MouseEvent e)
    {
        if (!this.selected)
        {
            return;
        }

        // Drag points
        if (selectedPoint != null)
        {
          this.dragged = true;
          // A cursor in the top or bottom margin is ignored rather than clamped, so the point
          // stays where it last was.
          if (e.getY() < margin || e.getY() > getHeight() - margin) { return; } //Disallow vertical overflow

          // End points only move vertically, inner points stay between their neighbours
          if (points.indexOf(selectedPoint) == 0 || points.indexOf(selectedPoint) == points.size() - 1)
          {
            selectedPoint.setFromPixel(selectedPoint.toPixelX(), e.getY());
          }
          else if (e.getX() > this.leftBound && e.getX() < this.rightBound)
          {
            selectedPoint.setFromPixel(e.getX(), e.getY());
          }
          repaint();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {
      // Notify only once the drag ends
      if (this.dragged)
      {
        app.mainPanel.fuelMapPanel.highlightSend();
        this.dragged = false;
      }
    }

    // Unused listener events
    @Override public final void mouseMoved(MouseEvent e) {}

    @Override public final void mouseEntered(MouseEvent e) {}

    @Override public final void mouseExited(MouseEvent e) {}

    /**
     * Returns the x, y magnitude of the point in a string ready to send in
     * protocol
     */
    @Override
    public final String toString()
    {
        // Example on a primary scale with maxValue 8000, decimals 0 and stepValue 10: a point at x
        // 0.25, y 0.75 becomes 2000:-250. On a secondary scale the same point gives 2000:250.
        String out = "";
        for (CurvePoint point: points)
        {
            if (!this.settings.primary)
            {
                //Secondary curve goes from 0 to max, y -> 0 to step
                out += String.format("%.0f", this.settings.maxValue * point.x * Math.pow(10, this.settings.decimals)) 
                + ":" 
                + String.format("%.0f", 100 * (this.settings.stepValue - this.settings.stepValue * point.y)) + ","; // Reversed axis
            }
            else
            {
                //Primary curve goes from min to max, y -> -(step/2) to +(step/2)
                out += String.format("%.0f", this.settings.maxValue * point.x * Math.pow(10, this.settings.decimals)) 
                + ":" 
                + String.format("%.0f", 100 * ((this.settings.stepValue / 2.) - this.settings.stepValue * point.y)) + ","; // Reversed axis
            }
        }

        if (out.length() == 0) { return ""; } // Return empty if there are no points

        return out.substring(0, out.length() - 1); // Cut the last comma
    }
    
    /**
     * Moves the target crosshair to the given protocol values.
     * 
     * @param x x value as sent in protocol
     * @param y y value as sent in protocol
     */
    public final void moveTarget(int x, int y)
    {
        // Inverts the toString mapping without clamping, so out-of-range values put the crosshair
        // outside the drawing area. On a primary scale with stepValue 10, y -250 gives 0.75.
        if (this.settings.primary)
        {
            this.target.x = (x / Math.pow(10, this.settings.decimals)) / this.settings.maxValue;
            this.target.y = -(((y / 100.) - (this.settings.stepValue / 2.)) / this.settings.stepValue);
        }
        else
        {
            this.target.x = (x / Math.pow(10, this.settings.decimals)) / this.settings.maxValue;
            this.target.y = 1 - (y / 100.) / this.settings.stepValue;
        }
        
        repaint();
    }

    public final void resetPoints()
    {
        // removeAll on the list itself empties it. Setting pointsInitialized stops paintComponent
        // from seeding a second pair.
        points.removeAll(points);
        pointsInitialized = true;
        // The selected point is gone with the list.
        selectedPoint = null;
        points.add(new CurvePoint(0, 0.5));
        points.add(new CurvePoint(1, 0.5));
        repaint();
        app.mainPanel.fuelMapPanel.highlightSend();
    }

    /**
     * Use in protocol to load corresponding default curve
     */
    public final void loadCurve(String points)
    {
        // Each pair is mapped as in moveTarget, and points are added in input order without
        // sorting or clamping.
        this.points.removeAll(this.points);
        pointsInitialized = true;
        selectedPoint = null;

        // Finds every signed integer pair x:y anywhere in the text and skips the surrounding
        // characters. A string with no pairs leaves the list empty, and a number too large for an
        // int makes parseInt throw NumberFormatException.
        Pattern pattern = Pattern.compile("(-?\\d+):(-?\\d+)");
        Matcher matcher = pattern.matcher(points);

        // Iterate over all matches and add them to the point list
        while (matcher.find())
        {
            int x = Integer.parseInt(matcher.group(1));
            int y = Integer.parseInt(matcher.group(2));

            if (this.settings.primary)
            {
                this.points.add(new CurvePoint((x / Math.pow(10, this.settings.decimals)) / this.settings.maxValue,
                        -(((y / 100.) - (this.settings.stepValue / 2.)) / this.settings.stepValue)));
            }
            else
            {
                this.points.add(new CurvePoint((x / Math.pow(10, this.settings.decimals)) / this.settings.maxValue,
                        1 - (y / 100.) / this.settings.stepValue));
            }
            System.out.println("x=" + x + ", y=" + y);
        }

        repaint();
    }

    /**
     * Adds value to selected point based on scale, rounding the current
     * value to one decimal first to avoid floating point drift
     * 
     * @param displacement value to add
     */
    private boolean nudgeSelected(double displacement)
    {
        double numberRaw, number;

        // selectedPoint must be non-null; handleKey calls this only when a point is selected.
        if (this.settings.primary)
        {
            numberRaw = (((-1) * (this.settings.stepValue * selectedPoint.y) + (this.settings.stepValue / 2.)));
        }
        else
        {
            numberRaw = (((-1) * (this.settings.stepValue * selectedPoint.y) + this.settings.stepValue));
        }

        // Rounding to one decimal first makes repeated nudges land on exact tenths. On a secondary
        // scale with stepValue 10, y 0.333 reads 6.67 and rounds to 6.7. An up-nudge then gives
        // 6.8, so y becomes 0.32.
        number = Math.round(numberRaw * 10)/10.;

//      Set selectedPoint value
        if (this.settings.primary)
        {
            number += displacement;
            selectedPoint.y = -(((number) - (this.settings.stepValue / 2.)) / this.settings.stepValue);

            // Clamped to the drawing area, so nudging past the top or bottom stops at the edge.
            if (selectedPoint.y < 0) { selectedPoint.y = 0; }

            if (selectedPoint.y > 1) { selectedPoint.y = 1; }
        }
        else
        {
            number += displacement;
            selectedPoint.y = 1 - (number) / this.settings.stepValue;

            if (selectedPoint.y > 1) { selectedPoint.y = 1; }
            if (selectedPoint.y < 0) { selectedPoint.y = 0; }
        }

        repaint();

        // Always true, which handleKey passes on as consumed.
        return true;
    }

    /**
     * Returns next/previous point of this one with wraparound
     */
    private CurvePoint neighbor(CurvePoint point, int displacement)
    {
        // With nothing selected, either direction starts at the first point; the list must not be
        // empty.
        if (point == null) { return points.get(0); }

        int ptOffset = points.indexOf(point) + displacement;

        // Wraps around: left from index 0 goes to the last point, and right from the last goes to
        // index 0. A point no longer in the list has index -1, so right lands on index 0 and left
        // on the last point.
        if (ptOffset < 0) { ptOffset = points.size() - 1; }

        if (ptOffset > points.size() - 1) { ptOffset = 0; }

        return points.get(ptOffset);
    }

    // Key event handler and nudging
    /**
     * Handles an arrow key event.
     * 
     * @param e original event
     * @return true if consumed, else false
     */
    public final boolean handleKey(KeyEvent e)
    {
        if (!this.selected)
        {
            return false;
        }

        int code = e.getKeyCode();

        switch (code)
        {
            // Right and left move the selection between points; up and down change its value by
            // 0.1 in axis units.
            case KeyEvent.VK_RIGHT:
                selectedPoint = neighbor(selectedPoint, 1);
                repaint();
                break;
            case KeyEvent.VK_UP:
                if (selectedPoint != null) { return nudgeSelected(0.1); }
                // With no selection, fall through and select a point like left does
            case KeyEvent.VK_DOWN:
                if (selectedPoint != null) { return nudgeSelected(-0.1); }
                // With no selection, fall through and select a point like left does
            case KeyEvent.VK_LEFT:
                selectedPoint = neighbor(selectedPoint, -1);
                repaint();
                break;
            // Non-arrow keys return false so the caller can handle them.
            default:
                return false;
        }

        return true;
    }
}
