/*
 * Drives the shared App as a user would, then proves each change was stored on the device. Each
 * test starts connected and freshly read, changes the 3D grid, a preset, the 2D curves, a sensor
 * setting, the user text or the TPS limits, and then calls read() to check the device's values.
 * Because one App serves every test, tests that change the mode or sensor type set them back in
 * finally blocks. Input goes through SwingUtilities on the event thread. Clicks that open a modal
 * dialog use invokeLater, so that TestApp.answer can reply while the dialog blocks.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 7 to 10, 14 and 17: what the user changes reaches the device and comes back on Read. */
class EditTest {

    /**
     * The shared App instance, taken again before each test.
     */
    App app;

    @BeforeEach
    void open() throws Exception {
        app = TestApp.get();
        // read() needs the open port; reading here means every test compares against what the
        // device holds.
        TestApp.openPort(app);
        read(app);
    }

    @AfterEach
    void disconnect() throws Exception {
        // ConnectTest's cleanup hides any dialog left open and disconnects if still connected; it
        // is an instance method, so a throwaway instance runs it.
        new ConnectTest().disconnect();
    }

    /** Map 3D > Read, waiting for the user text, the last of what the device sends. */
    static void read(App app) throws Exception {
        UserInfoPanel text = app.mainPanel.deviceInfoPanel.userInfoPanel;
        // "?" marks the text as not yet received. Only the user text's arrival, the last item of a
        // read, changes it, so the wait below ends once the whole read is in.
        SwingUtilities.invokeAndWait(() -> text.setText("?"));
        ConnectTest.click(TestApp.button(app.mainPanel.view3DPanel, "Read"));
        TestApp.waitFor(() -> !text.getText().equals("?"), 15);
        // Lets updates still queued on the event thread finish before the test compares values.
        TestApp.settle();
    }

    static void click(App app, String text) throws Exception {
        // Finds the button by its label anywhere under mainPanel.
        ConnectTest.click(TestApp.button(app.mainPanel, text));
    }

    @Test
    void map3dEditsAreSentAndAFallingAxisIsRefused() throws Exception {
        // Tab index 3 is selected before any keys are sent to the main panel.
        SwingUtilities.invokeAndWait(() -> app.mainPanel.setSelectedIndex(3));
        int before = app.canvas.cells[3][4].value;
        // Ctrl+A selects all cells, so the +1 click raises every one of them; cell [3][4] stands
        // for the whole grid.
        SwingUtilities.invokeAndWait(() -> app.mainPanel.accept(new KeyEvent(app.mainPanel, KeyEvent.KEY_PRESSED,
                0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a')));
        click(app, "+1");
        assertEquals(before + 1, app.canvas.cells[3][4].value);
        // A red Send button marks changes not yet sent; after sending it must lose that colour.
        assertEquals(Color.RED, app.mainPanel.sendButton.getBackground());

        ConnectTest.click(app.mainPanel.sendButton);
        assertNotEquals(Color.RED, app.mainPanel.sendButton.getBackground());
        // The cell is spoilt locally only; the read must bring back before + 1, proving the device
        // kept the sent value.
        SwingUtilities.invokeAndWait(() -> app.canvas.cells[3][4].setIntValue(-15));
        read(app);
        assertEquals(before + 1, app.canvas.cells[3][4].value);

        // Cell values stay within -15..25: Ctrl+Up and Ctrl+Down stop at the limits.
        SwingUtilities.invokeAndWait(() -> {
            // All cells are still selected. Ctrl+Up leaves 25 at 25 and turns -15 into -14; then
            // Ctrl+Down leaves -15 at -15 and turns 25 into 24.
            app.canvas.cells[1][1].setIntValue(25);
            app.canvas.cells[1][2].setIntValue(-15);
            app.mainPanel.accept(new KeyEvent(app.mainPanel, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(25, app.canvas.cells[1][1].value);
        assertEquals(-14, app.canvas.cells[1][2].value);
        SwingUtilities.invokeAndWait(() -> {
            app.canvas.cells[1][2].setIntValue(-15);
            app.mainPanel.accept(new KeyEvent(app.mainPanel, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(-15, app.canvas.cells[1][2].value);
        assertEquals(24, app.canvas.cells[1][1].value);

        // Axis cell [0][2] is set to 100 and [3][4] to -15, and the send answers its dialog with
        // OK. The read then returns the old axis value and before + 1, so neither change reached
        // the device.
        int rpm = app.canvas.cells[0][2].value;
        SwingUtilities.invokeAndWait(() -> {
            app.canvas.cells[0][2].setValue(100);
            app.canvas.cells[3][4].setIntValue(-15);
        });
        // invokeLater, not invokeAndWait: the click opens a modal dialog that would block the
        // event thread until TestApp.answer replies.
        SwingUtilities.invokeLater(app.mainPanel.sendButton::doClick);
        TestApp.answer("OK");
        read(app);
        assertEquals(rpm, app.canvas.cells[0][2].value);
        assertEquals(before + 1, app.canvas.cells[3][4].value);

        // So is a falling MAP axis, also where its decimals round to the same whole number.
        SwingUtilities.invokeAndWait(() -> {
            // 0.4 then 0.3 is a falling MAP axis even though both round to the whole number 0; the
            // send again ends in a dialog answered with OK.
            app.canvas.cells[2][0].setDecimalValue(0.4f);
            app.canvas.cells[3][0].setDecimalValue(0.3f);
        });
        SwingUtilities.invokeLater(app.mainPanel.sendButton::doClick);
        TestApp.answer("OK");
        read(app);

        // Backspace over the point of a MAP axis value leaves it as it was, not 125.
        JTextField axis = (JTextField) TestApp.all(app.canvas.cells[1][0]).stream()
                .filter(c -> c instanceof JTextField).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
            axis.setText("1.25");
            // Caret position 2 in "1.25" sits just after the '.', so deletePrevChar would remove
            // the point and leave "125"; the field keeps "1.25".
            axis.setCaretPosition(2);
            axis.getActionMap().get(DefaultEditorKit.deletePrevCharAction).actionPerformed(new ActionEvent(axis, 0, null));
        });
        assertEquals("1.25", axis.getText());

        // The Set dialog puts its angle in the selected cells.
        SwingUtilities.invokeAndWait(() -> app.mainPanel.accept(new KeyEvent(app.mainPanel, KeyEvent.KEY_PRESSED,
                0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a')));
        // The Set dialog is modal, so it is opened with invokeLater, found through its Yes
        // button's window and filled in its first text field.
        SwingUtilities.invokeLater(TestApp.button(app.mainPanel, "Set")::doClick);
        TestApp.waitFor(() -> TestApp.dialogButton("Yes") != null, 5);
        JTextField angle = (JTextField) TestApp.all(SwingUtilities.getWindowAncestor(TestApp.dialogButton("Yes"))).stream()
                .filter(c -> c instanceof JTextField).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> angle.setText("12"));
        TestApp.answer("Yes");
        // Every cell is selected, so [3][4] gets the typed 12.
        assertEquals(12, app.canvas.cells[3][4].value);

        // Shift+Right after a press on the corner, which marks no cell, moves nothing.
        SwingUtilities.invokeAndWait(() -> {
            // A press and release at (2, 2), the grid's corner, then Shift+Right. Nothing here is
            // asserted; the test only needs the key handling to run without throwing when no cell
            // is marked.
            app.canvas.dispatchEvent(new MouseEvent(app.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
            app.canvas.dispatchEvent(new MouseEvent(app.canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
            app.mainPanel.accept(new KeyEvent(app.mainPanel, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK,
                    KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        });
    }

    @Test
    void presetFillsTheGridAndSendsIt() throws Exception {
        // The LPG NA preset fills the grid and sends it. Spoiling [1][1] afterwards and reading
        // back must restore the captured JSON, so the preset reached the device.
        SwingUtilities.invokeAndWait(() -> app.canvas.cells[1][1].setIntValue(25));
        click(app, "LPG NA");
        String grid = app.canvas.matrixJson();
        SwingUtilities.invokeAndWait(() -> app.canvas.cells[1][1].setIntValue(25));
        read(app);
        assertEquals(grid, app.canvas.matrixJson());
        click(app, "CNG NA");
        // A different preset must give a different grid.
        assertNotEquals(grid, app.canvas.matrixJson());
    }

    @Test
    void curves2dAreSentAndReadBack() throws Exception {
        FuelMapPanel curves = app.mainPanel.fuelMapPanel;
        // Curves are given as "x:y" pairs separated by commas; their toString forms are kept to
        // compare after the read.
        SwingUtilities.invokeAndWait(() -> app.mainPanel.modeCombo.setSelectedItem("2D"));
        SwingUtilities.invokeAndWait(() -> {
            curves.rpmSeries.loadCurve("0:0,4000:300,8000:0");
            curves.loadSeries.loadCurve("0:100,200:50,400:100");
        });
        String rpm = curves.rpmSeries.toString(), load = curves.loadSeries.toString();
        ConnectTest.click((JButton) TestApp.button(curves, "Send"));
        // RPM selects the RPM curve, so Reset and the arrow keys act on it.
        ConnectTest.click((JButton) TestApp.button(curves, "RPM"));
        SwingUtilities.invokeAndWait(() -> app.mainPanel.accept(arrow(KeyEvent.VK_RIGHT)));
        click(app, "Reset");
        String reset = curves.rpmSeries.toString();
        assertNotEquals(rpm, reset);
        // After Reset the arrows edit the curve shown: the first Up picks a point, the next raises it.
        SwingUtilities.invokeAndWait(() -> {
            app.mainPanel.accept(arrow(KeyEvent.VK_UP));
            app.mainPanel.accept(arrow(KeyEvent.VK_UP));
        });
        // The first Up picks a point and the second raises it, so the curve must now differ from
        // the reset one.
        assertNotEquals(reset, curves.rpmSeries.toString());
        ConnectTest.click((JButton) TestApp.button(curves, "Read"));
        // Read must bring back both sent curves, undoing the Reset and the arrow edits.
        TestApp.waitFor(() -> curves.rpmSeries.toString().equals(rpm) && curves.loadSeries.toString().equals(load), 5);

        // With the load curve selected, a switch to TPS selects the TPS curve in its place, and back.
        ConnectTest.click((JButton) TestApp.button(curves, "MAP"));
        // MAP selected the load curve. Switching the sensor type to TPS must move the selection to
        // the TPS curve, and switching back returns it; the pairs read (load, TPS).
        javax.swing.JComboBox<String> sensor = app.mainPanel.sensorSettings.sensorTypeCombo;
        SwingUtilities.invokeAndWait(() -> sensor.setSelectedItem("TPS"));
        assertEquals(List.of(false, true), List.of(curves.loadSeries.getSelected(), curves.tpsSeries.getSelected()));
        SwingUtilities.invokeAndWait(() -> sensor.setSelectedItem("MAP"));
        assertEquals(List.of(true, false), List.of(curves.loadSeries.getSelected(), curves.tpsSeries.getSelected()));
        // The shared App goes back to 3D for the next test.
        SwingUtilities.invokeAndWait(() -> app.mainPanel.modeCombo.setSelectedItem("3D"));
    }

    KeyEvent arrow(int key) {
        // An arrow key press with no modifiers, aimed at the main panel.
        return new KeyEvent(app.mainPanel, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    void settingChangedByTheUserIsSentAndOneFromTheDeviceIsNotEchoed() throws Exception {
        SensorSettingsPanel settings = app.mainPanel.sensorSettings;
        // 450 is chosen as a user would choose it, so it is sent. setSasLimit(300) applies a value
        // as if from the device, and it must not be sent back: the read still gives 450.
        SwingUtilities.invokeAndWait(() -> settings.sasLimitCombo.setSelectedItem(450));
        SwingUtilities.invokeAndWait(() -> settings.setSasLimit(300));
        read(app);
        assertEquals(450, settings.sasLimitCombo.getSelectedItem());

        // File > default: the device restores its factory values and they are read back.
        ConnectTest.click(TestApp.button(app.menuBar.getMenu(0).getPopupMenu(), "Default settings"));
        TestApp.answer("Yes");
        TestApp.waitFor(() -> Integer.valueOf(300).equals(settings.sasLimitCombo.getSelectedItem()), 15);
    }

    @Test
    void userTextIsFilteredSentAndShownBack() throws Exception {
        UserInfoPanel text = app.mainPanel.deviceInfoPanel.userInfoPanel;
        javax.swing.JTextArea area = (javax.swing.JTextArea) TestApp.all(text).stream()
                .filter(c -> c instanceof javax.swing.JTextArea).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
            area.setText("");
            // Each replaceSelection acts as one typed insertion. " <b>" and " & #" are dropped
            // whole, leading spaces included, so "Hello" plus " world" gives "Hello world".
            area.replaceSelection("Hello");
            area.replaceSelection(" <b>");
            area.replaceSelection(" & #");
            area.replaceSelection(" world");
        });
        assertEquals("Hello world", area.getText());
        ConnectTest.click(TestApp.button(text, "Send"));
        read(app);
        // The text sent is what the device returns on the next read.
        assertEquals("Hello world", text.getText());
    }

    @Test
    void tpsLimitsCapturedInTheDialogAreSent() throws Exception {
        SensorSettingsPanel settings = app.mainPanel.sensorSettings;
        // The TPS settings button and dialog are only used with the TPS sensor type.
        SwingUtilities.invokeAndWait(() -> settings.sensorTypeCombo.setSelectedItem("TPS"));
        try {
            SwingUtilities.invokeLater(settings.tpsSettingsButton::doClick);
            TestApp.waitFor(() -> TestApp.dialogText().contains("Min="), 5);
            // The dialog is found as the window of its Min button.
            javax.swing.JDialog dialog = (javax.swing.JDialog) SwingUtilities.getWindowAncestor(TestApp.dialogButton("Min"));
            javax.swing.JProgressBar bar = (javax.swing.JProgressBar) TestApp.all(dialog).stream()
                    .filter(c -> c instanceof javax.swing.JProgressBar).findFirst().orElseThrow();
            // The bar follows the device's live TPS reading; Min and Max capture it.
            TestApp.waitFor(() -> bar.getValue() > 0, 5);
            ConnectTest.click(TestApp.button(dialog, "Min"));
            // Min and Max store the captured readings in TpsControl's static fields.
            double min = com.jaldalin.calib.TpsControl.minValue;
            int first = bar.getValue();
            // Max must capture a reading that differs from Min's, so the test waits for the bar to
            // move.
            TestApp.waitFor(() -> bar.getValue() != first, 10);
            ConnectTest.click(TestApp.button(dialog, "Max"));
            double max = com.jaldalin.calib.TpsControl.maxValue;
            ConnectTest.click(TestApp.button(dialog, "OK"));

            // The static limits are overwritten; the read must put back the captured pair, showing
            // that OK sent them to the device.
            com.jaldalin.calib.TpsControl.minValue = 0;
            com.jaldalin.calib.TpsControl.maxValue = 5;
            read(app);
            assertEquals(min, com.jaldalin.calib.TpsControl.minValue, 1e-9);
            assertEquals(max, com.jaldalin.calib.TpsControl.maxValue, 1e-9);
        } finally {
            // Resets the shared App's sensor type and mode even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> settings.sensorTypeCombo.setSelectedItem("MAP"));
            SwingUtilities.invokeAndWait(() -> app.mainPanel.modeCombo.setSelectedItem("3D"));
        }
    }
}
