/*
 * Paints one labelled reading: a translated caption in the left three fifths and a value on the
 * right, split by a vertical line. The value can be any object, and its type picks the style. A
 * Boolean draws ON on green or OFF on red. A CounterNumber draws its tag, a slash and the number,
 * on a blue box when it is negative. Anything else draws its string form in dark green. setValue
 * and setLabel store the new data and queue a repaint.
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
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class ReadingPanel extends JPanel implements Translatable {

    private App app;

    /**
     * Holds a translation key, not display text. It is translated on every paint, so retranslate
     * only needs to repaint.
     */
    private String label = "Pan";
    private Object value;
    private boolean showTopLine = false;

    private Font font = new Font("SansSerif", Font.BOLD, 16);

    public ReadingPanel(App app, int width, int height, String label, boolean showTopLine) {
        this.showTopLine = showTopLine;
        this.app = app;
        LocaleManager.register(this);
        this.label = label;
        setPreferredSize(new Dimension(width, height));
        // Sets the actual size as well as the preferred size, since a parent with no layout
        // manager, such as EngineDataPanel, only sets the location.
        setSize(new Dimension(width, height));
        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        g2d.setFont(font);
        g2d.setColor(Color.BLACK);

        // Starts at y -1 so the top edge falls outside the panel; when showTopLine is set, the
        // line below redraws that edge inside, at y 0.
        g2d.drawRect(10, -1, getWidth() - 20, getHeight() - 1);
        if (showTopLine) {
            g2d.drawLine(10, 0, getWidth() - 10, 0);
        }


        // The divider sits at 3/5 of the width plus 5: for a width of 249, 747 / 5 = 149, so x =
        // 154.
        g2d.drawLine(((getWidth()*3)/5) + 5, 0, ((getWidth()*3)/5) + 5, getHeight() - 2);

        FontMetrics fm = g2d.getFontMetrics();
        g2d.setColor(Color.BLACK);
        String text = Translations.translate(label);
        int textWidth = fm.stringWidth(text);
        g2d.drawString(text, 20, (getHeight()/2) + 4);

        if (value instanceof Boolean) {
            boolean isOn = (boolean) value;
            String valueText;

            if (isOn) {
                g2d.setColor(Color.GREEN);
                valueText = "ON";
            }
            else {
                g2d.setColor(Color.RED);
                valueText = "OFF";
            }

            // The value box starts one pixel right of the divider and is 2/5 of the width minus 16
            // wide. For a width of 249 that covers x 155 to 238, just inside the frame's right
            // edge at 239.
            g2d.fillRect(((getWidth()*3)/5) + 6, 0, ((getWidth()<<1)/5) - 16, getHeight() - 2);
            g2d.setColor(Color.BLACK);

            g2d.setFont(new Font("Arial", Font.BOLD, 16));

            fm = g2d.getFontMetrics();
            textWidth = fm.stringWidth(valueText);

            g2d.drawString(valueText, ((getWidth()*3)/5) + 20, (getHeight()/2) + 5);
            g2d.setColor(new Color(15, 102, 28));
            // Returns early so the text path below never draws over the boolean box.
            return;
        }
        else {
            g2d.setColor(new Color(15, 102, 28));
            String valueText;
            if (value instanceof CounterNumber) {
                if (((CounterNumber) value).intValue() < 0) {
                    g2d.setColor(new Color(0, 173, 238));
                    g2d.fillRect(((getWidth()*3)/5) + 6, 0, ((getWidth()<<1)/5) - 16, getHeight() - 2);
                    g2d.setColor(Color.BLACK);
                }

                valueText = ((CounterNumber) value).getTag() + "/" + value;
            }
            else {
                valueText = "" + this.value;
            }
            g2d.setFont(new Font("Arial", Font.BOLD, 18));
            fm = g2d.getFontMetrics();
            textWidth = fm.stringWidth(valueText);

            // A null value becomes the string "null" and is left blank, so a panel with no reading
            // yet shows only its caption.
            if (!valueText.equals("null")) {
                g2d.drawString(valueText, ((getWidth()*3)/5) + 20, (getHeight()/2) + 5);
            }
        }
    }

    public final void setValue(Object value) {
        this.value = value;
        SwingUtilities.invokeLater(() -> repaint());
    }

    public final void setLabel(String label) {
        this.label = label;
        SwingUtilities.invokeLater(() -> repaint());
    }

    @Override
    public final void retranslate() {
        repaint();
    }
}
