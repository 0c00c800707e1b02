/*
 * Holds the current language's key-value table and looks keys up in it. load reads the classpath
 * resource lang_<lang>.b64 as Base64 text, decodes it and parses the bytes as UTF-8 properties.
 * Until a load succeeds, the table is empty and translate answers $key.
 */
package com.jaldalin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

public class Translations {
    private static Properties translations = new Properties();

    public static void load(String lang) {
        String resPath = "lang_" + lang + ".b64";
        try {
            try (InputStream in = Translations.class.getClassLoader().getResourceAsStream(resPath)) {
                if (in == null) {
                    throw new IllegalStateException("Brak pliku " + resPath + " w resources!");
                }
                // trim drops a trailing newline, which the basic Base64 decoder would reject. Line
                // breaks inside the text still make decode throw.
                String base64 = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                byte[] decoded = Base64.getDecoder().decode(base64);

                Properties props = new Properties();
                props.load(new InputStreamReader(new ByteArrayInputStream(decoded), StandardCharsets.UTF_8));
                // The new table is swapped in only after a full parse, so a failed load leaves the
                // previous table in use.
                translations = props;
            }
        } catch (IOException e) {
            throw new RuntimeException("Błąd podczas ładowania tłumaczeń: " + e.getMessage(), e);
        }
    }

    /**
     * Zwraca tłumaczenie lub jeśli nie istnieje $ + key
     */
    public static String translate(String key) {
        return translations.getProperty(key, "$" + key);
    }
}
