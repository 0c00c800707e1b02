/*
 * Checks the main window App builds: its four menus, its six tabs, and that no text shown is left
 * untranslated. A second test opens a Docs entry whose document is not present and expects the
 * program's message about it. Both use the single App shared through TestApp.get.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

/** Job 1: the main window as App builds it, in English. */
class StartTest {

    @Test
    void mainWindowShowsMenusTabsAndEnglishTexts() throws Exception {
        App app = TestApp.get();
        assertTrue(app.frame.isVisible());

        JMenuBar bar = app.menuBar;
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        assertEquals(List.of("File", "COM", "Docs", "Language"), menus);

        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < app.mainPanel.getTabCount(); i++) {
            tabs.add(app.mainPanel.getTitleAt(i));
        }
        assertEquals(List.of("Advanced", "Signals", "Diagnostics", "Map 3D", "Device info", "Oscilloscope"), tabs);

        // Every text on every tab, menu, the readings column and the status bar has a translation.
        List<String> texts = new ArrayList<>();
        // Walks the content pane's tree for labels, buttons, tab titles and titled borders. Menu
        // items are collected separately below because they sit in popup menus, which are not
        // children of the content pane.
        for (Component c : TestApp.all(app.frame.getContentPane())) {
            if (c instanceof JLabel l) texts.add(l.getText());
            if (c instanceof AbstractButton b) texts.add(b.getText());
            if (c instanceof JTabbedPane t) {
                for (int i = 0; i < t.getTabCount(); i++) texts.add(t.getTitleAt(i));
            }
            if (c instanceof JComponent j && j.getBorder() instanceof TitledBorder tb) texts.add(tb.getTitle());
        }
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (Component item : menu.getMenuComponents()) {
                if (item instanceof AbstractButton b) texts.add(b.getText());
            }
        }
        // Components without text give null, which is dropped before the checks call contains.
        texts.removeIf(t -> t == null);
        // Any text still holding a $ fails as untranslated, with every gathered text in the
        // message.
        assertFalse(texts.stream().anyMatch(t -> t.contains("$")), () -> "untranslated: " + texts);
        assertTrue(texts.contains("Not connected") && texts.contains("Active errors"), () -> texts.toString());
    }

    /** Job 22: a Docs entry whose file is not in ./Docs says so. */
    @Test
    void docsEntryWithoutItsFileSaysSo() throws Exception {
        App app = TestApp.get();
        // Index 2 is Docs in the menu order the first test checks.
        JMenu docs = app.menuBar.getMenu(2);
        JMenu english = (JMenu) TestApp.button(docs.getPopupMenu(), "TAPO2 (EN)");
        javax.swing.AbstractButton info = TestApp.button(english.getPopupMenu(), "TAPO2_Info");
        // Queued with invokeLater so the message the click opens can be answered from this thread.
        javax.swing.SwingUtilities.invokeLater(info::doClick);
        // The expected message depends on whether the JVM supports java.awt.Desktop on the machine
        // running the test.
        String expected = java.awt.Desktop.isDesktopSupported() ? "The file does not exist." : "The file could not be opened.";
        TestApp.waitFor(() -> TestApp.dialogText().contains(expected), 5);
        TestApp.answer("OK");
    }
}
