package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 3 and 4: connecting to the device stand-in on a virtual port, and losing it. */
class ConnectTest {

    static String statusBar(App app) {
        return TestApp.labelText(TestApp.all(app.footer));
    }

    static void click(javax.swing.AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** Connect as the user does and wait until the device's state has been read in. */
    static void connect(App app) throws Exception {
        click(app.footer.connectButton);
        TestApp.waitFor(() -> app.footer.connected, 30);
        TestApp.waitFor(() -> app.mainPanel.deviceInfoPanel.firmVerValue.getText().equals("1105"), 10);
        scanOver();
    }

    /**
     * A finished scan stops the timer of app.portTestDialog on its next tick, one second later; a scan
     * started before then would be the one stopped.
     */
    static void scanOver() throws Exception {
        Thread.sleep(1500);
    }

    @AfterEach
    void disconnect() throws Exception {
        App app = TestApp.get();
        // A dialog a test left open would take the next test's answers.
        SwingUtilities.invokeLater(() -> TestApp.dialogs().forEach(w -> w.setVisible(false)));
        TestApp.settle();
        if (app.footer.connected) {
            click(app.footer.connectButton);
            TestApp.waitFor(() -> !app.footer.connected, 5);
        }
    }

    @Test
    void connectFindsTheDeviceDisconnectsAndDropsWhenItStops() throws Exception {
        App app = TestApp.get();
        connect(app);
        assertTrue(statusBar(app).contains("Connected: " + TestApp.PORT), statusBar(app));
        assertEquals("5D", app.footer.deviceDescriptor.getText());
        assertEquals("Disconnect", app.footer.connectButton.getText());

        click(app.footer.connectButton);
        TestApp.waitFor(() -> !app.footer.connected, 5);
        assertTrue(statusBar(app).startsWith("Not connected"), statusBar(app));

        connect(app);
        TestApp.device.close();
        try {
            TestApp.waitFor(() -> !app.footer.connected, 10);
        } finally {
            TestApp.device = new StandIn(TestApp.PORT, false);
        }
        assertEquals("Connect", app.footer.connectButton.getText());
    }

    @Test
    void scanEndsWithNoDeviceOrOldDeviceMessage() throws Exception {
        App app = TestApp.get();
        TestApp.device.close();
        try {
            click(app.footer.connectButton);
            TestApp.waitFor(() -> app.portTestDialog.exitButton.isVisible(), 30);
            assertEquals("No device found.", app.portTestDialog.statusLabel.getText());
            click(app.portTestDialog.exitButton);
            scanOver();

            try (StandIn old = new StandIn(TestApp.PORT, true)) {
                click(app.footer.connectButton);
                TestApp.waitFor(() -> app.portTestDialog.exitButton.isVisible(), 30);
                assertTrue(app.portTestDialog.statusLabel.getText().startsWith("An old device"), app.portTestDialog.statusLabel.getText());
                assertFalse(app.footer.connected);
                click(app.portTestDialog.exitButton);
                scanOver();
            }
        } finally {
            TestApp.device = new StandIn(TestApp.PORT, false);
        }
    }

    @Test
    void comMenuPortItemOpensThatPort() throws Exception {
        App app = TestApp.get();
        TestApp.openPort(app); // the COM menu lists the stand-in's port
        assertTrue(statusBar(app).contains("Connected: " + TestApp.PORT), statusBar(app));
        // frames from the device keep the link up and reach the readings
        TestApp.waitFor(() -> app.serial.frameCount > 3, 5);
    }
}
