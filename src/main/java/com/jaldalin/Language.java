/*
 * Enumerates the selectable languages, each pairing a two-letter code with a display label; getAll
 * returns them as an array in declaration order.
 */
package com.jaldalin;

public enum Language {

	PL("pl", "Polski"),
	EN("en", "English"),
	FR("fr", "French"),
	DE("de", "German"),
	ES("es", "Spanish"),
	IT("it", "Italiano"),
	RU("ru", "Russian"),
	UZ("uz", "Uzbek"),
	ZH("zh", "Chinese"),
	TH("th", "Thai");
	
	public static Language [] getAll() {
		return Language.values().clone();
	}
	
	private final String code;
	private final String label;
	
	Language(String code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public final String getCode() {
		return code;
	}
	
	public final String getLabel() {
		return label;
	}
}
