/*
 * Checks that the Language menu relabels the running App and saves the choice where a new App
 * reads it, and that every language file has every English key. Translations and App.language are
 * static and shared, so both tests restore English in finally.
 */
package com.jaldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;


import org.junit.jupiter.api.Test;

/** Job 2: the Language menu relabels the program at once and the choice is kept for the next start. */
class LanguageTest {

    static void choose(App app, String label) throws Exception {
        // Menu index 3 is Language; settle lets the relabelling finish.
        ConnectTest.click(TestApp.button(app.menuBar.getMenu(3).getPopupMenu(), label));
        TestApp.settle();
    }

    @Test
    void choosingALanguageRelabelsAndIsUsedAtTheNextStart() throws Exception {
        App app = TestApp.get();
        try {
            choose(app, "German");
            assertEquals("Erweitert", app.mainPanel.getTitleAt(0));
            assertEquals("Datei", app.menuBar.getMenu(0).getText());
            assertEquals("Sprache", app.menuBar.getMenu(3).getText());
            assertEquals("Verbinden", app.footer.connectButton.getText());
            // The choice is saved as lang=de in the App folder's props.properties under dataDir.
            String saved = Files.readString(Path.of(app.dataDir + "\\App/props.properties"));
            assertTrue(saved.contains("lang=de"), saved);

            // A second App reads the saved language while it is built; its frame is disposed at
            // once, as only its labels matter.
            App next = new App();
            next.frame.dispose();
            assertEquals("de", App.language);
            assertEquals("Erweitert", next.mainPanel.getTitleAt(0));
        } finally {
            choose(app, "English");
        }
        assertEquals("Advanced", app.mainPanel.getTitleAt(0));
    }

    @Test
    void everyLanguageHasEveryKeyOfEnglish() throws Exception {
        Properties english = new Properties();
        // The English keys ship as Base64 text; trim drops surrounding whitespace, which the basic
        // decoder rejects, before decoding to UTF-8 properties.
        byte[] encoded = getClass().getResourceAsStream("/lang_en.b64").readAllBytes();
        english.load(new InputStreamReader(new ByteArrayInputStream(
                Base64.getDecoder().decode(new String(encoded, StandardCharsets.UTF_8).trim())), StandardCharsets.UTF_8));
        try {
            for (Language language : Language.getAll()) {
                Translations.load(language.getCode());
                for (String key : english.stringPropertyNames()) {
                    // A result starting with "$" is taken as a missing translation.
                    assertFalse(Translations.translate(key).startsWith("$"), language.getCode() + " lacks " + key);
                }
            }
        } finally {
            Translations.load("en");
        }
    }
}
