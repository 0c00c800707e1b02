package com.jaldalin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs when Enter is pressed in the serial field and splits the text by fixed offsets.
 */
final class SerialEnterListener implements ActionListener {
    final SerialPanel panel;
    private App app;

    SerialEnterListener(SerialPanel panel, App app) {
        this.panel = panel;
        this.app = app;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        System.out.println(panel.serialField.getText());
        String text = panel.serialField.getText();
        String serialNumber, suffix, partNumber;
        Float scaleFactor;
        int code;
        try {
            // Offsets count from the end: 6 characters from L-19, then 4 from L-13, then the last 4.
            serialNumber = text.substring(text.length() - 19, text.length() - 13);
            suffix = text.substring(text.length() - 4, text.length());
            scaleFactor = Float.parseFloat(suffix);
            partNumber = text.substring(text.length() - 13, text.length() - 9);
            // Characters 3 to 12 are the product code. The serial and part numbers are sent as ints.
            code = Integer.parseInt(text.substring(3, 13));
            Integer.parseInt(serialNumber);
            Integer.parseInt(partNumber);
        } catch (IndexOutOfBoundsException | NumberFormatException ex) {
            // A short or non-numeric code is a wrong code too.
            code = -1;
            serialNumber = suffix = partNumber = null;
            scaleFactor = null;
        }

        if (SerialPanel.matchesSensorType(code, panel.app.footer.deviceDescriptor.sensorCode)) {
            new SerialWriteDialog(this, panel.app, "S/N: " + serialNumber + " write?", serialNumber, partNumber,suffix,scaleFactor);
        } else {
            new MessageDialog(app, "Niewłaściwy kod produktu");
            panel.serialField.setText("");
        }
    }
}
