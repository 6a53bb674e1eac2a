/*
 * Integer codes for the selectable interface languages, numbered consecutively from 1 for the
 * device default up to 29 for traditional Chinese; the class holds only constants and no
 * behaviour.
 */
package obbetra.filexpert;

/**
 * The codes run 1 to 29 with no gaps and no repeats, so any lookup or range check over them must
 * cover that span, and a new language needs the next unused number (30) so that no existing code
 * changes meaning.
 */
public class FeLanguageConstants {
	public static final int SYSTEM_LANGUAGE = 1; //系统默认语言
	public static final int INDONESIAN_LANGUAGE = 2;//印尼语
	public static final int BULGARIAN_LANGUAGE = 3;//保加利亚语
	public static final int CATALAN_LANGUAGE = 4;//加泰罗尼
	public static final int CZECH_LANGUAGE = 5;//捷克语
	public static final int DEUTSCH_LANGUAGE= 6;//德语
	public static final int ENGLISH_LANGUAGE= 7;//英语
	public static final int FRENCH_LANGUAGE = 8;//法语
	public static final int GREEK_LANGUAGE = 9;//希腊语
	public static final int ITALIANO_LANGUAGE = 10;//意大利语
	public static final int MAGYAR_LANGUAGE = 11;//匈牙利语
	public static final int MACEDONIAN_LANGUAGE = 12;//马其顿语
	public static final int DUTCH_LANGUAGE = 13;//荷兰语
	public static final int POLISH_LANGUAGE = 14;//波兰语
	public static final int PORTUGUESE_LANGUAGE = 15;//葡萄牙语
	public static final int PORTUGUESE_DO_BRASIL_LANGUAGE = 16;//葡萄牙巴西
	public static final int ROMANIAN_LANGUAGE = 17;//罗马尼亚语
	public static final int RUSSIAN_LANGUAGE = 18;//俄语
	public static final int SPANISH_LANGUAGE = 19;//西班牙语
	public static final int SVENSKA_LANGUAGE = 20;//瑞典语
	public static final int VIETNAM_LANGUAGE = 21;//越南
	public static final int TURKISH_LANGUAGE = 22;//土耳其语
	public static final int UKRAINIAN_LANGUAGE = 23;//乌克兰
	public static final int ARABIC_LANGUAGE = 24;//阿拉伯
    public static final int HEBREW_LANGUAGE = 25;//希伯来语
    public static final int JAPANESE_LANGUAGE = 26;//日文
    public static final int KOREAN_LANGUAGE = 27;//韩文
	public static final int SIMP_CHINESE_LANGUAGE = 28; //简体中文
	public static final int TRAD_CHINESE_LANGUAGE = 29; //繁体中文
}
