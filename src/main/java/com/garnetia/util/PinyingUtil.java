/*
 * Converts text to toneless pinyin one char at a time with pinyin4j. The output format is built
 * lazily and shared; both methods are synchronized, so a conversion never sees the format
 * half-built or cleared midway.
 */
package com.garnetia.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调，多音字取第一个读音），其他字符原样保留
 */
public class PinyingUtil {

	private static HanyuPinyinOutputFormat format = null;

	/**
	 * 返回拼音文本；空名字返回 "#"（归入 # 组），所以结果从不为空
	 */
	public static synchronized String stringToPinyin(String src) {
		if (src == null || src.length() == 0) {
			return "#";
		}
		if (format == null) {
			format = new HanyuPinyinOutputFormat();
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			// WITH_V writes ü as "v".
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = null;
			try {
				// Returns null for chars that are not Chinese; those are appended unchanged below.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// For example, "张a" becomes "zhanga".
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * 释放输出格式对象（一批转换结束后调用）
	 */
	public static synchronized void onDestroy() {
		format = null;
	}
}
