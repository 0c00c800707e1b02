package com.jaldalin;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The program as App.main joins it, started once for the whole test run, with its data folder
 * inside a temp dir.
 */
final class TestApp {

    private static App app;

    static synchronized App get() throws Exception {
        if (app == null) {
            // App joins the data folder to user.home with a backslash, so it lands beside "home".
            System.setProperty("user.home", Files.createTempDirectory("tapo2-test").resolve("home").toString());
            app = new App();
            settle();
        }
        return app;
    }

    /** Lets the work the program queued on the event thread run. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** Every component below root, root included. */
    static List<Component> all(Component root) {
        List<Component> found = new ArrayList<>();
        found.add(root);
        if (root instanceof Container c) {
            for (Component child : c.getComponents()) {
                found.addAll(all(child));
            }
        }
        return found;
    }
}
