/*
 * Shows an editable 11×9 grid of ValuePanel cells. Row 0 holds the RPM axis in columns 1–8, column
 * 0 holds the MAP axis in rows 1–10, and the 10×8 block between them holds the table values, drawn
 * over a blended heatmap. A press marks one cell, and a drag builds a rectangle in the shared
 * CrosshairLayerUI; the cells it touches become selectedCells and are dimmed. Edit methods act on
 * selectedCells, or on the first marked cell when that list is empty. The JSON methods export each
 * block, loadMapJson fills one row or axis per call, and updateInterpolatedPoint places the
 * crosshair for a live RPM/MAP reading.
 */
package com.jaldalin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class MapPanel extends JPanel {

	App	app;

	/**
	 * Indexed [row][column], and the constructor fills every slot.
	 */
	ValuePanel		cells[][];
	private int		rowCount	= 11;
	private int		columnCount	= 9;
	private Rectangle	bounds;
	/**
	 * Shared overlay holding the drag rectangle and the crosshair point; it is null until
	 * setSelection is called, and the mouse handlers skip all rectangle work while it is null.
	 */
	private CrosshairLayerUI	selection;

	public final void setSelection(CrosshairLayerUI selection) {
		this.selection = selection;
	}

	/**
	 * Press point and current pointer of a drag. Both are null outside a press–release pair, which
	 * makes updateSelectionRect do nothing.
	 */
	Point				dragStart;
	Point				dragEnd;

	final class GridPosition {

		int		row;
		int		column;

		/**
		 * h is stored as the row and v as the column.
		 */
		public GridPosition(int h, int v) {
			this.row = h;
			this.column = v;
		}

		@Override
		public final String toString() {
			return "H=" + row + "V=" + column;
		}

	}

	// Cells currently selected for editing
	private List<ValuePanel>	selectedCells	= new ArrayList<>();

	public MapPanel(App app) {
		this.app = app;
		cells = new ValuePanel[rowCount][columnCount];
		setLayout(new GridLayout(rowCount, columnCount));
		bounds = new Rectangle();
		bounds.setBounds(120, 120, 200, 100);
		// Cell kind depends on position. [0][0] is OVERLAY. The rest of row 0 is INTEGER with
		// default col×1000 (1000…8000). The rest of column 0 is DECIMAL with default row×0.1
		// (0.1…1.0). Every other cell is BOUNDED and starts at 0.
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < columnCount; col++) {
				int intValue = 0;
				float decimalValue = 0.0f;

				int mode = ValuePanel.Mode.BOUNDED;
				if (col == 0 && row != 0) {
					mode = ValuePanel.Mode.DECIMAL;
					decimalValue = (row) * 0.1f;
				}
				if (row == 0 && col != 0) {
					mode = ValuePanel.Mode.INTEGER;
					intValue = col * 1000;
				}

				if (row == 0 && col == 0) {
					mode = ValuePanel.Mode.OVERLAY;
				}
				if (mode == ValuePanel.Mode.DECIMAL) {
					cells[row][col] = new ValuePanel(mode, decimalValue) {

						@Override
						final void onChange() {
							// Any change to a cell turns the main panel's send button red.
							MapPanel.this.app.mainPanel.sendButton.setBackground(Color.RED);

						}

					};
				}

				else {
					cells[row][col] = new ValuePanel(mode, intValue) {

						@Override
						final void onChange() {
							MapPanel.this.app.mainPanel.sendButton.setBackground(Color.RED);

						}

					};
				}
				// GridLayout places children in the order they are added, so adding row by row
				// puts cells[row][col] at that grid position.
				add(cells[row][col]);

				revalidate();
				repaint();
			}
		}

		// Mouse support
		addMouseListener(new MouseAdapter() {

			@Override
			public final void mousePressed(MouseEvent evt) {
				// A press starts a zero-size rectangle at the press point. It marks only the cell
				// under the pointer and clears the mark on all others.
				dragStart = evt.getPoint();
				dragEnd = dragStart;
				Point pt = evt.getPoint();

				for (int row = 0; row < rowCount; row++) {
					for (int col = 0; col < columnCount; col++) {
						ValuePanel cell = cells[row][col];
						cell.selected = cell.getBounds()
								.contains(pt);

					}

				}

				// Passes the first marked BOUNDED cell, or null when the press landed on an axis
				// cell or between cells.
				app.mainPanel
						.resetPositions(findMarkedPosition());
				updateSelectionRect();
			}

			@Override
			public final void mouseReleased(MouseEvent e) {
				dragEnd = e.getPoint();
				updateSelectionRect();

				// The finished rectangle picks the cells it touches, and then focus moves to the
				// 3D view.
				if (selection != null && selection.selectionRect != null) {

					selectedCells = cellsIntersecting(selection.selectionRect);
					applySelection(selectedCells);
					app.mainPanel.view3DPanel.requestFocus();

				}

				// The rectangle is cleared so the overlay stops drawing it.
				if (selection != null) {
					selection.selectionRect = null;
					repaint();
				}

				dragStart = null;
				dragEnd = null;
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public final void mouseDragged(MouseEvent e) {
				// The selection is taken from the rectangle built on the previous event. The
				// rectangle is then cleared and rebuilt from dragStart to this event's point.
				dragEnd = e.getPoint();
				if (selection != null && selection.selectionRect != null) {

					selectedCells = cellsIntersecting(selection.selectionRect);
					applySelection(selectedCells);

				}

				if (selection != null) {
					selection.selectionRect = null;
					repaint();
				}

				updateSelectionRect();
			}

		});

	}

	/**
	 * Un-dims every cell and empties selectedCells, so later edits fall back to the first marked
	 * cell.
	 */
	public final void clearSelection(GridPosition marked) {
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				cells[r][c].setDimmed(false);
			}
		}
		selectedCells.clear();
		repaint();
	}

	/**
	 * Replaces the selection with every cell whose isBounded() returns true, in row-major order.
	 */
	public final void selectCheckedCells() {

		List<ValuePanel> checkedCells = new ArrayList<ValuePanel>();
		for (int i = 0; i < rowCount; i++) {

			for (int j = 0; j < columnCount; j++) {
				ValuePanel cell = cells[i][j];

				if (cell.isBounded() == true) {
					checkedCells.add(cell);
				}

			}

		}
		selectedCells = checkedCells;
		applySelection(selectedCells);
		repaint();
	}

	/**
	 * Normalises the two corners into a rectangle with non-negative size. For example, start
	 * (50,40) and end (20,90) give x=20, y=40, width=30, height=50.
	 */
	private void updateSelectionRect() {
		if (selection != null) {
			if (dragStart != null && dragEnd != null) {
				final int x = Math.min(dragStart.x, dragEnd.x);
				final int y = Math.min(dragStart.y, dragEnd.y);
				final int width = Math.abs(dragStart.x - dragEnd.x);
				final int height = Math.abs(dragStart.y - dragEnd.y);
				selection.selectionRect = new Rectangle(x, y, width, height);
				repaint();
			}
		}
	}

	/**
	 * Returns, in row-major order, the cells whose bounds overlap rect and whose isBounded() is
	 * true. A click without movement leaves a 0×0 rectangle, which Rectangle.intersects treats as
	 * empty. The result is then empty, so edits fall back to the marked cell.
	 */
	public final List<ValuePanel> cellsIntersecting(Rectangle rect) {
		List<ValuePanel> result = new ArrayList<>();
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				ValuePanel cell = cells[r][c];
				if (rect.intersects(cell.getBounds())) {
					if (cell.isBounded()) {
						result.add(cell);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Row-major scan for the first cell that is both BOUNDED and marked by a press; returns null
	 * if there is none.
	 */
	private ValuePanel findFirstMarkedCell() {
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				ValuePanel cell = cells[r][c];
				if (cell.mode == ValuePanel.Mode.BOUNDED) {
					if (cell.selected) {
						return cell;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Same scan as findFirstMarkedCell, but it returns the grid coordinates instead of the cell.
	 */
	public final GridPosition findMarkedPosition() {

		for (int rr = 0; rr < rowCount; rr++) {
			for (int cc = 0; cc < columnCount; cc++) {
				ValuePanel cell = cells[rr][cc];
				if (cell.selected == true && cell.mode == ValuePanel.Mode.BOUNDED) {

					return new GridPosition(rr, cc);
				}
			}
		}
		return null;
	}

	/**
	 * Marks exactly the cell at marked and clears the mark on all others, leaving dimming
	 * unchanged. marked must not be null.
	 */
	public final void selectOnly(GridPosition marked) {

		for (int rr = 0; rr < rowCount; rr++) {
			for (int cc = 0; cc < columnCount; cc++) {
				ValuePanel cell = cells[rr][cc];
				if (rr == marked.row && cc == marked.column) {
					cell.selected = true;
				} else {
					cell.selected = false;
				}
			}
		}

	}

	/**
	 * Selects the inclusive block between two grid corners given in either order; for example,
	 * (5,3) and (2,6) cover rows 2–5 and columns 3–6. Unlike cellsIntersecting, it does not filter
	 * by cell kind, so a range reaching row 0 or column 0 includes axis cells. A null corner
	 * leaves the selection unchanged.
	 */
	public final void selectRange(GridPosition start, GridPosition end) {

		if (start == null || end == null) {
			return;
		}
		int r0 = Math.min(start.row, end.row);
		int r1 = Math.max(start.row, end.row);
		int c0 = Math.min(start.column, end.column);
		int c1 = Math.max(start.column, end.column);

		selectedCells.clear();
		for (int r = r0; r <= r1; r++) {

			for (int c = c0; c <= c1; c++) {
				ValuePanel current;
				if ((current = cells[r][c]) != null) {

					selectedCells.add(current);
				}
			}
		}

		applySelection(selectedCells);

	}

	/**
	 * Selected cells are shown with setDimmed(true). Every cell is reset first so that cells from
	 * an earlier selection lose the mark.
	 */
	private void applySelection(List<ValuePanel> selected) {

		for (int r = 0; r < rowCount; r++) {

			for (int c = 0; c < columnCount; c++) {
				ValuePanel cell = cells[r][c];
				cell.setDimmed(false);

			}

		}

		for (ValuePanel cell : selected) {

			cell.setDimmed(true);

		}

		repaint();
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g;
		// Background heatmap behind the value cells
		// Heatmap with one image pixel per value cell (8 wide, 10 high), stretched bilinearly from
		// cells[1][1] to cells[10][8] so colours blend between cells. It is skipped until layout
		// has given the cells a size.
		if (cells != null) {
			int off = 1; // section offset
			// cells[1][1] and cells[10][8] are the corners of the value block. With 40×20 cells
			// starting at (40,20), w=(320+40)−40=320 and h=(200+20)−20=200.
			Rectangle r00 = cells[off + 0][off + 0].getBounds();
			Rectangle r11 = cells[off + 9][off + 7].getBounds();
			int x = r00.x;
			int y = r00.y;
			int w = (r11.x + r11.width) - x;
			int h = (r11.y + r11.height) - y;
			if (w <= 0 || h <= 0) return;

			BufferedImage img = new BufferedImage(8, 10, BufferedImage.TYPE_INT_ARGB);
			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 8; c++) {
					// Image pixel (c, r) takes the colour of value cell [r+1][c+1].
					ValuePanel cell = cells[off + r][off + c];
					int v = cell.value.intValue();
					Color col = ValuePanel.colorFor(v);
					img.setRGB(c, r, col.getRGB());
				}
			}

			// The hints are saved and restored so the bilinear setting does not carry into later
			// painting with the same Graphics.
			Object oldInterp = g2.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			Object oldRender = g2.getRenderingHint(RenderingHints.KEY_RENDERING);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.drawImage(img, x, y, w, h, null);
			// restore rendering hints
			if (oldInterp != null) {
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldInterp);
			} else {
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			}
			if (oldRender != null) {
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, oldRender);
			} else {
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
			}
		}
	}

	@Override
	protected final void paintChildren(Graphics g) {
		super.paintChildren(g);
		final Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.BLACK);

	}

	/**
	 * Checks that the RPM axis values in columns 1–8 never decrease; equal neighbours pass. At the
	 * first drop it logs, shows a dialog and stops. For example, 1000, 3000, 2000 in columns 1–3
	 * fails at i=3 with "pos[3]<pos[2]".
	 */
	public final boolean validateRpmOrder() {
		boolean result = true;
		for (int i = 2; i < columnCount; i++) {

			ValuePanel previous = cells[0][i - 1];
			ValuePanel current = cells[0][i];
			if (previous.value > current.value) {
				System.out.println("Incorrect RPM list");
				new MessageDialog(this.app, "Incorrect RPM pos[" + i + "]<pos[" + (i - 1) + "]");
				result = false;
				break;
			}

		}

		return result;
	}

	/**
	 * Same check down column 0, rows 1–10, comparing decimalValue.
	 */
	public final boolean validateMapOrder() {
		boolean result = true;
		for (int i = 2; i < rowCount; i++) {

			ValuePanel previous = cells[i - 1][0];
			ValuePanel current = cells[i][0];
			// The MAP axis cells hold decimals.
			if (previous.decimalValue > current.decimalValue) {
				System.out.println("Incorrect MAP list");
				new MessageDialog(this.app, "Incorrect MAP pos[" + i + "]<pos[" + (i - 1) + "]");
				result = false;
				break;
			}

		}

		return result;
	}

	/**
	 * Exports rows 1–10, columns 1–8 as {"matrix":[[8 values], …10 rows]}, leaving out both axes.
	 * The string is also printed to stdout.
	 */
	public final String matrixJson() {

		JSONArray outer = new JSONArray();
		for (int r = 1; r < rowCount; r++) {
			JSONArray row = new JSONArray();

			for (int c = 1; c < columnCount; c++) {

				ValuePanel cell = cells[r][c];

				row.add(cell.value);

			}
			outer.add(row);

		}
		JSONObject struct = new JSONObject();

		struct.put("matrix", outer);
		System.out.println(struct.toJSONString());
		return struct.toJSONString();

	}


	
	/**
	 * Wraps the eight RPM axis values in a one-row matrix, the same shape the presets store.
	 */
	public final String rpmJson() {

		JSONArray outer = new JSONArray();

		JSONArray row = new JSONArray();

		for (int c = 1; c < columnCount; c++) {

			ValuePanel cell = cells[0][c];

			row.add(cell.value);

		}
		outer.add(row);
		JSONObject struct = new JSONObject();
		struct.put("matrix", outer);
		System.out.println(struct.toJSONString());
		return struct.toJSONString();

	}
	
	public final String mapJson() {

		JSONArray outer = new JSONArray();

		JSONArray row = new JSONArray();

		for (int r = 1; r < rowCount; r++) {

			ValuePanel cell = cells[r][0];

			// Sent as hundredths, truncated toward zero by the cast. For example, 0.5 becomes 50,
			// and loadMapJson divides by 100 to reverse it.
			row.add((int) (cell.decimalValue*100));

		}
		outer.add(row);
		JSONObject struct = new JSONObject();
		struct.put("matrix", outer);
		System.out.println(struct.toJSONString());
		return struct.toJSONString();

	}



	/**
	 * Writes newValue into every selected cell, or, only when nothing is selected, into the first
	 * marked cell.
	 */
	public final void setValueForSelection(int newValue) {

		ValuePanel marked;
		if (selectedCells.size() == 0 && (marked = findFirstMarkedCell()) != null) {

			marked.setIntValue(newValue);

		}

		for (ValuePanel cell : selectedCells) {
			cell.setIntValue(newValue);
		}
		repaint();
	}

	public final void updateInterpolatedPoint(int resultRPM, int resultMAP) {

		double x = resultRPM;
		double y = resultMAP;

		// MAP readings arrive in hundredths, matching mapJson, so dividing by 100 puts y on the
		// axis cells' decimal scale; for example, 50 becomes 0.5.
		y /= 100;
		Reading bilinX = new Reading();
		Reading bilinY = new Reading();

		// Find the RPM segment containing x and the fraction within it
		// At or below the first RPM, the fraction x/first is measured from a point one cell width
		// left of column 1.
		if (x <= cells[0][1].value.intValue()) {
			bilinX.index = -1;
			bilinX.count = 1;
			bilinX.value = x / cells[0][1].value.intValue();
		} else {
			// Each miss sets the last segment (columns 7–8, fraction 1.0), so an x above column 8
			// leaves the crosshair on column 8's centre. With an axis of 500, 950, 2000, x=1500
			// misses at i=1 and hits at i=2, giving a fraction of (1500−950)/1050 ≈ 0.52.
			for (int i = 1; i < 8; i++) {

				int p = cells[0][i].value;
				int np = cells[0][i + 1].value;
				if (x >= p && x <= np) {

					bilinX.index = i;
					bilinX.count = i + 1;
					bilinX.value = (x - p) / (np - p);
					break;

				} else {

					bilinX.value = 1.0;
					bilinX.index = 7;
					bilinX.count = 8;

				}

			}

		}

		// Find the MAP segment containing y and the fraction within it
		// At or below the first MAP value the cursor stays on row 1.
		if (y <= cells[1][0].decimalValue) {

			bilinY.index = 1;
			bilinY.count = 2;
			bilinY.value = 0.0;

		} else {
			// Same search down rows 1–10. Above row 10 the result is segment 9–10 with fraction
			// 1.0, which is row 10's centre.
			for (int i = 1; i < 10; i++) {

				double p = cells[i][0].decimalValue;
				double np = cells[i + 1][0].decimalValue;
				if (y >= p && y <= np) {

					bilinY.index = i;

					bilinY.count = i + 1;
					bilinY.value = (y - p) / (np - p);
					break;

				} else {

					bilinY.value = 1.0;
					bilinY.index = 9;

					bilinY.count = 10;

				}

			}

		}

		// Centres of the four surrounding cells (i = row index, j = column index)
		Point i1j1 = cellCenter(bilinY.index, bilinX.index);
		Point i1j2 = cellCenter(bilinY.index, bilinX.count);
		Point i2j1 = cellCenter(bilinY.count, bilinX.index);
		Point i2j2 = cellCenter(bilinY.count, bilinX.count);

		// x moves along row bilinY.index between two column centres, and y moves down column
		// bilinX.index between two row centres. GridLayout aligns rows and columns, so these two
		// pairs are enough.
		double xResult = i1j1.x + (i1j2.x - i1j1.x) * bilinX.value;
		double finalResult = i1j1.y + (i2j1.y - i1j1.y) * bilinY.value;

		Point c = new Point((int) xResult, (int) finalResult);
		System.out.println(c.getX() + " " + c.getY());
		// selection must have been set through setSelection before this is called.
		selection.crosshairPoint = c;
		repaint();
	}

	/**
	 * Adds 1 to each selected cell, or to the first marked cell when nothing is selected.
	 */
	public final void incrementSelected() {

		ValuePanel marked;
		if (selectedCells.size() == 0 && (marked = findFirstMarkedCell()) != null) {

			marked.setIntValue(marked.value + 1);

		}

		for (ValuePanel cell : selectedCells) {
			cell.setIntValue(cell.value + 1);
		}
		repaint();

	}

	/**
	 * Mirror of incrementSelected that subtracts 1.
	 */
	public final void decrementSelected() {

		ValuePanel marked;
		if (selectedCells.size() == 0 && (marked = findFirstMarkedCell()) != null) {

			marked.setIntValue(marked.value - 1);

		}

		for (ValuePanel cell : selectedCells) {
			cell.setIntValue(cell.value - 1);
		}
		repaint();

	}

	/**
	 * Applies one message of the form {"TYPE":"MAP","ROW":…,"Value":[…]} and ignores any other
	 * TYPE. ROW "RPM" fills row 0 from column 1, and "MAP" fills column 0 from row 1. A number r
	 * fills grid row r+1 from column 1, so ROW "2" writes cells[3][1…].
	 */
	public final void loadMapJson(String json) {

		try {

			JSONParser parser = new JSONParser();

			JSONObject obj = (JSONObject) parser.parse(json);
			if ("MAP".equals((String) obj.get("TYPE"))) {

				Object row = obj.get("ROW");
				JSONArray values = (JSONArray) obj.get("Value");
				if ("RPM".equals(row)) {

					for (int i = 0; i < values.size(); i++) {

						// json-simple parses whole numbers as Long, hence the cast.
						long val = (Long) values.get(i);
						cells[0][i + 1].setValue((int) val);

					}

				} else if ("MAP".equals(row)) {

					for (int i = 0; i < values.size(); i++) {

						long val = (Long) values.get(i);
						// Stored hundredths become decimals, so 35 becomes 0.35.
						cells[i + 1][0].setDecimalValue(((float) val) / 100.0f);

					}

				} else {
					int r = Integer.parseInt(row.toString());

					for (int i = 0; i < values.size(); i++) {

						long val = (Long) values.get(i);
						cells[r + 1][i + 1].setIntValue((int) val);

					}

				}

				revalidate();

				repaint();

			}

		} catch (ParseException e) {
			// Parsing happens before any cell is written, so malformed text is only logged and the
			// grid stays unchanged.
			e.printStackTrace();
		}

	}

	/**
	 * Returns the pixel centre of cells[y][x], where y is the row. An index of −1 stands for a
	 * virtual cell before row or column 1. For x=−1 the point lies one cell width left of column
	 * 1's left edge, at row y's mid-height; for example, column 1 at x=40 with width 40 gives x=0.
	 */
	private Point cellCenter(int y, int x) {

		if (y == -1 && x == -1) {
			return new Point(-50, -50);
		} else if (x == -1) {
			Rectangle b = cells[y][1].getBounds();
			return new Point(b.x - b.width, b.y + b.height / 2);
		} else if (y == -1) {
			Rectangle b = cells[1][x].getBounds();
			return new Point(b.x + b.width / 2, b.y - b.height);

		}
		Rectangle b = cells[y][x].getBounds();
		return new Point(b.x + b.width / 2, b.y + b.height / 2);

	}

}
