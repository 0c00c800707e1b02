package com.jaldalin;

import javax.swing.JLabel;

/**
 * Status bar field with the connected device's type: its sensor count and A (analog) or D
 * (digital), e.g. "5D". It shows nothing while no device type is known.
 */
public final class DeviceDescriptor extends JLabel {

    enum SensorType { WarNon, WarDigtal, WarAnalog }

    SensorType sensorType = SensorType.WarNon;
    int sensorCount;
    String sensorCode = "";

    public DeviceDescriptor(App app) {
    }

    /** The sensor count (SNUM). */
    public void setValue(int count) {
        sensorCount = count;
        update();
    }

    /** The algorithm type (DA). */
    public void setSensorType(SensorType type) {
        sensorType = type;
        update();
    }

    /** WarNon on disconnect. */
    public void setStatus(SensorType type) {
        setSensorType(type);
    }

    private void update() {
        sensorCode = sensorCount + (sensorType == SensorType.WarAnalog ? "A" : "D");
        setText(sensorType == SensorType.WarNon ? "" : sensorCode);
    }
}
