/*
 * Builds the device information tab: a grid of title and value labels, a block of centred contact
 * lines, a hidden serial-number input row, a user text panel and a hidden lock-status box. Values
 * arrive through the package-visible labels and fields, through clearDeviceInfo and
 * updateAlgorithmLabel, and through showRdpStatus. Pressing Enter in the serial field is handled
 * by SerialEnterListener, which checks the code with matchesSensorType. The panel registers with
 * LocaleManager so that retranslate can rebuild the device-info border title, which would
 * otherwise stay in the old language.
 */
package com.jaldalin;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel with the device info table, company details, serial-number entry, the user text panel and the
 * STM lock status. It registers itself for language changes.
 */
public final class SerialPanel extends JPanel implements Translatable {

    /**
     * SerialEnterListener reads this to reach the device descriptor, and showRdpStatus reads it
     * for the production-mode flag.
     */
    App app;

    /**
     * Starts hidden. The field inside it is the only way this panel accepts a serial number for
     * writing.
     */
    JPanel serialInputPanel;

    private JLabel scanNumberLabel;
    /**
     * Package-visible so that SerialEnterListener and SerialWriteDialog can read and clear the
     * entered code.
     */
    JTextField serialField;

    /**
     * Every title label gets labelSize and every value label gets valueSize, which keeps the two
     * columns of the info grid aligned.
     */
    private Dimension labelSize;
    private Dimension valueSize;

    private LocalizedLabel softVerTitle;
    private JLabel softVerValue;

    private LocalizedLabel firmVerTitle;
    JLabel firmVerValue;

    private LocalizedLabel boloVerTitle;
    JLabel boloVerValue;

    private LocalizedLabel snTitle;
    JLabel snValue;

    private LocalizedLabel typeTitle;
    private JLabel typeValue;
    /**
     * These are set from outside, and updateAlgorithmLabel combines them into the type text; a
     * count of 0 means no sensor count is shown.
     */
    int sensorCount = 0;
    String algorithmType = " ";

    private LocalizedLabel hwVerTitle;
    JLabel hwVerValue;

    private LocalizedLabel prodDateTitle;
    JLabel prodDateValue;

    private JPanel deviceInfoPanel;

    private JPanel stmPanel;
    private JLabel stmLabel;
    private JLabel stmStatus;

    private JPanel companyPanel;

    UserInfoPanel userInfoPanel;

    public SerialPanel(App app) {
        scanNumberLabel = new JLabel("SCAN Number:");
        serialField = new JTextField(30);
        labelSize = new Dimension(150, 25);
        valueSize = new Dimension(220, 25);
        stmLabel = new JLabel("STM lock status: ");
        stmStatus = new JLabel();

        this.app = app;
        LocaleManager.register(this);
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 10, 2, 10);

        serialInputPanel = new JPanel();
        serialInputPanel.setPreferredSize(new Dimension(500, 100));
        serialInputPanel.setBorder(BorderFactory.createTitledBorder("Serial number input"));
        serialInputPanel.setLayout(new GridBagLayout());
        serialInputPanel.setVisible(false);

        GridBagConstraints gbcDev = new GridBagConstraints();

        scanNumberLabel.setPreferredSize(labelSize);
        // The field takes the title size as its preferred size, but the HORIZONTAL fill and weight
        // 1 below let it widen to the panel width.
        serialField.setPreferredSize(labelSize);

        // Must exist before clearDeviceInfo runs below, because clearDeviceInfo writes to
        // userInfoPanel.
        userInfoPanel = new UserInfoPanel(app);
        userInfoPanel.setPreferredSize(new Dimension(620, 150));
        // Pressing Enter in the field fires this listener, which parses and checks the code before
        // any write dialog opens.
        serialField.addActionListener(new SerialEnterListener(this, app));


        gbcDev.insets = new Insets(2, 10, 2, 10);

        gbcDev.gridy = 0;
        gbcDev.gridx = 0;
        gbcDev.weightx = 0;
        gbcDev.fill = GridBagConstraints.NONE;
        // Column 0 has weight 0 and anchors EAST, so the label sits right against the field;
        // column 1 takes all the extra width.
        gbcDev.anchor = GridBagConstraints.EAST;
        serialInputPanel.add(scanNumberLabel, gbcDev);

        gbcDev.gridx = 1;
        gbcDev.weightx = 1;
        gbcDev.fill = GridBagConstraints.HORIZONTAL;
        gbcDev.anchor = GridBagConstraints.WEST;
        serialInputPanel.add(serialField, gbcDev);

        deviceInfoPanel = new JPanel();
        deviceInfoPanel.setPreferredSize(new Dimension(400, 200));
        // The border title is a string fixed when the border is created, so retranslate replaces
        // the whole border when the language changes.
        deviceInfoPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("di.deviceInfo")));
        deviceInfoPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbcDeviceInfo = new GridBagConstraints();

        softVerTitle = new LocalizedLabel("di.sfotVer");
        softVerValue = new JLabel();
        firmVerTitle = new LocalizedLabel("di.firmVer");
        firmVerValue = new JLabel();
        boloVerTitle = new LocalizedLabel("di.boloVer");
        boloVerValue = new JLabel();
        snTitle = new LocalizedLabel("di.sn");
        snValue = new JLabel();
        typeTitle = new LocalizedLabel("di.type");
        typeValue = new JLabel();

        hwVerTitle = new LocalizedLabel("di.hwVer");
        hwVerValue = new JLabel();
        prodDateTitle = new LocalizedLabel("di.prodDate");
        prodDateValue = new JLabel();

        // Needs every value label and userInfoPanel already created. It fills them with "-"
        // placeholders before they are sized and added.
        clearDeviceInfo();

        softVerTitle.setPreferredSize(labelSize);
        softVerValue.setPreferredSize(valueSize);

        firmVerTitle.setPreferredSize(labelSize);
        firmVerValue.setPreferredSize(valueSize);

        boloVerTitle.setPreferredSize(labelSize);
        boloVerValue.setPreferredSize(valueSize);

        snTitle.setPreferredSize(labelSize);
        snValue.setPreferredSize(valueSize);

        typeTitle.setPreferredSize(labelSize);
        typeValue.setPreferredSize(valueSize);

        hwVerTitle.setPreferredSize(labelSize);
        hwVerValue.setPreferredSize(valueSize);

        prodDateTitle.setPreferredSize(labelSize);
        prodDateValue.setPreferredSize(valueSize);

        typeValue.setText("-");

        // This value describes the program, not the device, so clearDeviceInfo leaves it
        // untouched.
        softVerValue.setText(AppInfo.getAppName() + "-" + AppInfo.getAppVersion() + " (" + AppInfo.getBuildDate() + ")");

        // Seven rows follow, each with a title in column 0 and its value in column 1. gridy++
        // moves to the next row, and gridx is reset to 0 for each title.
        gbcDeviceInfo.gridx = 0;
        gbcDeviceInfo.gridy = 0;
        deviceInfoPanel.add(softVerTitle, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 1;
        deviceInfoPanel.add(softVerValue, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 0;
        gbcDeviceInfo.gridy++;
        deviceInfoPanel.add(firmVerTitle, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 1;
        deviceInfoPanel.add(firmVerValue, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 0;
        gbcDeviceInfo.gridy++;
        deviceInfoPanel.add(boloVerTitle, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 1;
        deviceInfoPanel.add(boloVerValue, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 0;
        gbcDeviceInfo.gridy++;
        deviceInfoPanel.add(snTitle, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 1;
        deviceInfoPanel.add(snValue, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 0;
        gbcDeviceInfo.gridy++;
        deviceInfoPanel.add(typeTitle, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 1;
        deviceInfoPanel.add(typeValue, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 0;
        gbcDeviceInfo.gridy++;
        deviceInfoPanel.add(hwVerTitle, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 1;
        deviceInfoPanel.add(hwVerValue, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 0;
        gbcDeviceInfo.gridy++;
        deviceInfoPanel.add(prodDateTitle, gbcDeviceInfo);

        gbcDeviceInfo.gridx = 1;
        deviceInfoPanel.add(prodDateValue, gbcDeviceInfo);

        stmPanel = new JPanel();
        stmPanel.setPreferredSize(new Dimension(500, 50));
        stmPanel.setBorder(BorderFactory.createTitledBorder("STM Lock state"));
        stmPanel.add(stmLabel);
        stmPanel.add(stmStatus);
        // Stays hidden until showRdpStatus is called in production mode.
        stmPanel.setVisible(false);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 10, 2, 10);
        // Zero columns lets GridLayout derive the column count from the number of components, so
        // the six lines form a single column.
        companyPanel = new JPanel(new GridLayout(6, 0));
        companyPanel.setPreferredSize(new Dimension(200, 200));

        Font companyFont = new Font("Arial", Font.BOLD, 16);

        JLabel labelName = new JLabel("Example Sp. z o.o.");
        labelName.setHorizontalAlignment(SwingConstants.CENTER);
        labelName.setFont(companyFont);

        JLabel labelStreet = new JLabel("Przykladowa 1");
        labelStreet.setHorizontalAlignment(SwingConstants.CENTER);
        labelStreet.setFont(companyFont);

        JLabel labelCity = new JLabel("00-000 Sampletown, POLAND");
        labelCity.setHorizontalAlignment(SwingConstants.CENTER);
        labelCity.setFont(companyFont);

        JLabel labelPhone = new JLabel("tel.: +48 (00) 000 00 00");
        labelPhone.setHorizontalAlignment(SwingConstants.CENTER);
        labelPhone.setFont(companyFont);

        JLabel labelFax = new JLabel("fax.: +48 (00) 000 00 01");
        labelFax.setHorizontalAlignment(SwingConstants.CENTER);
        labelFax.setFont(companyFont);

        JLabel labelSite = new JLabel("<html><a href=''>www.vendor.example</a></html>");
        labelSite.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Only clicks matter, and the other listener methods are empty. Any failure to open the
        // browser, such as missing desktop support, is only printed.
        labelSite.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI("https://www.vendor.example"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });
        labelSite.setHorizontalAlignment(SwingConstants.CENTER);
        labelSite.setFont(companyFont);

        companyPanel.add(labelName);
        companyPanel.add(labelStreet);
        companyPanel.add(labelCity);
        companyPanel.add(labelPhone);
        companyPanel.add(labelFax);
        companyPanel.add(labelSite);
        gbc.anchor = GridBagConstraints.CENTER;

        // Row 0 holds the info grid and the contact lines side by side.
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(deviceInfoPanel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        add(companyPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        // Set once and kept for the three rows below, so each of them spans both columns.
        gbc.gridwidth = 2;
        add(serialInputPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        add(userInfoPanel, gbc);


        gbc.gridx = 0;
        gbc.gridy++;
        add(stmPanel, gbc);
    }

    /**
     * Resets each device-derived value to "-" and empties the user text. The type text can later
     * be replaced by updateAlgorithmLabel.
     */
    public void clearDeviceInfo() {
        prodDateValue.setText("-");
        hwVerValue.setText("-");
        typeValue.setText("-");
        snValue.setText("-");
        boloVerValue.setText("-");
        firmVerValue.setText("-");
        userInfoPanel.setText("");
    }

    /**
     * Example: algorithmType ANALOG with 3 sensors shows "ANALOG 3A", and any other type with 5
     * sensors ends in "5D". With 0 sensors only the type is shown, which is a single space by
     * default.
     */
    public void updateAlgorithmLabel() {
        if (sensorCount > 0) {
            // pokaż liczbę sensorów z literą typu (A dla analogowych, D dla pozostałych)
            if (algorithmType.equals("ANALOG")) {
                typeValue.setText(algorithmType + " " + sensorCount + "A");
            } else {
                typeValue.setText(algorithmType + " " + sensorCount + "D");
            }
        } else {
            // bez sensorów
            typeValue.setText(algorithmType);
        }
    }


    /**
     * Maps each accepted product code to the sensor type string it must match.
     */
    private static final Map<Integer, String> SENSOR_CODES = Map.of(
            1200000144, "3A",
            1200000145, "5A",
            1200000146, "3D",
            1200000147, "5D"
    );

    /**
     * An unknown code, including the -1 the listener uses for unreadable input, maps to null, and
     * equals(null) is false, so it never matches. sensorType itself must not be null. Example:
     * 1200000146 with "3D" returns true.
     */
    public static boolean matchesSensorType(int code, String sensorType) {
        return sensorType.equals(SENSOR_CODES.get(code));
    }

    public void showRdpStatus(int rdpStatus) {
        // Outside production mode the call does nothing, so the lock box stays hidden.
        if (app.prodMode) {
            System.out.println("Update RDP=" + rdpStatus);
            stmPanel.setVisible(true);
            stmStatus.setFont(new Font("Arial", Font.BOLD, 16));
            // Only 170 counts as unlocked and is shown in red. Any other value is shown in green
            // as locked; for example, 1 appears as "0x1 LOCKED".
            if (rdpStatus == 170) {
                stmStatus.setForeground(Color.RED);
                String hex = Integer.toHexString(rdpStatus).toUpperCase();
                stmStatus.setText("0x" + hex + " UNLOCKED");

            } else {
                stmStatus.setForeground(Color.GREEN);
                String hex = Integer.toHexString(rdpStatus).toUpperCase();
                stmStatus.setText("0x" + hex + " LOCKED");
            }
        }
    }

    @Override
    public void retranslate() {
        // Only this border is handled here. The serial and lock box borders have fixed English
        // titles and are not retranslated.
        deviceInfoPanel.setBorder(BorderFactory.createTitledBorder(Translations.translate("di.deviceInfo")));
    }

}
