/*
 * Builds a menu with two fixed items, each of which opens a document from the Docs folder with the
 * system's default application. Both items share one listener, actionPerformed, which tells them
 * apart by event source and passes the matching file name to openDocument. openDocument checks for
 * desktop support and that the file exists. Each failure is reported in an error dialog over the
 * app's frame with a translated message.
 */
package com.jaldalin;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class DocsMenu extends JMenu implements ActionListener {

    private JMenuItem schematicItem;
    private JMenuItem infoItem;
    /**
     * These are plain file names that are resolved against Docs/ only when opened, so a missing
     * file is noticed at click time rather than at construction.
     */
    private String schematicFile;
    private String infoFile;
    private App app;

    public DocsMenu(App app, String title, String schematicFile, String infoFile) {
        super(title);
        this.app = app;
        this.schematicItem = new JMenuItem("TAPO2_Sch");
        this.infoItem = new JMenuItem("TAPO2_Info");
        schematicItem.addActionListener(this);
        infoItem.addActionListener(this);

        this.schematicFile = schematicFile;
        this.infoFile = infoFile;

        add(schematicItem);
        add(infoItem);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The two ifs are independent, but each item is its own object, so at most one of them
        // matches a given event.
        if (e.getSource() == schematicItem) {
            openDocument(schematicFile);
            System.out.println("Open schematic");
        }
        if (e.getSource() == infoItem) {
            openDocument(infoFile);
            System.out.println("open info");
        }
    }

    private void openDocument(String docFile) {
        if (Desktop.isDesktopSupported()) {
            System.out.println("Desktop is supported");

            try {
                // The path is relative: for a schematic named a.pdf this is Docs/a.pdf under the
                // process's current working directory.
                File myFile = new File("Docs/" + docFile);
                if (myFile.exists() == false) {
                    JOptionPane.showMessageDialog(app.frame,
                            Translations.translate("dosc.MessageDialog_FileDontExist"),
                            "Inane error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Opens the file with the system's default application. An IOException, for
                // example no associated application, shows the open error.
                Desktop.getDesktop().open(myFile);
            } catch (IOException ex) {
                System.out.println("No file");
                ex.printStackTrace();
                JOptionPane.showMessageDialog(app.frame,
                        Translations.translate("App.MessageDialog_FileOpenError"),
                        "Inane error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // When the desktop is not supported at all, the same open-error message as a failed
            // open is shown.
            JOptionPane.showMessageDialog(app.frame,
                    Translations.translate("App.MessageDialog_FileOpenError"),
                    "Inane error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
