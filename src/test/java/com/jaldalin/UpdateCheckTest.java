/*
 * Runs the update dialog against stubs/UpdateServer.java, which is given a temp folder of release
 * zips, and checks three outcomes. A newer release is offered and downloaded into the data folder;
 * a failed download shows Error and an Abort button; with no newer release the dialog stays
 * hidden. The finally block clears the proxy properties and stops the server.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Job 23: the update check that App runs at start, against the update-server stand-in. */
class UpdateCheckTest {

    @Test
    void newerReleaseIsOfferedAndDownloadedOlderIsNot() throws Exception {
        App app = TestApp.get();
        Path releases = Files.createTempDirectory("tapo2-releases");
        byte[] bytes = "new release".getBytes();
        Files.write(releases.resolve("TAPO2-9.1.zip"), bytes);
        Files.write(releases.resolve("TAPO2-1.5.zip"), "old".getBytes());

        // Port 0 lets the system pick a free port; the socket is closed at once so the server
        // process can bind it.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/UpdateServer.java", releases.toString(), String.valueOf(port)).inheritIO().start();
        try {
            // Tries every 50 ms, up to 200 times, until the server accepts; a server that never
            // comes up is caught by the dialog checks that follow.
            for (int i = 0; i < 200; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    Thread.sleep(50);
                }
            }
            // With http.proxyHost and http.proxyPort set, Java's HTTP client sends http requests
            // to this port.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));

            // Building the dialog runs the check; it is visible only when a newer release is
            // found.
            UpdateDialog offer = new UpdateDialog(app);
            assertTrue(offer.isVisible());
            assertTrue(TestApp.all(offer).stream().anyMatch(c -> c instanceof JLabel l
                    && l.getText().equals("New version available: TAPO2-9.1.zip")));
            ConnectTest.click(TestApp.button(offer, "Get"));
            File saved = new File(new File(app.dataDir, "AppUpdate"), "TAPO2-9.1.zip");
            Component open = TestApp.button(offer, "Folder");
            TestApp.waitFor(open::isVisible, 10);
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
            offer.dispose();

            // A download that fails says so and leaves Abort to close the dialog.
            UpdateDialog failing = new UpdateDialog(app);
            // The zip is deleted after this dialog was built, so the offer already names 9.1 and
            // only the download runs without the file.
            Files.delete(releases.resolve("TAPO2-9.1.zip"));
            ConnectTest.click(TestApp.button(failing, "Get"));
            Component abort = TestApp.button(failing, "Abort");
            TestApp.waitFor(abort::isVisible, 10);
            assertTrue(TestApp.labelText(TestApp.all(failing)).contains("Error|"));
            failing.dispose();

            // With 9.1 gone, only 1.5 remains, which is not newer, so the dialog stays hidden.
            UpdateDialog none = new UpdateDialog(app);
            assertFalse(none.isVisible());
            none.dispose();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.destroy();
        }
    }
}
