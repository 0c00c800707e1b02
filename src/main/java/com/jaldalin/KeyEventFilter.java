package com.jaldalin;

import java.awt.event.KeyEvent;

/**
 * Single-method predicate over key events, so a lambda can implement it.
 */
public interface KeyEventFilter {
	
	/**
	 * Decides whether the given key event is accepted.
	 */
	boolean accept(KeyEvent evt);
	
}
