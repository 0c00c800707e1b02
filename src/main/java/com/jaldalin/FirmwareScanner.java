/*
 * Finds a newer firmware image for the connected device among the files in the Firmware folder and
 * offers to install it. The constructor scans the folder once and keeps only files whose names
 * parseFirmwareName accepts. checkForUpdate then matches those files against the device's sensor
 * count and the running firmware's algorithm and version. It stores the newest match in
 * selectedFirmware and opens the update dialog; the dialogs read selectedFirmware through the
 * scanner, so it is set before the dialog is created.
 */
package com.jaldalin;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FirmwareScanner {

    /**
     * Example: Tapo2_3D_3A_2016.hex gives 3 before D, 3 before A, algorithm digit 2, version 016
     * and no name. An optional _name part may follow, and the extension is hex or h64 in any
     * letter case.
     */
    private static final Pattern FIRMWARE_NAME_PATTERN = Pattern.compile(
            "^Tapo2_(\\d+)D_(\\d+)A_(\\d)(\\d{3})(?:_([A-Za-z0-9_-]+))?\\.(hex|h64)$",
            Pattern.CASE_INSENSITIVE
    );

    private final App app;
    private File[] firmwareFiles = new File[0];
    /**
     * This field is package-visible and stays null until checkForUpdate finds a match;
     * FirmwareInstallDialog reads it.
     */
    File selectedFirmware;

    public FirmwareScanner(App app) {
        this.app = app;
        File folder = new File("Firmware");

        if (folder.exists() && folder.isDirectory()) {
            // listFiles returns null on an I/O error, which is turned into an empty array below,
            // so the loop in checkForUpdate never sees null.
            File[] files = folder.listFiles(file -> {
                if (file == null || !file.isFile()) {
                    return false;
                }
                return parseFirmwareName(file.getName()) != null;
            });

            firmwareFiles = files != null ? files : new File[0];
        } else {
            firmwareFiles = new File[0];
        }

        selectedFirmware = null;
    }

    public boolean checkForUpdate(int currentFirmware) {
        int sensorCount = app.footer.deviceDescriptor.sensorCount;

        if (sensorCount != 3 && sensorCount != 5) {
            System.out.println("Nieobsługiwana liczba czujników: " + sensorCount);
            selectedFirmware = null;
            return false;
        }

        // Cleared first so that a selection from an earlier call cannot survive a call that finds
        // nothing newer.
        selectedFirmware = null;

        // The running firmware is encoded as algorithm * 1000 + version: 2015 gives algorithm 2
        // and version 15. This matches the single algorithm digit and the three version digits in
        // file names.
        int currentAlgorithm = currentFirmware / 1000;
        int currentVersion = currentFirmware % 1000;

        FirmwareInfo newestFirmware = null;
        File candidateFile = null;

        for (File file : this.firmwareFiles) {
            FirmwareInfo info = parseFirmwareName(file.getName());

            if (info == null) {
                continue;
            }

            if (info.getSensorCount() != sensorCount) {
                continue;
            }

            if (info.getAlgorithm() != currentAlgorithm) {
                continue;
            }

            if (info.getVersion() <= currentVersion) {
                continue;
            }

            // The comparison is strictly greater, so when two files have the same version, the
            // first one listed wins.
            if (newestFirmware == null || info.getVersion() > newestFirmware.getVersion()) {
                newestFirmware = info;
                candidateFile = file;
            }
        }

        if (candidateFile == null) {
            return false;
        }

        selectedFirmware = candidateFile;

        new FirmwareUpdateDialog(this, app, Translations.translate("fwc.NewFirmwareFound") + " " + this.selectedFirmware.getName() + "," + Translations.translate("fwc.InstallQuestion"));
        System.out.println("Znaleziono aktualizację: " + selectedFirmware.getName());
        return true;
    }


    public static FirmwareInfo parseFirmwareName(String fileName) {
        if (fileName == null) {
            return null;
        }

        Matcher matcher = FIRMWARE_NAME_PATTERN.matcher(fileName);
        if (!matcher.matches()) {
            return null;
        }

        try {
            // A digit run too long for an int throws NumberFormatException, which is caught below
            // and makes the name rejected.
            int digital = Integer.parseInt(matcher.group(1));
            int analog = Integer.parseInt(matcher.group(2));
            int algorithm = Integer.parseInt(matcher.group(3));
            int version = Integer.parseInt(matcher.group(4));
            String name = matcher.group(5);
            String extension = matcher.group(6);

            // Liczba przed D i przed A musi oznaczać tę samą liczbę czujników.
            if (digital != analog) {
                return null;
            }

            // Obsługiwane tylko 3 lub 5 czujników.
            if (digital != 3 && digital != 5) {
                return null;
            }

            // Algorithm digit 0 is rejected here, while version 000 is still accepted.
            if (algorithm <= 0) {
                return null;
            }

            return new FirmwareInfo(fileName, digital, algorithm, version, name, extension);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static final class FirmwareInfo {
        private final String fileName;
        private final int sensorCount;
        private final int algorithm;
        private final int version;
        private final String algorithmName;
        private final String extension;

        public FirmwareInfo(String fileName,
                            int sensorCount,
                            int algorithm,
                            int version,
                            String algorithmName,
                            String extension) {
            this.fileName = fileName;
            this.sensorCount = sensorCount;
            this.algorithm = algorithm;
            this.version = version;
            this.algorithmName = algorithmName;
            this.extension = extension;
        }

        public int getSensorCount() {
            return sensorCount;
        }

        public int getAlgorithm() {
            return algorithm;
        }

        public int getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return "FirmwareInfo{" +
                    "fileName='" + fileName + '\'' +
                    ", sensorCount=" + sensorCount +
                    ", algorithm=" + algorithm +
                    ", version=" + version +
                    ", algorithmName='" + algorithmName + '\'' +
                    ", extension='" + extension + '\'' +
                    '}';
        }
    }
}
