/*
 * Lists the device error conditions. Each one has its bit position in the device's error word,
 * translation keys for its message and its tooltip, and a severity from ErrorGroup.
 */
package com.jaldalin;

public enum ErrorCode {
    CRANK_STORE(0, "err.cank", ErrorGroup.ERROR, "errTip.doScan"),
    CAM1_STORE(1, "err.cam1", ErrorGroup.ERROR, "errTip.doScan"),
    CAM2_STORE(2, "err.cam2", ErrorGroup.ERROR, "errTip.doScan"),
    CAM3_STORE(3, "err.cam3", ErrorGroup.ERROR, "errTip.doScan"),
    CAM4_STORE(4, "err.cam4", ErrorGroup.ERROR, "errTip.doScan"),


    MAP2D_STORE(5, "err.map2d", ErrorGroup.WARNING, "errTip.defMap"),
    MAP3D_STORE(6, "err.map3d", ErrorGroup.WARNING, "errTip.defMap"),
    SETTINGS_STORE(7, "err.settings", ErrorGroup.WARNING, "errTip.settings"),
    FIRM_VER(8, "err.fim", ErrorGroup.WARNING, "errTip.firm"),
    CRANK_SCAN(9, "err.crankScan", ErrorGroup.ERROR, "errTip.doScan");

    /**
     * This is the bit index that ErrorListPanel.updateErrors reads. It must stay below 32, because
     * an int shift by 32 or more wraps around.
     */
    public final int code;
    public final String messageKey;
    public final int severity;
    public final String tipKey;

    ErrorCode(int code, String messageKey, int severity, String tipKey) {
        this.code = code;
        this.messageKey = messageKey;
        this.severity = severity;
        this.tipKey = tipKey;
    }

    /**
     * Returns a fresh array, so callers may change it freely.
     */
    public static ErrorCode[] all() {
        return values().clone();
    }
}
