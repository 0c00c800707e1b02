/*
 * Holds the latest TPS reading and the volt limits as static state that TpsDialog reads and writes
 * directly; update stores the raw reading and hands it, rounded down to whole hundreds, to every
 * registered listener.
 */
package com.jaldalin.calib;

import java.util.ArrayList;

public final class TpsControl {

	private static ArrayList<TpsListener> listeners = new ArrayList<>();

	public static double minValue = 0;

	public static double maxValue = 5.0;

	static int tps;	
	private static int rawTps;

	public static void register(TpsDialog tpsDialog) {
		System.out.println("Register TPS");
		listeners.add(tpsDialog);
	}

	public static void unregister(TpsDialog tpsDialog) {
		System.out.println("Unregister TPS");
		listeners.remove(tpsDialog);
	}

	public static int getPercent() {
		int percent = 0;
		// Readings are thousandths of a volt: rawTps 2500 with limits 0 and 5 gives 2.5 V and 50;
		// equal limits leave 0, and results outside the range are clamped to 0 or 100.
		double v = rawTps / 1000.0;
		if (maxValue != minValue) {
			percent = (int) (((v - minValue) / (maxValue - minValue)) * 100);
		}
		if(percent<0)percent = 0;
		if(percent>100)percent = 100;
		return percent;
	}

	public static void update(int v) {
		
		tps = (v / 100)*100; // rounded down to whole hundreds
		
		rawTps = v;
		
		if (listeners.isEmpty())
			return;
		
		for (TpsListener tpsListener : listeners) {
			
			System.out.println("Tps  % ="+getPercent());
			
			tpsListener.onValue(tps);

		}
	}

}
