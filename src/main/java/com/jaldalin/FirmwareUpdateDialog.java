/*
 * The first of two confirmation dialogs. Confirming hides it and opens FirmwareInstallDialog,
 * which asks whether to save settings and then starts the updater; cancelling only hides it.
 */
package com.jaldalin;

final class FirmwareUpdateDialog extends ConfirmDialog {

    final FirmwareScanner scanner;

    FirmwareUpdateDialog(FirmwareScanner owner, App app, String message) {
        // set before the dialog is shown by the superclass constructor
        this.scanner = owner;
        super(app, message);
    }

    @Override
    final void onConfirm() {
        this.setVisible(false);
        new FirmwareInstallDialog(this, app, Translations.translate("tm.SaveSettingsQuestion"));
    }

    @Override
    final void onCancel() {
        this.setVisible(false);
    }
}
