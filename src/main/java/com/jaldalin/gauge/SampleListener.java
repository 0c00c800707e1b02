package com.jaldalin.gauge;

/**
 * Receives the sample index the cursor currently points at.
 */
public interface SampleListener {

	void onSampleChanged(int sampleIndex);
}
