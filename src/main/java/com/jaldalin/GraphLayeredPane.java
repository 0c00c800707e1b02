/*
 * Stacks one AxesPanel on the bottom layer with curve panels above it, each covering the whole
 * pane. The pane has no layout manager, so doLayout stretches every child to the pane's size, and
 * addNotify runs it once the pane is attached.
 */
package com.jaldalin;

import java.awt.Component;

import javax.swing.JLayeredPane;

public final class GraphLayeredPane extends JLayeredPane
{
    AxesPanel axes;

    public GraphLayeredPane(ScaleConfig settings)
    {
        super();
        setLayout(null); // Use absolute positioning
        axes = new AxesPanel(settings);
        add(axes, Integer.valueOf(0)); // bottom layer
    }

    public final void addCurve(CurvePanel curve)
    {
        // Each curve's layer is the component count at that moment, so the first curve goes on
        // layer 1 above the axes and later curves stack above it.
        add(curve, Integer.valueOf(getComponentCount())); // top layer
        curve.setBounds(0, 0, getWidth(), getHeight());
        repaint();
    }

    @Override
    public final void doLayout()
    {
        int w = getWidth();
        int h = getHeight();

        for (Component c: getComponents())
        {
            c.setBounds(0, 0, w, h);
        }
    }

    @Override
    public final void addNotify()
    {
        super.addNotify();
        doLayout();
    }
}
