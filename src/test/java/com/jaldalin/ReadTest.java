/*
 * Checks that Read on the Map 3D panel pulls every stored value back from the device into the
 * window. The test connects and sends map, settings, user text and serial number frames straight
 * through the app's serial link, so the device holds values the window has not shown yet. It then
 * clicks Read, waits for the user text, and compares canvas cells, combos, device info labels and
 * the raw crank and cam patterns.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 6: Map 3D > Read shows what the device holds. */
class ReadTest {

    /**
     * Closes the port after each test through ConnectTest, so the next test, which shares the one
     * App from TestApp.get, starts disconnected.
     */
    @AfterEach
    void disconnect() throws Exception {
        new ConnectTest().disconnect();
    }

    @Test
    void readShowsTheDevicesMapSettingsInfoPatternsAndText() throws Exception {
        App app = TestApp.get();
        ConnectTest.connect(app);

        // The device now holds values the program does not show yet.
        app.serial.sendFrame("M3R={\"matrix\":[[700,1400,2100,2800,3500,4200,4900,5600]]}");
        app.serial.sendFrame("M3A={\"matrix\":[[1,2,3,4,5,6,7,8],[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],"
                + "[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,0],"
                + "[0,0,0,0,0,0,0,0],[0,0,0,0,0,0,0,-9]]}");
        app.serial.sendFrame("SAS=450");
        app.serial.sendFrame("TADP=25");
        app.serial.sendFrame("INFO=00480065006C006C006F");
        app.serial.sendFrame("SN=777:2412:110:");

        ConnectTest.click(TestApp.button(app.mainPanel.view3DPanel, "Read"));
        // The simulated device in stubs/TapoDevice.java queues its INFO reply last, so once the
        // user text shows, the map, settings and pattern replies have already been sent.
        TestApp.waitFor(() -> "Hello".equals(app.mainPanel.deviceInfoPanel.userInfoPanel.getText()), 15);

        // Row 0 of the canvas holds the RPM axis and matrix row r goes to canvas row r + 1 from
        // column 1. So the first M3R value, 700, lands in cells[0][1], and the last M3A value, -9
        // (matrix row 9, column 7), lands in cells[10][8].
        assertEquals(700, app.canvas.cells[0][1].value);
        assertEquals(5600, app.canvas.cells[0][8].value);
        assertEquals(1, app.canvas.cells[1][1].value);
        assertEquals(-9, app.canvas.cells[10][8].value);
        assertEquals(0.2f, app.canvas.cells[1][0].decimalValue, 0.001);
        assertEquals(450, app.mainPanel.sensorSettings.sasLimitCombo.getSelectedItem());
        assertEquals(25, app.mainPanel.sensorSettings.toothAdaptationCombo.getSelectedItem());
        // MAP comes from the device's SET report; the test sent no LSENS frame.
        assertEquals("MAP", app.mainPanel.sensorSettings.sensorTypeCombo.getSelectedItem());
        assertEquals("777", app.mainPanel.deviceInfoPanel.snValue.getText());
        assertEquals("1105", app.mainPanel.deviceInfoPanel.firmVerValue.getText());
        assertTrue(app.mainPanel.crankPanel.rawJson.contains("\"TYPE\":\"CRANK\""));
        for (int i = 0; i < 4; i++) {
            assertTrue(app.mainPanel.camPanels[i].rawJson.contains("\"TYPE\":\"CAM" + (i + 1) + "\""));
        }
    }
}
