/*
 * Loads /version.properties from the classpath once, at class initialisation, and serves name,
 * version and build date from it, with "Unknown" for any missing key or missing file.
 */
package com.jaldalin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppInfo {

    private static final Properties props = new Properties();

    static {
        try (InputStream in = AppInfo.class.getResourceAsStream("/version.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new RuntimeException("Nie można odczytać version.properties", e);
        }
    }

    public static String getAppName() {
        return props.getProperty("app.name", "Unknown");
    }

    public static String getAppVersion() {
        return props.getProperty("app.version", "Unknown");
    }

    public static String getBuildDate() {
        String d = props.getProperty("build.date", "Unknown");
        // Cuts at the first T past position 0, dropping a timestamp's time part; without such a T
        // the value is returned whole.
        int i = d.indexOf('T');
        return i > 0 ? d.substring(0, i) : d;
    }
}
