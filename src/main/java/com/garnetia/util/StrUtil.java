/*
 * Static string helpers. Resource lookup goes through the running CMainService's context, and both
 * width splitters delegate to MyUtil after any separator has become a newline.
 */
package com.garnetia.util;

import android.graphics.Paint;

import com.garnetia.service.CMainService;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 字符串工具：资源字符串、数字转换、按宽度/分隔符分割、按字节数截取
 */
public class StrUtil {

	/**
	 * 根据string的id得到string的内容（需要 CMainService 已启动）
	 */
	public static String getStringXML(int resId) {
		return MyUtil.getXmlStr(CMainService.getInstance().appContext, resId);
	}

	/**
	 * 转成整数，null 或非数字返回 0
	 */
	public static int toInt(String str) {
		try {
			// Trimmed first, so " 12 " gives 12; null fails at trim and gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 同 toInt，但也接受带小数的数字文本（"11.0" 得 11）
	 */
	public static int toInt2(String str) {
		try {
			// The cast truncates toward zero, so "-2.7" gives -2; "NaN" gives 0, and values beyond
			// the int range clamp to its limits.
			return (int) Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 转成长整数，null 或非数字返回 0
	 */
	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 按宽度分割字符串，\n 换行
	 */
	public static String[] splitStringByWidth(String msg, float width, Paint p) {
		return MyUtil.splitStringByWidth(msg, width, p);
	}

	/**
	 * 按宽度分割字符串，\n 和 identifier（可为 null）都作换行符
	 */
	public static String[] splitStringByWidthIdentifier(String msg, int width, Paint p, String identifier) {
		if (msg != null && identifier != null && identifier.length() > 0) {
			// Replaced literally, not as a regular expression.
			msg = msg.replace(identifier, "\n");
		}
		return MyUtil.splitStringByWidth(msg, width, p);
	}

	/**
	 * 按分隔符原样分割（不是正则），保留空项。例如 "1|a|2|b" 按 "|" 得 {"1","a","2","b"}
	 */
	public static String[] splitStr(String str, String sep) {
		// Pattern.quote makes "|" literal, and limit -1 keeps trailing empties, so "a||" gives
		// {"a", "", ""}.
		return str.split(Pattern.quote(sep), -1);
	}

	/**
	 * 截取字符串，使其编码后不超过 maxLen 个字节，不截断字符。
	 * isGBK 为 true 按 GBK 计（汉字 2 字节），否则按 UTF-8 计。
	 */
	public static String getStringByteLenth(String str, int maxLen, boolean isGBK) {
		Charset cs = Charset.forName(isGBK ? "GBK" : "UTF-8");
		int bytes = 0, end = 0;
		while (end < str.length()) {
			// Steps by code point so a surrogate pair is never split.
			int next = str.offsetByCodePoints(end, 1);
			bytes += str.substring(end, next).getBytes(cs).length;
			// In GBK with maxLen 5, "汉字ab" reaches 2, 4 and 5 bytes, then 6 at 'b', so "汉字a" is
			// returned; if the first char alone is too long, "" is returned.
			if (bytes > maxLen) {
				break;
			}
			end = next;
		}
		return str.substring(0, end);
	}
}
