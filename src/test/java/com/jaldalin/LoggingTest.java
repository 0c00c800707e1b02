/*
 * Starts a data log from the oscilloscope's Log button, feeds 150 VINF frames, stops it and checks
 * the text file written. It then opens that file in the log view and checks that scrolling shows
 * the matching sample. Frames go straight to app.serial, and file choosers are answered through
 * TestApp.choose.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Jobs 20 and 21: a data log of the live messages, and the log view that plots it. */
class LoggingTest {

    @Test
    void logRecordsEachMessageUntilStoppedAndTheLogViewPlotsIt() throws Exception {
        App app = TestApp.get();
        // The program adds ".dtl" to this chosen name.
        File log = new File(Files.createTempDirectory("tapo2-log").toFile(), "drive");
        // invokeLater, as the click opens a modal file chooser.
        SwingUtilities.invokeLater(app.mainPanel.oscilloscope.logButton::doClick);
        TestApp.choose(log);
        TestApp.waitFor(() -> app.mainPanel.oscilloscope.logButton.getText().equals("Stop"), 5);
        for (int i = 0; i < 150; i++) {
            // Frame i has RPM 1000 + i, MAP i and LS 3.
            LiveReadingsTest.receive(app, "VINF={\"RPM\":" + (1000 + i) + ",\"MAP\":" + i + ",\"LS\":3}");
        }
        ConnectTest.click(app.mainPanel.oscilloscope.logButton);
        TestApp.waitFor(() -> app.mainPanel.oscilloscope.logButton.getText().equals("Log"), 5);
        // Arrives after Stop, so it must not be logged: 151 lines means a header plus the 150
        // frames.
        LiveReadingsTest.receive(app, "VINF={\"RPM\":5000}");

        File dtl = new File(log.getPath() + ".dtl");
        List<String> lines = Files.readAllLines(dtl.toPath());
        assertEquals(151, lines.size());
        assertEquals("RPM:RANG:EXAN:EMUL:REP:MAP:TPS:GS:LS:NF1:NF2:NF3:NF4:PKN:PKS:", lines.get(0));
        assertEquals("1000:0:0:0:0:0:0:0:3:0:0:0:0:0:0:", lines.get(1));
        assertTrue(lines.get(150).startsWith("1149:"));

        SwingUtilities.invokeAndWait(() -> {
            // Tab 5, sub-tab 1 is the log view.
            app.mainPanel.setSelectedIndex(5);
            ((javax.swing.JTabbedPane) app.mainPanel.getComponentAt(5)).setSelectedIndex(1);
        });
        SwingUtilities.invokeLater(TestApp.button(app.mainPanel, "Open")::doClick);
        TestApp.choose(dtl);
        java.awt.Component logView = ((javax.swing.JTabbedPane) app.mainPanel.getComponentAt(5)).getComponentAt(1);
        // The scroll bar that is not part of a JScrollPane is the log view's own.
        JScrollBar scroll = (JScrollBar) TestApp.all(logView).stream()
                .filter(c -> c instanceof JScrollBar && !(c.getParent() instanceof javax.swing.JScrollPane))
                .findFirst().orElseThrow();
        assertEquals(50, scroll.getMaximum());
        // Scrolling to 20 puts sample 20 at the left edge, whose RPM is 1000 + 20 = 1020.
        SwingUtilities.invokeAndWait(() -> scroll.setValue(20));
        // The cursor at the left edge shows sample 20 of each plot.
        TestApp.waitFor(() -> TestApp.all(logView).stream()
                .anyMatch(c -> c instanceof JLabel l && "1020".equals(l.getText())), 5);
    }
}
