package com.jaldalin.gauge;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a static list of sample listeners, and publish passes the sample index to each of them in
 * the order they were added; clearListeners empties the list before a new file's plots register.
 */
public final class SampleDispatcher {
	private static final List<SampleListener> listeners = new ArrayList<>();
	
	public SampleDispatcher() {
	}
	
    public static void addListener(GaugePanel listener) {
        listeners.add(listener);
    }
    
    public static void clearListeners() {
    	listeners.clear();
    }
    
	public static void publish(int value) {

        for (SampleListener listener : listeners) {
            listener.onSampleChanged(value);
        }
	}
}
