package com.jaldalin.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public final class CursorPanel extends JPanel {

	/**
	 * The offset is 0..100 within the visible window.
	 */
	private int value; // Sample offset under the cursor
	private JScrollBar scrollBar;
	private int margin = 30; 
	int cursorX = margin;
	
	public CursorPanel(JScrollBar scrollBar) {

		setOpaque(false);
		
		this.scrollBar = scrollBar;

		/*
		 * Rysowanie suwaka.
		 * Klikniecie myszka ustawia pozycje linii.
		 */

		addMouseListener(new MouseAdapter() {

			@Override

			public void mousePressed(MouseEvent e) {
				System.out.println("e.getPos=" + e.getX());
				// The raw click position is stored; it is clamped in paintComponent.
				cursorX = e.getX();
				repaint();
			}
		});
	}
	
	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2 = (Graphics2D) g;
		
		int w = getWidth() - 2 * margin; // Width of the plot area
		int h = getHeight() - 2 * margin; // Height of the plot area

		g2.setColor(new Color(24, 15, 224)); 		// Set color for painting
		g2.setStroke(new BasicStroke(1.5f)); 		// Set type-brush for used to stroke shapes.

		// Clamp the cursor to the plot area, then map it to an offset. With w = 500 and cursorX =
		// 280, the offset is 100 * 250 / 500 = 50.
		cursorX = (cursorX > w + margin) ? w + margin : cursorX;
		cursorX = (cursorX < margin) ? margin : cursorX;
		value = (100 * (cursorX - margin) / w);
		System.out.println("SN=" + (scrollBar.getValue() + value));

		
		// Each paint publishes the absolute sample index, the scroll value plus the offset, to
		// every listener.
		SampleDispatcher.publish(scrollBar.getValue() + value);
		
		g2.drawLine(cursorX, margin, cursorX, margin + h);

		FontMetrics fm = g2.getFontMetrics();
		String valString = "" + (scrollBar.getValue() + value);

		int sw = fm.stringWidth(valString); // width String
		// The index label is centred under the line, 15 px below the plot.
		g2.drawString(valString, (int) cursorX - sw / 2, (int) (h + margin + 15));
	}
	

}
