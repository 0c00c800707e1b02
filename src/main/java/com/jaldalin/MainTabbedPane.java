/*
 * Builds the main tab set: settings, signal scan, diagnostics, a map tab switching between 2D and
 * 3D cards, device info, and an oscilloscope tab with live and log subtabs. It also drives the map
 * editor from buttons and keys. Button actions edit or transfer the map through app.canvas and
 * app.serial, and the send button turns red while local edits are unsent. accept routes key
 * events: in 2D to the selected fuel curve, in 3D to cursor moves, value steps and angle dialogs.
 * The angleDialog slot and the first/last grid positions carry state between these handlers, and
 * retranslate rebuilds every tab so titles follow the language.
 */
package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** Główna zakładka */
public final class MainTabbedPane extends JTabbedPane implements Translatable, KeyEventFilter, ActionListener
{

	private App app;
	/**
	 * Card shown for the 3D map: app.layer fills the centre and the button bar sits on top.
	 */
	JPanel view3DPanel;

	// 3d view
	private JPanel topButtonPanel;
	private JPanel patternPanel, signalsPanel;
	JButton sendButton;
	private JButton readButton, incButton, decButton;
	private JButton cngTurboButton, lpgTurboButton, setButton, lpgNaButton, cngNaButton;
	private int buttonWidth = 70;
	ToothPanel[] camPanels;
	ToothPanel crankPanel;
	private Color[] camColors;
	private JTextField channelField;
	private CardLayout cardLayout;
	SensorSettingsPanel sensorSettings;
	SerialPanel deviceInfoPanel;
	OscilloscopePanel oscilloscope;
	FuelMapPanel fuelMapPanel;
	private JPanel cardPanel; // 3d, 2d cardPanel
	/**
	 * Holds the open angle dialog. Both dialog classes set it back to null on confirm or cancel,
	 * and the set button opens no second dialog while it is non-null.
	 */
	AngleDialog angleDialog;
	private JPanel mapPanel;
	/**
	 * These item strings double as the card names in cardPanel, so the combo listener can show a
	 * card by the selected item.
	 */
	private String[] modes = {"2D", "3D"};
	JComboBox<String> modeCombo = new JComboBox<>(modes);
	LocalizedLabel mapLabel;
	com.jaldalin.gauge.SensorPanel liveView;
	private boolean suppressModeEvents = false;

	// diagnostics
	SensorPanel diagPanel;

	private SettingsPanel advancedPanel;
	private JPanel oscPanel;
	ScanPanel signalHeader;
	private com.jaldalin.gauge.LogPanel logView;
	private JTabbedPane oscTabs;

	MainTabbedPane(App app)
	{
		LocaleManager.register(this);
		this.app = app;

		// button read
		readButton = new JButton(Translations.translate("tp.read"));
		readButton.setBounds(0, 0, buttonWidth, 30);
		readButton.setFont(new Font(null, Font.PLAIN, 20));
		readButton.addActionListener(this);

		sendButton = new JButton(Translations.translate("tp.send"));
		sendButton.setFont(new Font(null, Font.PLAIN, 20));
		sendButton.setFocusable(false);
		// Each button's y is stacked under the previous one by adding its y and height: read at 0
		// puts send at 30, inc at 60 and dec at 90.
		sendButton.setBounds(0, readButton.getY() + readButton.getHeight(), buttonWidth, 30);
		sendButton.addActionListener(this);

		// button +1
		incButton = new JButton("+1");
		incButton.setFocusable(false);
		incButton.setBounds(0, sendButton.getY() + sendButton.getHeight(), buttonWidth, 30);
		incButton.addActionListener(this);
		// -1
		decButton = new JButton("-1");
		decButton.setBounds(0, incButton.getY() + incButton.getHeight(), buttonWidth, 30);
		decButton.addActionListener(this);
		decButton.setFocusable(false);

		cngTurboButton = new JButton(Translations.translate("tp.cngturob"));
		cngTurboButton.setBounds(0, 180, buttonWidth, 30);
		// Each preset button loads a whole preset into app and resets the send button's background
		// to the default, clearing the red unsent marker.
		cngTurboButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				PresetLoader.loadPreset(new PresetLoader.WideAlternatePreset(), app);
				sendButton.setBackground(null);
			}
		});
		cngTurboButton.setFocusable(false);
		lpgTurboButton = new JButton(Translations.translate("tp.lpgturbo"));
		lpgTurboButton.setBounds(0, cngTurboButton.getY() + cngTurboButton.getHeight(), buttonWidth, 30);
		lpgTurboButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				PresetLoader.loadPreset(new PresetLoader.WidePreset(), app);
				sendButton.setBackground(null);
			}
		});
		lpgTurboButton.setFocusable(false);

		lpgNaButton = new JButton(Translations.translate("tp.lpgna"));
		lpgNaButton.setFocusable(false);
		lpgNaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				PresetLoader.loadPreset(new PresetLoader.DefaultPreset(), app);
				sendButton.setBackground(null);
			}
		});
		cngNaButton = new JButton(Translations.translate("tp.cngna"));
		cngNaButton.setFocusable(false);
		cngNaButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				PresetLoader.loadPreset(new PresetLoader.AlternatePreset(), app);
				sendButton.setBackground(null);
			}
		});

		// view
		view3DPanel = new JPanel(new BorderLayout());

		// This is chosen before the item listener is attached further down, so the start-up
		// selection neither switches cards nor calls sendTmap.
		modeCombo.setSelectedItem("3D");
		view3DPanel.add(app.layer, BorderLayout.CENTER);

		// button set
		setButton = new JButton(Translations.translate("tp.set"));
		setButton.setBounds(0, 150, buttonWidth, 30);
		setButton.addActionListener(this);
		setButton.setFocusable(false);
		// channel in
		channelField = new JTextField(5);
		channelField.setHorizontalAlignment(SwingConstants.CENTER);
		// The y is 150 - 30 = 120, which puts the field directly above the set button.
		channelField.setBounds(0, setButton.getY() - setButton.getHeight(), buttonWidth, 30);
		channelField.addActionListener(this);

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);

		// 2D map panel
		fuelMapPanel = new FuelMapPanel(app);

		// channel field accepts only numbers 0..15
		((AbstractDocument) channelField.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException
			{
				// Builds the text as it would read after the edit and drops the edit unless that
				// text is at most two digits and no more than 15. For example, typing 6 after 1
				// gives 16 and is refused, while 2 after 1 gives 12 and is kept. Any third digit
				// fails the pattern, and an empty result is let through.
				String current = fb.getDocument().getText(0, fb.getDocument().getLength());
				String newText = current.substring(0, offset) + text + current.substring(offset + length);
				if(!newText.matches("\\d{0,2}"))
					return;
				if(newText.isEmpty())
					super.replace(fb, offset, length, text, attrs);
				else
				{
					int number = Integer.parseInt(newText);
					if(number >= 0 && number <= 15)
						super.replace(fb, offset, length, text, attrs);
				}
			}

			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
					throws BadLocationException
			{
				// Inserts are routed through replace with zero length, so typed and pasted text
				// get the same checks.
				replace(fb, offset, 0, text, attr);
			}
		});

		// 3d panel
		topButtonPanel = new JPanel(); // button panel (over 3d view)
		topButtonPanel.setLayout(new GridBagLayout());
		// One constraints object is mutated and reused for every add. GridBagLayout copies the
		// constraints on each add, so later changes do not move buttons already placed.
		GridBagConstraints globalConstraints = new GridBagConstraints();
		globalConstraints.insets = new Insets(5, 5, 5, 5);
		globalConstraints.fill = GridBagConstraints.BOTH;// w obu kierunkach
		globalConstraints.anchor = GridBagConstraints.WEST;// lewa strona
		// strona współrzędna X,Y index 0
		globalConstraints.gridx = 0;
		globalConstraints.gridy = 0;
		globalConstraints.gridwidth = 2;
		globalConstraints.gridheight = 2;
		globalConstraints.ipady = 20;// wypełnienie przestrzeni wewnątrz (kontrolka)
		topButtonPanel.add(sendButton, globalConstraints);
		// next col
		globalConstraints.gridx = 2;
		globalConstraints.gridy = 0;
		globalConstraints.gridwidth = 2;// przyciski 2 szerokie
		globalConstraints.gridheight = 2;
		globalConstraints.ipady = 20; // wysokość przycisków
		topButtonPanel.add(readButton, globalConstraints);
		// next col
		globalConstraints.gridwidth = 1;// przyciski 1 szerokie
		globalConstraints.gridheight = 1;
		globalConstraints.ipady = 0;
		globalConstraints.gridy = 0;
		globalConstraints.gridx = 4;
		topButtonPanel.add(incButton, globalConstraints);
		globalConstraints.gridx = 5;
		topButtonPanel.add(decButton, globalConstraints);
		// next col
		globalConstraints.gridx = 6;
		topButtonPanel.add(setButton, globalConstraints);
		// next col
		globalConstraints.gridx = 7;
		// Turbo presets sit on row 0 in columns 7 and 8, and the naturally aspirated presets go
		// directly beneath them on row 1.
		topButtonPanel.add(lpgTurboButton, globalConstraints);
		globalConstraints.gridx = 8;
		topButtonPanel.add(cngTurboButton, globalConstraints);
		// druga linija grida (w y przestrzeni)
		globalConstraints.gridy = 1;
		globalConstraints.gridx = 7;
		topButtonPanel.add(lpgNaButton, globalConstraints);
		globalConstraints.gridy = 1;
		globalConstraints.gridx = 8;
		topButtonPanel.add(cngNaButton, globalConstraints);

		view3DPanel.add(topButtonPanel, BorderLayout.PAGE_START);

		// scan panel
		patternPanel = new JPanel();
		// Five grid rows hold the crank panel followed by the four cam panels, each with an equal
		// share of the height.
		patternPanel.setLayout(new GridLayout(5, 0));
		crankPanel = new ToothPanel(app, new Color(228, 208, 63), "CRANK", Boolean.FALSE, false);
		patternPanel.add(crankPanel);
		// There must be exactly one colour per entry in camPanels. The labels run from CAM1 to
		// CAM4.
		camColors = new Color[4];
		camColors[0] = new Color(136, 91, 215);
		camColors[1] = new Color(242, 64, 167);
		camColors[2] = new Color(14, 44, 250);
		camColors[3] = new Color(216, 26, 16);
		camPanels = new ToothPanel[4];
		for(int i = 0; i < 4; i++)
		{
			camPanels[i] = new ToothPanel(app, camColors[i], "CAM" + (i + 1), Boolean.TRUE, false);
			patternPanel.add(camPanels[i]);
		}
		signalsPanel = new JPanel();
		signalsPanel.setLayout(new BorderLayout());
		// header bar

		signalHeader = new ScanPanel(app);
		signalsPanel.add(signalHeader, BorderLayout.PAGE_START);
		signalsPanel.add(patternPanel, BorderLayout.CENTER);

		// Sensor settings panel
		sensorSettings = new SensorSettingsPanel(app);

		// oscilloscope panel
		oscilloscope = new OscilloscopePanel(app);
		oscPanel = new JPanel();
		oscPanel.setLayout(new BorderLayout(10, 10));
		oscPanel.add(oscilloscope, BorderLayout.CENTER);
		// put buttons for display properties grid
		JPanel oscProperties = new JPanel();
		// Fifteen single-column rows hold five controls, so each control keeps one fifteenth of
		// the height instead of stretching to fill the column.
		oscProperties.setLayout(new GridLayout(15, 1));
		oscProperties.add(oscilloscope.logButton);
		oscProperties.add(oscilloscope.rpmCheckBox);
		oscProperties.add(oscilloscope.realAngleCheckBox);
		oscProperties.add(oscilloscope.expAngleCheckBox);
		oscProperties.add(oscilloscope.mapCheckBox);
		oscPanel.add(oscProperties, BorderLayout.EAST);

		// add 3d to card before making visible
		cardPanel.add(view3DPanel, "3D");
		cardPanel.add(fuelMapPanel, "2D");

		// Shows the 3D card so the view agrees with the combo's initial 3D selection.
		cardLayout.show(cardPanel, "3D");

		// tabs
		mapPanel = new JPanel(new BorderLayout());
		// add in plain flow for 2d and 3d modes
		mapPanel.add(cardPanel, BorderLayout.CENTER);
		JPanel mode2Panel = new JPanel();
		mode2Panel.setLayout(null); // allow absolute positioning

		mode2Panel.setPreferredSize(new Dimension(300, 30));

		mapLabel = new LocalizedLabel("tp.mapa");
		mapLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		mapLabel.setBounds(10, 5, 60, 20);
		// combo with modes 2d/3d
		modeCombo.setBounds(80, 5, 60, 20);

		modeCombo.addItemListener(e -> {
			// A selection change fires one DESELECTED and one SELECTED event. Filtering on
			// SELECTED keeps it to one card switch and one sendTmap per change.
			if(e.getStateChange() == ItemEvent.SELECTED)
			{
				cardLayout.show(cardPanel, e.getItem().toString());
				app.serial.sendTmap(e.getItem().toString());
			}
		});
		mode2Panel.add(mapLabel);
		mode2Panel.add(modeCombo);

		// device info panel
		deviceInfoPanel = new SerialPanel(app);

		// activity panel for diagnostics
		diagPanel = new SensorPanel(app);

		// settings panel
		advancedPanel = new SettingsPanel(sensorSettings, this);
		logView = new com.jaldalin.gauge.LogPanel();

		// The tab order here is repeated in retranslate, so both lists must stay in step.
		add(advancedPanel, Translations.translate("tp.Advanced"));
		add(signalsPanel, Translations.translate("tp.Signals"));
		add(diagPanel, Translations.translate("tp.diag"));
		add(mapPanel, Translations.translate("tp.Map3D"));
		add(deviceInfoPanel, Translations.translate("tp.devinfo"));
		liveView = new com.jaldalin.gauge.SensorPanel(oscilloscope.logButton);
		oscTabs = new JTabbedPane();
		oscTabs.add(liveView, Translations.translate("tp.live"));
		oscTabs.add(logView, Translations.translate("tp.logview"));
		add(oscTabs, Translations.translate("tp.Osc"));
	}

	/**
	 * Queues the combo change on the event thread. When it runs, the item listener shows the
	 * matching card and calls sendTmap just as for a user choice. A string that is not one of the
	 * items leaves the selection unchanged.
	 */
	public void selectMode(String mode)
	{
		suppressModeEvents = true;
		SwingUtilities.invokeLater(() -> modeCombo.setSelectedItem(mode) );
		suppressModeEvents = false;
	}

	/**
	 * The three sends run on the caller's thread, so the 200 ms pauses hold it for at least 600 ms
	 * in total.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == sendButton)
		{
			// Both validations run, and the red marker is cleared, before the check. A failed
			// validation therefore sends nothing but still resets the button colour.
			boolean rpmChecked = app.canvas.validateRpmOrder();
			boolean mapChecked = app.canvas.validateMapOrder();
			sendButton.setBackground(null);
			if(rpmChecked && mapChecked)
			{
				try {
						// Frames go out in a fixed order (map axis, rpm axis, then the value
						// matrix), each behind its own tag. An interrupt during a pause skips the
						// frames still to come.
						app.serial.sendFrame("M3M=" + app.canvas.mapJson());
						Thread.sleep(200);
						app.serial.sendFrame("M3R=" + app.canvas.rpmJson());
						Thread.sleep(200);
						app.serial.sendFrame("M3A=" + app.canvas.matrixJson());
						Thread.sleep(200);
				} catch(InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		if(e.getSource() == setButton)
		{
			// Only one dialog from this button at a time. The dialog nulls angleDialog itself on
			// confirm or cancel, which lets the button open a new one.
			if(angleDialog != null)
				return;

			// Starts with empty text, unlike the key path in accept, which seeds the dialog with
			// the typed character.
			angleDialog = new SetAngleDialog(this, app, "");
		}
		if(e.getSource() == readButton)
		{
			sendButton.setBackground(null);
			app.serial.requestMap();
		}
		if(e.getSource() == incButton)
		{
			// Red on the send button marks local edits not yet sent. The step buttons set it,
			// while send, read and the preset buttons reset it.
			sendButton.setBackground(Color.RED);
			app.canvas.incrementSelected();
		}
		if(e.getSource() == decButton)
		{
			sendButton.setBackground(Color.RED);
			app.canvas.decrementSelected();
		}
	}

	/**
	 * Anchor and moving end of a shift selection. resetPositions collapses both to one cell, and
	 * moveCursor updates them as arrows are pressed.
	 */
	private MapPanel.GridPosition firstPosition = null;
	private MapPanel.GridPosition lastPosition = null;

	public void resetPositions(MapPanel.GridPosition pos)
	{
		firstPosition = pos;
		lastPosition = pos;
	}

	/**
	 * Applies mover to the canvas's marked cell. With moveSelection it extends a range from the
	 * anchor; without it, it moves a single-cell cursor. Returns true whenever the canvas is
	 * showing, even when no cell was marked, so the key counts as consumed. Returns false only
	 * when the canvas is hidden.
	 */
	private boolean moveCursor(Function<MapPanel.GridPosition, MapPanel.GridPosition> mover,boolean moveSelection)
	{
		if(app.canvas.isShowing())
		{
			MapPanel.GridPosition cursor = app.canvas.findMarkedPosition();

			if(moveSelection)
			{
				// only for map panel
				// for shift selection - use first pos as a start anchor
				if(firstPosition == null)
					firstPosition = cursor;
				// then move the cursor where it comes by (arrows); with no marked cell nothing moves
				if(cursor != null)
					cursor = mover.apply(cursor);
				if(cursor != null)
				{
					lastPosition = cursor;
					app.canvas.selectOnly(cursor);
					// then select from first to last
					app.canvas.selectRange(firstPosition,lastPosition);
					repaint();
				}
			}
			else
			{
				if(cursor != null)
				{
					// The movers passed from accept change the given position in place and return
					// it. So after this call cursor already holds the new cell, and it becomes the
					// anchor for a later shift move.
					app.canvas.selectOnly(mover.apply(cursor));
					app.canvas.clearSelection(null); // on move cursor remove check
					firstPosition = cursor; // use as start point if 'shift' used
					repaint();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean accept(KeyEvent e)
	{
		// In 2D mode keys go to the RPM curve first, then to the load curve. If neither is
		// selected, the key is not consumed.
		if(modeCombo.getSelectedItem().equals("2D"))
		{
			if(fuelMapPanel.rpmSeries.getSelected())
				return fuelMapPanel.rpmSeries.handleKey(e);
			if(fuelMapPanel.loadSeries.getSelected())
				return fuelMapPanel.loadSeries.handleKey(e);
			return false;
		}
		else // 3D
		{
			// Digit and minus keys open a dialog only when a JPanel or subclass holds focus, so
			// typing into a text field does not. The key-code switch below still runs afterwards.
			Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if(comp != null)
				System.out.println(comp.getClass());

			if(comp instanceof JPanel)
			{
				Character ch;
				if(Character.isDigit(ch = e.getKeyChar()) || ch == '-')
				{
					// digit event - launch angle dialog
					angleDialog = new KeyAngleDialog(this, app, ch.toString());
				}
			}
			// standard key dispatch
			switch(e.getKeyCode())
			{
			// Escape only hides a visible dialog and falls through to return false, so the key is
			// not consumed.
			case KeyEvent.VK_ESCAPE:
				System.out.println("ESC map3d");
				if(angleDialog != null && angleDialog.isVisible())
					angleDialog.setVisible(false);
				break;
			case KeyEvent.VK_RIGHT:
				// Columns wrap within 1..8 and rows within 1..10. Right on column 8 goes to 1,
				// Left on 1 goes to 8, Up on row 1 goes to 10, and Down on 10 goes to 1. Holding
				// Shift extends the selection rather than moving a single cursor.
				return moveCursor((pos) -> {
					int max = 8;
					if(pos.column < max)
						pos.column++;
					else
						pos.column = 1;
					return pos;
					},e.isShiftDown());
			case KeyEvent.VK_LEFT:
				return moveCursor((pos) -> {
					int max = 8;
					if(pos.column > 1)
						pos.column--;
					else
						pos.column = max;
					return pos;
					},e.isShiftDown());
			case KeyEvent.VK_UP:
				// With Ctrl held, Up and Down step the selected values instead of moving, and the
				// key is consumed.
				if(e.isControlDown())
				{
					app.canvas.incrementSelected();
					return true;
				}
				return moveCursor((pos) -> {
					int max = 10;
					if(pos.row > 1)
						pos.row--;
					else
						pos.row = max;
					return pos;
					},e.isShiftDown());
			case KeyEvent.VK_DOWN:
				if(e.isControlDown())
				{
					app.canvas.decrementSelected();
					return true;
				}
				return moveCursor((pos) -> {
					int max = 10;
					if(pos.row < max)
						pos.row++;
					else
						pos.row = 1;
					return pos;
					}, e.isShiftDown());
			case KeyEvent.VK_A: // and ctrl
				System.out.println("A");
				// Ctrl+A acts only while the canvas is showing, and the break still leads to
				// false, so the key is never consumed.
				if(app.canvas.isShowing() && e.isControlDown())
					app.canvas.selectCheckedCells();
				break;
			}
			return false;
		}
	}

	@Override
	public void retranslate()
	{
		readButton.setText(Translations.translate("tp.read"));
		sendButton.setText(Translations.translate("tp.send"));
		cngTurboButton.setText(Translations.translate("tp.cngturob"));
		lpgTurboButton.setText(Translations.translate("tp.lpgturbo"));
		lpgNaButton.setText(Translations.translate("tp.lpgna"));
		cngNaButton.setText(Translations.translate("tp.cngna"));
		setButton.setText(Translations.translate("tp.set"));
		// Tab titles are fixed strings, so every tab is removed and re-added with freshly
		// translated titles in the constructor's order. The nested oscilloscope tabs are rebuilt
		// the same way first. After removeAll, the first re-added tab, settings, becomes the
		// selected one.
		removeAll();
		add(advancedPanel, Translations.translate("tp.Advanced"));
		add(signalsPanel, Translations.translate("tp.Signals"));
		add(diagPanel, Translations.translate("tp.diag"));
		add(mapPanel, Translations.translate("tp.Map3D"));
		add(deviceInfoPanel, Translations.translate("tp.devinfo"));
		oscTabs.removeAll();
		oscTabs.add(liveView, Translations.translate("tp.live"));
		oscTabs.add(logView, Translations.translate("tp.logview"));
		add(oscTabs, Translations.translate("tp.Osc"));
	}

}
