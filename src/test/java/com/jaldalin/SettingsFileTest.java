/*
 * Saves the window's settings to a file, checks the file's checksum line, and refuses an overwrite
 * unless the user consents. It then loads the file back, sees its values reach the device, and
 * shows that a file with one changed byte is refused. The file holds two Base64 lines: the SHA-256
 * digest of the data, then the data. The report Runnable replaces the edited values with others
 * the way a device reply does, so each later check can tell loaded values from current ones.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 15 and 16: settings files with their checksum. */
class SettingsFileTest {

    @AfterEach
    void disconnect() throws Exception {
        new ConnectTest().disconnect();
    }

    /**
     * Clicks an item of menu 0, File, by its text. The click is queued with invokeLater because
     * the item opens a file chooser or message, which the caller then answers through TestApp.
     */
    static void menu(App app, String item) throws Exception {
        JMenu file = app.menuBar.getMenu(0);
        javax.swing.AbstractButton b = TestApp.button(file.getPopupMenu(), item);
        SwingUtilities.invokeLater(b::doClick);
    }

    @Test
    void savedFileLoadsBackAndIsSentAndAChangedFileIsRefused() throws Exception {
        App app = TestApp.get();
        TestApp.openPort(app);
        EditTest.read(app);
        File file = new File(Files.createTempDirectory("tapo2-set").toFile(), "car");
        SensorSettingsPanel settings = app.mainPanel.sensorSettings;
        FuelMapPanel curves = app.mainPanel.fuelMapPanel;
        SwingUtilities.invokeAndWait(() -> {
            app.canvas.cells[2][2].setIntValue(7);
            curves.rpmSeries.loadCurve("0:0,4000:300,8000:0");
            curves.loadSeries.loadCurve("0:100,200:50,400:100");
            settings.sasLimitCombo.setSelectedItem(400);
            settings.sasWindowCombo.setSelectedItem(150);
            settings.toothAdaptationCombo.setSelectedItem(20);
            settings.switchDelayCombo.setSelectedItem(7);
        });
        // Other listed values, put in the way a device report does.
        Runnable report = () -> {
            settings.setSasLimit(300);
            settings.setSasWindow(100);
            settings.setToothAdaptation(10);
            settings.setSwitchDelay(5);
            curves.rpmSeries.loadCurve("0:0,8000:0");
            curves.loadSeries.loadCurve("0:0,400:0");
        };
        // Taken after the edits are applied and before report overwrites them, so these strings
        // are the curves the saved file holds.
        String rpm = curves.rpmSeries.toString(), load = curves.loadSeries.toString();

        menu(app, "Save settings");
        TestApp.choose(file);
        // The chooser was given "car" with no extension; the program saves it with .set added.
        File saved = new File(file.getPath() + ".set");
        TestApp.waitFor(saved::exists, 5);
        List<String> lines = Files.readAllLines(saved.toPath());
        // The first line of the file must be the SHA-256 digest of the decoded second line.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(lines.get(1))),
                Base64.getDecoder().decode(lines.get(0)));

        // Saving over it asks first; No keeps the file as it was.
        SwingUtilities.invokeAndWait(() -> app.canvas.cells[2][2].setIntValue(-3));
        menu(app, "Save settings");
        TestApp.choose(saved);
        TestApp.answer("No");
        assertEquals(lines, Files.readAllLines(saved.toPath()));
        // So does Escape.
        menu(app, "Save settings");
        TestApp.choose(saved);
        // Waits for the question to show, then closes the option pane through its close action,
        // the one its Escape key runs, instead of pressing a button.
        TestApp.waitFor(() -> TestApp.dialogButton("No") != null, 10);
        JOptionPane question = (JOptionPane) TestApp.inDialogs().stream()
                .filter(c -> c instanceof JOptionPane).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> question.getActionMap().get("close").actionPerformed(new ActionEvent(question, 0, "close")));
        TestApp.waitFor(() -> TestApp.dialogs().isEmpty(), 5);
        assertEquals(lines, Files.readAllLines(saved.toPath()));

        // Puts different values into the window before loading, so 7 and the combo values
        // afterwards can only come from the file.
        SwingUtilities.invokeAndWait(report);
        menu(app, "Load settings");
        TestApp.choose(saved);
        TestApp.answer("OK");
        assertEquals(7, app.canvas.cells[2][2].value);
        // Overwrites the window again and reads the device: getting 7 and 400, 150, 20, 7 back
        // proves that loading also sent them to the device.
        SwingUtilities.invokeAndWait(() -> {
            app.canvas.cells[2][2].setIntValue(-3);
            report.run();
        });
        EditTest.read(app);
        assertEquals(7, app.canvas.cells[2][2].value);
        assertEquals(List.of(400, 150, 20, 7), List.of(settings.sasLimitCombo.getSelectedItem(), settings.sasWindowCombo.getSelectedItem(),
                settings.toothAdaptationCombo.getSelectedItem(), settings.switchDelayCombo.getSelectedItem()));
        // The loaded RPM and load curves went to the device each with its own command.
        ConnectTest.click((javax.swing.JButton) TestApp.button(curves, "Read"));
        // The curves read from the device must equal the strings captured before saving.
        TestApp.waitFor(() -> curves.rpmSeries.toString().equals(rpm) && curves.loadSeries.toString().equals(load), 5);

        // One changed byte in the data and the file is refused.
        byte[] data = Base64.getDecoder().decode(lines.get(1));
        // Flips the lowest bit of the last data byte; the digest line stays as saved, so it no
        // longer matches.
        data[data.length - 1] ^= 1;
        Files.write(saved.toPath(), List.of(lines.get(0), Base64.getEncoder().encodeToString(data)));
        SwingUtilities.invokeAndWait(() -> app.canvas.cells[2][2].setIntValue(-3));
        menu(app, "Load settings");
        TestApp.choose(saved);
        TestApp.answer("OK");
        // The cell keeps the -3 set just before, so nothing from the refused file was applied, and
        // the file itself is left in place.
        assertEquals(-3, app.canvas.cells[2][2].value);
        assertTrue(saved.exists());
    }
}
