/*
 * Builds the main window's menu bar with File, COM, Docs and Language menus and wires each item to
 * the application. Firmware update and default-settings reset go through confirm dialogs, map save
 * and load go to app.settingsManager, port items call app.serial, and language items reload the
 * translations and save the choice. It registers with LocaleManager, whose refreshAll() later
 * calls retranslate() to relabel the menus. The connect item's label follows app.footer.connected
 * through updateConnectLabel().
 */
package com.jaldalin;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public final class MainMenuBar extends JMenuBar implements Translatable {
    App app;
    private JMenu comMenu;
    private JMenu fileMenu;
    private JMenu docMenu;
    private JMenu langMenu;

    private JMenuItem connectItem;
    private JMenuItem updateItem;
    private JMenuItem schemaItem;
    private JMenuItem saveMapItem;
    private JMenuItem loadMapItem;
    private JMenuItem defaultItem;
    private JMenuItem onlineDocsItem;
    private JMenuItem licenseItem;

    /**
     * Loads the translations, records the code under "lang" in app.properties and rewrites the
     * whole properties file under app.dataDir. A write failure is only printed, so the language
     * changes for this session but is not kept for the next start.
     */
    private void setLanguage(String langCode) {
        Translations.load(langCode);
        app.properties.setProperty("lang", langCode);
        try (FileWriter writer = new FileWriter(app.dataDir+"\\App/props.properties")) {
            app.properties.store(writer, "These are properties");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The label shows Disconnect or Connect from app.footer.connected at the moment this runs, in
     * the current language.
     */
    public final void updateConnectLabel() {
        if (app.footer.connected) {
            connectItem.setText(Translations.translate("cp.Disconnect"));
        } else {
            connectItem.setText(Translations.translate("cp.Connect"));
        }
    }

    /**
     * Registers for retranslation before any field is set. The port list is read from owner.serial
     * once, so ports that appear later get no menu item.
     */
    public MainMenuBar(App owner) {
        LocaleManager.register(this);
        this.comMenu = new JMenu(Translations.translate("tm.ComMenu"));
        this.fileMenu = new JMenu(Translations.translate("tm.File"));
        this.docMenu = new JMenu(Translations.translate("tm.Doc"));
        this.langMenu = new JMenu(Translations.translate("tm.lang"));
        // The group allows one checked radio item. The item whose code equals App.language starts
        // checked; if none matches, none is checked.
        ButtonGroup group = new ButtonGroup();
        Language[] languages = Language.getAll();
        int count = languages.length;

        for (int index = 0; index < count; ++index) {
            final Language lang = languages[index];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(lang.getLabel());
            // app is assigned only after this loop, but the listener reads it when clicked.
            // setLanguage() runs before refreshAll(), so the new translations are loaded before
            // anything is relabeled.
            item.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    MainMenuBar.this.setLanguage(lang.getCode());
                    LocaleManager.refreshAll();
                }
            });
            if (lang.getCode().equals(App.language)) {
                item.setSelected(true);
            }

            group.add(item);
            this.langMenu.add(item);
        }
        
        this.app = owner;
        this.updateItem = new JMenuItem(Translations.translate("tm.Update"));
        this.schemaItem = new JMenuItem(Translations.translate("tm.Sch"));
        // Each entry pairs a label with a schema PDF path and an info text path for DocsMenu to
        // use.
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (EN)", "EN/_EN_schema_TAPO2.pdf", "EN/_EN_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (ZH)", "ZH/_ZH_schema_TAPO2.pdf", "ZH/_ZH_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (UZ)", "UZ/_UZ_schema_TAPO2.pdf", "UZ/_UZ_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (RU)", "RU/_RU_schema_TAPO2.pdf", "RU/_RU_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (IT)", "IT/_PL_schema_TAPO2.pdf", "IT/_IT_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (ES)", "ES/_ES_schema_TAPO2.pdf", "ES/_ES_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (DE)", "DE/_PL_schema_TAPO2.pdf", "DE/_DE_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (PL)", "PL/_PL_schema_TAPO2.pdf", "PL/_PL_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (FR)", "FR/_PL_schema_TAPO2.pdf", "FR/_FR_info_TAPO2.txt"));
        this.docMenu.add(new DocsMenu(this.app, "TAPO2 (TH)", "TH/_TH_schema_TAPO2.pdf", "TH/_TH_info_TAPO2.txt"));
        this.onlineDocsItem = new JMenuItem("TAPO2 (ONLINE)");
        this.licenseItem = new JMenuItem(Translations.translate("App.Item_LicChanges"));
        this.onlineDocsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String url = "http://vendor.example/online-docs";
                // Opens the page in the system browser. Without Desktop support it only prints a
                // console message.
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    try {
                        desktop.browse(new URI(url));
                    } catch (IOException | URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("Otwieranie linków nie jest obsługiwane na tym systemie.");
                }
            }
        });
        this.licenseItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    try {
                        // A relative path, resolved against the working directory.
                        desktop.open(new File("Docs/"));
                    } catch (IOException e) {
                        System.out.println("Błąd podczas otwierania eksploratora plików: " + e.getMessage());
                    }
                } else {
                    System.out.println("Funkcja Desktop nie jest obsługiwana na tym systemie.");
                }
            }
        });
        this.docMenu.add(this.onlineDocsItem);
        this.docMenu.add(this.licenseItem);
        this.schemaItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                if (Desktop.isDesktopSupported()) {
                    System.out.println("Desktop is supported");

                    try {
                        File schemaFile = new File("Docs/schemat_TAPO_digital_5D_v10_v07102025.pdf");
                        // Checked first so a missing file gives a translated error dialog rather
                        // than only a printed exception.
                        if (!schemaFile.exists()) {
                            JOptionPane.showMessageDialog(app.frame, Translations.translate("dv.fileDontExist"), Translations.translate("dv.error"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        Desktop.getDesktop().open(schemaFile);
                    } catch (IOException ex) {
                        System.out.println("No file");
                        ex.printStackTrace();
                    }

                } else {
                    JOptionPane.showMessageDialog(app.frame, Translations.translate("dv.openError"), Translations.translate("dv.error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        this.updateItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // The update is offered only while connected. Otherwise the user gets a message to
                // connect the device.
                if(app.footer.connected) {
	                // Both answers start the update; confirming saves the settings first. open()
	                // gives back the stored updater if one is running, and null if the file
	                // chooser is cancelled, so app.firmwareUpdater may be null afterwards.
	                new ConfirmDialog(app, Translations.translate("tm.SaveSettingsQuestion")) {
	                    @Override
	                    final void onConfirm() {
	                        app.settingsManager.save();
	                        this.setVisible(false);
	                        app.firmwareUpdater = FirmwareUpdater.open(app, false, 0, null);
	                    }
	
	                    @Override
	                    final void onCancel() {
	                        this.setVisible(false);
	                        app.firmwareUpdater = FirmwareUpdater.open(app, false, 0, null);
	                    }
	                };
                } else {
                	new MessageDialog(app, Translations.translate("tm.ConnectDevice"));
                }
            }
        });
        this.saveMapItem = new JMenuItem(Translations.translate("tm.SaveMap"));
        this.saveMapItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                app.settingsManager.save();
            }
        });
        this.loadMapItem = new JMenuItem(Translations.translate("tm.LoadMap"));
        this.loadMapItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                app.settingsManager.load();
            }
        });
        this.defaultItem = new JMenuItem(Translations.translate("tm.default"));
        this.defaultItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Declining does nothing. The defaults are sent only on confirm.
                new ConfirmDialog(app, Translations.translate("tm.defaultQuestion")) {
                    @Override
                    final void onConfirm() {
                        // Runs on the event thread, so the UI is blocked for the 500 ms pause
                        // between restoring the defaults and reading them back. If the sleep is
                        // interrupted, requestMap() is skipped.
                        app.serial.sendDefault();

                        try {
                            Thread.sleep(500L);
                            app.serial.requestMap();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    final void onCancel() {
                    }
                };
            }
        });
        // Ctrl+S saves the map, Ctrl+O loads it, and Ctrl+R below connects or disconnects.
        this.saveMapItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        this.loadMapItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        this.fileMenu.add(this.updateItem);
        this.fileMenu.addSeparator();
        this.fileMenu.add(this.defaultItem);
        this.fileMenu.addSeparator();
        this.fileMenu.add(this.saveMapItem);
        this.fileMenu.add(this.loadMapItem);
        this.connectItem = new JMenuItem(Translations.translate("cp.Connect"));
        this.connectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        this.connectItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // Decides by comparing the footer button's text with the translated Connect label,
                // so that button must be relabeled in the current language for this test to hold.
                // A match opens the port test dialog; anything else disconnects.
                if(app.footer.connectButton.getText().equals(Translations.translate("cp.Connect"))) {
                	app.portTestDialog = new PortTestDialog(app);
                	
                }else {
                	app.serial.disconnect();
                }
            }
        });
        this.comMenu.add(this.connectItem);
        this.comMenu.addSeparator();
        
        SerialPort[] ports = owner.serial.ports;

        // Each listener keeps its own final port and opens it by system name when clicked.
        for (final SerialPort port : ports) {
            JMenuItem item = new JMenuItem(port.getSystemPortName());
            item.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    app.serial.openPort(port.getSystemPortName());
                }
            });
            this.comMenu.add(item);
        }

        this.add(this.fileMenu);
        this.add(this.comMenu);
        this.add(this.docMenu);
        this.add(this.langMenu);

    }
    
    /**
     * The language items and the online-docs item keep their fixed labels. The last call sets the
     * connect item from both the current language and the connection state.
     */
    @Override public final void retranslate() {
        this.comMenu.setText(Translations.translate("tm.ComMenu"));
        this.fileMenu.setText(Translations.translate("tm.File"));
        this.docMenu.setText(Translations.translate("tm.Doc"));
        
        this.updateItem.setText(Translations.translate("tm.Update"));
        this.schemaItem.setText(Translations.translate("tm.Sch"));
        this.saveMapItem.setText(Translations.translate("tm.SaveMap"));
        this.loadMapItem.setText(Translations.translate("tm.LoadMap"));
        this.defaultItem.setText(Translations.translate("tm.default"));
        this.langMenu.setText(Translations.translate("tm.lang"));
        this.licenseItem.setText(Translations.translate("App.Item_LicChanges"));
        
        this.updateConnectLabel();
    }
}
