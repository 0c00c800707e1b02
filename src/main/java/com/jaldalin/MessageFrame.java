/*
 * Holds one outgoing update message. toString() needs id and count set.
 */
package com.jaldalin;

final class MessageFrame {
    Integer id;
    Integer count;
    String payload;

    public final String toString() {
        return "ID=" + this.id.toString() + "CNT=" + this.count.toString() + "PAY=" + this.payload;
    }
}
