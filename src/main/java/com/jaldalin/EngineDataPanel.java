/*
 * Lays out the main engine readings as a column of fixed-position ReadingPanels under a logo, with
 * an error list below them. Positions come from rowY and the Slot numbers, so with the null layout
 * each reading sits at 50 plus 30 px per slot. The MAP and TPS readings share one slot through a
 * CardLayout that starts on MAP. The reading fields are package-visible, so other code in the
 * package can fill them or switch the cards. showVersion pushes the firmware version, tagged with
 * the bootloader version, into the firmware reading.
 */
package com.jaldalin;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EngineDataPanel extends JPanel implements Translatable, ActionListener {

    private App app;

    private Image logo;

    private int panelWidth = 249;

    private JLabel firmwareLabel;

    int lastVersion;

    ReadingPanel rpmPanel;

    ReadingPanel anglePanel;

    ReadingPanel reqAnglePanel;

    ReadingPanel mapPanel;

    ReadingPanel tpsPanel;

    JPanel cardPanel;

    private ReadingPanel firmwarePanel;

    ReadingPanel hwVersionPanel;

    ReadingPanel repeaterPanel;

    ReadingPanel gasPanel;

    ReadingPanel lostSyncPanel;

    ReadingPanel snnPanel;

    ErrorListPanel errorPanel;

    CardLayout cardLayout;

    private int topOffset = 50;

    private int rowSpacing = 30;

    /**
     * Row numbers for the reading column; rowY turns each one into a y position, and slot 1 is the
     * top row.
     */
    static final class Slot {

        public static final int rpm = 1;
        public static final int gas = 2;
        public static final int angle = 3;
        public static final int reqAngle = 4;
        public static final int map = 5;

        public static final int repeater = 6;
        public static final int lostSync = 7;
        public static final int firmware = 8;
        public static final int hwVersion = 9;
        public static final int snn = 10;
    }

    /**
     * Slot 1 maps to 50 and slot 10 to 50 + 9 * 30 = 320. The 50 px at the top leaves room for the
     * logo drawn at y 4.
     */
    private int rowY(int slotIndex) {
        return topOffset + (slotIndex - 1) * rowSpacing;
    }

    public EngineDataPanel(App app) {
        logo = new ImageIcon(getClass().getResource("/logo.jpg")).getImage();

        LocaleManager.register(this);

        this.app = app;

        setPreferredSize(new Dimension(panelWidth, 400));
        // With no layout manager, every child needs explicit bounds. ReadingPanel sets its own
        // size, so setLocation alone is enough to place it.
        setLayout(null);

        int h = 20;
        firmwareLabel = new JLabel(Translations.translate("cp.Firmware"));
        firmwareLabel.setBounds(10, 50, panelWidth - 20, h);

        firmwarePanel = new ReadingPanel(app, panelWidth, 30, "cp.Firmware", false);
        firmwarePanel.setLocation(0, rowY(Slot.firmware));

        rpmPanel = new ReadingPanel(app, panelWidth, 30, "cp.RPM", true);
        rpmPanel.setLocation(0, rowY(Slot.rpm));

        anglePanel = new ReadingPanel(app, panelWidth, 30, "cp.Angle", false);
        anglePanel.setLocation(0, rowY(Slot.angle));

        reqAnglePanel = new ReadingPanel(app, panelWidth, 30, "cp.ReqAngle", false);
        reqAnglePanel.setLocation(0, rowY(Slot.reqAngle));

        mapPanel = new ReadingPanel(app, panelWidth, 30, "cp.Map", false);
        mapPanel.setLocation(0, rowY(Slot.map));

        tpsPanel = new ReadingPanel(app, panelWidth, 30, "cp.TPS", false);
        tpsPanel.setLocation(0, rowY(Slot.map));

        cardLayout = new CardLayout();
        // Inside cardPanel, CardLayout sets the real bounds of both the map and TPS panels so each
        // fills the 30 px slot, whatever their own locations are.
        cardPanel = new JPanel(cardLayout);
        cardPanel.setBounds(0, rowY(Slot.map), panelWidth, 30);

        // The names MAP and TPS are what cardLayout.show needs to switch between the two readings.
        cardPanel.add(mapPanel, "MAP");
        cardPanel.add(tpsPanel, "TPS");
        cardLayout.show(cardPanel, "MAP");

        repeaterPanel = new ReadingPanel(app, panelWidth, 30, "cp.Repeater", false);
        repeaterPanel.setLocation(0, rowY(Slot.repeater));

        hwVersionPanel = new ReadingPanel(app, panelWidth, 30,  "cp.VER_HW", false);
        hwVersionPanel.setLocation(0, rowY(Slot.hwVersion));

        gasPanel = new ReadingPanel(app, panelWidth, 30, "cp.gas", false);
        gasPanel.setLocation(0, rowY(Slot.gas));

        lostSyncPanel = new ReadingPanel(app, panelWidth, 30, "cp.lostSync", false);
        lostSyncPanel.setLocation(0, rowY(Slot.lostSync));

        snnPanel = new ReadingPanel(app, panelWidth, 30, "cp.snn", false);
        snnPanel.setLocation(0, rowY(Slot.snn));

        errorPanel = new ErrorListPanel();
        // Placed below the last reading row, which ends at 320 + 30 = 350.
        errorPanel.setBounds(5, 360, 239, 170);

        add(errorPanel);
        add(rpmPanel);
        add(anglePanel);
        add(cardPanel);
        add(reqAnglePanel);
        add(firmwarePanel);
        add(repeaterPanel);
        add(hwVersionPanel);
        add(snnPanel);
        add(gasPanel);
        add(lostSyncPanel);

    }

    @Override
    public final void actionPerformed(ActionEvent e) {
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Drawn after the default painting so the logo sits on top of the background, in the 50 px
        // band above the first row.
        g.drawImage(logo, 10, 4, this);

    }

    public final void showVersion(int version, int bootloaderVersion) {

        // A new value is pushed only when the version changes, and the bootloader version is
        // applied only then. lastVersion starts at 0, so a first version of 0 is not shown.
        if (version != lastVersion) {
             final CounterNumber sign;
            lastVersion = version;

            // The sign flips when a newer firmware for this version is found. For example,
            // version 3 with bootloader version 7 shows "7/" followed by the counter's form of
            // -3, on blue.
            sign = new CounterNumber (version * (app.firmwareScanner.checkForUpdate(lastVersion) ? -1 : 1));
            sign.setTag(bootloaderVersion);
            firmwarePanel.setValue(sign);
        }
    }

    @Override
    public final void retranslate() {

    }
}
