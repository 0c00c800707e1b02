package com.jaldalin;

final class FirmwareInstallDialog extends ConfirmDialog {

    private FirmwareUpdateDialog owner;

    FirmwareInstallDialog(FirmwareUpdateDialog owner, App app, String message) {
        // set before the dialog is shown by the superclass constructor
        this.owner=owner;
        super(app, message);
    }

    /**
     * Confirm and cancel both start the updater with the selected file; only confirm saves the
     * settings first. selectedFirmware must not be null here.
     */
    @Override
    final void onConfirm() {
        this.app.settingsManager.save();
        setVisible(false);
        app.firmwareUpdater = FirmwareUpdater.open(app, false,  0, this.owner.scanner.selectedFirmware.getAbsolutePath());
    }

    @Override
    final void onCancel() {
        setVisible(false);
        app.firmwareUpdater = FirmwareUpdater.open(app, false,  0, this.owner.scanner.selectedFirmware.getAbsolutePath());
    }
}
