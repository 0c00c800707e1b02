/*
 * Drives the signal scan buttons and the serial number entry against the simulated device on the
 * test port. Each test opens the port and reads the device first through EditTest.read, so the
 * panels hold device values, and the port is closed after each test. Dialogs the program opens are
 * answered by button text through TestApp.answer. The scan test reads ToothPanel's private
 * scanning flag by reflection to see when a scan starts and ends.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 12 and 13: signal scans and the serial number entry, against the device stand-in. */
class ScanTest {

    App app;

    @BeforeEach
    void open() throws Exception {
        app = TestApp.get();
        TestApp.openPort(app);
        EditTest.read(app);
    }

    @AfterEach
    void disconnect() throws Exception {
        new ConnectTest().disconnect();
    }

    /**
     * Wraps the reflective errors in an AssertionError, which is unchecked, so this can be called
     * inside a BooleanSupplier given to waitFor.
     */
    static boolean scanning(ToothPanel panel) {
        try {
            Field f = ToothPanel.class.getDeclaredField("scanning");
            f.setAccessible(true);
            return f.getBoolean(panel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void autoScanSetsCamsAndWindowThenManualScansReport() throws Exception {
        SensorSettingsPanel settings = app.mainPanel.sensorSettings;
        // Tab 1 is Signals in the order StartTest checks. The window is set to 25 first, so the
        // later wait for 10 proves the auto scan changed it, and manual mode is turned off for the
        // auto scan.
        SwingUtilities.invokeAndWait(() -> {
            app.mainPanel.setSelectedIndex(1);
            settings.toothAdaptationCombo.setSelectedItem(25);
            app.mainPanel.signalHeader.manualCheck.setSelected(false);
        });
        TestApp.waitFor(() -> app.mainPanel.diagPanel.cam1Panel.isActive(), 5);

        // The click is queued with invokeLater so the test thread stays free to press the dialog's
        // OK while the click may still be running.
        SwingUtilities.invokeLater(TestApp.button(app.mainPanel, "Auto scan")::doClick);
        TestApp.answer("OK");
        TestApp.waitFor(() -> scanning(app.mainPanel.crankPanel), 5);
        // A good scan with 58 teeth picks window 10 and the two cams that have a signal, then
        // scans those cams.
        TestApp.waitFor(() -> Integer.valueOf(10).equals(settings.toothAdaptationCombo.getSelectedItem()), 10);
        TestApp.waitFor(() -> !scanning(app.mainPanel.crankPanel), 5);
        assertTrue(app.mainPanel.camPanels[0].toggleBox.isSelected() && app.mainPanel.camPanels[1].toggleBox.isSelected());
        assertFalse(app.mainPanel.camPanels[2].toggleBox.isSelected() || app.mainPanel.camPanels[3].toggleBox.isSelected());
        TestApp.answer("OK"); // "The cam scan finished successfully."

        // Turns manual mode on for the two manual scans. The last step of the test clicks it
        // again, leaving the shared App in automatic mode for later tests.
        SwingUtilities.invokeAndWait(() -> app.mainPanel.signalHeader.manualCheck.doClick());
        SwingUtilities.invokeLater(TestApp.button(app.mainPanel, "Crank scan")::doClick);
        TestApp.answer("OK");
        TestApp.waitFor(() -> TestApp.dialogText().contains("The scan finished successfully."), 10);
        TestApp.answer("OK");
        ConnectTest.click(TestApp.button(app.mainPanel, "Cam scan"));
        TestApp.waitFor(() -> scanning(app.mainPanel.camPanels[0]), 5);
        TestApp.waitFor(() -> TestApp.dialogText().contains("The cam scan finished successfully."), 10);
        TestApp.answer("OK");
        SwingUtilities.invokeAndWait(() -> app.mainPanel.signalHeader.manualCheck.doClick());
    }

    @Test
    void scannedSerialNumberIsCheckedAgainstTheDeviceTypeAndWritten() throws Exception {
        SerialPanel info = app.mainPanel.deviceInfoPanel;
        // After the read the device descriptor gives sensor code 5D, and every code below is
        // judged against it.
        assertEquals("5D", app.footer.deviceDescriptor.sensorCode);

        // A code for a 3-sensor analog device does not fit this 5-sensor digital one; a short code
        // and one whose serial number is not a number are wrong codes too.
        for (String code : new String[] {"TP21200000144" + "654321" + "2412" + "-----" + "1.05", "TP21",
                "TP21200000147" + "65432x" + "2412" + "-----" + "1.07"}) {
            // Each refused code brings an OK message and empties the field, so the next code
            // starts from a blank field.
            SwingUtilities.invokeAndWait(() -> info.serialField.setText(code));
            SwingUtilities.invokeLater(() -> info.serialField.postActionEvent());
            TestApp.answer("OK");
            assertEquals("", info.serialField.getText());
        }

        // Same form as the first code but for this device type, so the program asks before writing
        // and Yes confirms.
        SwingUtilities.invokeAndWait(() -> info.serialField.setText("TP21200000147" + "654321" + "2412" + "-----" + "1.07"));
        SwingUtilities.invokeLater(() -> info.serialField.postActionEvent());
        TestApp.answer("Yes");
        // Resetting snValue to "-" means the next read must refill it, so a match proves the
        // number reached the device and came back.
        SwingUtilities.invokeAndWait(() -> info.snValue.setText("-"));
        EditTest.read(app);
        assertEquals("654321", info.snValue.getText());
        assertEquals("2412", info.prodDateValue.getText());
        // The version 1.07 at the end of the code reads back as hardware version 107.
        assertEquals("107", info.hwVerValue.getText());
        assertFalse(info.serialInputPanel.isVisible());
    }
}
