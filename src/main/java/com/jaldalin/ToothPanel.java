/*
 * Parses JSON messages into per-segment angle widths, states and duty values and draws them as
 * waveforms across a horizontal degree axis, with a label column on the left. applyJson stores the
 * arrays and flags in fields, and paintComponent reads those fields on each pass. paintComponent
 * draws a dashed grid, then a duty trace and/or a states trace, each scaled to the panel width,
 * then the type label and segment count. The checkbox gates drawing, and unticking it greys the
 * next drawn trace through the checkedOff flag.
 */
package com.jaldalin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class ToothPanel extends JPanel implements Translatable, ActionListener {
	private App app;
	/**
	 * Width in degrees of each segment; applyJson sums them into totalAngle, and each segment's x
	 * span is its share of that total.
	 */
	private int[] angles;
	/**
	 * One level per segment; pick maps 0 to the low line and any other value to the high line.
	 */
	private int[] states;
	/**
	 * Percent of each segment drawn high in the unmirrored duty trace; paint clamps each entry to
	 * 0..100.
	 */
	int[] duty;
	private int totalAngle;
	private Color color;
	private boolean mirrored;
	private String type = "Pat";
	/**
	 * Boxed flags: showCheckbox is unboxed in the constructor and in paint, so null would throw;
	 * fullPhase stays null until a CAM message carries FPH, and until then no F/S suffix is shown.
	 */
	private Boolean showCheckbox, fullPhase;
	private boolean scanning;
	int drawCount;
	JCheckBox toggleBox;
	/**
	 * checkedOff is set when the box is unticked and cleared only after a trace is actually drawn,
	 * so that trace comes out grey.
	 */
	private Boolean checkedOff = false, error = false, pending = false;
	/**
	 * Holds the last message with a Duty array (dutyJson) or the last one without it (rawJson).
	 */
	String rawJson, dutyJson;
	
	static final class ToothMode {
		public static final int NONE = 1;
		public static final int CAM  = 2;
		public static final int PATTERN = 3;
		private static final int[] values = new int[] {NONE, CAM, PATTERN};
	}
	
	/**
	 * Pat is tested before CAM, so a type containing both resolves to PATTERN.
	 */
	private int resolveMode() {
		if (type.contains("Pat"))       return ToothMode.PATTERN;
		else if (type.contains("CAM"))  return ToothMode.CAM;
		else                            return ToothMode.NONE;
	}
	
	/**
	 * Repaints only when the flag really changes.
	 */
	final void setScanning(boolean v) {
		if (scanning != v) {
    	    scanning = v;
    	    repaint();
    	}
	}
	
	/**
	 * A JCheckBox starts unticked, so with showCheckbox true nothing is drawn until the user ticks
	 * it or a message with DIS 0 arrives.
	 */
	public ToothPanel(App app, Color color, String type, Boolean showCheckbox, boolean scanning) {
		this.app = app;
		this.color = color;
		this.type = type;
		this.mirrored = false;
		this.scanning = scanning;
		this.showCheckbox = showCheckbox;
		this.drawCount = 0;
        toggleBox = new JCheckBox("ON");
		toggleBox.setOpaque(false);
        toggleBox.setForeground(Color.BLACK);
		toggleBox.addActionListener(this);
        if (this.showCheckbox) add(toggleBox);
        setBorder(BorderFactory.createLoweredBevelBorder());
	}
	
	/**
	 * json-simple returns integers as Long, hence the casts; a value of another kind throws
	 * ClassCastException, which is not caught, since only ParseException is handled. Absent keys
	 * keep earlier values, except States and Duty, which reset to null.
	 */
	public final void applyJson(String json, boolean flag) {
	    this.mirrored = flag;
	    JSONParser parser = new JSONParser();
	    try {
	        JSONObject toothObj;
	        JSONArray jArray;
	        toothObj = (JSONObject) parser.parse(json);
	        String type = (String) toothObj.get("TYPE");
	        // A message for another type, or one with no TYPE (null never equals), leaves the
	        // panel unchanged.
	        if (!this.type.equals(type)) return;
	        int mode = resolveMode();
	        if (mode == ToothMode.CAM && toothObj.containsKey("FPH"))
	            fullPhase = ((Long) toothObj.get("FPH")).intValue() != 0;
	        if (toothObj.containsKey("DIS")) {
	            int disable = ((Long) toothObj.get("DIS")).intValue(); 
	            // DIS 0 means enabled, so the box is ticked.
	            toggleBox.setSelected(disable == 0); 
	        }
	        if (toothObj.containsKey("CERR")) {
	            error = ((Long) toothObj.get("CERR")).intValue() != 0;
	        }
	        if (toothObj.containsKey("Angles")) {
	            jArray = (JSONArray) toothObj.get("Angles");
	            if (jArray != null) {
	            	angles = new int[jArray.size()];
	            	// Recomputed from scratch, so angles [90, 90, 180] give 360.
	            	totalAngle = 0;
	            	for (int i = 0; i < jArray.size(); i++) {
	            	    angles[i] = ((Number) jArray.get(i)).intValue();
	            	    totalAngle += angles[i]; 
	            	}
	            }
	        } else {
	        	// Without an Angles key, only CAM panels drop their angles; others keep the
	        	// previous ones.
	        	if (type.contains("CAM")) {
		        	System.out.println("No Angles array.");
		            this.angles = null;
		            repaint();
		        }
	        }
            jArray = (JSONArray) toothObj.get("States");
            if (jArray != null) {
            	states = new int[jArray.size()];
            	for (int i = 0; i < jArray.size(); i++) {
            	    states[i] = ((Number) jArray.get(i)).intValue(); 
            	}
                repaint();
            } else {
                this.states = null;
            }
            jArray = (JSONArray) toothObj.get("Duty");
            if (jArray != null) {
                this.dutyJson = json;
            	duty = new int[jArray.size()];
            	for (int i = 0; i < jArray.size(); i++) {
            	    duty[i] = ((Number) jArray.get(i)).intValue(); 
            	}
                repaint();
            } else {
                this.rawJson = json;
            	duty = null;
            }
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Puts the chart to the right of the 90-pixel label column filled later in paint.
	 */
	private int chartLeft = 100;
	@Override
	protected final void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	Graphics2D g2 = (Graphics2D) g;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	int width = getWidth();
    	int height = getHeight();
    	// High line at one third of the height, low line at two thirds: height 90 gives yHigh 30
    	// and yLow 60.
    	double visualHeight = height / 3.0;
    	double yHigh = visualHeight;
    	double yLow = height - visualHeight;
    	// Width 480 leaves 360 pixels; with totalAngle 360 that is 1 pixel per degree.
    	double chartWidth = Math.max(0, width - chartLeft - 20);
    	double scaleX = (totalAngle > 0) ? (chartWidth / (double) totalAngle) : 0;
    	// Precedence: disabled, then SCAN, then ERROR, then the traces.
    	if (showCheckbox && !toggleBox.isSelected()) {
    		// disabled - only the label column is drawn
    	} else if (scanning) {
    	    drawStatusText(g2, width, height, "SCAN");
    	} else if (error) {
    		drawStatusText(g2, width, height, "ERROR");
    	} else {
			int toothAngle = totalAngle;
			Stroke original = g2.getStroke();
			BasicStroke faintStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[] {5f, 5f}, 0f);
			BasicStroke boldStroke  = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[] {6f, 6f}, 0f);
			// Gridline every 15 degrees, bold and labelled every 60; for 360 the labels are 0 to
			// 300, since deg stays below the total.
			for (int deg = 0; deg < toothAngle; deg += 15) {
				double x = chartLeft + (deg * scaleX);
			    if (deg % 60 == 0) {
			        g2.setStroke(boldStroke);
			        g2.setColor(Color.GRAY);
			        g2.draw(new Line2D.Double(x, 10, x, height));
	                g2.setFont(new Font("Arial", Font.PLAIN, 10));
	                g2.setColor(Color.DARK_GRAY);
	                g2.drawString(deg + "°", (float)x + 2, 15);
			    } else {
			        g2.setStroke(faintStroke);
			        g2.setColor(Color.LIGHT_GRAY);
			        g2.draw(new Line2D.Double(x, 10, x, height));
			    }
			}
			g2.setStroke(original);
			// Local references make every read in this pass use the same arrays.
			int totalAn = totalAngle;
			int[] anglesArr = angles;
			int[] dutyArr = duty;
			int[] statesArr = states;
			boolean doFlip = mirrored;
			if (anglesArr != null && anglesArr.length != 0 && totalAn > 0) {
		   	    double cursorX = chartLeft;
		   	    Path2D.Double traceShape = new Path2D.Double();
		   	    // The duty trace is drawn only if duty has an entry for every segment.
		   	    if (dutyArr != null && dutyArr.length >= anglesArr.length) {
		   	        // Mirrored mode ignores the duty values and splits each segment 50/50 into two
		   	        // half-sines about the midline: with yHigh 30 and yLow 60 the midline is 45,
		   	        // and the first half bulges up to 30, the second down to 60.
		   	        if (doFlip) {
		   	            double midLine = (yLow + yHigh) * 0.5;
		   	            double halfDelta = (yLow - yHigh) * 0.5;
		   	            traceShape.moveTo(chartLeft, midLine);
		   	            for (int k = 0; k < anglesArr.length; k++) {
		   	                double spanWidth = anglesArr[k] * chartWidth / (double) totalAn;
		   	                double part1 = spanWidth * 50 / 100.0;
		   	                double part2 = spanWidth - part1;
		   	                if (part1 > 0) cursorX = addSineSegment(traceShape, cursorX, part1, midLine, -halfDelta);
		   	                if (part2 > 0) cursorX = addSineSegment(traceShape, cursorX, part2, midLine, halfDelta);
		   	            }
		   	        } else {
		   	            // Square wave: a 90-pixel segment at duty 25 stays high for 22.5 pixels,
		   	            // low for 67.5, then returns to yHigh at the segment end.
		   	            traceShape.moveTo(chartLeft, yHigh);
		   	            for (int k = 0; k < anglesArr.length; k++) {
		   	                double slot = anglesArr[k] * chartWidth / (double) totalAn;
		   	                double up = slot * clamp(dutyArr[k], 0, 100) / 100.0;
		   	                double down = slot - up;
		   	                double apexX = cursorX + up;
		   	                traceShape.lineTo(apexX, yHigh);
		   	                traceShape.lineTo(apexX, yLow);
		   	                cursorX = apexX + down;
		   	                traceShape.lineTo(cursorX, yLow);
		   	                traceShape.lineTo(cursorX, yHigh);
		   	            }
		   	        }
		   	    }
		   	    // The states trace is added to the same path after a moveTo, so both traces share
		   	    // one colour and stroke.
		   	    if (statesArr != null && statesArr.length >= anglesArr.length) {
		   	        // The states trace starts at the chart's left edge too.
		   	        cursorX = chartLeft;
		   	        // Each segment eases with a cosine from its own level to the next segment's
		   	        // level; the last segment holds its level.
		   	        if (doFlip) {
		   	            double startLevel = pick(statesArr[0], yHigh, yLow);
		   	            traceShape.moveTo(cursorX, startLevel);
		   	            for (int k = 0; k < anglesArr.length; k++) {
		   	                double spanW = anglesArr[k] * chartWidth / (double) totalAn;
		   	                double fromY = pick(statesArr[k], yHigh, yLow);
		   	                double toY = (k + 1 < statesArr.length) ? pick(statesArr[k + 1], yHigh, yLow) : fromY;
		   	                int segs = segmentCount(spanW);
		   	                for (int s = 1; s <= segs; s++) {
		   	                    double t = s / (double) segs;
		   	                    traceShape.lineTo(cursorX + spanW * t, fromY + (toY - fromY) * (0.5 - 0.5 * Math.cos(t * Math.PI)));
		   	                }
		   	                cursorX += spanW;
		   	            }
		   	        } else {
		   	            double holdLevel = pick(statesArr[0], yHigh, yLow);
		   	            traceShape.moveTo(cursorX, holdLevel);
		   	            for (int k = 0; k < anglesArr.length; k++) {
		   	                cursorX += anglesArr[k] * chartWidth / (double) totalAn;
		   	                traceShape.lineTo(cursorX, holdLevel);
		   	                if (k + 1 < statesArr.length) {
		   	                    holdLevel = pick(statesArr[k + 1], yHigh, yLow);
		   	                    traceShape.lineTo(cursorX, holdLevel);
		   	                }
		   	            }
		   	        }
		   	    }
		   	    // Full colour only while drawCount is at most 1 and the box was not just unticked;
		   	    // resetting checkedOff limits the grey to one pass.
		   	    g2.setColor(drawCount <= 1 && !checkedOff.booleanValue() ? color : Color.GRAY);
		        checkedOff = false;
		   	    g2.setStroke(new BasicStroke(2.0f));
		   	    g2.draw(traceShape);
    		}
		}
    	// The label column is drawn in every branch, including disabled, SCAN and ERROR.
    	int toothCount = this.angles == null ? 0 : this.angles.length;
    	g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, 90, height);
        g2.setColor(color);
        g2.fillRect(0, 0, 10, height);
        g2.setColor(Color.BLACK);
        g2.setFont(new Font("SansSerif", Font.BOLD, 14));

        String curType = type != null ? Translations.translate(type) : "";
        g2.drawString(curType, 15, height/2 - 10);

        // The count suffix is F when fullPhase is true and S when false, shown only for CAM with
        // at least one segment.
        String angCount = toothCount > 0 ? Translations.translate("pd.tooth")+toothCount : "";
        if (resolveMode() == ToothMode.CAM && this.fullPhase != null && toothCount > 0)
            angCount += fullPhase ? "F" : "S";
        g2.drawString(angCount, 15, height/2 + 10);
        
        // The checkbox shows only while the manual check in the signal header is ticked, and is
        // repositioned in the label column on each paint.
        if (app.mainPanel.signalHeader.manualCheck.isSelected()) {
            toggleBox.setBounds(15, height/2 + 15, 60, 20);
            toggleBox.setVisible(true);
        } else {
            toggleBox.setVisible(false);
        }
	}
	
    /**
     * Centres the text: its x is (width - textWidth) / 2 and its baseline is (height + ascent) /
     * 2.
     */
    private static void drawStatusText(Graphics2D g, int width, int height, String message) {
        g.setColor(new Color(200, 0, 0));
        g.setFont(new Font("SansSerif", Font.BOLD, 36));
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(message);
        int h = fm.getAscent();
        g.drawString(message, (width - w) / 2, (height + h) / 2);
    }
	
    /**
     * Samples a half sine from 0 to π; y grows downward, so a negative amplitude bulges upward.
     * Returns the end x so calls can be chained.
     */
    private double addSineSegment(Path2D.Double path, double startX, double length, double baseLine, double amplitude) {
        int steps = segmentCount(length);
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / (double) steps;
            double x = startX + t * length;
            double y = baseLine + amplitude * Math.sin(t * Math.PI);
            path.lineTo(x, y);
        }
        return startX + length;
    }

    /**
     * About one step per 3 pixels, clamped to 8..64: length 30 gives 10, 6 gives 8, 300 gives 64.
     */
    private int segmentCount(double length) {
        int n = (int) Math.ceil(length / 3.0);
        n = (int) clamp(n, 8, 64);
        return n;
    }

    // a state of 0 maps to the low level, anything else to the high level
    private static double pick(int v, double yHigh, double yLow) {
        return v == 0 ? yLow : yHigh;
    }
    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

	/**
	 * Unticking sets checkedOff so the next drawn trace is grey; ticking just repaints.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == toggleBox) {
			if (!toggleBox.isSelected()) checkedOff = true;
			repaint();
		}
	}

	/**
	 * A repaint redraws the type label through Translations.translate in the current language.
	 */
	@Override
	public final void retranslate() {
		repaint();
	}
}
