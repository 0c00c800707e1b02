/*
 * A label whose text comes from a translation key; it registers with LocaleManager, and
 * retranslate reloads the text from that key.
 */
package com.jaldalin;

import javax.swing.JLabel;

public final class LocalizedLabel extends JLabel implements Translatable {
	private String key;

	public LocalizedLabel(String key) {
		this.key = key;
		LocaleManager.register(this);
		retranslate();
	}
	
	@Override
	public final void retranslate() {
		setText(Translations.translate(key));
	}

}
