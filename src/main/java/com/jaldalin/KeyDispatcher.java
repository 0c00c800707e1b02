/*
 * Forwards key-press events to the handler set with setHandler, and the handler's result decides
 * whether the event is consumed. Other events, and any events that arrive before a handler is set,
 * pass through.
 */
package com.jaldalin;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

public final class KeyDispatcher implements KeyEventDispatcher {

    private KeyEventFilter handler;

    public final void setHandler(MainTabbedPane tabs) {
        this.handler = tabs;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (handler != null && event.getID() == KeyEvent.KEY_PRESSED) {
            return handler.accept(event);
        }
        return false;
    }
}
