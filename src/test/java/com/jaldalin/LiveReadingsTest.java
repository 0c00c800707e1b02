/*
 * Feeds frames to app.serial.serialEvent as if a port had received them, so no device is needed.
 * It checks where a VINF frame's values appear, that the lock status shows only in production
 * mode, and which CRC fields are acknowledged. Private panel values are read by reflection, and
 * sent frames are captured from System.out.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;

/** Job 5: a VINF frame from the device reaches every place that shows live readings. */
class LiveReadingsTest {

    static void receive(App app, String message) throws Exception {
        // "@#" is appended to end the frame.
        byte[] data = (message + "@#").getBytes(StandardCharsets.UTF_8);
        // getCommPort only supplies an event source; the port is not opened.
        app.serial.serialEvent(new SerialPortEvent(SerialPort.getCommPort("/dev/null"),
                SerialPort.LISTENING_EVENT_DATA_RECEIVED, data));
        TestApp.settle();
    }

    static Object shown(ReadingPanel panel) throws Exception {
        Field value = ReadingPanel.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.get(panel);
    }

    @Test
    void vinfFrameReachesReadingsErrorsStatusBarAndDeviceInfo() throws Exception {
        App app = TestApp.get();
        receive(app, "VINF={\"RPM\":1520,\"RANG\":1250,\"MAP\":95,\"GND\":0,\"PKN\":2,"
                + "\"ERR\":33,\"SNN\":4321,\"PDN\":2405,\"HWN\":105}");

        // RANG 1250 shows as 12.5, MAP 95 as 0.95, and SNN 4321 as six digits, "004321".
        assertEquals(1520, shown(app.eastPanel.rpmPanel));
        assertEquals(12.5f, shown(app.eastPanel.anglePanel));
        assertEquals(0.95f, shown(app.eastPanel.mapPanel));
        assertEquals("004321", shown(app.eastPanel.snnPanel));

        JList<?> errors = (JList<?>) TestApp.all(app.eastPanel).stream()
                .filter(c -> c instanceof JList).findFirst().orElseThrow();
        ListModel<?> model = errors.getModel();
        List<Object> active = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) active.add(model.getElementAt(i));
        // ERR 33 lists these two codes, in this order and no others.
        assertEquals(List.of(ErrorCode.CRANK_STORE, ErrorCode.MAP2D_STORE), active);

        String status = ConnectTest.statusBar(app);
        // Status bar parts end in "|"; GND 0 reads "GND_SENS connected" on green.
        assertTrue(status.contains("GND_SENS connected|") && status.contains("PK noise=2|"), status);
        JLabel gnd = (JLabel) TestApp.all(app.footer).stream()
                .filter(c -> c instanceof JLabel l && "GND_SENS connected".equals(l.getText())).findFirst().orElseThrow();
        assertEquals(Color.GREEN, gnd.getBackground());

        assertEquals("4321", app.mainPanel.deviceInfoPanel.snValue.getText());
        assertEquals("2405", app.mainPanel.deviceInfoPanel.prodDateValue.getText());
        assertEquals("connected", app.mainPanel.diagPanel.gndValueLabel.getText());
    }

    @Test
    void stmLockStatusShowsInProductionModeOnly() throws Exception {
        App app = TestApp.get();
        // Outside production mode no label saying LOCKED may show.
        receive(app, "VINF={\"RDP\":170}");
        assertTrue(TestApp.all(app.mainPanel.deviceInfoPanel).stream()
                .noneMatch(c -> c instanceof JLabel l && l.isShowing() && l.getText() != null && l.getText().contains("LOCKED")));
        // prodMode is shared App state, reset in finally.
        app.prodMode = true;
        try {
            receive(app, "VINF={\"RDP\":170}");
            assertTrue(TestApp.all(app.mainPanel.deviceInfoPanel).stream()
                    .anyMatch(c -> c instanceof JLabel l && "0xAA UNLOCKED".equals(l.getText())));
            // 170 is 0xAA, unlocked; 187 is 0xBB, locked.
            receive(app, "VINF={\"RDP\":187}");
            assertTrue(TestApp.all(app.mainPanel.deviceInfoPanel).stream()
                    .anyMatch(c -> c instanceof JLabel l && "0xBB LOCKED".equals(l.getText())));
        } finally {
            app.prodMode = false;
        }
    }

    /** A message with a CRC field is acknowledged only when the CRC matches its characters. */
    @Test
    void crcFieldIsAcknowledgedOnlyWhenItMatches() throws Exception {
        App app = TestApp.get();
        // Its characters sum to 950, and 950 & 0xff = 182. So "=CRC183" is refused and "=CRC182"
        // is acknowledged.
        String message = "VINF={\"LS\":1}";
        int sum = 0;
        for (char c : message.toCharArray()) sum += c;
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(sent, true));
        try {
            receive(app, message + "=CRC" + ((sum + 1) & 0xff));
            assertTrue(!sent.toString().contains("&CRCACK<CRC>"), sent::toString);
            receive(app, message + "=CRC" + (sum & 0xff));
        } finally {
            System.setOut(out);
        }
        // "CRCACK" sums to 423, and 423 & 0xff = 167, so the reply must contain
        // "&CRCACK<CRC>167#".
        assertTrue(sent.toString().contains("&CRCACK<CRC>" + (("CRCACK".chars().sum()) & 0xff) + "#"), sent::toString);
    }
}
