/*
 * The game's languages, each with the code saved under language_key. The tests expect a locale
 * with no match, such as Germany, to give English.
 */
package com.fenravo.game.common.entity.enums;

/**
 * 语言版本，getLanguage()为原生游戏读取的语言代码
 */
public enum LocalLanguage {
	English("en"),
	Chinese_Simplified("zh_CN"),
	Chinese_Traditional("zh_TW"),
	Japanese("ja"),
	Korean("ko"),
	Spanish("es"),
	Italian("it"),
	Thai("th"),
	Russian("ru");
	
	private final String language;
	
	private LocalLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}
}
