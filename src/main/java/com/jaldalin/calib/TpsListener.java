/*
 * Receives each reading from TpsControl.update, rounded down to whole hundreds.
 */
package com.jaldalin.calib;

public interface TpsListener {
	
	void onValue (int v);

}
