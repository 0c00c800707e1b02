/*
 * Fixed-size 300x50 panel with absolute layout and no components; it keeps a reference to app.
 */
package com.jaldalin;

import java.awt.Dimension;

import javax.swing.JPanel;

/** panel with no function */
public final class PlaceholderPanel extends JPanel
{
    private App app;

    public PlaceholderPanel(App app)
    {
    	this.app = app;
    	setPreferredSize(new Dimension(300,50));
    	setLayout(null);
	}
}
