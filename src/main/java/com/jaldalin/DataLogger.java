package com.jaldalin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Keeps one logger per run. The instance is stored only after the user approves a log file, so
 * until then getInstance returns null and each call opens the save dialog again.
 */
public final class DataLogger {

    private App app; // odwołanie do głównego okna aplikacji
    private boolean enabled = false; // logowanie nieaktywne

    private String[] keys = new String[]{
        "RPM", "RANG",
        "EXAN", "EMUL",
        "REP", "MAP",
        "TPS", "GS",
        "LS", "NF1", "NF2", "NF3", "NF4",
        "PKN", "PKS"
    }; // nagłówki kolumn

    private String filePath; // ścieżka do pliku logu

    private static volatile DataLogger instance; // singleton
    private BufferedWriter writer; // ostatnio użyty zapisywacz

    /**
     * Zwraca instancję loggera. Jeśli jeszcze jej nie ma, tworzy nową; zostaje
     * ona zapamiętana tylko wtedy, gdy użytkownik wybrał plik logu.
     *
     * @param a główna aplikacja
     * @return instancja loggera lub null
     */
    public static DataLogger getInstance(App a) {
        if (instance == null) {
            DataLogger d = new DataLogger(a);
            if (d.enabled) {
                instance = d;
            }
        }
        return instance;
    }

    private DataLogger(App a) {
        this.app = a;
        // Builds the header as every key followed by ":", e.g. "RPM:RANG:...:PKS:", in the same
        // column order that logJson uses.
        String header = "";
        // nagłówek: każdy klucz zakończony znakiem ":"
        for (String key : keys) {
            header += key;
            header += ":";
        }
        System.out.println(header); // wysyła nagłówek do terminala
        final JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(Translations.translate("log.tittle"));
        fc.setFileFilter(new FileNameExtensionFilter("Logger (dtl)", "dtl", "dtl"));
        int returnVal = fc.showSaveDialog(app.frame);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return; // anulowano wybór pliku
        }
        File file = fc.getSelectedFile();
        String fileName = file.getAbsolutePath();
        // The check ignores case, so "log.DTL" is kept as it is and "log" becomes "log.dtl".
        if (!fileName.toLowerCase().endsWith(".dtl")) {
            fileName += ".dtl";
        }
        filePath = fileName;
        enabled = true;
        // The file is opened in append mode, so choosing an existing log adds a new header below
        // its old rows.
        writeLine(header);
    }

    // zapisuje wartości kluczy z danych JSON jako jedną linię logu
    final void logJson(String json) {
        if (!enabled) {
            return;
        } // sprawdzamy czy włączone, jak nie, to wychodzimy

        JSONParser parser = new JSONParser();

        String line = ""; // pusty wpis

        try {
            JSONObject jsonObject = (JSONObject) parser.parse(json);

            // The order of keys sets the column order. A missing key is written as 0, so every
            // line has all 15 fields.
            for (String key : keys) { // przejdź przez wszystkie klucze

                if (jsonObject.containsKey(key)) {
                    // Values are read as Long and narrowed to int, so a value outside the int
                    // range wraps.
                    line += ((Long) jsonObject.get(key)).intValue() + ":";
                } else {
                    line += "0:"; // brak klucza, więc wpisuje 0
                }
            }
            if (line.length() > 10) {
                writeLine(line);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * True only while a stored instance exists and shutdown has not cleared it.
     */
    public static boolean isEnabled() { // sprawdza, czy logowanie jest aktywne
        if (instance != null && instance.enabled) {
            return true;
        }
        return false;
    }

    private void writeLine(String a) { // dopisuje linię na końcu pliku logu
        if (!enabled) {
            return;
        }

		// Opens and closes the file for each line and flushes it, so every line is on disk as soon
		// as this returns.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, true))) {
            this.writer = writer;
			writer.write(a);
			writer.newLine();
			writer.flush();
		} catch (IOException ex) {
            ex.printStackTrace();
		}
	}

    public static void shutdown() { // kończy logowanie i zwalnia instancję
        if (instance != null) {
            // Disabled first, so later logJson and writeLine calls through the instance do
            // nothing.
            instance.enabled = false;
            try {
                instance.writer.close();
            } catch (IOException ex) {
            }
            instance = null;
        }
    }

}
