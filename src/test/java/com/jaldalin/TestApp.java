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

    /** The port of the stand-in that runs while App starts, so the COM menu lists it. */
    static final String PORT = "ttyUSB" + (60 + (int) (ProcessHandle.current().pid() % 30));

    private static App app;
    static StandIn device;

    static synchronized App get() throws Exception {
        if (app == null) {
            device = new StandIn(PORT, false);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    device.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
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

    /** Waits, up to the given seconds, for what the program shows to come true. */
    static void waitFor(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            settle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("not shown within " + seconds + " s");
    }

    /** The first button below root with this text. */
    static javax.swing.AbstractButton button(Component root, String text) {
        return (javax.swing.AbstractButton) all(root).stream()
                .filter(c -> c instanceof javax.swing.AbstractButton b && text.equals(b.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** Presses the button with this text in the dialog the program has opened. */
    static void answer(String text) throws Exception {
        waitFor(() -> dialogButton(text) != null, 10);
        javax.swing.AbstractButton b = dialogButton(text);
        SwingUtilities.invokeLater(b::doClick);
        settle();
    }

    /** The dialogs the program shows now. */
    static List<java.awt.Window> dialogs() {
        return java.util.Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w instanceof javax.swing.JDialog && w.isShowing()).toList();
    }

    /** Every component of the dialogs the program shows now. */
    static List<Component> inDialogs() {
        return dialogs().stream().flatMap(w -> all(w).stream()).toList();
    }

    /** The texts of the labels in the dialogs the program shows. */
    static String dialogText() {
        return labelText(inDialogs());
    }

    /** The texts of the labels among these components, each followed by '|'. */
    static String labelText(List<Component> components) {
        StringBuilder text = new StringBuilder();
        for (Component c : components) {
            if (c instanceof javax.swing.JLabel l) text.append(l.getText()).append('|');
        }
        return text.toString();
    }

    static javax.swing.AbstractButton dialogButton(String text) {
        return (javax.swing.AbstractButton) inDialogs().stream()
                .filter(c -> c instanceof javax.swing.AbstractButton b && text.equals(b.getText()) && b.isShowing())
                .findFirst().orElse(null);
    }

    /** Picks this file in the file chooser the program has opened, and approves it. */
    static void choose(java.io.File file) throws Exception {
        waitFor(() -> chooser() != null, 10);
        javax.swing.JFileChooser chooser = chooser();
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        settle();
    }

    private static javax.swing.JFileChooser chooser() {
        return (javax.swing.JFileChooser) inDialogs().stream()
                .filter(c -> c instanceof javax.swing.JFileChooser).findFirst().orElse(null);
    }

    /** Opens the stand-in's port from the COM menu, as the user can. */
    static void openPort(App app) throws Exception {
        javax.swing.AbstractButton item = button(app.menuBar.getMenu(1).getPopupMenu(), PORT);
        SwingUtilities.invokeAndWait(item::doClick);
        waitFor(() -> app.footer.connected, 5);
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
