/*
 * Writes small Intel HEX files into a Firmware folder and rebuilds app.firmwareScanner so the App
 * sees them. Then it checks that a newer file is offered on reading, that a menu update retries a
 * bad line and then fails, and that an abort does not disturb a new update. What the device
 * receives is captured from System.out. Cleanup disconnects, deletes the folder and rebuilds the
 * scanner with no files.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 18 and 19: the firmware check on the device's version and the firmware update. */
class FirmwareTest {

    /**
     * Relative to the working directory, where the scanner looks.
     */
    static final File FOLDER = new File("Firmware");

    /** An Intel HEX data record with its checksum, spoilt when asked. */
    static String record(int address, boolean spoilt) {
        // The first data byte equals the address, so every record is different and can be counted
        // in the output.
        int[] data = {address, 1, 2, 3, 4, 5, 6, 7};
        StringBuilder line = new StringBuilder(String.format(":%02X%04X00", data.length, address));
        // Example for address 16: 8 + 0 + 16 plus the data 16 + 1 + … + 7 = 44 gives 68. The
        // checksum (-68) & 0xff is 0xBC, or 0xBD when spoilt, giving
        // ":080010001001020304050607BC".
        int sum = data.length + (address >> 8) + (address & 0xff);
        for (int b : data) {
            line.append(String.format("%02X", b));
            sum += b;
        }
        return line.append(String.format("%02X", (-sum + (spoilt ? 1 : 0)) & 0xff)).toString();
    }

    static File firmware(String name, boolean spoilt) throws Exception {
        FOLDER.mkdirs();
        File f = new File(FOLDER, name);
        // Records at 0, 16 and 32, only the middle one spoilt if asked, then the end-of-file
        // record.
        Files.write(f.toPath(), List.of(record(0, false), record(16, spoilt), record(32, false), ":00000001FF"));
        return f;
    }

    @AfterEach
    void clean() throws Exception {
        new ConnectTest().disconnect();
        if (FOLDER.exists()) {
            try (var files = Files.walk(FOLDER.toPath())) {
                // Reverse order deletes the files before the folder that holds them.
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        TestApp.get().firmwareScanner = new FirmwareScanner(TestApp.get()); // no firmware files any more
    }

    @Test
    void newerFirmwareForTheDeviceIsOfferedAndInstalled() throws Exception {
        App app = TestApp.get();
        // The device reports 1105. Only 1106 is named in the offer, though 1120 and 2120 are
        // higher numbers.
        firmware("Tapo2_5D_5A_1106.hex", false);
        firmware("Tapo2_5D_5A_1104.hex", false);
        firmware("Tapo2_3D_3A_1120.hex", false);
        firmware("Tapo2_5D_5A_2120.hex", false);
        app.firmwareScanner = new FirmwareScanner(app); // as App's start finds them
        TestApp.openPort(app);
        EditTest.read(app);

        TestApp.waitFor(() -> TestApp.dialogText().contains("New firmware found: Tapo2_5D_5A_1106.hex"), 5);
        // The firmware reading turns blue: a negative counter.
        java.lang.reflect.Field reading = EngineDataPanel.class.getDeclaredField("firmwarePanel");
        reading.setAccessible(true);
        assertTrue(((CounterNumber) LiveReadingsTest.shown((ReadingPanel) reading.get(app.eastPanel))).intValue() < 0);
        // Yes installs; the No declines loading a settings file first.
        TestApp.answer("Yes");
        TestApp.answer("No"); // no settings file first
        TestApp.waitFor(() -> TestApp.dialogText().contains("The firmware was updated."), 20);
        TestApp.answer("OK");
    }

    @Test
    void updateFromTheMenuRetriesABadLineThenFails() throws Exception {
        App app = TestApp.get();
        // An update while disconnected only shows a message.
        SettingsFileTest.menu(app, "Update");
        TestApp.waitFor(() -> TestApp.dialogText().contains("Connect the device first."), 5);
        TestApp.answer("OK");

        // 1107 is newer than the device's version, so reading offers it as well.
        File bad = firmware("Tapo2_5D_5A_1107.hex", true);
        app.firmwareScanner = new FirmwareScanner(app);
        TestApp.openPort(app);
        EditTest.read(app);
        TestApp.answer("No"); // the offer of the newer file found on reading
        PrintStream out = System.out;
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // Frames sent to the device are written to System.out, so swapping it in captures them;
        // finally restores it.
        System.setOut(new PrintStream(frames, true));
        try {
            SettingsFileTest.menu(app, "Update");
            TestApp.answer("No");
            TestApp.choose(bad);
            TestApp.waitFor(() -> TestApp.dialogText().contains("The firmware update failed."), 30);
            TestApp.answer("OK");
        } finally {
            System.setOut(out);
        }
        String sent = frames.toString();
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences.
        assertEquals(5, sent.split(record(16, true), -1).length - 1, "the bad line is sent once and retried four times");
        // The first line was sent and the one after the bad line never was, so the update stops at
        // the failure.
        assertTrue(sent.contains(record(0, false)) && !sent.contains(record(32, false)));

        // A file that can no longer be read ends in the failure message.
        SettingsFileTest.menu(app, "Update");
        TestApp.answer("No");
        // No file by this name exists yet, so the update cannot read it.
        TestApp.choose(new File(FOLDER, "Tapo2_5D_5A_1108.hex"));
        TestApp.waitFor(() -> TestApp.dialogText().contains("The firmware update failed."), 10);
        TestApp.answer("OK");
        // The failed updater thread is given time to end before the next one starts.
        app.firmwareUpdater.join(5000);

        // Abort, then a new update at once: the aborted one, ending later, leaves the new one in place.
        String good = firmware("Tapo2_5D_5A_1108.hex", false).getPath();
        // open runs on the event thread.
        SwingUtilities.invokeAndWait(() -> app.firmwareUpdater = FirmwareUpdater.open(app, false, 0, good));
        FirmwareUpdater aborted = app.firmwareUpdater;
        TestApp.answer("Abort");
        SwingUtilities.invokeAndWait(() -> app.firmwareUpdater = FirmwareUpdater.open(app, false, 0, good));
        aborted.join(15000);
        // While the second update runs, open returns that same updater rather than a new one.
        assertSame(app.firmwareUpdater, FirmwareUpdater.open(app, false, 0, good));
        TestApp.waitFor(() -> TestApp.dialogText().contains("The firmware was updated."), 20);
        TestApp.answer("OK");
    }
}
