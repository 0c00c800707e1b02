/*
 * Runs stubs/TapoDevice.java as a separate Java process for a named port and waits for its /dev
 * link to appear; close ends the process and waits for the link to go.
 */
package com.jaldalin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device stand-in of stubs/ on a virtual port that it makes and removes itself. */
final class StandIn implements AutoCloseable {

    final String port;
    private final Process process;

    StandIn(String port, boolean old) throws Exception {
        this.port = port;
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + "/bin/java", "stubs/TapoDevice.java", "/dev/" + port));
        if (old) command.add("--old");
        process = new ProcessBuilder(command).inheritIO().start();
        File link = new File("/dev/" + port);
        // Polls every 50 ms for up to 10 seconds; if the link is still missing, construction
        // fails.
        for (int i = 0; i < 200 && !link.exists(); i++) Thread.sleep(50);
        if (!link.exists()) throw new IllegalStateException("no stand-in on " + link);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
        File link = new File("/dev/" + port);
        for (int i = 0; i < 100 && link.exists(); i++) Thread.sleep(50);
    }
}
