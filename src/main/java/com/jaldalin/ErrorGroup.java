package com.jaldalin;

/**
 * Severity of an ErrorCode; ErrorListPanel colours each group.
 */
final class ErrorGroup {
    public static final int ERROR = 1;
    public static final int WARNING = 2;

    private ErrorGroup() {}
}
