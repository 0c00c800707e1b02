package com.jaldalin.gauge;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/*
 * Left scale runs from steps/2 down to -steps/2, right scale from 5 down to 0 on the upper half.
 */
public final class BarScalePanel extends JPanel {

	private int margin = 30;
	private int steps = 31; // skali - ile kresek?
	public BarScalePanel() {

		this.setOpaque(false);
	}

	/**
	 * Draw scale and number label
	 */
	@Override
	protected final void paintComponent(Graphics g) {

		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;

		int barWidth = getWidth() - (margin << 1);
		int barHeight = getHeight() - (margin << 1);

		int n = steps;
		int i0 = n / 2;
		int mav = i0;

		for (int i_ = 0; i_ < n; i_++) {

			int x1 = margin;
			// Ticks run evenly from margin to margin+barHeight, so steps must be at least 2.
			int y1 = i_ * barHeight / (n - 1) + margin;
			g2d.setColor(Color.GRAY);

			int x2 = x1 + barWidth;

			g2d.drawLine(x1, y1, x2, y1);

			int i = i0 - i_;

			g2d.setColor(new Color(24, 15, 224));

			// Indents one-digit labels 7 more and non-negative ones 5 more.
			final int labelExtra = Math.abs(i) < 10 ? 7 : 0;

			final String label = String.valueOf(i);

			g2d.drawString(label, labelExtra + (i >= 0 ? 5 : 0) + 3, y1 + 3);

			if (i_ <= mav) {

				int j = (int) Math.round(5.0 * (mav - i_) / mav);

				// With 31 steps mav/5 is 3, so the right labels run 5 down to 0 on every third
				// tick. Steps under 10 make this divide by zero.
				if ((mav - i_) % (mav / 5) == 0) {

					// every fifth tick, write additional label
					g2d.drawString(String.valueOf(j), margin + barWidth + 5, y1 + 3);
				}

			}

			g2d.drawString("[bar]/[ON/OFF]", margin + barWidth - 55, 20);
		} // loop i_
	}
}
