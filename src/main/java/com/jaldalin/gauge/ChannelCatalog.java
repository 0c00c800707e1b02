/*
 * Holds the fixed table of plot channels, where each entry gives an id, translation key, color,
 * raw value range, display divisor, unit and value type, and findById looks one up by id. The
 * table is a static list filled by the constructor, so a ChannelCatalog must be constructed before
 * findById is used, and each construction replaces the list with a new one.
 */
package com.jaldalin.gauge;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Class provides Channel Catalog for declarative plot series.
 *
 */
public final class ChannelCatalog {

	/**
	 * minValue and maxValue bound the raw integer samples, scaleFactor divides a raw sample for
	 * display, and valueType selects how the sample is formatted, not how it is stored.
	 */
	final class ChannelInfo<Type> {
		int minValue;
		int maxValue;
		int scaleFactor;

		String id;
		String logKey;
		Color color;
		Class<Type> valueType;
		String unit;

		public ChannelInfo(Class<Type> type, int minValue, int maxValue, String id, String logKey, Color color,
				int scaleFactor, String unit) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.id = id;
			this.logKey = logKey;
			this.color = color;
			this.valueType = type;
			this.scaleFactor = scaleFactor;
			this.unit = unit;
		}
	}
	
	private static ArrayList<ChannelInfo> channels;
	
    public ChannelCatalog() {

	channels = new ArrayList<ChannelInfo>();

	channels.add(new ChannelInfo<Integer>(Integer.class, 0, 15000, "RPM", "log.rpm",
			new java.awt.Color(220, 20, 60),1,""));
	// Raw values here are hundredths: the range -1500..1500 with divisor 100 means -15.0° to
	// 15.0°.
	channels.add(new ChannelInfo<Float>(Float.class, -1500, 1500, "RANG", "log.rang",
			new java.awt.Color(0, 123, 255),100,"°"));
	channels.add(new ChannelInfo<Float>(Float.class, -1500, 1500, "EXAN", "log.exan",
			new java.awt.Color(255, 193, 7),100,"°"));
	channels.add(new ChannelInfo<Boolean>(Boolean.class, 0, 5, "EMUL", "log.emul",
			new java.awt.Color(138, 43, 226),1,""));
	channels.add(new ChannelInfo<Boolean>(Boolean.class, 0, 5, "REP", "log.rep",
			new java.awt.Color(64, 64, 64),1,""));
	channels.add(new ChannelInfo<Float>(Float.class, 0, 500, "MAP", "log.map",
			new java.awt.Color(40, 167, 69),100,""));
	channels.add(new ChannelInfo<Boolean>(Boolean.class, 0, 5, "GS", "log.gs",
			new java.awt.Color(255, 87, 34),1,""));
	channels.add(new ChannelInfo<Integer>(Integer.class, -15000, 15000, "NF1", "log.nf1",
			new java.awt.Color(0, 188, 212),100,"°"));
	channels.add(new ChannelInfo<Integer>(Integer.class, -15000, 15000, "NF2", "log.nf2",
			new java.awt.Color(233, 30, 99),100,"°"));
	channels.add(new ChannelInfo<Integer>(Integer.class, -15000, 15000, "NF3", "log.nf3",
			new java.awt.Color(255, 152, 50),100,"°"));
	channels.add(new ChannelInfo<Integer>(Integer.class, -15000, 15000, "NF4", "log.nf4",
			new java.awt.Color(96, 125, 139),100,"°"));
	channels.add(new ChannelInfo<Boolean>(Boolean.class, 0, 5, "PKS", "log.pks",
			new java.awt.Color(255, 87, 255),1,""));
	channels.add(new ChannelInfo<Float>(Float.class, 0, 5000, "TPS", "log.tps",
			new java.awt.Color(155, 87, 255),1000,"V"));
    }
	
	/**
	 * Searches the list in order for an exact id match, and returns null for an unknown or null
	 * id.
	 */
	public static ChannelInfo findById(String id) {
		for (ChannelInfo channel : channels) {
			if (channel.id.equals(id)) {
				return channel;
			}
		}
		return null;
	}
}
