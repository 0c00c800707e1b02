/*
 * Asks for confirmation before writing a serial entry to the device, using the parts that
 * SerialEnterListener cut from the scanned code. Confirming shows the serial, part number and
 * suffix in the panel's serial, production-date and hardware-version labels, clears the input and
 * sends the data. Cancelling only clears the input.
 */
package com.jaldalin;

final class SerialWriteDialog extends ConfirmDialog {

    private String serialNumber;
    private String partNumber;
    private String suffix;
    private Float scaleFactor;
    private SerialEnterListener outer;

    SerialWriteDialog(SerialEnterListener outer, App app, String message, String serialNumber, String partNumber, String suffix, Float scaleFactor) {
        // fields are set before the dialog is shown by the superclass constructor
        this.outer = outer;
        this.serialNumber = serialNumber;
        this.partNumber = partNumber;
        this.suffix = suffix;
        this.scaleFactor = scaleFactor;
        super(app, message);
    }

    @Override
    final void onConfirm() {
        System.out.println("Write S/N: " + outer.panel.serialField.getText());
        // SerialEnterListener only opens this dialog for numeric serial and part numbers.
        outer.panel.snValue.setText(serialNumber);
        outer.panel.prodDateValue.setText(partNumber);
        outer.panel.hwVerValue.setText(suffix);
        outer.panel.serialField.setText("");
        // The scale factor is sent in hundredths: a suffix of 1.25 sends 125.
        app.serial.sendSn(Integer.parseInt(serialNumber), Integer.parseInt(partNumber), Math.round(scaleFactor * 100));
    }

    @Override
    final void onCancel() {
        outer.panel.serialField.setText("");
    }
}
