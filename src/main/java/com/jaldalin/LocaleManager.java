/*
 * Keeps a static list of Translatable components. After a language change it writes translated
 * texts into Swing's file chooser defaults and asks each registered component to retranslate
 * itself.
 */
package com.jaldalin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class LocaleManager {
    /**
     * Entries are never removed. Registering the same component twice makes it retranslate twice.
     */
    private static final List<Translatable> listeners = new ArrayList<>();

    public static void register(Translatable comp) {
        listeners.add(comp);
    }

    /**
     * These UIManager defaults are read only by file choosers created afterwards. Choosers already
     * built keep their old texts.
     */
    public static void applyFileChooserTexts() {
        UIManager.put("FileChooser.openDialogTitleText", Translations.translate("filechooser.open.title"));
        UIManager.put("FileChooser.saveDialogTitleText", Translations.translate("filechooser.save.title"));
        UIManager.put("FileChooser.openButtonText", Translations.translate("filechooser.open.button"));
        UIManager.put("FileChooser.saveButtonText", Translations.translate("filechooser.save.button"));
        UIManager.put("FileChooser.cancelButtonText", Translations.translate("filechooser.cancel.button"));
        UIManager.put("FileChooser.lookInLabelText", Translations.translate("filechooser.lookin"));
        UIManager.put("FileChooser.saveInLabelText", Translations.translate("filechooser.savein"));
        UIManager.put("FileChooser.fileNameLabelText", Translations.translate("filechooser.filename"));
        UIManager.put("FileChooser.filesOfTypeLabelText", Translations.translate("filechooser.filetype"));
        UIManager.put("FileChooser.upFolderToolTipText", Translations.translate("filechooser.upfolder"));
        UIManager.put("FileChooser.homeFolderToolTipText", Translations.translate("filechooser.homefolder"));
        UIManager.put("FileChooser.newFolderToolTipText", Translations.translate("filechooser.newfolder"));
        UIManager.put("FileChooser.listViewButtonToolTipText", Translations.translate("filechooser.listview"));
        UIManager.put("FileChooser.detailsViewButtonToolTipText", Translations.translate("filechooser.detailsview"));
    }

    public static void refreshAll() {
    	LocaleManager.applyFileChooserTexts();
        // The chooser texts are set at once on the calling thread, while component retranslation
        // is queued to the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            for (Translatable t : listeners) {
                t.retranslate();
            }
        });
    }
}
