/*
 * Integer codes for each state of the firmware update's state machine: the start, waits and erase,
 * then line writes with retries, and a final VERIFY that ends in SUCCESS or FAIL.
 */
package com.jaldalin;

/**
 * States of the FirmwareUpdater state machine.
 */
final class UpdateStep {
    public static final int IDLE = 0;
    public static final int START = 1;
    public static final int WAIT = 2;
    public static final int WAIT_ACK = 3;
    public static final int ERASE = 4;
    public static final int WRITE_LINE = 5;
    public static final int RETRY_LINE = 6;
    public static final int VERIFY = 7;
    public static final int SUCCESS = 8;
    public static final int FAIL = 9;

    private UpdateStep() {}
}
