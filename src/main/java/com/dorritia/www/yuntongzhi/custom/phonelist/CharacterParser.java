/*
 * Converts a string to pinyin one char at a time through pinyin4j, using one shared output format
 * that is lower case, has no tone marks and writes ü as v. The single instance is built when the
 * class loads and is fetched with getInstance; its format is set once in the constructor and never
 * changed after.
 */
package com.dorritia.www.yuntongzhi.custom.phonelist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into lower-case pinyin without tones ("张三" gives "zhangsan"); other
 * characters are kept as they are.
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j returns every reading of a character with several readings. Only the
				// first is kept, so the result for such a character depends on the library's
				// order.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A bad format combination is only logged. pinyins stays null and the character is
				// appended unchanged.
				e.printStackTrace();
			}
			// Characters without a reading (Latin, digits, signs) give null and stay as they are.
			if (pinyins == null || pinyins.length == 0) {
				sb.append(c);
			} else {
				sb.append(pinyins[0]);
			}
		}
		return sb.toString();
	}
}
