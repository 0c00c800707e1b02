package com.jaldalin.gauge;

import com.jaldalin.RingBuffer;

/**
 * A named data channel with its buffer, catalog info and plot view.
 */
public final class SensorChannel {

	String name;
	ChannelCatalog.ChannelInfo info;

	public GaugePanel view;
	RingBuffer source; // Bufor RingBuffer

	/**
	 * Construct Channel with specified values
	 *
	 */
	public SensorChannel(String name, RingBuffer ringBuffer, ChannelCatalog catalog) {
		this.name = name;
		this.source = ringBuffer;
		// findById returns null for a name not in the catalog, and the GaugePanel constructor
		// cannot take a null info.
		this.info = ChannelCatalog.findById(name);
		this.view = new GaugePanel(source, this.info);
	}
}
