/*
 * Saves and restores the app's tuning and sensor settings as a checksummed file and sends a
 * restored set out over app.serial. save reads the current values from the canvas, the main
 * panel's maps, combos, radio buttons and text, and TpsControl into settingsMap as strings. It
 * serializes the map with Java serialization and writes two lines: the Base64 SHA-256 of the
 * serialized bytes, then the Base64 bytes themselves. load reads such a file from the same
 * Settings folder under app.dataDir, checks the hash, deserializes the map under a class filter
 * and pushes each entry into the UI. It then sends frames and commands through runThenPause, so
 * consecutive sends are 100 ms apart.
 */
package com.jaldalin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.jaldalin.calib.TpsControl;

public final class SettingsManager {
    private App app;
    private File workingDir;
    /**
     * Cleared at each save, so a file holds only what is set at that time.
     */
    private Map<String, String> settingsMap = new HashMap<>();

    public SettingsManager(App app) {
        this.app = app;
        this.workingDir = new File(System.getProperty("user.dir"));
    }

    public final void save() {
        File setDir = new File(this.app.dataDir, "Settings");
        // mkdirs runs only when the folder is missing. If it fails, save returns with a console
        // message and no dialog.
        if (!setDir.exists() && !setDir.mkdirs()) {
            System.out.println("blad tworzenia folderu");
            return;
        }

        JFileChooser fileChooser = new JFileChooser(setDir);
        // The filter only narrows what the chooser shows, so the extension is added below when the
        // typed name lacks it.
        FileNameExtensionFilter extensionFilter = new FileNameExtensionFilter("Settings", "set", "set");
        fileChooser.setFileFilter(extensionFilter);

        // A null parent centres the chooser on screen, while the overwrite dialog below is
        // parented to app.frame.
        int userSelection = fileChooser.showSaveDialog(null);

        if (userSelection == JFileChooser.APPROVE_OPTION) {
            File fileToSave = fileChooser.getSelectedFile();

            String filePath = fileToSave.getAbsolutePath();
            // The check ignores case, so "A.SET" is kept as typed. "config" becomes "config.set",
            // and "data.txt" becomes "data.txt.set".
            if (!filePath.toLowerCase().endsWith(".set")) {
                fileToSave = new File(filePath + ".set");
            }

            // Existence is checked after the extension is added, so the prompt refers to the file
            // that will really be written.
            if (fileToSave.exists()) {
                Object[] options = {Translations.translate("set.Yes"), Translations.translate("set.No")};
                JOptionPane optionPane = new JOptionPane(
                        Translations.translate("set.OverwriteInfo"),
                        JOptionPane.WARNING_MESSAGE,
                        JOptionPane.YES_NO_OPTION,
                        null,
                        options);

                JDialog dialog = optionPane.createDialog(app.frame, Translations.translate("set.Warning"));
                // The window's close button does nothing, so the dialog ends only through a button
                // or Escape.
                dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

                // createDialog returns a modal dialog, so this call blocks until it is dismissed
                // and getValue then holds the choice.
                dialog.setVisible(true);

                Object result = optionPane.getValue();

                // The answer is compared with the translated text, so this key must match the one
                // used for the options. Only "Yes" goes on to overwrite; Escape gives CLOSED_OPTION.
                if (!Translations.translate("set.Yes").equals(result)) {
                    return;
                }
            }

            this.settingsMap.clear();
            // The canvas returns JSON that load expects as an object with a "matrix" array of
            // rows.
            this.settingsMap.put("MapAngles", this.app.canvas.matrixJson());
            this.settingsMap.put("MapRPM", this.app.canvas.rpmJson());
            this.settingsMap.put("MapMAP", this.app.canvas.mapJson());

            // Each curve's toString text serves both as the stored value and, wrapped in brackets,
            // as the body of the M2 frames that load sends.
            this.settingsMap.put("Map2DRPM", this.app.mainPanel.fuelMapPanel.rpmSeries.toString());
            this.settingsMap.put("Map2DLOAD", this.app.mainPanel.fuelMapPanel.loadSeries.toString());
            this.settingsMap.put("Map2DTPS", this.app.mainPanel.fuelMapPanel.tpsSeries.toString());

            // If a combo has no selection, this throws NullPointerException before anything is
            // written; only IOException and NoSuchAlgorithmException are caught below.
            this.settingsMap.put("MapType", this.app.mainPanel.modeCombo.getSelectedItem().toString());

            this.settingsMap.put("SAS_Limit", this.app.mainPanel.sensorSettings.sasLimitCombo.getSelectedItem().toString());
            this.settingsMap.put("SAS_Window", this.app.mainPanel.sensorSettings.sasWindowCombo.getSelectedItem().toString());
            this.settingsMap.put("ToothAdaptation", this.app.mainPanel.sensorSettings.toothAdaptationCombo.getSelectedItem().toString());
            this.settingsMap.put("SW_Delay_CB", this.app.mainPanel.sensorSettings.switchDelayCombo.getSelectedItem().toString());

            this.settingsMap.put("RepCBox", this.app.mainPanel.sensorSettings.onOffCombo.getSelectedItem().toString());

            this.settingsMap.put("LoadSensorCB", this.app.mainPanel.sensorSettings.sensorTypeCombo.getSelectedItem().toString());

            // Stored as "true" or "false", which load reads back with Boolean.parseBoolean.
            this.settingsMap.put("rb_Hall_5V", "" + this.app.mainPanel.sensorSettings.fiveVoltButton.isSelected());
            this.settingsMap.put("rb_Hall_4V", "" + this.app.mainPanel.sensorSettings.fourVoltButton.isSelected());

            // Stored as decimal text and read back with Double.parseDouble.
            this.settingsMap.put("TpsMax", "" + TpsControl.maxValue);
            this.settingsMap.put("TpsMin", "" + TpsControl.minValue);
            this.settingsMap.put("rb_Hall_4V", "" + this.app.mainPanel.sensorSettings.fourVoltButton.isSelected());

            this.settingsMap.put("CrankAng", this.app.mainPanel.crankPanel.rawJson);
            this.settingsMap.put("CrankDuty", this.app.mainPanel.crankPanel.dutyJson);

            this.settingsMap.put("UI_text", this.app.mainPanel.deviceInfoPanel.userInfoPanel.getText());

            // WarAnalog gives "ANALOG" and any other sensor type gives "DIGITAL". On load only
            // "ANALOG" sets the analog flag passed to the crank panel.
            String sensortype = app.footer.deviceDescriptor.sensorType == DeviceDescriptor.SensorType.WarAnalog ? "ANALOG" : "DIGITAL";
            this.settingsMap.put("DA_type", sensortype);

            // Cam patterns are stored only when present, which is why load tests them with
            // containsKey.
            if (this.app.mainPanel.camPanels[0].rawJson != null) {
                this.settingsMap.put("Cam1Pat", this.app.mainPanel.camPanels[0].rawJson);
            }
            if (this.app.mainPanel.camPanels[1].rawJson != null) {
                this.settingsMap.put("Cam2Pat", this.app.mainPanel.camPanels[1].rawJson);
            }
            if (this.app.mainPanel.camPanels[2].rawJson != null) {
                this.settingsMap.put("Cam3Pat", this.app.mainPanel.camPanels[2].rawJson);
            }
            if (this.app.mainPanel.camPanels[3].rawJson != null) {
                this.settingsMap.put("Cam4Pat", this.app.mainPanel.camPanels[3].rawJson);
            }

            System.out.println("Zawartość mapy przed zapisem: " + settingsMap);

            // Zapis do pliku wraz z sumą kontrolną
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(bos)) {

                // The whole HashMap is serialized at once. The flush pushes buffered stream data
                // into bos so toByteArray holds every byte.
                oos.writeObject(this.settingsMap);
                oos.flush();

                byte[] dataBytes = bos.toByteArray();

                // The hash covers the serialized bytes, not the Base64 text; load recomputes it
                // over the decoded bytes.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] checksumBytes = digest.digest(dataBytes);

                // The basic encoder adds no line breaks, so each value fits on one line and the
                // file has exactly two.
                String base64Data = Base64.getEncoder().encodeToString(dataBytes);
                String base64Checksum = Base64.getEncoder().encodeToString(checksumBytes);

                // FileWriter replaces any existing content. Base64 text is ASCII, so the platform
                // charset does not change the bytes.
                try (PrintWriter writer = new PrintWriter(new FileWriter(fileToSave))) {
                    writer.println(base64Checksum);
                    writer.println(base64Data);
                }

                System.out.println("Zapisano plik z sumą kontrolną: " + fileToSave.getAbsolutePath());

            } catch (IOException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Either caught failure ends in a stack trace and an error dialog; the file may
                // then be missing or partly written.
                new MessageDialog(app, "File write error.");
            }

        } else {
            System.out.println(" Zapis anulowany przez użytkownika.");
        }
    }
    /**
     * Wykonuje komendę i czeka 100 ms.
     */
    private static void runThenPause(Runnable task) {
        task.run();
        try {
            // A pause between consecutive serial sends. If the thread is interrupted, the flag is
            // set again, so each later sleep in the same load throws at once and the remaining
            // sends go out with no gap.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final void load() {
        File setDir = new File(this.app.dataDir, "Settings");
        if (!setDir.exists() && !setDir.mkdirs()) {
            System.out.println("blad tworzenia folderu");
            return;
        }

        JFileChooser fileChooser = new JFileChooser(setDir);
        FileNameExtensionFilter extensionFilter = new FileNameExtensionFilter("Settings", "set", "set");
        fileChooser.setFileFilter(extensionFilter);

        // Unlike save, no extension is added here; whatever file is picked is read.
        int userSelection = fileChooser.showOpenDialog(null);

        if (userSelection == JFileChooser.APPROVE_OPTION) {
            File fileToLoad = fileChooser.getSelectedFile();

            // Odczyt linii pliku
            try {
                // readAllLines decodes as UTF-8 and strips line endings. Bytes that are not valid
                // UTF-8 throw into the outer catch.
                java.util.List<String> lines = Files.readAllLines(fileToLoad.toPath());

                // Oczekujemy co najmniej 2 linii (suma + co najmniej 1 linia danych Base64)
                if (lines.size() < 2) {
                    // This exit reports only to the console; no dialog is shown.
                    System.err.println("Błąd: plik nie zawiera danych i sumy kontrolnej.");
                    return;
                }

                // Only the checksum line is trimmed. Stray whitespace in a data line makes the
                // decoder throw IllegalArgumentException into the outer catch.
                String expectedChecksumBase64 = lines.get(0).trim();
                // Połącz wszystkie linie danych po pierwszej, aby uzyskać pełny string Base64, jeśli jest wieloliniowy
                String dataBase64 = String.join("", lines.subList(1, lines.size()));

                byte[] dataBytes = Base64.getDecoder().decode(dataBase64);
                byte[] expectedChecksum = Base64.getDecoder().decode(expectedChecksumBase64);

                // Weryfikacja sumy kontrolnej
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] actualChecksum = digest.digest(dataBytes);

                // Arrays.equals also fails when the lengths differ, for example when the checksum
                // line does not decode to 32 bytes.
                if (!java.util.Arrays.equals(expectedChecksum, actualChecksum)) {
                    System.err.println("Błąd: plik został zmodyfikowany lub uszkodzony!");
                    new MessageDialog(app, "File is corrupted. Read ERROR");
                    return;
                }

                Map<String, String> loadedMap;

                // Deserializacja danych
                try (ByteArrayInputStream bis = new ByteArrayInputStream(dataBytes); ObjectInputStream ois = new ObjectInputStream(bis)) {

                    // The filter must be set before readObject. Only HashMap, the Map.Entry table
                    // it checks while reading, and String pass; "!*" rejects every other class,
                    // and readObject then throws into the outer catch.
                    ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.HashMap;java.util.Map$Entry;java.lang.String;!*"));
                    loadedMap = (Map<String, String>) ois.readObject();

                    // Any of these three can be null when the key is missing, and each branch
                    // below is then skipped.
                    String anglesMap = loadedMap.get("MapAngles");
                    String rpmAxis = loadedMap.get("MapRPM");
                    String mapAxis = loadedMap.get("MapMAP");

                    JSONParser parser = new JSONParser();

                    // An exception anywhere in this block, such as bad JSON, a wrong cast or a
                    // non-numeric combo value, prints a stack trace and skips the rest of the
                    // block. The sends after it still run and "File read ok" is still shown.
                    try {
                        if (rpmAxis != null) {
                            // Only the first row is used as the RPM axis. For
                            // {"matrix":[[500,1000,1500]]} the canvas receives TYPE "MAP", ROW
                            // "RPM" and Value [500,1000,1500].
                            JSONObject obj = (JSONObject) parser.parse(rpmAxis);
                            JSONArray matrix = (JSONArray) obj.get("matrix");
                            // A missing "matrix" key gives null and a NullPointerException. An
                            // empty matrix leaves the canvas as it is, yet the frame below still
                            // goes out.
                            if (matrix.size() > 0) {
                                JSONArray row = (JSONArray) matrix.get(0);
                                JSONObject mapSet = new JSONObject();
                                mapSet.put("TYPE", "MAP");
                                mapSet.put("ROW", "RPM");
                                mapSet.put("Value", row);
                                this.app.canvas.loadMapJson(mapSet.toJSONString());
                            }
                            // The frame carries the canvas's state after loading, read back
                            // through rpmJson, not the file text.
                            runThenPause(() -> this.app.serial.sendFrame("M3R=" + this.app.canvas.rpmJson()));
                        }

                        if (mapAxis != null) {
                            // Same steps as the RPM axis, with ROW "MAP" and an M3M frame.
                            JSONObject obj = (JSONObject) parser.parse(mapAxis);
                            JSONArray matrix = (JSONArray) obj.get("matrix");
                            if (matrix.size() > 0) {
                                JSONArray row = (JSONArray) matrix.get(0);
                                JSONObject mapSet = new JSONObject();
                                mapSet.put("TYPE", "MAP");
                                mapSet.put("ROW", "MAP");
                                mapSet.put("Value", row);
                                this.app.canvas.loadMapJson(mapSet.toJSONString());
                            }
                            runThenPause(() -> this.app.serial.sendFrame("M3M=" + this.app.canvas.mapJson()));
                        }

                        // The axes are loaded before the angle rows.
                        if (anglesMap != null) {
                            JSONObject obj = (JSONObject) parser.parse(anglesMap);
                            JSONArray matrix = (JSONArray) obj.get("matrix");

                            // Each row goes in under its index as ROW. A 3-row matrix gives calls
                            // with "0", "1" and "2", and then one M3A frame carries the whole
                            // matrix.
                            for (int ix = 0; ix < matrix.size(); ix++) {
                                JSONArray row = (JSONArray) matrix.get(ix);
                                JSONObject mapSet = new JSONObject();
                                mapSet.put("TYPE", "MAP");
                                mapSet.put("ROW", String.valueOf(ix));
                                mapSet.put("Value", row);
                                this.app.canvas.loadMapJson(mapSet.toJSONString());
                            }

                            runThenPause(() -> this.app.serial.sendFrame("M3A=" + this.app.canvas.matrixJson()));
                        }

                        String rpm2DMap = loadedMap.get("Map2DRPM");
                        // A null or empty curve gives only a console line and no frame for that
                        // curve.
                        if (rpm2DMap != null && !rpm2DMap.isEmpty()) {
                            this.app.mainPanel.fuelMapPanel.rpmSeries.loadCurve(rpm2DMap);
                            runThenPause(() -> this.app.serial.sendFrame("M2R=[" + this.app.mainPanel.fuelMapPanel.rpmSeries.toString() + "]"));
                        } else {
                            System.out.println("Mo 2D RPM map.");
                        }

                        String load2DMap = loadedMap.get("Map2DLOAD");
                        if (load2DMap != null && !load2DMap.isEmpty()) {
                            this.app.mainPanel.fuelMapPanel.loadSeries.loadCurve(load2DMap);
                            runThenPause(() -> this.app.serial.sendFrame("M2L=[" + this.app.mainPanel.fuelMapPanel.loadSeries.toString() + "]"));
                        } else {
                            System.out.println("Mo 2D RPM map.");
                        }

                        String tps2DMap = loadedMap.get("Map2DTPS");
                        if (tps2DMap != null && !tps2DMap.isEmpty()) {
                            this.app.mainPanel.fuelMapPanel.tpsSeries.loadCurve(tps2DMap);
                            runThenPause(() -> this.app.serial.sendFrame("M2T=[" + this.app.mainPanel.fuelMapPanel.tpsSeries.toString() + "]"));
                        } else {
                            System.out.println("Mo 2D RPM map.");
                        }

                        // If the item is not in the list of a non-editable JComboBox, the current
                        // selection stays as it is.
                        if (loadedMap.containsKey("MapType")) {
                            this.app.mainPanel.modeCombo.setSelectedItem(loadedMap.get("MapType"));
                        } else {
                            this.app.mainPanel.modeCombo.setSelectedItem("3D");
                        }

                        // Cam and crank patterns are applied only while the footer reports a
                        // connection; otherwise they are skipped without notice.
                        if (this.app.footer.connected) {
                            if (loadedMap.containsKey("Cam1Pat")) {
                                this.app.mainPanel.camPanels[0].applyJson(loadedMap.get("Cam1Pat"), false);
                            }
                            if (loadedMap.containsKey("Cam2Pat")) {
                                this.app.mainPanel.camPanels[1].applyJson(loadedMap.get("Cam2Pat"), false);
                            }
                            if (loadedMap.containsKey("Cam3Pat")) {
                                this.app.mainPanel.camPanels[2].applyJson(loadedMap.get("Cam3Pat"), false);
                            }
                            if (loadedMap.containsKey("Cam4Pat")) {
                                this.app.mainPanel.camPanels[3].applyJson(loadedMap.get("Cam4Pat"), false);
                            }

                            boolean analogLoad = false;

                            this.settingsMap.put("DA_type", app.footer.deviceDescriptor.sensorType == DeviceDescriptor.SensorType.WarAnalog ? "ANALOG" : "DIGITAL");

                            // analogLoad is true only for the exact text "ANALOG"; a missing key
                            // or "DIGITAL" leaves it false.
                            if (loadedMap.containsKey("DA_type")) {
                                if (loadedMap.get("DA_type").equals("ANALOG")) {
                                    analogLoad = true;
                                }
                            }

                            // CrankAng is applied before CrankDuty, both through the same
                            // applyJson with the same flag.
                            String crankAng = loadedMap.get("CrankAng");
                            if (crankAng != null && !crankAng.isEmpty()) {
                                this.app.mainPanel.crankPanel.applyJson(crankAng, analogLoad);
                            }

                            String crankDuty = loadedMap.get("CrankDuty");
                            if (crankDuty != null && !crankDuty.isEmpty()) {
                                this.app.mainPanel.crankPanel.applyJson(crankDuty, analogLoad);
                            }
                        }

                        String uiText = loadedMap.get("UI_text");
                        // An empty stored text leaves the current user info unchanged.
                        if (uiText != null && !uiText.isEmpty()) {
                            this.app.mainPanel.deviceInfoPanel.userInfoPanel.setText(uiText);
                            // setText alone does not take effect; send() pushes the text on.
                            this.app.mainPanel.deviceInfoPanel.userInfoPanel.send();
                        }

                        // Ustawienia ogólne
                        if (loadedMap.containsKey("MapType")) {
                            this.app.mainPanel.modeCombo.setSelectedItem(loadedMap.get("MapType"));
                        }

                        if (loadedMap.containsKey("SAS_Limit")) {
                            // Integer.valueOf boxes the text so it can match the combo's Integer
                            // items. For example "12" selects 12, while "abc" throws into the
                            // catch above and skips the settings after it.
                            this.app.mainPanel.sensorSettings.sasLimitCombo.setSelectedItem(Integer.valueOf(loadedMap.get("SAS_Limit")));
                        }

                        if (loadedMap.containsKey("SAS_Window")) {
                            this.app.mainPanel.sensorSettings.sasWindowCombo.setSelectedItem(Integer.valueOf(loadedMap.get("SAS_Window")));
                        }

                        if (loadedMap.containsKey("ToothAdaptation")) {
                            this.app.mainPanel.sensorSettings.toothAdaptationCombo.setSelectedItem(Integer.valueOf(loadedMap.get("ToothAdaptation")));
                        }

                        if (loadedMap.containsKey("SW_Delay_CB")) {
                            this.app.mainPanel.sensorSettings.switchDelayCombo.setSelectedItem(Integer.valueOf(loadedMap.get("SW_Delay_CB")));
                        }

                        if (loadedMap.containsKey("RepCBox")) {
                            this.app.mainPanel.sensorSettings.onOffCombo.setSelectedItem(loadedMap.get("RepCBox"));
                        }

                        if (loadedMap.containsKey("LoadSensorCB")) {
                            this.app.mainPanel.sensorSettings.sensorTypeCombo.setSelectedItem(loadedMap.get("LoadSensorCB"));
                        }

                        if (loadedMap.containsKey("TpsMax")) {
                            // The TPS limits go straight into TpsControl's static fields; no frame
                            // is sent for them here.
                            TpsControl.maxValue = Double.parseDouble(loadedMap.get("TpsMax"));
                        }

                        if (loadedMap.containsKey("TpsMin")) {
                            TpsControl.minValue = Double.parseDouble(loadedMap.get("TpsMin"));
                        }

                        if (loadedMap.containsKey("LoadSensorCB")) {
                            this.app.mainPanel.sensorSettings.sensorTypeCombo.setSelectedItem(loadedMap.get("LoadSensorCB"));
                        }

                        if (loadedMap.containsKey("rb_Hall_5V")) {
                            // The 5V button is set before the 4V button, each from its own stored
                            // flag.
                            this.app.mainPanel.sensorSettings.fiveVoltButton.setSelected(Boolean.parseBoolean(loadedMap.get("rb_Hall_5V")));
                        }

                        if (loadedMap.containsKey("rb_Hall_4V")) {
                            this.app.mainPanel.sensorSettings.fourVoltButton.setSelected(Boolean.parseBoolean(loadedMap.get("rb_Hall_4V")));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } // Koniec try-resource

                // -----------------------------------------------------------------------
                // ## WYSYŁANIE USTAWIEŃ Z PAUZĄ 100ms ##

                runThenPause(() -> this.app.serial.sendTmap(this.app.mainPanel.modeCombo.getSelectedItem().toString()));

                // This step and the map-type call above always run once the map is read. They send
                // the current UI values, so settings missing from the file send whatever was
                // already selected. Each is sent as its selected item, as the panel's own listeners
                // send it. Hall mode is sent as 5 when the 5V radio is selected, otherwise 4.
                runThenPause(() -> this.app.serial.sendSas((int) this.app.mainPanel.sensorSettings.sasLimitCombo.getSelectedItem()));

                // Casting the selected item to int needs an Integer. A null or other item throws
                // into the outer catch, which reports a read error even though the UI has already
                // been updated.
                runThenPause(() -> this.app.serial.sendWins((int) this.app.mainPanel.sensorSettings.sasWindowCombo.getSelectedItem()));

                runThenPause(() -> this.app.serial.sendTadp((int) this.app.mainPanel.sensorSettings.toothAdaptationCombo.getSelectedItem()));

                runThenPause(() -> this.app.serial.sendSwd((int) this.app.mainPanel.sensorSettings.switchDelayCombo.getSelectedItem()));

                runThenPause(() -> this.app.serial.sendLsens(this.app.mainPanel.sensorSettings.sensorTypeCombo.getSelectedItem().toString()));

                runThenPause(() -> this.app.serial.sendHalv(this.app.mainPanel.sensorSettings.fiveVoltButton.isSelected() ? 5 : 4));

                // -----------------------------------------------------------------------

                System.out.println("Plik poprawny. Dane odczytane: " + loadedMap);
                // Shown whenever the sends finish, including after the inner catch has skipped
                // some settings.
                new MessageDialog(app, "File read ok.");

            } catch (Exception e) {
                // Catches read, decode, digest, filter and deserialization failures and the send
                // casts. Each is printed to the error stream and reported in one dialog.
                System.err.println("Błąd podczas odczytu pliku: " + e.getMessage());
                new MessageDialog(app, "File read error.");
            }

        } else {
            System.out.println(" Zapis anulowany przez użytkownika.");
        }
    }

}
